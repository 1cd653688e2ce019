package org.ow2.petals.tools.webadmin.ui.infra.session;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

import org.ow2.petals.tools.webadmin.ui.infra.bean.DomainLVO;
import org.ow2.petals.tools.webadmin.ui.infra.bean.InfoBean;
import org.ow2.petals.tools.webadmin.ui.infra.bean.User;

/**
 * What the web console keeps of a user in the HTTP session (attribute "adminSession")
 */
public class AdminSession implements Serializable {

    public static final String PETALS_ADMINISTRATION = "petalsAdministration";

    public static final String CHANNEL_CLIENT = "channelClient";

    public static final String PROXY_SERVICE = "proxyService";

    private static final long serialVersionUID = 1L;

    private User user;

    private String selectedMenu;

    private DomainLVO domain;

    private InfoBean infoBean;

    /**
     * @return the admin session of that HTTP session, created on first use
     */
    public static AdminSession getAdminSession(final HttpSession session) {
        AdminSession adminSession = (AdminSession) session.getAttribute("adminSession");
        if (adminSession == null) {
            adminSession = new AdminSession();
            session.setAttribute("adminSession", adminSession);
        }
        return adminSession;
    }

    public User getUser() {
        return user;
    }

    public void setUser(final User user) {
        this.user = user;
    }

    /**
     * @return the menu that the header marks, one of the menu constants
     */
    public String getSelectedMenu() {
        return selectedMenu;
    }

    public void setSelectedMenu(final String selectedMenu) {
        this.selectedMenu = selectedMenu;
    }

    public DomainLVO getDomain() {
        return domain;
    }

    public void setDomain(final DomainLVO domain) {
        this.domain = domain;
    }

    public InfoBean getInfoBean() {
        return infoBean;
    }

    /**
     * @param infoBean the message of the next page, null once shown
     */
    public void setInfoBean(final InfoBean infoBean) {
        this.infoBean = infoBean;
    }
}
