/*
 * Runs MonitoringService against two live nodes reached over JMX on localhost, node0 on port 7700
 * and node1 on port 7701, with the admin account. Each test turns monitoring on, starts listening,
 * sends echo exchanges through node0's channel client, stops listening and then queries the stored
 * snapshots. The queries all go through node0 yet also return node1's snapshots, so the tests
 * expect one store shared by both nodes. The store is emptied before each test.
 */
package org.ow2.petals.tools.webadmin.datacollector.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.junit.Before;
import org.junit.Test;
import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.tools.channelclient.jmxclient.ChannelClientJMXClient;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.util.HibernateHelper;

public class MonitoringServiceTest {

    private final MonitoringService node0 = service(7700);

    private final MonitoringService node1 = service(7701);

    /**
     * Turns the client's checked exceptions into IllegalStateException so that field initializers,
     * here and in TransportMonitoringServiceTest, can call it.
     */
    static PetalsJMXClient client(final int port) {
        try {
            return new PetalsJMXClient("localhost", port, "admin", "admin");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MonitoringService service(final int port) {
        return new MonitoringService(client(port));
    }

    /**
     * Sends an InOut message through node0's channel client to that endpoint
     */
    static void send(final String endpoint, final String content) throws Exception {
        new ChannelClientJMXClient("localhost", 7700, "admin", "admin").getChannelClientServiceClient().sendSync(
                "{http://example.org/echo}Echo", "{http://example.org/echo}EchoService", "echo", endpoint, "InOut",
                content, null, null, null);
    }

    @Before
    public void emptyDatabase() throws Exception {
        // Deletes the snapshots older than Long.MAX_VALUE; the exact counts asserted below rely on
        // each test starting from an empty store.
        node0.deleteOlderMessageExchangesSnaphots(Long.MAX_VALUE);
    }

    @Test
    public void activatesAndDeactivatesMonitoring() throws Exception {
        // Content display follows the flag given to activateMonitoring, and reactivating with
        // false is expected to turn it off again.
        node0.activateMonitoring(true);
        assertTrue(node0.isMonitoring());
        assertTrue(node0.isMessageContentShown());
        node0.deactivateMonitoring();
        assertFalse(node0.isMonitoring());
        node0.activateMonitoring(false);
        assertFalse(node0.isMessageContentShown());
    }

    @Test
    public void storesExchangesWhileListening() throws Exception {
        // Monitoring without content keeps the snapshot, but its content entry is expected to be
        // null.
        node0.activateMonitoring(false);
        node0.startListening();
        send("EchoEndpoint", "hidden");
        node0.stopListening();
        // Sent after stopListening, so it adds nothing: the single InOut exchange before it gives
        // both expected snapshots.
        send("EchoEndpoint", "not stored");
        final List<Map<String, Object>> snapshots = node0.getAllMessageExchangesSnapshots();
        assertEquals(2, snapshots.size());
        assertEquals("EchoEndpoint", snapshots.get(0).get("endpoint"));
        assertNull(snapshots.get(0).get("content"));
    }

    @Test
    public void queriesTheStoredSnapshots() throws Exception {
        node0.activateMonitoring(true);
        node1.activateMonitoring(true);
        node0.startListening();
        node1.startListening();
        send("EchoEndpoint", "one");
        send("EchoEndpoint", "two");
        send("EchoEndpoint1", "three");
        node0.stopListening();
        node1.stopListening();

        // Three InOut exchanges give six snapshots, two per exchange, and an exchange count of
        // three; four snapshots belong to node0 (the two EchoEndpoint exchanges) and two to
        // node1's echo-se for EchoEndpoint1.
        assertEquals(6, node0.getMessagesExchangesSnapshotCount());
        assertEquals(3, node0.getMessagesExchangesCount());
        assertEquals(6, node0.getAllMessageExchanges().size());
        // The done state gives one snapshot per exchange, first the exchange sent first, and its
        // id then returns both of that exchange's snapshots.
        final List<Map<String, Object>> done = node0.getMessageExchanges("done");
        assertEquals(3, done.size());
        assertEquals("one", done.get(0).get("content"));
        assertEquals(2, node0.getMessageExchange((String) done.get(0).get("exchangeId")).size());
        assertEquals(4, node0.getAllMessageExchangesSnapshotsByServer("node0").size());
        assertEquals("three", node0.getAllMessageExchangesSnapshotsByServer("node1").get(0).get("content"));
        assertEquals(2, node0.getAllMessageExchangesSnapshotsByServerAndComponent("node1", "echo-se").size());
        assertEquals(0, node0.getAllMessageExchangesSnapshotsByServerAndComponent("node1", "soap-bc").size());
        assertEquals(2, node0.getAllMessageExchangesSnapshotsByServerAndComponentAndEndpoint("node1", "echo-se",
                "EchoEndpoint1").size());
        assertEquals(0, node0.getAllMessageExchangesSnapshotsByServerAndComponentAndEndpoint("node1", "echo-se",
                "EchoEndpoint").size());

        // The cutoff is one past the first exchange's done date, so that exchange's snapshots fall
        // before it and the count goes from three to two.
        node0.deleteOlderMessageExchangesSnaphots((Long) done.get(0).get("date") + 1);
        assertEquals(2, node0.getMessagesExchangesCount());
    }

    @Test(expected = DataCollectorClientException.class)
    public void aFailingQueryIsAClientException() throws Exception {
        // Renaming the table makes the query fail inside the service, which must surface as
        // DataCollectorClientException; the finally block restores the name so later tests find
        // the table.
        renameTable("message_exchange_snapshot", "hidden_snapshot");
        try {
            node0.getAllMessageExchanges();
        } finally {
            renameTable("hidden_snapshot", "message_exchange_snapshot");
        }
    }

    /**
     * Runs the native ALTER TABLE in its own transaction and commits it, so the rename takes
     * effect before the service runs its query.
     */
    private static void renameTable(final String from, final String to) throws Exception {
        final Session session = HibernateHelper.getSession();
        session.beginTransaction();
        session.createNativeQuery("alter table " + from + " rename to " + to).executeUpdate();
        session.getTransaction().commit();
        session.close();
    }
}
