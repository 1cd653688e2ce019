package org.ow2.petals.tools.webadmin.datacollector.server.exception;

/**
 * The collector holds no server of the domain
 */
public class DataCollectorServerNotInitializedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     */
    public DataCollectorServerNotInitializedException(final String message) {
        super(message);
    }
}
