package org.ow2.petals.jmx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ow2.petals.jmx.exception.PerformActionErrorException;
import org.ow2.petals.jmx.exception.TransportMonitoringServiceErrorException;

import webadmin.standin.Server;

/**
 * Stand-in for the bus's transport monitoring client of one server.
 */
public class TransportMonitoringServiceClient {

    private final Server server;

    TransportMonitoringServiceClient(final Server server) {
        this.server = server;
    }

    /**
     * This stub never throws TransportMonitoringServiceErrorException, since it makes no JMX call,
     * whereas the real client's remote calls can fail with it.
     */
    public List<String> getTransporters() throws PerformActionErrorException,
            TransportMonitoringServiceErrorException {
        return new ArrayList<String>(server.getTransporters().keySet());
    }

    public int getMaxQueueSize(final String transporterName) throws PerformActionErrorException,
            TransportMonitoringServiceErrorException {
        return checked(transporterName, server.getTransporters().get(transporterName));
    }

    /**
     * @return component name to the number of its exchanges waiting in that transporter
     */
    public Map<String, Integer> getCurrentQueueSizes(final String transporterName)
            throws PerformActionErrorException, TransportMonitoringServiceErrorException {
        checked(transporterName, server.getTransporters().get(transporterName));
        return server.getQueueSizes(transporterName);
    }

    private int checked(final String transporterName, final Integer maxSize) throws PerformActionErrorException {
        if (maxSize == null) {
            throw new PerformActionErrorException("No transporter " + transporterName);
        }
        return maxSize;
    }
}
