/*
 * Struts action that sends a message synchronously to PEtALS through a named server's channel
 * client and writes the HTML-encoded response content as the raw HTTP body. All message fields
 * come from request parameters. Failures are not returned to the caller; instead they are logged
 * and stored in the session info bean through the ChannelClientAction helpers. Only a collector
 * that is no longer initialized changes the outcome: the collector is reset and the logon forward
 * is returned.
 */
package org.ow2.petals.tools.webadmin.ui.channelclient;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.ow2.petals.tools.channelclient.jmxclient.ChannelClientJMXClient;
import org.ow2.petals.tools.channelclient.jmxclient.exception.ChannelClientDoesNotExistException;
import org.ow2.petals.tools.channelclient.jmxclient.exception.ChannelClientServiceErrorException;
import org.ow2.petals.tools.channelclient.jmxclient.exception.ConnectionErrorException;
import org.ow2.petals.tools.channelclient.jmxclient.exception.PerformActionErrorException;
import org.ow2.petals.tools.webadmin.cron.CollectorManager;
import org.ow2.petals.tools.webadmin.datacollector.client.CollectorClient;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.server.CollectorServer;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorClientDoesNotExistException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerNotInitializedException;
import org.ow2.petals.tools.webadmin.ui.infra.action.ChannelClientAction;
import org.ow2.petals.tools.webadmin.ui.infra.bean.InfoBean;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.ui.logon.LogonUtil;
import org.ow2.petals.tools.webadmin.util.StringHelper;

/**
 * Send a message to PEtALS through the channel client and write the response
 */
public class SendMessage extends ChannelClientAction {

    /**
     * The action title
     */
    private static final String actionTitle = "send Message to PEtALS";

    final Logger log = Logger.getLogger(SendMessage.class);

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
        // Sends a message synchronously and writes the HTML-encoded response content directly into
        // the HTTP response. The method returns null, so Struts forwards nowhere and the written
        // body is the whole reply, but where the connection is lost it forwards to the logon.
        // read the message parameters from the request
        AdminSession adminSession = AdminSession.getAdminSession(iServletRequest.getSession());
        // A missing parameter is null and is passed to sendSync as it is; nothing here checks it.
        String serverName = iServletRequest.getParameter("server");
        String interfaceName = iServletRequest.getParameter("interface");
        String serviceName = iServletRequest.getParameter("service");
        String operationName = iServletRequest.getParameter("operation");
        String endpointName = iServletRequest.getParameter("endpoint");
        String mep = iServletRequest.getParameter("mep");
        String content = iServletRequest.getParameter("content");

        // Selects the administration menu in the session for pages rendered later, since this
        // response is not a page.
        adminSession.setSelectedMenu(AdminSession.PETALS_ADMINISTRATION);

        // every path but a lost connection ends with a null forward, any other failure is logged
        try {
            // Known failures store a message in the session info bean and are logged. Where the
            // return value stays null, that message appears only on a later page rendered from
            // this session.
            try {

                // The server name selects the collector client. The catches below cover a server
                // the collector does not know and a collector that is not initialized.
                CollectorServer collector = CollectorManager.getCollector();
                CollectorClient cc = collector.getCollectorClient(serverName);
                ChannelClientJMXClient channelClient = cc.getChannelClient();
                Map<String, Object> result = channelClient.getChannelClientServiceClient().sendSync(interfaceName, serviceName,
                        operationName, endpointName, mep, content, null, null, null);

                // Only the content is used. The message type and the destination fields are
                // dropped, unlike in the Ajax path, and the content is not pretty-printed.
                String response = (String) result.get("content");
                // A null content is passed to println as is, and PrintWriter.println prints a null
                // String as the text "null".
                if (response != null) {
                    response = StringHelper.HTMLEntityEncode(response);
                }
                // Set before getWriter, because the servlet API ignores content type changes made
                // after the writer is obtained.
                iServletResponse.setContentType("text/html");
                // write the HTML-encoded response as the page body
                PrintWriter out = iServletResponse.getWriter();
                out.println(response);
                // Flushing commits the body, so a failure after this point can no longer change
                // what the client gets.
                out.flush();

            } catch (DataCollectorClientException e) {
                fillInfoBeanWithExceptionMessage(adminSession, actionTitle, e.getMessage());
                log.error("Error : can't send Message to PEtALS", e);
            } catch (DataCollectorServerException e) {
                fillInfoBeanWithExceptionMessage(adminSession, actionTitle, e.getMessage());
                log.error("Error : can't send Message to PEtALS", e);
            } catch (DataCollectorClientDoesNotExistException e) {
                fillInfoBean(adminSession, "Can't reach PEtALS client, your server list must be out of date",
                        InfoBean.ERROR_MESSAGE);
                log.error("Error : can't send Message to PEtALS", e);
            } catch (DataCollectorServerNotInitializedException e) {
                // The collector is reset so that later requests can set it up again. This is the
                // only case that returns a forward instead of null.
                CollectorManager.resetCollector();
                fillInfoBean(adminSession, "Connection to PEtALS lost, please refresh", InfoBean.ERROR_MESSAGE);
                log.error("Connection to PEtALS lost : can't send Message to PEtALS", e);
                return LogonUtil.getLogonForward(iServletRequest);
            } catch (PerformActionErrorException e) {
                fillInfoBean(adminSession, "Can't perform action in PEtALS Channel Client", InfoBean.ERROR_MESSAGE);
                log.error("Error : can't send Message to PEtALS", e);
            } catch (ConnectionErrorException e) {
                fillInfoBean(adminSession, "Can't perform action in PEtALS Channel Client", InfoBean.ERROR_MESSAGE);
                log.error("Error : can't send Message to PEtALS", e);
            } catch (ChannelClientDoesNotExistException e) {
                fillInfoBean(adminSession, "Can't perform action in PEtALS Channel Client", InfoBean.ERROR_MESSAGE);
                log.error("Error : can't send Message to PEtALS", e);
            } catch (ChannelClientServiceErrorException e) {
                fillInfoBean(adminSession, "Can't perform action in PEtALS Channel Client", InfoBean.ERROR_MESSAGE);
                log.error("Error : can't send Message to PEtALS", e);
            } catch (IOException e) {
                fillInfoBean(adminSession, "Can't perform action in PEtALS Channel Client", InfoBean.ERROR_MESSAGE);
                log.error("Error : can't send Message to PEtALS", e);
            }
        } catch (Throwable e) {
            fillInfoBean(adminSession, "Can't perform action in PEtALS Channel Client", InfoBean.ERROR_MESSAGE);
            log.error("Error : can't send Message to PEtALS", e);
            return null;
        }

        return null;
    }
}
