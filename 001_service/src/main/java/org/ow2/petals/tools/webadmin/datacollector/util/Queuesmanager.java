package org.ow2.petals.tools.webadmin.datacollector.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.ow2.petals.tools.webadmin.datacollector.bo.queue.ComponentQueueStatus;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.client.service.TransportMonitoringService;
import org.ow2.petals.tools.webadmin.datacollector.dao.DAOException;
import org.ow2.petals.tools.webadmin.datacollector.dao.queue.ComponentQueueStatusDAO;

/**
 * Reads the components' queue sizes live, stores them with the time they were read, and reads
 * that history back
 */
public class Queuesmanager {

    /**
     * Reads the current size of each component's queue in each transporter and stores them.
     * @param containerName container the sizes are stored for
     * @param service transport monitoring service of that container
     * @return component name to queue (transporter) name to size
     * @throws DataCollectorClientException
     *             if the sizes can't be read or stored
     */
    public Map<String, Map<String, Long>> getAllCurrentComponentQueuesStatus(final String containerName,
            final TransportMonitoringService service) throws DataCollectorClientException {
        final long date = System.currentTimeMillis();
        final Map<String, Map<String, Long>> result = new TreeMap<String, Map<String, Long>>();
        final List<ComponentQueueStatus> rows = new ArrayList<ComponentQueueStatus>();
        for (String transporter : service.getTransporters()) {
            for (Map.Entry<String, Integer> size : service.getQueueCurrentSizes(transporter).entrySet()) {
                Map<String, Long> queues = result.get(size.getKey());
                if (queues == null) {
                    queues = new TreeMap<String, Long>();
                    result.put(size.getKey(), queues);
                }
                queues.put(transporter, size.getValue().longValue());
                rows.add(new ComponentQueueStatus(containerName, size.getKey(), transporter, size.getValue(), date));
            }
        }
        Session session = null;
        try {
            session = HibernateHelper.getSession();
            ComponentQueueStatusDAO.getInstance().saveAll(session, rows);
        } catch (DAOException e) {
            throw new DataCollectorClientException("Can't store current queues status", e);
        } catch (HibernateException e) {
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            throw new DataCollectorClientException("Can't configure the database", e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return result;
    }

    /**
     * @param container container name
     * @param component component name
     * @return the stored sizes of the component's queues: time in milliseconds, oldest first, to
     *         queue name to size
     * @throws DAOException
     *             if the sizes can't be read
     * @throws DataCollectorConfigException
     *             if the database can't be configured
     */
    public Map<Long, Map<String, Long>> getComponentQueuesStatus(final String container, final String component)
            throws DAOException, DataCollectorConfigException {
        final Session session = HibernateHelper.getSession();
        try {
            final Map<Long, Map<String, Long>> result = new TreeMap<Long, Map<String, Long>>();
            for (ComponentQueueStatus row : ComponentQueueStatusDAO.getInstance().retrieveByContainerAndComponent(
                    session, container, component)) {
                Map<String, Long> queues = result.get(row.getDate());
                if (queues == null) {
                    queues = new TreeMap<String, Long>();
                    result.put(row.getDate(), queues);
                }
                queues.put(row.getQueue(), row.getSize());
            }
            return result;
        } finally {
            session.close();
        }
    }
}
