/*
 * Connects the web admin to the bus monitoring service over JMX and to the data collector's
 * database of message exchange snapshots. The JMX methods switch monitoring and message-content
 * capture on or off, read those two flags back, and attach or detach one MessagesListener. The
 * database methods each open their own Hibernate session from HibernateHelper, query the
 * MessageExchangeSnapshotDAO singleton, turn each snapshot into a map with generateObjectMap, and
 * close the session before returning or rethrowing. Every checked failure is rewrapped as a
 * DataCollectorClientException, so callers handle a single exception type. The listener field is
 * the only state kept between calls, and it ties startListening to stopListening.
 */
package org.ow2.petals.tools.webadmin.datacollector.client.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.jmx.exception.AttributeErrorException;
import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.MonitoringDoesNotExistException;
import org.ow2.petals.jmx.exception.MonitoringServiceErrorException;
import org.ow2.petals.jmx.exception.PerformActionErrorException;
import org.ow2.petals.tools.webadmin.datacollector.bo.message.MessageExchangeSnapshot;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.dao.DAOException;
import org.ow2.petals.tools.webadmin.datacollector.dao.message.MessageExchangeSnapshotDAO;
import org.ow2.petals.tools.webadmin.datacollector.util.DataCollectorConfigException;
import org.ow2.petals.tools.webadmin.datacollector.util.HibernateHelper;
import org.ow2.petals.tools.webadmin.datacollector.util.MessagesListener;

/**
 * Service for Monitoring Service Petals
 * 
 */
public class MonitoringService extends CollectorService {

    /**
     * The listener is created on the first startListening call and then kept, so later starts and
     * stops work on that same instance. No shown code sets it back to null, so it survives
     * stopListening.
     */
    private MessagesListener listener;

    /**
     * Default constructor
     * @param petalsJMXClient PEtALS JMX client
     */
    public MonitoringService(final PetalsJMXClient petalsJMXClient) {
        // The client is stored by CollectorService. Every JMX method here reaches the bus through
        // getPetalsJMXClient(), and the database methods do not use it.
        super(petalsJMXClient);
    }

