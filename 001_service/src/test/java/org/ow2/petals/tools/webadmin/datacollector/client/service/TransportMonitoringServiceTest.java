/*
 * Checks TransportMonitoringService against node0 on port 7700: the transporters and the tcp
 * limit, the queue sizes seen right after an asynchronous echo send, and the per-component history
 * that each status reading stores under its time. After each test the echo-se local queue is
 * drained before the next test starts.
 */
package org.ow2.petals.tools.webadmin.datacollector.client.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.ow2.petals.tools.channelclient.jmxclient.ChannelClientJMXClient;

public class TransportMonitoringServiceTest {

    private final TransportMonitoringService service = new TransportMonitoringService(MonitoringServiceTest
            .client(7700));

    /**
     * Waits until the exchange that a test sent has left echo-se's queue
     */
    @After
    public void emptyQueue() throws Exception {
        // Polls at most 100 times, 50 ms apart, about five seconds, and stops early once echo-se's
        // local queue reads zero.
        for (int i = 0; i < 100 && service.getQueueCurrentSizes("local").get("echo-se") > 0; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void readsTransportersAndQueueSizes() throws Exception {
        assertEquals(Arrays.asList("local", "tcp"), service.getTransporters());
        assertEquals(500, service.getMaxQueueSize("tcp"));
        sendAsync();
        assertEquals(Integer.valueOf(1), service.getQueueCurrentSizes("local").get("echo-se"));
        assertEquals(Integer.valueOf(0), service.getQueueCurrentSizes("tcp").get("echo-se"));
    }

    @Test
    public void storesEachReadingAndGivesTheHistoryByTime() throws Exception {
        sendAsync();
        final Map<String, Map<String, Long>> current = service.getAllCurrentComponentQueuesStatus("node0");
        assertEquals(Long.valueOf(1), current.get("echo-se").get("local"));
        assertEquals(Long.valueOf(0), current.get("soap-bc").get("local"));
        // The second reading comes a second later, so it gets its own time key and the history
        // holds two entries, earlier first, the later one after the queue emptied.
        Thread.sleep(1000);
        service.getAllCurrentComponentQueuesStatus("node0");

        final Map<Long, Map<String, Long>> history = service.getComponentQueuesStatus("node0", "echo-se");
        assertEquals(2, history.size());
        final Iterator<Map<String, Long>> byTime = history.values().iterator();
        assertEquals(Long.valueOf(1), byTime.next().get("local"));
        final Map<String, Long> later = byTime.next();
        assertEquals(Long.valueOf(0), later.get("local"));
        assertEquals(Long.valueOf(0), later.get("tcp"));
        // An unknown server yields an empty history rather than an error.
        assertEquals(0, service.getComponentQueuesStatus("other", "echo-se").size());
    }

    /**
     * Sends an InOut message that waits a while in echo-se's local queue
     */
    private static void sendAsync() throws Exception {
        // sendASync with a no-op listener returns before echo-se answers, so the exchange still
        // sits in the local queue when the test reads it.
        new ChannelClientJMXClient("localhost", 7700, "admin", "admin").getChannelClientServiceClient().sendASync(
                (notification, handback) -> { }, "{http://example.org/echo}Echo",
                "{http://example.org/echo}EchoService", "echo", "EchoEndpoint", "InOut", "x", null, null, null);
    }
}
