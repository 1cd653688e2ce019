package org.ow2.petals.tools.webadmin.ui.channelclient.exception;

/**
 * A channel client call of the web console failed
 */
public class WebConsoleChannelClientException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param cause the cause
     */
    public WebConsoleChannelClientException(final Throwable cause) {
        super(cause);
    }
}
