package org.ow2.petals.tools.webadmin.datacollector.dao.message;

import java.util.Collections;
import java.util.List;

import javax.persistence.PersistenceException;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.ow2.petals.tools.webadmin.datacollector.bo.message.MessageExchangeSnapshot;
import org.ow2.petals.tools.webadmin.datacollector.dao.DAOException;
import org.ow2.petals.tools.webadmin.datacollector.dao.HibernateDAO;

/**
 * Stored message exchange snapshots, oldest first
 */
public final class MessageExchangeSnapshotDAO extends HibernateDAO {

    private static final MessageExchangeSnapshotDAO INSTANCE = new MessageExchangeSnapshotDAO();

    private static final String FROM = "from MessageExchangeSnapshot";

    private static final String ORDER = " order by id";

    private MessageExchangeSnapshotDAO() {
    }

    /**
     * @return the DAO
     */
    public static MessageExchangeSnapshotDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Save a message exchange snapshot in database
     * @param session Hibernate session
     * @param snapshot the snapshot to save
     * 
     * @throws DAOException
     *             if the snapshot can't be saved
     */
    public void save(final Session session, final MessageExchangeSnapshot snapshot) throws DAOException {
        save(session, Collections.singletonList(snapshot));
    }

    /**
     * Get all message exchange snapshots from database
     * @param session Hibernate session
     * @return all message exchange snapshots
     * 
     * @throws DAOException
     *             if the query fails
     */
    public List<MessageExchangeSnapshot> retrieveAll(final Session session) throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM + ORDER);
    }

    /**
     * Get the message exchange snapshots from database filtered by status
     * @param session Hibernate session
     * @param status Message exchange status
     * @return message exchange snapshots filtered by status
     * 
     * @throws DAOException
     *             if the query fails
     */
    public List<MessageExchangeSnapshot> retrieveByStatus(final Session session, final String status)
            throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM + " where status = :status" + ORDER, "status", status);
    }

    /**
     * Get the message exchange snapshots of the given exchange id
     * @param session Hibernate session
     * @param exchangeId The message exchange id
     * @return message exchange snapshots of that exchange
     * 
     * @throws DAOException
     *             if the query fails
     */
    public List<MessageExchangeSnapshot> retrieveByPetalsId(final Session session, final String exchangeId)
            throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM + " where exchangeId = :exchangeId" + ORDER,
                "exchangeId", exchangeId);
    }

    /**
     * Get the message exchange snapshots from database by server name
     * @param session Hibernate session
     * @param server server name
     * @return message exchange snapshots by server name
     * 
     * @throws DAOException
     *             if the query fails
     */
    public List<MessageExchangeSnapshot> retrieveByServer(final Session session, final String server)
            throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM + " where server = :server" + ORDER, "server", server);
    }

    /**
     * Get the message exchange snapshots from database by server and component names
     * @param session Hibernate session
     * @param server server name
     * @param component component name
     * @return message exchange snapshots by server and component names
     * 
     * @throws DAOException
     *             if the query fails
     */
    public List<MessageExchangeSnapshot> retrieveByServerAndComponent(final Session session, final String server,
            final String component) throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM
                + " where server = :server and component = :component" + ORDER, "server", server, "component",
                component);
    }

    /**
     * Get the message exchange snapshots from database by server, component and endpoint names
     * @param session Hibernate session
     * @param server server name
     * @param component component name
     * @param endpoint endpoint name
     * @return message exchange snapshots by server, component and endpoint names
     * 
     * @throws DAOException
     *             if the query fails
     */
    public List<MessageExchangeSnapshot> retrieveByServerAndComponentAndEndpoint(final Session session,
            final String server, final String component, final String endpoint) throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM
                + " where server = :server and component = :component and endpoint = :endpoint" + ORDER, "server",
                server, "component", component, "endpoint", endpoint);
    }

    /**
     * Delete the message exchange snapshots older than the given date
     * @param session Hibernate session
     * @param date date in milliseconds
     * 
     * @throws DAOException
     *             if they can't be deleted
     */
    public void deleteOlder(final Session session, final long date) throws DAOException {
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            session.createQuery("delete " + FROM + " where date < :date").setParameter("date", date)
                    .executeUpdate();
            transaction.commit();
        } catch (PersistenceException e) {
            if (transaction != null) {
                transaction.rollback();
            }
            throw new DAOException("Can't delete message exchange snapshots", e);
        }
    }

    /**
     * Count the message exchange snapshots in database
     * @param session Hibernate session
     * @return the number of message exchange snapshots
     * 
     * @throws DAOException
     *             if the query fails
     */
    public long getMessagesExchangesSnapshotCount(final Session session) throws DAOException {
        return list(session, Long.class, "select count(*) " + FROM).get(0);
    }

    /**
     * Count the message exchanges in database
     * @param session Hibernate session
     * @return the number of distinct exchange ids
     * 
     * @throws DAOException
     *             if the query fails
     */
    public long getMessagesExchangesCount(final Session session) throws DAOException {
        return list(session, Long.class, "select count(distinct exchangeId) " + FROM).get(0);
    }
}
