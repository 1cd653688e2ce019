package org.ow2.petals.tools.channelclient.jmxclient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.ow2.petals.tools.channelclient.jmxclient.exception.ChannelClientServiceErrorException;
import org.ow2.petals.tools.channelclient.jmxclient.exception.PerformActionErrorException;

import webadmin.standin.Bus;
import webadmin.standin.Server;

/**
 * Stand-in for the channel client service of one server: it sends messages to the endpoints of
 * the stand-in bus.
 */
public class ChannelClientServiceClient {

    /**
     * Milliseconds between an asynchronous send and the delivery of its response
     */
    private static final long DELIVERY_DELAY = 500;

    private final Server server;

    ChannelClientServiceClient(final Server server) {
        this.server = server;
    }

    /**
     * Sends a message and waits for the answer.
     * @return content, messageType, service, interface and endpoint of the answer
     */
    public Map<String, Object> sendSync(final String interfaceName, final String serviceName,
            final String operationName, final String endpointName, final String mep, final String content,
            final Map<String, Object> properties, final Map<String, Object> attachments, final Long timeout)
            throws PerformActionErrorException, ChannelClientServiceErrorException {
        return accept(interfaceName, serviceName, operationName, endpointName, mep, content).process();
    }

    /**
     * Sends a message and returns at once; the listener later gets the answer as the user data
     * of a notification, from another thread.
     * @return the exchange id
     */
    public String sendASync(final NotificationListener listener, final String interfaceName,
            final String serviceName, final String operationName, final String endpointName, final String mep,
            final String content, final Map<String, Object> properties, final Map<String, Object> attachments,
            final Long timeout) throws PerformActionErrorException, ChannelClientServiceErrorException {
        final Bus.Exchange exchange = accept(interfaceName, serviceName, operationName, endpointName, mep, content);
        server.getChannelClientListeners().add(listener);
        Bus.EXECUTOR.schedule(() -> {
            final Notification notification = new Notification("channelclient.response", server.getName(), 0);
            notification.setUserData(exchange.process());
            if (server.getChannelClientListeners().contains(listener)) {
                listener.handleNotification(notification, exchange.getId());
            }
        }, DELIVERY_DELAY, TimeUnit.MILLISECONDS);
        return exchange.getId();
    }

    public void removeNotificationListener(final NotificationListener listener)
            throws ChannelClientServiceErrorException {
        server.getChannelClientListeners().remove(listener);
    }

    private Bus.Exchange accept(final String interfaceName, final String serviceName, final String operationName,
            final String endpointName, final String mep, final String content) throws PerformActionErrorException,
            ChannelClientServiceErrorException {
        if (!"Started".equals(server.getComponents().get(ChannelClientJMXClient.COMPONENT))) {
            throw new ChannelClientServiceErrorException("The channel client of " + server.getName()
                    + " is not started");
        }
        try {
            return Bus.get().accept(server, interfaceName, serviceName, operationName, endpointName, mep, content);
        } catch (IllegalArgumentException e) {
            throw new PerformActionErrorException(e.getMessage());
        }
    }
}
