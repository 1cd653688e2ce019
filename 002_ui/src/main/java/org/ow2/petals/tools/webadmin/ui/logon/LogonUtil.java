package org.ow2.petals.tools.webadmin.ui.logon;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.ow2.petals.tools.webadmin.ui.infra.bean.User;

/**
 * Stand-in sign-in: the users, their passwords and their admin flag are in the settings file
 * users.properties, as name=password,admin flag
 */
public final class LogonUtil {

    private LogonUtil() {
    }

    /**
     * @return the forward to the logon page
     */
    public static ActionForward getLogonForward(final HttpServletRequest servletRequest) {
        return new ActionForward("/logon.jsp");
    }

    /**
     * @return the user of that name and password, else null
     * @throws IOException if the users can't be read
     */
    public static User logon(final String name, final String password) throws IOException {
        final Properties users = new Properties();
        final InputStream in = LogonUtil.class.getResourceAsStream("/users.properties");
        try {
            users.load(in);
        } finally {
            in.close();
        }
        final String entry = name == null ? null : users.getProperty(name);
        if (entry == null || !entry.split(",")[0].equals(password)) {
            return null;
        }
        return new User(Boolean.parseBoolean(entry.split(",")[1]));
    }
}
