/*
 * Struts action that puts a server name and the state of that server's channel client into the
 * display form, then forwards to success. Without a non-empty "server" parameter only the selected
 * menu is set. If the state lookup fails, the form keeps the server name without a state, and the
 * error message goes into the session info bean.
 */
package org.ow2.petals.tools.webadmin.ui.channelclient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.ow2.petals.tools.webadmin.ui.infra.action.ChannelClientAction;
import org.ow2.petals.tools.webadmin.ui.infra.bean.InfoBean;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.util.ChannelClientHelper;
import org.ow2.petals.tools.webadmin.util.ChannelClientHelperException;
import org.ow2.petals.tools.webadmin.util.StringHelper;

/**
 * Display the state of the PEtALS channel client of a server
 */
public class ShowChannelClient extends ChannelClientAction {

    /**
     * The action title
     */
    private static final String actionTitle = "get PEtALS Channel client";

    final Logger log = Logger.getLogger(ShowChannelClient.class);

    /* (non-Javadoc)
     * @see org.ow2.petals.tools.webadmin.ui.infra.action.ChannelClientAction#executeChannelClientActionAuthentified(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward executeChannelClientActionAuthentified(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest servletRequest, HttpServletResponse servletResponse) {

        AdminSession adminSession = AdminSession.getAdminSession(servletRequest.getSession());
        adminSession.setSelectedMenu(AdminSession.CHANNEL_CLIENT);
        String server = servletRequest.getParameter("server");
        // A missing or empty server parameter skips the form entirely; the page is still shown.
        if (StringHelper.isNotNullAndNotEmpty(server)) {
            DynaActionForm channelClientFormDisplay = (DynaActionForm) actionForm;
            channelClientFormDisplay.set("server", server);
            try {
                // The state is stored as ChannelClientHelper returns it; StartChannelClient
                // compares this same value with "se-not-found".
                channelClientFormDisplay.set("channelClientState", ChannelClientHelper.getChannelClientState(server));
            } catch (ChannelClientHelperException e) {
                // The exception message itself is shown to the user; the page is forwarded to as
                // usual.
                fillInfoBean(adminSession, e.getMessage(), InfoBean.ERROR_MESSAGE);
                log.error("Error : can't get PEtALS Channel client", e);
            }
        }

        // forward to the page mapped as success in struts-config.xml
        return (actionMapping.findForward("success"));
    }

}
