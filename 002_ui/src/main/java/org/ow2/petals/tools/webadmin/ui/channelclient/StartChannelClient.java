/*
 * Struts action that makes sure a server's PEtALS channel client runs. When the reported state is
 * "se-not-found", the client is first installed from a folder worked out from the web
 * application's real path; then it is started. After that the domain info is fetched again and
 * stored in the session. Each failure is logged and its message stored in the session info bean,
 * and the page is forwarded to success in all cases.
 */
package org.ow2.petals.tools.webadmin.ui.channelclient;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorClientDoesNotExistException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerNotInitializedException;
import org.ow2.petals.tools.webadmin.ui.infra.action.ChannelClientAction;
import org.ow2.petals.tools.webadmin.ui.infra.bean.InfoBean;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.util.ChannelClientHelper;
import org.ow2.petals.tools.webadmin.util.ChannelClientHelperException;
import org.ow2.petals.tools.webadmin.util.DataCollectorHelper;
import org.ow2.petals.tools.webadmin.util.StringHelper;

/**
 * Install if needed and start the PEtALS channel client of a server
 */
public class StartChannelClient extends ChannelClientAction {

    /**
     * The action title
     */
    private static final String actionTitle = "get PEtALS channel client";

    final Logger log = Logger.getLogger(StartChannelClient.class);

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
    public ActionForward executeChannelClientActionAuthentified(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest servletRequest, HttpServletResponse servletResponse) {

        AdminSession adminSession = AdminSession.getAdminSession(servletRequest.getSession());
        adminSession.setSelectedMenu(AdminSession.CHANNEL_CLIENT);
        String server = servletRequest.getParameter("server");
        // Without a non-empty server parameter nothing is installed or started.
        if (StringHelper.isNotNullAndNotEmpty(server)) {
            DynaActionForm channelClientFormDisplay = (DynaActionForm) actionForm;
            channelClientFormDisplay.set("server", server);
            try {
                // The state is compared without regard to case; any other state means the client
                // is already installed, so it is only started.
                if ("se-not-found".equalsIgnoreCase(ChannelClientHelper.getChannelClientState(server))) {
                    // the channel client is not deployed yet: install it first
                    ServletContext context = servletRequest.getSession().getServletContext();

                    // Cuts the last path segment of the context path off the real path to get the
                    // folder above the web application. Example: context path "/webadmin" gives
                    // reqPath "webadmin". If getRealPath returns "/a/b/webadmin", rootPath becomes
                    // "/a/b/". A packed web application has no real path, and rootPath stays null.
                    String reqPath = servletRequest.getContextPath();
                    // With an empty context path (root application), reqPath becomes "".
                    // lastIndexOf("") then returns the length of the real path, so rootPath is the
                    // whole real path.
                    reqPath = reqPath.substring(reqPath.lastIndexOf("/") + 1);
                    String realContextPath = context.getRealPath("/");
                    String rootPath = realContextPath == null ? null
                            : realContextPath.substring(0, realContextPath.lastIndexOf(reqPath));
                    ChannelClientHelper.InstallChannelClient(server, servletRequest.getRequestURL().toString(), rootPath);
                }
                // The client is started on both paths: right after installing it, or when it
                // already exists.
                ChannelClientHelper.StartChannelClient(server);
                // Replaces the domain cached in the session, which ShowMenu otherwise reuses
                // without fetching it again.
                adminSession.setDomain(DataCollectorHelper.updateDomainInfo(true));

            } catch (ChannelClientHelperException e) {
                fillInfoBean(adminSession, e.getMessage(), InfoBean.ERROR_MESSAGE);
                log.error("Error : can't get PEtALS channel client", e);
            } catch (DataCollectorServerException e) {
                fillInfoBean(adminSession, e.getMessage(), InfoBean.ERROR_MESSAGE);
                log.error("Error : can't get PEtALS channel client", e);
            } catch (DataCollectorClientException e) {
                fillInfoBean(adminSession, e.getMessage(), InfoBean.ERROR_MESSAGE);
                log.error("Error : can't get PEtALS channel client", e);
            } catch (DataCollectorServerNotInitializedException e) {
                fillInfoBean(adminSession, e.getMessage(), InfoBean.ERROR_MESSAGE);
                log.error("Error : can't get PEtALS channel client", e);
            } catch (DataCollectorClientDoesNotExistException e) {
                fillInfoBean(adminSession, e.getMessage(), InfoBean.ERROR_MESSAGE);
                log.error("Error : can't get PEtALS channel client", e);
            }
        }

        // forward to the page mapped as success in struts-config.xml
        return (actionMapping.findForward("success"));
    }

}
