package org.ow2.petals.tools.webadmin.util;

import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.tools.webadmin.cron.CollectorManager;
import org.ow2.petals.tools.webadmin.datacollector.client.CollectorClient;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.server.CollectorServer;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorClientDoesNotExistException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerNotInitializedException;
import org.ow2.petals.tools.webadmin.ui.infra.bean.DomainLVO;

/**
 * Reads the domain through the collector, for the views
 */
public final class DataCollectorHelper {

    private DataCollectorHelper() {
    }

    /**
     * Reads the domain's servers with the states of their components and service assemblies
     * @param refreshCollector true builds the collector anew first, so the domain's servers are read
     *            again; false reads through the current collector
     * @return the domain
     */
    public static DomainLVO updateDomainInfo(final boolean refreshCollector) throws DataCollectorClientException,
            DataCollectorServerException, DataCollectorClientDoesNotExistException,
            DataCollectorServerNotInitializedException {
        if (refreshCollector) {
            CollectorManager.resetCollector();
        }
        final CollectorServer collector = CollectorManager.getCollector();
        final DomainLVO domain = new DomainLVO(collector.getDomainName());
        for (String name : collector.getServerNames()) {
            final CollectorClient client = collector.getCollectorClient(name);
            final PetalsJMXClient petalsJMXClient = client.getPetalsJMXClient();
            domain.addServer(client.getSubdomain(), new DomainLVO.ServerLVO(name, client.getHost() + ":"
                    + client.getPort(), petalsJMXClient.getComponents(), petalsJMXClient.getServiceAssemblies()));
        }
        return domain;
    }
}
