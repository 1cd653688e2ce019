package org.ow2.petals.jmx;

import javax.management.NotificationListener;

import org.ow2.petals.jmx.exception.AttributeErrorException;
import org.ow2.petals.jmx.exception.MonitoringServiceErrorException;
import org.ow2.petals.jmx.exception.PerformActionErrorException;

import webadmin.standin.Server;

/**
 * Stand-in for the bus's monitoring client of one server: while monitoring is active, the
 * listeners get each exchange that the server provides.
 */
public class MonitoringServiceClient {

    private final Server server;

    MonitoringServiceClient(final Server server) {
        this.server = server;
    }

    /**
     * In this stub no method here ever throws its declared exceptions, since nothing goes over
     * JMX, whereas the real client's remote calls can fail with them.
     */
    public void activateMonitoring(final boolean messageContentShown) throws PerformActionErrorException,
            MonitoringServiceErrorException {
        server.setMonitoring(true, messageContentShown);
    }

    public void deactivateMonitoring() throws PerformActionErrorException, MonitoringServiceErrorException {
        server.setMonitoring(false, false);
    }

    public boolean isMonitoring() throws AttributeErrorException, MonitoringServiceErrorException {
        return server.isMonitoring();
    }

    public boolean isMessageContentShown() throws AttributeErrorException, MonitoringServiceErrorException {
        return server.isMessageContentShown();
    }

    public void addListener(final NotificationListener listener) throws MonitoringServiceErrorException {
        server.getMonitoringListeners().add(listener);
    }

    public void removeListener(final NotificationListener listener) throws MonitoringServiceErrorException {
        server.getMonitoringListeners().remove(listener);
    }
}
