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
     * @throws DAOException if the snapshot can't be saved
     */
    public void save(final Session session, final MessageExchangeSnapshot snapshot) throws DAOException {
        save(session, Collections.singletonList(snapshot));
    }

    public List<MessageExchangeSnapshot> retrieveAll(final Session session) throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM + ORDER);
    }

    public List<MessageExchangeSnapshot> retrieveByStatus(final Session session, final String status)
            throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM + " where status = :status" + ORDER, "status", status);
    }

    public List<MessageExchangeSnapshot> retrieveByPetalsId(final Session session, final String exchangeId)
            throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM + " where exchangeId = :exchangeId" + ORDER,
                "exchangeId", exchangeId);
    }

    public List<MessageExchangeSnapshot> retrieveByServer(final Session session, final String server)
            throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM + " where server = :server" + ORDER, "server", server);
    }

    public List<MessageExchangeSnapshot> retrieveByServerAndComponent(final Session session, final String server,
            final String component) throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM
                + " where server = :server and component = :component" + ORDER, "server", server, "component",
                component);
    }

    public List<MessageExchangeSnapshot> retrieveByServerAndComponentAndEndpoint(final Session session,
            final String server, final String component, final String endpoint) throws DAOException {
        return list(session, MessageExchangeSnapshot.class, FROM
                + " where server = :server and component = :component and endpoint = :endpoint" + ORDER, "server",
                server, "component", component, "endpoint", endpoint);
    }

    /**
     * Deletes the snapshots older than that date
     * @param date in milliseconds
     * @throws DAOException if they can't be deleted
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

    public long getMessagesExchangesSnapshotCount(final Session session) throws DAOException {
        return list(session, Long.class, "select count(*) " + FROM).get(0);
    }

    /**
     * @return the number of distinct exchange ids
     */
    public long getMessagesExchangesCount(final Session session) throws DAOException {
        return list(session, Long.class, "select count(distinct exchangeId) " + FROM).get(0);
    }
}
