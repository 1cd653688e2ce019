package org.ow2.petals.tools.webadmin.ui.infra.bean;

import java.io.Serializable;

/**
 * A logged on user of the web console
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean admin;

    /**
     * @param admin whether the user may act on the bus
     */
    public User(final boolean admin) {
        this.admin = admin;
    }

    public boolean isAdmin() {
        return admin;
    }
}
