package org.ow2.petals.tools.webadmin.util;

import java.io.File;
import java.net.URI;

import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.jmx.exception.PerformActionErrorException;
import org.ow2.petals.tools.webadmin.cron.CollectorManager;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorClientDoesNotExistException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerNotInitializedException;

/**
 * Reads, installs and starts the channel client component of a server through the collector
 */
public final class ChannelClientHelper {

    /**
     * The channel client component's name
     */
    private static final String CHANNEL_CLIENT = "channel-client-se";

    /**
     * The component archive that the web console serves, from its root
     */
    private static final String ARCHIVE = "channelclient/channel-client-se.zip";

    private ChannelClientHelper() {
    }

    /**
     * @return the state of the server's channel client component, "se-not-found" where it is not
     *         installed
     */
    public static String getChannelClientState(final String server) throws ChannelClientHelperException {
        final String state = getPetalsJMXClient(server).getComponents().get(CHANNEL_CLIENT);
        return state == null ? "se-not-found" : state;
    }

    /**
     * Has the server install the channel client from the archive the web console serves
     * @param requestURL URL of the request, in the web console's root
     * @param rootPath the folder above the web console's on disk, which bears its context's name;
     *            null where the web console is packed
     */
    public static void InstallChannelClient(final String server, final String requestURL, final String rootPath)
            throws ChannelClientHelperException {
        final String archive = requestURL.substring(0, requestURL.lastIndexOf('/') + 1) + ARCHIVE;
        if (rootPath != null) {
            final File file = new File(rootPath + URI.create(archive).getPath());
            if (!file.isFile()) {
                throw new ChannelClientHelperException("No channel client archive at " + file, null);
            }
        }
        try {
            getPetalsJMXClient(server).installComponent(archive);
        } catch (PerformActionErrorException e) {
            throw new ChannelClientHelperException("Can't install the channel client: " + e.getMessage(), e);
        }
    }

    /**
     * Starts the server's channel client
     */
    public static void StartChannelClient(final String server) throws ChannelClientHelperException {
        try {
            getPetalsJMXClient(server).start(CHANNEL_CLIENT);
        } catch (PerformActionErrorException e) {
            throw new ChannelClientHelperException("Can't start the channel client: " + e.getMessage(), e);
        }
    }

    private static PetalsJMXClient getPetalsJMXClient(final String server) throws ChannelClientHelperException {
        try {
            return CollectorManager.getCollector().getCollectorClient(server).getPetalsJMXClient();
        } catch (DataCollectorClientException e) {
            throw new ChannelClientHelperException(e.getMessage(), e);
        } catch (DataCollectorServerException e) {
            throw new ChannelClientHelperException(e.getMessage(), e);
        } catch (DataCollectorClientDoesNotExistException e) {
            throw new ChannelClientHelperException(e.getMessage(), e);
        } catch (DataCollectorServerNotInitializedException e) {
            CollectorManager.resetCollector();
            throw new ChannelClientHelperException("Connection to the bus lost, please refresh", e);
        }
    }
}
