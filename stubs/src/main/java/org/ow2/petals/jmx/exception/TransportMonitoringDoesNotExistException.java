package org.ow2.petals.jmx.exception;

/**
 * Stand-in for the bus JMX client's exception of that name.
 */
public class TransportMonitoringDoesNotExistException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransportMonitoringDoesNotExistException(final String message) {
        super(message);
    }
}
