package org.ow2.petals.tools.webadmin.datacollector.dao;

/**
 * A database access of a DAO failed
 */
public class DAOException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message the message
     * @param cause the cause
     */
    public DAOException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
