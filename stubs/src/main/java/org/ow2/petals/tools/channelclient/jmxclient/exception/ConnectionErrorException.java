package org.ow2.petals.tools.channelclient.jmxclient.exception;

/**
 * Stand-in for the channel client JMX client's exception of that name.
 */
public class ConnectionErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionErrorException(final String message) {
        super(message);
    }
}
