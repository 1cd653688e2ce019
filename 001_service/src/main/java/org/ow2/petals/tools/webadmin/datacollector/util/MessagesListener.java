/*
 * Notification listener that stores each exchange reported by the bus's monitoring as a snapshot.
 * It opens one database session per notification and closes it afterwards. Storage and
 * configuration failures are logged rather than thrown.
 */
package org.ow2.petals.tools.webadmin.datacollector.util;

import java.util.Map;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.ow2.petals.tools.webadmin.datacollector.bo.message.MessageExchangeSnapshot;
import org.ow2.petals.tools.webadmin.datacollector.dao.DAOException;
import org.ow2.petals.tools.webadmin.datacollector.dao.message.MessageExchangeSnapshotDAO;

/**
 * Stores the message exchange of each notification of the bus's monitoring as a snapshot
 */
public class MessagesListener implements NotificationListener {

    final Logger log = Logger.getLogger(MessagesListener.class);

    /**
     * Stores the exchange that the notification's user data holds; a notification without one is
     * only logged.
     */
    @SuppressWarnings("unchecked")
    public void handleNotification(final Notification notification, final Object handback) {
        // instanceof is also false for null user data, so such notifications are only logged.
        if (!(notification.getUserData() instanceof Map)) {
            log.info("Received monitoring notification without exchange: " + notification.getType());
            return;
        }
        Session session = null;
        try {
            // A new session for each notification. The session factory behind it is built only on
            // the first call.
            session = HibernateHelper.getSession();
            // A missing date or a value of the wrong type makes the constructor throw. Those
            // exceptions are not caught here.
            MessageExchangeSnapshotDAO.getInstance().save(session,
                    new MessageExchangeSnapshot((Map<String, Object>) notification.getUserData()));
        } catch (DAOException e) {
            log.error("Can't store the message exchange snapshot", e);
        } catch (HibernateException e) {
            log.error("Can't connect to the database", e);
        } catch (DataCollectorConfigException e) {
            log.error("Can't configure the database", e);
        } finally {
            // The session stays null when getSession failed, so there is nothing to close.
            if (session != null) {
                session.close();
            }
        }
    }
}
