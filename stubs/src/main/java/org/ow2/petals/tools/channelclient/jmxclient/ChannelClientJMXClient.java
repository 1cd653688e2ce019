package org.ow2.petals.tools.channelclient.jmxclient;

import org.ow2.petals.tools.channelclient.jmxclient.exception.ChannelClientDoesNotExistException;
import org.ow2.petals.tools.channelclient.jmxclient.exception.ConnectionErrorException;

import webadmin.standin.Bus;
import webadmin.standin.Server;

/**
 * Stand-in for the channel client's JMX client: it reaches the channel client component of one
 * server of the stand-in bus.
 */
public class ChannelClientJMXClient {

    /**
     * The channel client component's name
     */
    static final String COMPONENT = "channel-client-se";

    private final Server server;

    /**
     * Connects to the server at that host and JMX port.
     * @throws ConnectionErrorException where no server there takes that user and password
     */
    public ChannelClientJMXClient(final String host, final int port, final String user, final String password)
            throws ConnectionErrorException {
        server = Bus.get().connect(host, port, user, password);
        if (server == null) {
            throw new ConnectionErrorException("Can't connect to " + host + ":" + port + " as " + user);
        }
    }

    /**
     * @throws ChannelClientDoesNotExistException where the channel client component is not installed
     *             and started on the server
     */
    public ChannelClientServiceClient getChannelClientServiceClient() throws ChannelClientDoesNotExistException,
            ConnectionErrorException {
        if (!"Started".equals(server.getComponents().get(COMPONENT))) {
            throw new ChannelClientDoesNotExistException("No started channel client on server " + server.getName());
        }
        return new ChannelClientServiceClient(server);
    }
}
