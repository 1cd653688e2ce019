package webadmin.standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for the service bus, which can't be had: one domain of servers, in process, read from
 * the settings file standin-bus.properties. It routes the exchanges that the stand-in channel
 * client sends, and each server counts the waiting ones and reports them to its monitoring.
 */
public final class Bus {

    /**
     * Runs the asynchronous exchanges, each one after the call that sent it has returned.
     */
    public static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread thread = new Thread(r, "standin-bus");
        thread.setDaemon(true);
        return thread;
    });

    private static Bus instance;

    private final String domain;

    private final List<Server> servers = new ArrayList<Server>();

    private Bus(final Properties settings) {
        domain = settings.getProperty("domain");
        for (String subdomain : settings.getProperty("subdomains").split(",")) {
            for (String name : settings.getProperty(subdomain + ".servers").split(",")) {
                servers.add(new Server(name, subdomain, settings));
            }
        }
    }

    /**
     * @return the bus, read from its settings on first use
     */
    public static synchronized Bus get() {
        if (instance == null) {
            final Properties settings = new Properties();
            try (InputStream in = Bus.class.getResourceAsStream("/standin-bus.properties")) {
                settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Can't read standin-bus.properties", e);
            }
            instance = new Bus(settings);
        }
        return instance;
    }

    /**
     * @return the domain name
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return the servers of the domain
     */
    public List<Server> getServers() {
        return servers;
    }

    /**
     * @return the server at that host and port when the user and password are its own, else null
     */
    public Server connect(final String host, final int port, final String user, final String password) {
        for (Server server : servers) {
            if (server.getHost().equals(host) && server.getPort() == port && server.getUser().equals(user)
                    && server.getPassword().equals(password)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Accepts an exchange from a consumer server: it waits in the queue of the provider that owns
     * the endpoint matching the service, interface and endpoint names.
     * @return the exchange, to process
     * @throws IllegalArgumentException where no endpoint matches
     */
    public Exchange accept(final Server consumer, final String interfaceName, final String serviceName,
            final String operation, final String endpointName, final String mep, final String content) {
        for (Server provider : servers) {
            for (String[] endpoint : provider.getEndpoints()) {
                if (endpoint[0].equals(serviceName) && endpoint[1].equals(interfaceName)
                        && endpoint[2].equals(endpointName)) {
                    return new Exchange(consumer, provider, endpoint, operation, mep, content);
                }
            }
        }
        throw new IllegalArgumentException("No endpoint " + endpointName + " of service " + serviceName
                + " and interface " + interfaceName);
    }

    /**
     * One exchange between a consumer server and the provider of an endpoint.
     */
    public static final class Exchange {

        private final String id = UUID.randomUUID().toString();

        private final Server provider;

        private final String[] endpoint;

        private final String transporter;

        private final String operation;

        private final String mep;

        private final String content;

        private Exchange(final Server consumer, final Server provider, final String[] endpoint,
                final String operation, final String mep, final String content) {
            this.provider = provider;
            this.endpoint = endpoint;
            this.operation = operation;
            this.mep = mep;
            this.content = content;
            // "local" carries the exchanges within a server, "tcp" those between two servers
            transporter = consumer == provider ? "local" : "tcp";
            provider.queue(transporter, endpoint[3], 1);
        }

        /**
         * @return the exchange id
         */
        public String getId() {
            return id;
        }

        /**
         * The provider takes the exchange from its queue: an InOut one is answered with an out
         * message echoing the request content, any other with a done status. The provider's
         * monitoring sees the request and the end of the exchange.
         * @return content, messageType, service, interface and endpoint of the answer
         */
        public HashMap<String, Object> process() {
            provider.queue(transporter, endpoint[3], -1);
            final boolean inOut = mep != null && mep.replace("-", "").equalsIgnoreCase("InOut");
            provider.monitor(snapshot("active", content));
            provider.monitor(snapshot("done", inOut ? content : null));
            final HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("content", inOut ? content : null);
            result.put("messageType", inOut ? "out" : "done");
            result.put("service", endpoint[0]);
            result.put("interface", endpoint[1]);
            result.put("endpoint", endpoint[2]);
            return result;
        }

        private Map<String, Object> snapshot(final String status, final String messageContent) {
            final Map<String, Object> snapshot = new HashMap<String, Object>();
            snapshot.put("exchangeId", id);
            snapshot.put("status", status);
            snapshot.put("server", provider.getName());
            snapshot.put("component", endpoint[3]);
            snapshot.put("service", endpoint[0]);
            snapshot.put("interface", endpoint[1]);
            snapshot.put("endpoint", endpoint[2]);
            snapshot.put("operation", operation);
            snapshot.put("mep", mep);
            snapshot.put("date", System.currentTimeMillis());
            snapshot.put("content", messageContent);
            return snapshot;
        }
    }
}
