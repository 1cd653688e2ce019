package org.ow2.petals.jmx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.MonitoringDoesNotExistException;
import org.ow2.petals.jmx.exception.PerformActionErrorException;
import org.ow2.petals.jmx.exception.TransportMonitoringDoesNotExistException;

import webadmin.standin.Bus;
import webadmin.standin.Server;

/**
 * Stand-in for the bus's JMX client: it connects to one server of the stand-in bus.
 */
public class PetalsJMXClient {

    private final Server server;

    /**
     * Connects to the server at that host and JMX port.
     * @throws ConnectionErrorException where no server there takes that user and password
     */
    public PetalsJMXClient(final String host, final int port, final String user, final String password)
            throws ConnectionErrorException {
        server = Bus.get().connect(host, port, user, password);
        if (server == null) {
            throw new ConnectionErrorException("Can't connect to " + host + ":" + port + " as " + user);
        }
    }

    public MonitoringServiceClient getMonitoringServiceClient() throws ConnectionErrorException,
            MonitoringDoesNotExistException {
        return new MonitoringServiceClient(server);
    }

    public TransportMonitoringServiceClient getTransportMonitoringServiceClient() throws ConnectionErrorException,
            TransportMonitoringDoesNotExistException {
        return new TransportMonitoringServiceClient(server);
    }

    /**
     * @return one map a server of the domain: domain, subdomain, name, host, port, user, password
     */
    public List<Map<String, String>> getDomainTopology() {
        final List<Map<String, String>> topology = new ArrayList<Map<String, String>>();
        for (Server each : Bus.get().getServers()) {
            final Map<String, String> entry = new LinkedHashMap<String, String>();
            entry.put("domain", Bus.get().getDomain());
            entry.put("subdomain", each.getSubdomain());
            entry.put("name", each.getName());
            entry.put("host", each.getHost());
            entry.put("port", String.valueOf(each.getPort()));
            entry.put("user", each.getUser());
            entry.put("password", each.getPassword());
            topology.add(entry);
        }
        return topology;
    }

    /**
     * @return component name to state
     */
    public Map<String, String> getComponents() {
        return server.getComponents();
    }

    /**
     * @return service assembly name to state
     */
    public Map<String, String> getServiceAssemblies() {
        return server.getServiceAssemblies();
    }

    /**
     * Installs the component archive found at that URL.
     * @return the component name
     */
    public String installComponent(final String archiveUrl) throws PerformActionErrorException {
        try {
            return server.installComponent(archiveUrl);
        } catch (IOException e) {
            throw new PerformActionErrorException("Can't install " + archiveUrl + ": " + e.getMessage());
        }
    }

    /**
     * Deploys the service assembly archive found at that URL.
     * @return the service assembly name
     */
    public String deployServiceAssembly(final String archiveUrl) throws PerformActionErrorException {
        try {
            return server.deployServiceAssembly(archiveUrl);
        } catch (IOException e) {
            throw new PerformActionErrorException("Can't deploy " + archiveUrl + ": " + e.getMessage());
        }
    }

    /**
     * Starts an installed component or a deployed service assembly.
     */
    public void start(final String name) throws PerformActionErrorException {
        try {
            server.start(name);
        } catch (IllegalArgumentException e) {
            throw new PerformActionErrorException(e.getMessage());
        }
    }
}
