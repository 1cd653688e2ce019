package org.ow2.petals.tools.webadmin.datacollector.server.exception;

/**
 * The collector holds no client for that server
 */
public class DataCollectorClientDoesNotExistException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     */
    public DataCollectorClientDoesNotExistException(final String message) {
        super(message);
    }
}
