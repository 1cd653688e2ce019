package org.ow2.petals.tools.webadmin.datacollector.dao;

import java.util.Collection;
import java.util.List;

import javax.persistence.PersistenceException;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * What the DAOs share: HQL queries with named parameters and saves in a transaction, a Hibernate
 * failure becoming a DAOException
 */
public abstract class HibernateDAO {

    /**
     * @param parameters parameter names, each followed by its value
     * @return the results of the HQL query
     * @throws DAOException if the query fails
     */
    protected <T> List<T> list(final Session session, final Class<T> type, final String hql,
            final Object... parameters) throws DAOException {
        try {
            final Query<T> query = session.createQuery(hql, type);
            for (int i = 0; i < parameters.length; i += 2) {
                query.setParameter((String) parameters[i], parameters[i + 1]);
            }
            return query.list();
        } catch (PersistenceException e) {
            throw new DAOException("Can't run the query " + hql, e);
        }
    }

    /**
     * @throws DAOException if an entity can't be saved; then none is
     */
    protected void save(final Session session, final Collection<?> entities) throws DAOException {
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            for (Object entity : entities) {
                session.save(entity);
            }
            transaction.commit();
        } catch (PersistenceException e) {
            if (transaction != null) {
                transaction.rollback();
            }
            throw new DAOException("Can't save to the database", e);
        }
    }
}
