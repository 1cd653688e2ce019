package org.ow2.petals.tools.webadmin.ui.infra.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The domain as the views show it: its subdomains and their servers
 */
public class DomainLVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Map<String, List<ServerLVO>> subdomains = new LinkedHashMap<String, List<ServerLVO>>();

    /**
     * @param name domain name
     */
    public DomainLVO(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return subdomain name to its servers
     */
    public Map<String, List<ServerLVO>> getSubdomains() {
        return subdomains;
    }

    /**
     * Adds a server to its subdomain
     */
    public void addServer(final String subdomain, final ServerLVO server) {
        List<ServerLVO> servers = subdomains.get(subdomain);
        if (servers == null) {
            servers = new ArrayList<ServerLVO>();
            subdomains.put(subdomain, servers);
        }
        servers.add(server);
    }

    /**
     * A server: its components and service assemblies with their states
     */
    public static class ServerLVO implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        private final String address;

        private final Map<String, String> components;

        private final Map<String, String> serviceAssemblies;

        /**
         * @param name server name
         * @param address host and JMX port
         * @param components component name to state
         * @param serviceAssemblies service assembly name to state
         */
        public ServerLVO(final String name, final String address, final Map<String, String> components,
                final Map<String, String> serviceAssemblies) {
            this.name = name;
            this.address = address;
            this.components = components;
            this.serviceAssemblies = serviceAssemblies;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public Map<String, String> getComponents() {
            return components;
        }

        public Map<String, String> getServiceAssemblies() {
            return serviceAssemblies;
        }
    }
}
