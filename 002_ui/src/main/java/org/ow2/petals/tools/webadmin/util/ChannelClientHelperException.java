package org.ow2.petals.tools.webadmin.util;

/**
 * The channel client of a server can't be read, installed or started; the message says why
 */
public class ChannelClientHelperException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed, for the page
     * @param cause the cause
     */
    public ChannelClientHelperException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
