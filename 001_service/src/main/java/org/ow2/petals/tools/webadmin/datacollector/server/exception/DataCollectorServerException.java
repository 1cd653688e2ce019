package org.ow2.petals.tools.webadmin.datacollector.server.exception;

/**
 * The collector can't reach the domain
 */
public class DataCollectorServerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     * @param cause the cause
     */
    public DataCollectorServerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
