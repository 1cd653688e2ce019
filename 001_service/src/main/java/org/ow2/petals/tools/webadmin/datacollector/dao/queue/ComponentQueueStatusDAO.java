package org.ow2.petals.tools.webadmin.datacollector.dao.queue;

import java.util.List;

import org.hibernate.Session;
import org.ow2.petals.tools.webadmin.datacollector.bo.queue.ComponentQueueStatus;
import org.ow2.petals.tools.webadmin.datacollector.dao.DAOException;
import org.ow2.petals.tools.webadmin.datacollector.dao.HibernateDAO;

/**
 * Stored component queue sizes
 */
public final class ComponentQueueStatusDAO extends HibernateDAO {

    private static final ComponentQueueStatusDAO INSTANCE = new ComponentQueueStatusDAO();

    private ComponentQueueStatusDAO() {
    }

    /**
     * @return the DAO
     */
    public static ComponentQueueStatusDAO getInstance() {
        return INSTANCE;
    }

    /**
     * @throws DAOException if the rows can't be saved; then none is
     */
    public void saveAll(final Session session, final List<ComponentQueueStatus> rows) throws DAOException {
        save(session, rows);
    }

    /**
     * @return the rows of that component in that container, oldest first
     */
    public List<ComponentQueueStatus> retrieveByContainerAndComponent(final Session session, final String container,
            final String component) throws DAOException {
        return list(session, ComponentQueueStatus.class,
                "from ComponentQueueStatus where container = :container and component = :component order by id",
                "container", container, "component", component);
    }
}
