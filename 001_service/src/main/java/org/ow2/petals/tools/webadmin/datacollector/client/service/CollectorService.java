package org.ow2.petals.tools.webadmin.datacollector.client.service;

import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;

/**
 * Base of the data collector services: holds the JMX client of the server they collect from
 */
public abstract class CollectorService {

    private final PetalsJMXClient petalsJMXClient;

    /**
     * @param petalsJMXClient bus JMX client
     */
    public CollectorService(final PetalsJMXClient petalsJMXClient) {
        this.petalsJMXClient = petalsJMXClient;
    }

    /**
     * @return the bus JMX client
     * @throws DataCollectorClientException
     *             if the service has no JMX client
     */
    public PetalsJMXClient getPetalsJMXClient() throws DataCollectorClientException {
        if (petalsJMXClient == null) {
            throw new DataCollectorClientException("No bus JMX client");
        }
        return petalsJMXClient;
    }
}
