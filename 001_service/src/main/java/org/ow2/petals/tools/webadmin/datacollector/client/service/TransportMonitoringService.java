package org.ow2.petals.tools.webadmin.datacollector.client.service;

import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.PerformActionErrorException;
import org.ow2.petals.jmx.exception.TransportMonitoringDoesNotExistException;
import org.ow2.petals.jmx.exception.TransportMonitoringServiceErrorException;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.dao.DAOException;
import org.ow2.petals.tools.webadmin.datacollector.util.DataCollectorConfigException;
import org.ow2.petals.tools.webadmin.datacollector.util.Queuesmanager;

/**
 * Live queue sizes and transporter names are read over JMX. Stored queue status goes through
 * Queuesmanager and the database.
 */
public class TransportMonitoringService extends CollectorService {

    /**
     * One Queuesmanager per service instance, created with the service and never replaced.
     */
    private final Queuesmanager queuesmanager = new Queuesmanager();

    /**
     * Default constructor
     * @param petalsJMXClient PEtALS JMX client
     */
    public TransportMonitoringService(final PetalsJMXClient petalsJMXClient) {
        super(petalsJMXClient);
    }

    /**
     * Retrieve latest all components queues status
     * @param containerName JBI container name
     * @return latest all components queues status
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public Map<String, Map<String, Long>> getAllCurrentComponentQueuesStatus(final String containerName) throws DataCollectorClientException {
        // Passes this service to the manager. No exception is translated here, unlike
        // getComponentQueuesStatus.
        return queuesmanager.getAllCurrentComponentQueuesStatus(containerName, this);
    }
    
    
    /**
     * Get Queues Status for a specified component
     * @param container container name
     * @param component component name
     * @return queue status for specified component
     * @throws DataCollectorClientException if an error occured
     */
    public Map<Long, Map<String, Long>> getComponentQueuesStatus(final String container, 
            final String component) throws DataCollectorClientException {
        try {
            // Database failures from the manager (DAO, Hibernate, configuration) are turned into
            // DataCollectorClientException with the cause kept.
            return queuesmanager.getComponentQueuesStatus(container, component);
        } catch (DAOException e) {
            throw new DataCollectorClientException("Can't get current queues status", e);
        } catch (HibernateException e) {
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            throw new DataCollectorClientException("Can't configure the database", e);
        }
    }
    
    /**
     * Get the max size of a queue.
     * @param transporterName The the Transporter to query.
     * @return The max size of the queue.
     * @throws DataCollectorClientException
     */
    public int getMaxQueueSize(final String transporterName) throws DataCollectorClientException {

        try {
            // Each checked JMX failure is wrapped in DataCollectorClientException. Only some
            // branches add a message; the others just wrap the cause.
            return getPetalsJMXClient().getTransportMonitoringServiceClient().getMaxQueueSize(transporterName);
        } catch (PerformActionErrorException e) {
            throw new DataCollectorClientException("Can't get max queue size", e);
        } catch (ConnectionErrorException e) {
            throw new DataCollectorClientException(e);
        } catch (TransportMonitoringDoesNotExistException e) {
            throw new DataCollectorClientException("Unable to find Monitoring Service", e);
        } catch (TransportMonitoringServiceErrorException e) {
            throw new DataCollectorClientException(e);
        }

    }

    /**
     * Get the current sizes of the queues.
     * @param transporterName The the Transporter to query.
     * @return the current queue sizes.
     * @throws DataCollectorClientException
     */
    public Map<String,Integer> getQueueCurrentSizes(final String transporterName) throws DataCollectorClientException {
        try {
            return getPetalsJMXClient().getTransportMonitoringServiceClient().getCurrentQueueSizes(transporterName);
        } catch (PerformActionErrorException e) {
            throw new DataCollectorClientException("Can't get current queue size", e);
        } catch (ConnectionErrorException e) {
            throw new DataCollectorClientException(e);
        } catch (TransportMonitoringDoesNotExistException e) {
            throw new DataCollectorClientException("Unable to find Monitoring Service", e);
        } catch (TransportMonitoringServiceErrorException e) {
            throw new DataCollectorClientException(e);
        }
    }
    
    /**
     * Get the transporters used by PEtALS bus.
     * @return The list of transporters name.
     * @throws DataCollectorClientException
     */
    public List<String> getTransporters() throws DataCollectorClientException {
        try {
            // The list comes straight from the JMX client, and this method does not copy it.
            return getPetalsJMXClient().getTransportMonitoringServiceClient().getTransporters();
        } catch (PerformActionErrorException e) {
            throw new DataCollectorClientException("Can't get transporters", e);
        } catch (ConnectionErrorException e) {
            throw new DataCollectorClientException(e);
        } catch (TransportMonitoringDoesNotExistException e) {
            throw new DataCollectorClientException("Unable to find Monitoring Service", e);
        } catch (TransportMonitoringServiceErrorException e) {
            throw new DataCollectorClientException(e);
        }
    }
}
