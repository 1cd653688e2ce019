package org.ow2.petals.tools.webadmin.ui.infra.bean;

import java.io.Serializable;

/**
 * A message for the user, shown once by the next page
 */
public class InfoBean implements Serializable {

    public static final String ERROR_MESSAGE = "error";

    private static final long serialVersionUID = 1L;

    private final String message;

    private final String type;

    /**
     * @param message the message
     * @param type its type, as ERROR_MESSAGE
     */
    public InfoBean(final String message, final String type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
