/*
 * Command-line walk-through of the collector's services against one server. It connects a JMX
 * client and a channel client with the same host, port and credentials. It turns monitoring on and
 * listens while it sends each given content to the endpoint. Then it prints what the monitoring
 * and transport services report. It finishes by deleting the snapshots, switching monitoring off
 * and printing its state.
 */
package org.ow2.petals.tools.webadmin.datacollector.example;

import java.util.List;
import java.util.Map;

import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.tools.channelclient.jmxclient.ChannelClientJMXClient;
import org.ow2.petals.tools.channelclient.jmxclient.ChannelClientServiceClient;
import org.ow2.petals.tools.webadmin.datacollector.client.service.MonitoringService;
import org.ow2.petals.tools.webadmin.datacollector.client.service.TransportMonitoringService;

/**
 * Example of the data collector's services: monitors the exchanges that it sends to an endpoint
 * through the channel client of a server, then prints what the services collected.
 * Arguments: host, JMX port, user, password, service, interface, endpoint, then the message contents.
 */
public final class DataCollectorExample {

    private DataCollectorExample() {
    }

    public static void main(final String[] args) throws Exception {
        // Eight arguments at least: the seven settings plus one message content or more.
        if (args.length < 8) {
            System.err.println("Arguments: host port user password service interface endpoint content...");
            System.exit(1);
        }
        // A port that isn't a number throws NumberFormatException here, before any connection is
        // tried.
        final int port = Integer.parseInt(args[1]);
        final PetalsJMXClient client;
        final ChannelClientServiceClient channelClient;
        try {
            client = new PetalsJMXClient(args[0], port, args[2], args[3]);
            channelClient = new ChannelClientJMXClient(args[0], port, args[2], args[3])
                    .getChannelClientServiceClient();
        } catch (ConnectionErrorException e) {
            System.err.println("Cannot connect: " + e.getMessage());
            System.exit(1);
            // System.exit never returns, but the compiler can't know that. This return lets the
            // two final clients count as definitely assigned below.
            return;
        }
        final MonitoringService monitoring = new MonitoringService(client);
        final TransportMonitoringService transport = new TransportMonitoringService(client);
        // Monitoring is activated and listening started before anything is sent, so that the sends
        // happen while listening.
        monitoring.activateMonitoring(true);
        monitoring.startListening();
        // Arguments from index 7 on are message contents. Each one is sent once, synchronously, as
        // an InOut exchange.
        for (int i = 7; i < args.length; i++) {
            channelClient.sendSync(args[5], args[4], null, args[6], "InOut", args[i], null, null, null);
        }
        // Listening stops before the reports are read.
        monitoring.stopListening();

        print("isMonitoring", monitoring.isMonitoring());
        print("isMessageContentShown", monitoring.isMessageContentShown());
        print("snapshot count", monitoring.getMessagesExchangesSnapshotCount());
        print("exchange count", monitoring.getMessagesExchangesCount());
        final List<Map<String, Object>> all = monitoring.getAllMessageExchanges();
        print("all exchanges", all);
        print("status done", monitoring.getMessageExchanges("done"));
        // The filtered queries need the server, component, endpoint and exchange id of a real
        // exchange. They are taken from the first one and skipped when nothing was collected.
        if (!all.isEmpty()) {
            final Map<String, Object> first = all.get(0);
            final String server = (String) first.get("server");
            final String component = (String) first.get("component");
            print("exchange " + first.get("exchangeId"), monitoring.getMessageExchange((String) first.get("exchangeId")));
            print("all snapshots", monitoring.getAllMessageExchangesSnapshots());
            print("by server " + server, monitoring.getAllMessageExchangesSnapshotsByServer(server));
            print("by server and component " + component,
                    monitoring.getAllMessageExchangesSnapshotsByServerAndComponent(server, component));
            print("by server, component and endpoint " + first.get("endpoint"),
                    monitoring.getAllMessageExchangesSnapshotsByServerAndComponentAndEndpoint(server, component,
                            (String) first.get("endpoint")));
        }

        // Queue sizes are stored and read back under this host:port container name.
        final String container = args[0] + ":" + port;
        final List<String> transporters = transport.getTransporters();
        print("transporters", transporters);
        print("max queue size of " + transporters.get(0), transport.getMaxQueueSize(transporters.get(0)));
        for (String transporter : transporters) {
            print("current queue sizes of " + transporter, transport.getQueueCurrentSizes(transporter));
        }
        // Kept so that a component name can be picked from this reading below.
        final Map<String, Map<String, Long>> status = transport.getAllCurrentComponentQueuesStatus(container);
        print("current queues status", status);
        // The pause lets the second reading be taken at a later millisecond than the first.
        Thread.sleep(5);
        print("current queues status", transport.getAllCurrentComponentQueuesStatus(container));
        final String component = status.keySet().iterator().next();
        print("queues status history of " + component, transport.getComponentQueuesStatus(container, component));

        // The cutoff is one millisecond past now, and the DAO deletes dates strictly below it. So
        // snapshots dated up to now are deleted.
        monitoring.deleteOlderMessageExchangesSnaphots(System.currentTimeMillis() + 1);
        print("snapshot count after delete", monitoring.getMessagesExchangesSnapshotCount());
        monitoring.deactivateMonitoring();
        print("isMonitoring", monitoring.isMonitoring());
    }

    private static void print(final String label, final Object value) {
        System.out.println(label + ": " + value);
    }
}
