/*
 * Receives the JMX notifications for one asynchronous channel-client send and pushes the response
 * to the browser page that made it. SendAjaxMessage creates the listener and gives it the DWR
 * script session. It then sets the exchange id and the channel client while holding the listener's
 * lock, so handleNotification, which needs the same lock, sees both once it runs. A map payload is
 * turned into a ChannelClientMessageLVO with pretty-printed, HTML-encoded content and passed to
 * the page function gotMsgResponse. The listener then asks the channel client's service client to
 * remove it.
 */
package org.ow2.petals.tools.webadmin.ui.channelclient;

import java.util.HashMap;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;
import org.directwebremoting.ScriptSession;
import org.directwebremoting.proxy.dwr.Util;
import org.ow2.petals.tools.channelclient.jmxclient.ChannelClientJMXClient;
import org.ow2.petals.tools.channelclient.jmxclient.exception.ChannelClientDoesNotExistException;
import org.ow2.petals.tools.channelclient.jmxclient.exception.ChannelClientServiceErrorException;
import org.ow2.petals.tools.channelclient.jmxclient.exception.ConnectionErrorException;
import org.ow2.petals.tools.webadmin.ui.infra.bean.ChannelClientMessageLVO;
import org.ow2.petals.tools.webadmin.util.StringHelper;

/**
 * Ajax listener to receive and display responses from ChannelClient
 */
public class ChannelClientListener implements NotificationListener {

    /**
     * Stays null until the sender sets it after sendASync returns. While it is null, notifications
     * are not processed and the listener stays registered.
     */
    private String listenedMessageExchangeId;

    /**
     * DWR session of the page that started the send; without it the response is built but not
     * pushed anywhere.
     */
    private ScriptSession scriptSession;

    final Logger log = Logger.getLogger(SendAjaxMessage.class);

    /**
     * Used only to unregister this listener once a response has been handled.
     */
    private ChannelClientJMXClient channelClient;

    /**
     * Handles the notification for one asynchronous send. The sender holds this listener's lock
     * until the exchange id is set, so a notification that arrives before sendASync returns waits
     * for it. With no exchange id set, a notification is only logged.
     */
    public synchronized void handleNotification(Notification notification, Object handback) {
        if (listenedMessageExchangeId == null) {
            log.info("Received unexpected message");
        } else {
            log.info("Received message " + notification.getType());

            // Only a HashMap payload is processed. Any other payload is just logged, and the
            // listener is not removed.
            if (notification.getUserData() instanceof HashMap) {
                HashMap<String, Object> msg = (HashMap<String, Object>) notification.getUserData();
                ChannelClientMessageLVO msgLVO = new ChannelClientMessageLVO();

                // Pretty-printing has to come before encoding, because after encoding the text is
                // no longer markup that can be reformatted; the encoding makes the page show the
                // XML as text.
                String response = StringHelper.prettyPrint((String) msg.get("content"));
                response = StringHelper.HTMLEntityEncode(response);

                msgLVO.setType((String) msg.get("messageType"));
                msgLVO.setContent(response);
                msgLVO.setDestService((String) msg.get("service"));
                msgLVO.setDestInterface((String) msg.get("interface"));
                msgLVO.setDestEndpoint((String) msg.get("endpoint"));

                if (scriptSession != null) {
                    log.info("Sending to browser...");
                    // Push the message back to the web page
                    Util utilThis = new Util(scriptSession);
                    utilThis.addFunctionCall("gotMsgResponse", msgLVO);
                }
                // Removal is tried even when no script session was set. Each failure is only
                // logged, so the listener may stay registered.
                if (channelClient != null) {
                    try {
                        channelClient.getChannelClientServiceClient().removeNotificationListener(this);
                    } catch (ChannelClientDoesNotExistException e) {
                        log.info("Can't remove listener from JMX server", e);
                    } catch (ConnectionErrorException e) {
                        log.info("Can't remove listener from JMX server", e);
                    } catch (ChannelClientServiceErrorException e) {
                        log.info("Can't remove listener from JMX server", e);
                    }
                }
            } else {
                log.info("Received message has an unknown class");
            }

        }

    }

    public String getListenedMessageExchangeId() {
        return listenedMessageExchangeId;
    }

    public void setListenedMessageExchangeId(String listenedMessageExchangeId) {
        this.listenedMessageExchangeId = listenedMessageExchangeId;
    }

    public void setScriptSession(ScriptSession scriptSession) {
        this.scriptSession = scriptSession;
    }

    public void setChannelClient(ChannelClientJMXClient channelClient) {
        this.channelClient = channelClient;
    }

}