    /**
     * Activate Monitoring Service of PEtALS
     * @param enableMessageContent enable or disable message content
     * 
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public void activateMonitoring(final boolean enableMessageContent) throws DataCollectorClientException {
        try {
            // The flag is passed through unchanged, so false turns monitoring on without message
            // content. Each of the four JMX failure types becomes a DataCollectorClientException
            // with its own message, except that PerformActionErrorException and
            // MonitoringServiceErrorException share the same message.
            getPetalsJMXClient().getMonitoringServiceClient().activateMonitoring(enableMessageContent);
        } catch (PerformActionErrorException e) {
            throw new DataCollectorClientException("Can't activate monitoring", e);
        } catch (ConnectionErrorException e) {
            throw new DataCollectorClientException("Can't connect to JMX monitoring service", e);
        } catch (MonitoringDoesNotExistException e) {
            throw new DataCollectorClientException("Can't find PEtALS monitoring service", e);
        } catch (MonitoringServiceErrorException e) {
            throw new DataCollectorClientException("Can't activate monitoring", e);
        }
    }

    /**
     * Desactivate Monitoring Service of PEtALS
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public void deactivateMonitoring() throws DataCollectorClientException {
        try {
            // This takes no argument and maps failures exactly as activateMonitoring does, reusing
            // its messages word for word.
            getPetalsJMXClient().getMonitoringServiceClient().deactivateMonitoring();
        } catch (PerformActionErrorException e) {
            throw new DataCollectorClientException("Can't activate monitoring", e);
        } catch (ConnectionErrorException e) {
            throw new DataCollectorClientException("Can't connect to JMX monitoring service", e);
        } catch (MonitoringDoesNotExistException e) {
            throw new DataCollectorClientException("Can't find PEtALS monitoring service", e);
        } catch (MonitoringServiceErrorException e) {
            throw new DataCollectorClientException("Can't activate monitoring", e);
        }
    }

    /**
     * Get All message exchanges from data collector's database
     * @return all message exchanges
     * 
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public List<Map<String, Object>> getAllMessageExchanges() throws DataCollectorClientException {
        // The session starts as null so that each catch block can tell whether getSession
        // succeeded before it tries to close anything.
        Session session = null;
        // The result starts as an empty list, so a database with no snapshots gives an empty list
        // rather than null.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            session = HibernateHelper.getSession();
            final List<MessageExchangeSnapshot> meList = MessageExchangeSnapshotDAO.getInstance().retrieveAll(
                    session);
            // This goes through constructMEJmxList, so a null list from the DAO also ends up as an
            // empty result.
            constructMEJmxList(meList, result);
            // The session is closed on the success path here rather than in a finally block, which
            // is why each catch below closes it again itself.
            session.close();
            return result;
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't get message exchanges", e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
    }

    /**
     * Return message exchanges from database filtered by status
     * @param status Message exchange status
     * @return message exchanges filtered by status
     * 
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public List<Map<String, Object>> getMessageExchanges(final String status) throws DataCollectorClientException {
        Session session = null;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            session = HibernateHelper.getSession();
            // The status string goes to the DAO unchanged, and the service does no filtering of
            // its own. The DAO decides what an unknown or null status matches.
            final List<MessageExchangeSnapshot> meList = MessageExchangeSnapshotDAO.getInstance().retrieveByStatus(
                    session, status);
            // This uses the same null-tolerant conversion as getAllMessageExchanges, so a status
            // that matches nothing gives an empty list.
            constructMEJmxList(meList, result);

            session.close();
            return result;
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't get message exchanges", e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
    }

    /**
     * Get all message exchange snapshots from database
     * @return Message exchange snapshots
     * 
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public List<Map<String, Object>> getAllMessageExchangesSnapshots() throws DataCollectorClientException {
        Session session = null;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            session = HibernateHelper.getSession();
            // This runs the same retrieveAll query as getAllMessageExchanges and produces the same
            // maps. Only the null handling of the list differs.
            final List<MessageExchangeSnapshot> meList = MessageExchangeSnapshotDAO.getInstance().retrieveAll(
                    session);
            // Unlike constructMEJmxList, this loop has no null check. The DAO must return a list,
            // empty when nothing matches, because a null here would throw a NullPointerException
            // that none of the catches handle.
            for (MessageExchangeSnapshot mes : meList) {
                result.add(mes.generateObjectMap());
            }
            session.close();
            return result;
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't get message exchanges", e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
    }

    /**
     * Get all message exchange snapshots from database by server name
     * @param server server name
     * @return message exchange snapshots by server name
     * 
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public List<Map<String, Object>> getAllMessageExchangesSnapshotsByServer(final String server)
            throws DataCollectorClientException {
        Session session = null;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            session = HibernateHelper.getSession();
            // The server name is handed to the DAO as is. Snapshots are converted in the order the
            // DAO returns them, and this loop also expects a non-null list.
            final List<MessageExchangeSnapshot> meList = MessageExchangeSnapshotDAO.getInstance().retrieveByServer(
                    session, server);
            for (MessageExchangeSnapshot mes : meList) {
                result.add(mes.generateObjectMap());
            }
            session.close();
            return result;
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't get message exchanges", e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
    }

    /**
     * Get all message exchange snapshots from database by server and component name
     * @param server server name
     * @param component component name
     * @return message exchanges snapshots from database
     * 
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public List<Map<String, Object>> getAllMessageExchangesSnapshotsByServerAndComponent(final String server,
            final String component) throws DataCollectorClientException {
        Session session = null;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            session = HibernateHelper.getSession();
            // The server and component names both go to the DAO. Narrowing the search further only
            // changes which DAO query is called, while the session handling and map conversion
            // stay the same.
            final List<MessageExchangeSnapshot> meList = MessageExchangeSnapshotDAO.getInstance()
                    .retrieveByServerAndComponent(session, server, component);
            for (MessageExchangeSnapshot mes : meList) {
                result.add(mes.generateObjectMap());
            }
            session.close();
            return result;
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't get message exchanges", e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
    }

    /**
     * Get all message exchanges snapshots from database by server name, component name and endpoint name
     * @param server server name
     * @param component component name
     * @param endpoint endpoint name
     * @return message exchanges snapshots from database
     * 
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public List<Map<String, Object>> getAllMessageExchangesSnapshotsByServerAndComponentAndEndpoint(
            final String server, final String component, final String endpoint) throws DataCollectorClientException {
        Session session = null;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            session = HibernateHelper.getSession();
            // This is the narrowest of the server-based queries: server, component and endpoint
            // all go to the DAO unchanged. Each returned snapshot becomes one map.
            final List<MessageExchangeSnapshot> meList = MessageExchangeSnapshotDAO.getInstance()
                    .retrieveByServerAndComponentAndEndpoint(session, server, component, endpoint);
            for (MessageExchangeSnapshot mes : meList) {
                result.add(mes.generateObjectMap());
            }
            session.close();
            return result;
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't get message exchanges", e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
    }

    /**
     * Appends one map per snapshot to the caller's list, keeping the DAO's order. A null input
     * leaves the list untouched, so for example a null result from retrieveByPetalsId makes
     * getMessageExchange return an empty list. getAllMessageExchanges, getMessageExchanges and
     * getMessageExchange share it.
     */
    private void constructMEJmxList(final List<MessageExchangeSnapshot> meList, 
            final List<Map<String, Object>> result) {
        if (meList != null) {
            for (MessageExchangeSnapshot mes : meList) {
                result.add(mes.generateObjectMap());
            }
        }
    }
    
