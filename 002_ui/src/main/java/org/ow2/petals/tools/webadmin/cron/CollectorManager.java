package org.ow2.petals.tools.webadmin.cron;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.ow2.petals.tools.webadmin.datacollector.server.CollectorServer;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerException;

/**
 * Holds the web console's collector, built from the bus settings of collector.properties (host,
 * JMX port, user and password of a server of the domain)
 */
public final class CollectorManager {

    private static CollectorServer collector;

    private CollectorManager() {
    }

    /**
     * @return the collector, built on first use
     * @throws DataCollectorServerException
     *             if the domain can't be reached
     */
    public static synchronized CollectorServer getCollector() throws DataCollectorServerException {
        if (collector == null) {
            final Properties settings = new Properties();
            try {
                final InputStream in = CollectorManager.class.getResourceAsStream("/collector.properties");
                try {
                    settings.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new DataCollectorServerException("Can't read collector.properties", e);
            }
            collector = new CollectorServer(settings.getProperty("host"), Integer.parseInt(settings
                    .getProperty("port")), settings.getProperty("user"), settings.getProperty("password"));
        }
        return collector;
    }

    /**
     * Drops the collector, so that the next use builds a new one
     */
    public static synchronized void resetCollector() {
        collector = null;
    }
}
