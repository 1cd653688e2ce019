package org.ow2.petals.tools.webadmin.datacollector.util;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.ow2.petals.tools.webadmin.datacollector.bo.message.MessageExchangeSnapshot;
import org.ow2.petals.tools.webadmin.datacollector.bo.queue.ComponentQueueStatus;

/**
 * Opens the sessions on the data collector's database. Its settings are in hibernate.properties,
 * where a system property of the same name wins; the schema comes from the mapped classes.
 */
public final class HibernateHelper {

    private static SessionFactory sessionFactory;

    private HibernateHelper() {
    }

    /**
     * @return a new session, to close
     * @throws DataCollectorConfigException
     *             if the database can't be configured
     */
    public static synchronized Session getSession() throws DataCollectorConfigException {
        if (sessionFactory == null) {
            try {
                sessionFactory = new Configuration().addAnnotatedClass(MessageExchangeSnapshot.class)
                        .addAnnotatedClass(ComponentQueueStatus.class).buildSessionFactory();
            } catch (HibernateException e) {
                throw new DataCollectorConfigException("Can't configure the database", e);
            }
        }
        return sessionFactory.openSession();
    }
}
