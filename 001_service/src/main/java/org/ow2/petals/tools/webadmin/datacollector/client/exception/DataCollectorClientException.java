package org.ow2.petals.tools.webadmin.datacollector.client.exception;

/**
 * A data collector client call failed
 */
public class DataCollectorClientException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     */
    public DataCollectorClientException(final String message) {
        super(message);
    }

    /**
     * @param message the message
     * @param cause the cause
     */
    public DataCollectorClientException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause the cause
     */
    public DataCollectorClientException(final Throwable cause) {
        super(cause);
    }
}
