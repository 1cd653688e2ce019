package org.ow2.petals.tools.webadmin.ui.infra.bean;

import java.io.Serializable;

/**
 * A user of the web console
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final boolean admin;

    /**
     * @param name user name
     * @param admin whether the user may act on the bus
     */
    public User(final String name, final boolean admin) {
        this.name = name;
        this.admin = admin;
    }

    public String getName() {
        return name;
    }

    public boolean isAdmin() {
        return admin;
    }
}
