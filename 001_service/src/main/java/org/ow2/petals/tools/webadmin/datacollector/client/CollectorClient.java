package org.ow2.petals.tools.webadmin.datacollector.client;

import java.util.Map;

import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.tools.channelclient.jmxclient.ChannelClientJMXClient;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;

/**
 * The collector's client of one server of the domain: its JMX client and its channel client, each
 * connected on first use
 */
public class CollectorClient {

    private final String name;

    private final String subdomain;

    private final String host;

    private final int port;

    private final String user;

    private final String password;

    private PetalsJMXClient petalsJMXClient;

    private ChannelClientJMXClient channelClient;

    /**
     * @param server name, subdomain, host, port, user and password of the server
     */
    public CollectorClient(final Map<String, String> server) {
        name = server.get("name");
        subdomain = server.get("subdomain");
        host = server.get("host");
        port = Integer.parseInt(server.get("port"));
        user = server.get("user");
        password = server.get("password");
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * @return the server's JMX client
     * @throws DataCollectorClientException
     *             if the server can't be reached
     */
    public synchronized PetalsJMXClient getPetalsJMXClient() throws DataCollectorClientException {
        if (petalsJMXClient == null) {
            try {
                petalsJMXClient = new PetalsJMXClient(host, port, user, password);
            } catch (org.ow2.petals.jmx.exception.ConnectionErrorException e) {
                throw new DataCollectorClientException("Can't connect to server " + name, e);
            }
        }
        return petalsJMXClient;
    }

    /**
     * @return the server's channel client JMX client
     * @throws DataCollectorClientException
     *             if the server can't be reached
     */
    public synchronized ChannelClientJMXClient getChannelClient() throws DataCollectorClientException {
        if (channelClient == null) {
            try {
                channelClient = new ChannelClientJMXClient(host, port, user, password);
            } catch (org.ow2.petals.tools.channelclient.jmxclient.exception.ConnectionErrorException e) {
                throw new DataCollectorClientException("Can't connect to the channel client of server " + name, e);
            }
        }
        return channelClient;
    }
}
