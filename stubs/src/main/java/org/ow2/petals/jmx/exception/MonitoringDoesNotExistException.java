package org.ow2.petals.jmx.exception;

/**
 * Stand-in for the bus JMX client's exception of that name.
 */
public class MonitoringDoesNotExistException extends Exception {

    private static final long serialVersionUID = 1L;

    public MonitoringDoesNotExistException(final String message) {
        super(message);
    }
}
