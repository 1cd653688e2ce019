package org.ow2.petals.tools.webadmin.datacollector.bo.queue;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The size of one component's queue in one transporter of a container, as read at a time
 */
@Entity
@Table(name = "component_queue_status")
public class ComponentQueueStatus {

    @Id
    @GeneratedValue
    private Long id;

    private String container;

    private String component;

    private String queue;

    @Column(name = "queue_size")
    private long size;

    @Column(name = "status_date")
    private long date;

    /**
     * For Hibernate
     */
    protected ComponentQueueStatus() {
    }

    /**
     * @param container container name
     * @param component component name
     * @param queue queue (transporter) name
     * @param size queue size
     * @param date time of the reading, in milliseconds
     */
    public ComponentQueueStatus(final String container, final String component, final String queue,
            final long size, final long date) {
        this.container = container;
        this.component = component;
        this.queue = queue;
        this.size = size;
        this.date = date;
    }

    public String getQueue() {
        return queue;
    }

    public long getSize() {
        return size;
    }

    public long getDate() {
        return date;
    }
}
