package org.ow2.petals.tools.webadmin.datacollector.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.tools.webadmin.datacollector.client.CollectorClient;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorClientDoesNotExistException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerNotInitializedException;

/**
 * The collector of a domain: a client for each of its servers, by server name
 */
public class CollectorServer {

    private String domainName;

    private final Map<String, CollectorClient> clients = new LinkedHashMap<String, CollectorClient>();

    /**
     * Reads the domain's servers through the server at that host and JMX port.
     * @throws DataCollectorServerException
     *             if that server can't be reached
     */
    public CollectorServer(final String host, final int port, final String user, final String password)
            throws DataCollectorServerException {
        try {
            for (Map<String, String> server : new PetalsJMXClient(host, port, user, password).getDomainTopology()) {
                domainName = server.get("domain");
                clients.put(server.get("name"), new CollectorClient(server));
            }
        } catch (ConnectionErrorException e) {
            throw new DataCollectorServerException("Can't connect to the bus at " + host + ":" + port, e);
        }
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * @return the names of the domain's servers
     */
    public Set<String> getServerNames() {
        return clients.keySet();
    }

    /**
     * @return the client of that server
     * @throws DataCollectorClientDoesNotExistException
     *             if the domain has no server of that name
     * @throws DataCollectorServerNotInitializedException
     *             if the collector holds no server
     */
    public CollectorClient getCollectorClient(final String serverName) throws DataCollectorClientDoesNotExistException,
            DataCollectorServerNotInitializedException {
        if (clients.isEmpty()) {
            throw new DataCollectorServerNotInitializedException("The collector holds no server");
        }
        final CollectorClient client = clients.get(serverName);
        if (client == null) {
            throw new DataCollectorClientDoesNotExistException("No server " + serverName + " in the domain");
        }
        return client;
    }
}
