/*
 * Sends messages to PEtALS from Ajax calls handled by DWR, through the channel client of a server
 * that is looked up by name in the CollectorManager collector. Both methods read the admin session
 * from the DWR web context and send nothing for non-admin users. sendSyncMessage waits for the
 * response and returns it as a ChannelClientMessageLVO with pretty-printed, HTML-encoded content.
 * sendASyncMessage returns right after the send; the response reaches the page later through a
 * ChannelClientListener that holds the script session. Each failure is logged and rethrown as a
 * WebConsoleChannelClientException.
 */
package org.ow2.petals.tools.webadmin.ui.channelclient;

import java.util.Map;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.ow2.petals.tools.channelclient.jmxclient.ChannelClientJMXClient;
import org.ow2.petals.tools.webadmin.cron.CollectorManager;
import org.ow2.petals.tools.webadmin.datacollector.client.CollectorClient;
import org.ow2.petals.tools.webadmin.datacollector.server.CollectorServer;
import org.ow2.petals.tools.webadmin.ui.channelclient.exception.WebConsoleChannelClientException;
import org.ow2.petals.tools.webadmin.ui.infra.bean.ChannelClientMessageLVO;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.util.StringHelper;

/**
 * Send messages to PEtALS through the channel client from Ajax requests
 */
public class SendAjaxMessage {

    /**
     * The action title
     */
    private static final String actionTitle = "send Message to PEtALS";
    
    final Logger log = Logger.getLogger(SendAjaxMessage.class);

    /**
     * Returns either the response to the message or an LVO of type "forbidden" for a non-admin
     * user. The parameters are passed unchanged to sendSync.
     */
    public ChannelClientMessageLVO sendSyncMessage(
            String serverName, 
            String interfaceName, 
            String serviceName,
            String endpointName, 
            String operationName, 
            String mep, 
            String content) throws WebConsoleChannelClientException {
        ChannelClientMessageLVO msg = new ChannelClientMessageLVO();

        try {
            // The web context belongs to the DWR call in progress; the HTTP session and the script
            // session are both taken from it.
            WebContext wctx = WebContextFactory.get();
            AdminSession session = AdminSession.getAdminSession(wctx.getSession());

            log.info("Ajax Request received :" + "\n interface:" + interfaceName + "\n service:" + serviceName + "\n endpoint :"
                    + endpointName);

            // A non-admin user gets a normal return value that explains the refusal, not an
            // exception, and no message is sent.
            if (!session.getUser().isAdmin()) {
                log.info("Ajax user is not admin, skipping action");
                msg = new ChannelClientMessageLVO();
                msg.setContent("You don't have acces to this function.Please log in first");
                msg.setType("forbidden");
            } else {

                CollectorServer collector = CollectorManager.getCollector();
                CollectorClient cc = collector.getCollectorClient(serverName);
                ChannelClientJMXClient channelClient = cc.getChannelClient();
                // sendSync blocks until the response arrives and returns it as a map. The keys
                // read below are "content", "messageType", "interface", "endpoint" and "service".
                Map<String, Object> result = channelClient.getChannelClientServiceClient().sendSync(interfaceName, serviceName,
                        operationName, endpointName, mep, content, null, null, null);

                // A key that is missing from the result gives null, and that null goes into the
                // LVO unchanged.
                String response = (String) result.get("content");
                String type = (String) result.get("messageType");
                String destInterface = (String) result.get("interface");
                String destEndpoint = (String) result.get("endpoint");
                String destService = (String) result.get("service");

                log.info("Response received :" + "\n type:" + type + "\n content:" + content);

                // Pretty-printed first and then entity-encoded, so the page can show the returned
                // XML as text.
                response = StringHelper.prettyPrint(response);
                response = StringHelper.HTMLEntityEncode(response);

                msg.setContent(response);
                msg.setType(type);
                msg.setDestEndpoint(destEndpoint);
                msg.setDestInterface(destInterface);
                msg.setDestService(destService);
            }
        } catch (Exception e) {
            log.error("Can'tsend Message to PEtALS:", e);
            throw new WebConsoleChannelClientException(e);
        }

        return msg;
    }

    /**
     * Returns once the message is sent. The response is delivered later by calling gotMsgResponse
     * on the calling page, not through the return value.
     */
    public void sendASyncMessage(
            String serverName, 
            String interfaceName, 
            String serviceName,
            String endpointName, 
            String operationName, 
            String mep, 
            String content) throws WebConsoleChannelClientException {

        ChannelClientMessageLVO msg = new ChannelClientMessageLVO();

        try {
            WebContext wctx = WebContextFactory.get();
            AdminSession session = AdminSession.getAdminSession(wctx.getSession());
            log.info("Ajax Request received :" + "\n interface:" + interfaceName + "\n service:" + serviceName + "\n endpoint :"
                    + endpointName);

            // For a non-admin user nothing is sent and the method returns normally.
            if (!session.getUser().isAdmin()) {
                log.info("Ajax user is not admin, skipping action");
                msg = new ChannelClientMessageLVO();
                msg.setContent("You don't have acces to this function.Please log in first");
                msg.setType("myType");
            } else {
                CollectorServer collector = CollectorManager.getCollector();
                CollectorClient cc = collector.getCollectorClient(serverName);
                ChannelClientJMXClient channelClient = cc.getChannelClient();
                // A new listener for each send, so every exchange has its own exchange id, script
                // session and removal.
                ChannelClientListener listener = new ChannelClientListener();
                listener.setScriptSession(wctx.getScriptSession());

                String exchangeId;
                // The exchange id is known only after sendASync returns. The listener's lock is
                // held until it and the channel client are set, so a response that comes sooner
                // waits for them.
                synchronized (listener) {
                    exchangeId = channelClient.getChannelClientServiceClient().sendASync(listener, interfaceName, serviceName,
                            operationName, endpointName, mep, content, null, null, null);
                    listener.setListenedMessageExchangeId(exchangeId);
                    listener.setChannelClient(channelClient);
                }

                // At this point only the exchange id is known; the response itself comes later
                // through the listener.
                log.info("Response received :" + "\n exchangeId:" + exchangeId);

            }

        } catch (Exception e) {
            log.error("Can'tsend Message to PEtALS:", e);
            throw new WebConsoleChannelClientException(e);
        }
    }

}