    /**
     * Get the message exchange snapshots of the given exchange id
     * @param exchangeId The message exchange id
     * @return a message exchanges snapshots list
     * 
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public List<Map<String, Object>> getMessageExchange(final String exchangeId) throws DataCollectorClientException {
        Session session = null;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            session = HibernateHelper.getSession();
            // The DAO looks up snapshots by exchange id and returns a list, so a single exchange
            // can yield several maps, one per snapshot stored for it.
            final List<MessageExchangeSnapshot> meList = MessageExchangeSnapshotDAO.getInstance().retrieveByPetalsId(
                    session, exchangeId);
            constructMEJmxList(meList, result);
            session.close();
            return result;
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't get message exchanges", e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
    }

    /**
     * Get message content behavior option
     * @return true if the message content is shown, false otherwise.
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public boolean isMessageContentShown() throws DataCollectorClientException {
        try {
            // Reads the message-content flag live from the bus over JMX, not from the database. An
            // attribute read failure and a monitoring service error are reported with the same
            // message.
            return getPetalsJMXClient().getMonitoringServiceClient().isMessageContentShown();
        } catch (AttributeErrorException e) {
            throw new DataCollectorClientException("Can't retrieve messageContentShown", e);
        } catch (ConnectionErrorException e) {
            throw new DataCollectorClientException("Can't connect to JMX monitoring service", e);
        } catch (MonitoringDoesNotExistException e) {
            throw new DataCollectorClientException("Can't find PEtALS monitoring service", e);
        } catch (MonitoringServiceErrorException e) {
            throw new DataCollectorClientException("Can't retrieve messageContentShown", e);
        }
    }

    /**
     * Get current monitoring state.
     * @return true if monitoring is activated, false otherwise.
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public boolean isMonitoring() throws DataCollectorClientException {
        try {
            // Reads the monitoring on/off state live over JMX. Its failures are mapped the same
            // way as in isMessageContentShown and reuse that method's messages.
            return getPetalsJMXClient().getMonitoringServiceClient().isMonitoring();

        } catch (ConnectionErrorException e) {
            throw new DataCollectorClientException("Can't connect to JMX monitoring service", e);
        } catch (MonitoringDoesNotExistException e) {
            throw new DataCollectorClientException("Can't find PEtALS monitoring service", e);
        } catch (MonitoringServiceErrorException e) {
            throw new DataCollectorClientException("Can't retrieve messageContentShown", e);
        } catch (AttributeErrorException e) {
            throw new DataCollectorClientException("Can't retrieve messageContentShown", e);
        }
    }

    /**
     * Add a listener to Monitoring Service
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public void startListening() throws DataCollectorClientException {
        try {
            // The listener is created only once, so repeated starts register the same instance
            // that stopListening will later remove.
            if (listener == null) {
                listener = new MessagesListener();
            }
            // Whether adding an already registered listener registers it twice is decided by the
            // JMX client, not here.
            getPetalsJMXClient().getMonitoringServiceClient().addListener(listener);
        } catch (DataCollectorClientException e) {
            // A DataCollectorClientException thrown inside the try is wrapped again. Callers
            // therefore get it as the cause of a new exception rather than the original itself.
            throw new DataCollectorClientException(e);
        } catch (MonitoringServiceErrorException e) {
            throw new DataCollectorClientException(e);
        } catch (ConnectionErrorException e) {
            throw new DataCollectorClientException(e);
        } catch (MonitoringDoesNotExistException e) {
            throw new DataCollectorClientException("Can't get monitoring bean", e);
        }
    }

    /**
     * Remove the listener from Monitoring Service
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public void stopListening() throws DataCollectorClientException {
        try {
            // If startListening has never succeeded in creating the listener, stopping does
            // nothing and throws nothing. The field is kept after removal, so a later
            // startListening reuses the same listener.
            if (listener != null) {
                getPetalsJMXClient().getMonitoringServiceClient().removeListener(listener);
            }
        } catch (DataCollectorClientException e) {
            throw new DataCollectorClientException(e);
        } catch (MonitoringServiceErrorException e) {
            throw new DataCollectorClientException(e);
        } catch (ConnectionErrorException e) {
            throw new DataCollectorClientException(e);
        } catch (MonitoringDoesNotExistException e) {
            throw new DataCollectorClientException("Can't get monitoring bean", e);
        }
    }

    /**
     * Delete all snapshot(s) older than the specified date
     * @param date in milliseconds
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public void deleteOlderMessageExchangesSnaphots(final long date) throws DataCollectorClientException {
        // The date is a cutoff in milliseconds, and the DAO decides how it is compared with the
        // stored snapshots. The DAO failure is wrapped without a message of its own, unlike the
        // read methods.
        Session session = null;
        try {
            session = HibernateHelper.getSession();
            // The whole delete runs in one fresh session that is closed right afterwards. Any
            // transaction handling is left to the DAO.
            MessageExchangeSnapshotDAO.getInstance().deleteOlder(session, date);

            session.close();
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException(e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
    }

    /**
     * Get messages exchanges snapshots count
     * @return messages exchanges snapshots count
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public long getMessagesExchangesSnapshotCount() throws DataCollectorClientException {
        Session session = null;
        // The 0 default is only returned when the DAO call succeeds, because every catch throws. A
        // returned 0 therefore means the database reported no snapshots, not that the query
        // failed.
        long result = 0;
        try {
            session = HibernateHelper.getSession();
            // This counts every stored snapshot, so one exchange recorded several times adds more
            // than one to the total.
            result = MessageExchangeSnapshotDAO.getInstance().getMessagesExchangesSnapshotCount(session);

            session.close();
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException(e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
        return result;
    }

    /**
     * Get distinct messages exchanges count
     * @return distinct messages exchanges count
     * @throws DataCollectorClientException
     *             if there is an error
     */
    public long getMessagesExchangesCount() throws DataCollectorClientException {
        Session session = null;
        // As in the snapshot count, the 0 default is only returned after a successful query, since
        // every catch throws.
        long result = 0;
        try {
            session = HibernateHelper.getSession();
            // The DAO counts distinct exchanges, unlike getMessagesExchangesSnapshotCount, which
            // counts every snapshot row. Both methods follow the same session and exception
            // handling.
            result = MessageExchangeSnapshotDAO.getInstance().getMessagesExchangesCount(session);

            session.close();
        } catch (DAOException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException(e);
        } catch (HibernateException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            if (session != null) {
                session.close();
            }
            throw new DataCollectorClientException("Can't configure the database", e);
        }
        return result;
    }

}
