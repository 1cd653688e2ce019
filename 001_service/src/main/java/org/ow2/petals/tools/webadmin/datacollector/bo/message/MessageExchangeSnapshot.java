/*
 * JPA entity holding what the bus's monitoring reports about one message exchange at one moment.
 * It is built from a map of values by name, as a monitoring notification's user data carries them.
 * generateObjectMap turns it back into a map with the same eleven keys, so the result can be
 * passed to the constructor again. The database-generated id is kept out of the map.
 */
package org.ow2.petals.tools.webadmin.datacollector.bo.message;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * What the bus's monitoring tells of one message exchange at one moment
 */
@Entity
@Table(name = "message_exchange_snapshot")
public class MessageExchangeSnapshot {

    /**
     * Hibernate assigns the id when the snapshot is saved. Several snapshots of one exchange
     * differ only by it, and the DAO queries sort by it.
     */
    @Id
    @GeneratedValue
    private Long id;

    private String exchangeId;

    private String status;

    private String server;

    private String component;

    private String service;

    private String interfaceName;

    private String endpoint;

    private String operation;

    private String mep;

    /**
     * Milliseconds. The DAO's deleteOlder compares this value against its cutoff.
     */
    @Column(name = "exchange_date")
    private long date;

    /**
     * Room for up to 1048576 characters, so large message contents fit.
     */
    @Column(length = 1048576)
    private String content;

    /**
     * For Hibernate
     */
    protected MessageExchangeSnapshot() {
    }

    /**
     * @param values the values by name, as a monitoring notification carries them and as
     *            generateObjectMap gives them
     */
    public MessageExchangeSnapshot(final Map<String, Object> values) {
        exchangeId = (String) values.get("exchangeId");
        status = (String) values.get("status");
        server = (String) values.get("server");
        component = (String) values.get("component");
        service = (String) values.get("service");
        // The map key is "interface", not the field name; generateObjectMap writes it back under
        // the same key.
        interfaceName = (String) values.get("interface");
        endpoint = (String) values.get("endpoint");
        operation = (String) values.get("operation");
        mep = (String) values.get("mep");
        // Any Number is accepted, whether Integer or Long. A missing date throws
        // NullPointerException, so no snapshot is built.
        date = ((Number) values.get("date")).longValue();
        content = (String) values.get("content");
    }

    /**
     * @return the snapshot's values by name
     */
    public Map<String, Object> generateObjectMap() {
        final Map<String, Object> values = new HashMap<String, Object>();
        values.put("exchangeId", exchangeId);
        values.put("status", status);
        values.put("server", server);
        values.put("component", component);
        values.put("service", service);
        values.put("interface", interfaceName);
        values.put("endpoint", endpoint);
        values.put("operation", operation);
        values.put("mep", mep);
        // Autoboxed to Long.
        values.put("date", date);
        values.put("content", content);
        return values;
    }
}
