package org.ow2.petals.tools.webadmin.datacollector.util;

/**
 * The data collector's database can't be configured
 */
public class DataCollectorConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     * @param cause the cause
     */
    public DataCollectorConfigException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
