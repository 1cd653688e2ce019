/*
 * Struts action that fills the channel client menu form with the PEtALS domain kept in the admin
 * session and forwards to success. The domain is fetched through DataCollectorHelper only while
 * the session has none, so later calls reuse it. Collector failures are logged and stored in the
 * session info bean, and the page is shown either way.
 */
package org.ow2.petals.tools.webadmin.ui.channelclient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.ow2.petals.tools.webadmin.cron.CollectorManager;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorClientDoesNotExistException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerNotInitializedException;
import org.ow2.petals.tools.webadmin.ui.infra.action.ChannelClientAction;
import org.ow2.petals.tools.webadmin.ui.infra.bean.InfoBean;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.util.DataCollectorHelper;

/**
 * Display the channel client menu with the PEtALS domain
 */
public class ShowMenu extends ChannelClientAction {

    /**
     * The action title
     */
    private static final String actionTitle = "get PEtALS components";

    final Logger log = Logger.getLogger(ShowMenu.class);

    /*
     * (non-Javadoc)
     * 
     * @see org.ow2.petals.tools.webadmin.ui.infra.action.ChannelClientAction#
     * executeChannelClientActionAuthentified(org.apache.struts.action.
     * ActionMapping, org.apache.struts.action.ActionForm,
     * javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward executeChannelClientActionAuthentified(ActionMapping iActionMapping, ActionForm iActionForm,
            HttpServletRequest iServletRequest, HttpServletResponse iServletResponse) {

        AdminSession adminSession = AdminSession.getAdminSession(iServletRequest.getSession());
        adminSession.setSelectedMenu(AdminSession.CHANNEL_CLIENT);
        DynaActionForm form = (DynaActionForm) iActionForm;

        try {
            // A domain cached in the session is reused. StartChannelClient stores a freshly
            // fetched one after it starts a client.
            if (adminSession.getDomain() == null) {
                adminSession.setDomain(DataCollectorHelper.updateDomainInfo(true));
            }
            // If the fetch above throws, this line is skipped and the form has no domain.
            form.set("domain", adminSession.getDomain());

        } catch (DataCollectorClientException e) {
            fillInfoBeanWithExceptionMessage(adminSession, actionTitle, e.getMessage());
            log.error("Error : can't get PEtALS components", e);
        } catch (DataCollectorServerException e) {
            fillInfoBeanWithExceptionMessage(adminSession, actionTitle, e.getMessage());
            log.error("Error : can't get PEtALS components", e);
        } catch (DataCollectorClientDoesNotExistException e) {
            fillInfoBean(adminSession, "Can't reach PEtALS client, your server list must be out of date",
                    InfoBean.ERROR_MESSAGE);
            log.error("Error : can't get PEtALS components", e);
        } catch (DataCollectorServerNotInitializedException e) {
            // The collector is reset here as in SendMessage, but the success page is still
            // returned instead of the logon forward.
            CollectorManager.resetCollector();
            fillInfoBean(adminSession, "Connection to PEtALS lost, please refresh", InfoBean.ERROR_MESSAGE);
            log.error("Connection to PEtALS lost : can't get PEtALS components", e);
        }

        // forward to the page mapped as success in struts-config.xml
        return (iActionMapping.findForward("success"));
    }

}
