/*
 * Keeps one server's state, read from the settings by the name it is given: host, port,
 * credentials, components mapped to their states, endpoints as comma-split arrays taken from a
 * semicolon-separated list, and transporters mapped to their max queue sizes. The Bus calls queue
 * with +1 when it accepts an exchange and −1 when the exchange is processed, keyed
 * "transporter/component"; getQueueSizes reports that count for each component, or 0 where none
 * was recorded. monitor passes a copy of each exchange snapshot to every monitoring listener while
 * monitoring is on, and drops the content unless it is shown. installComponent and
 * deployServiceAssembly read META-INF/jbi.xml from the zip at the URL and record the artifact as
 * "Shutdown". start then sets it to "Started", the state the channel client checks.
 */
package webadmin.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for one server of the bus: its components and service assemblies with their states,
 * its endpoints, its transporters with the exchanges waiting in their queues, its monitoring and
 * the listeners of its channel client.
 */
public final class Server {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String name;

    private final String subdomain;

    private final String host;

    private final int port;

    private final String user;

    private final String password;

    private final Map<String, String> components = new LinkedHashMap<String, String>();

    private final Map<String, String> serviceAssemblies = new LinkedHashMap<String, String>();

    private final List<String[]> endpoints = new ArrayList<String[]>();

    private final Map<String, Integer> transporters = new LinkedHashMap<String, Integer>();

    private final Map<String, Integer> waiting = new HashMap<String, Integer>();

    private final List<NotificationListener> monitoringListeners = new CopyOnWriteArrayList<NotificationListener>();

    private final Set<NotificationListener> channelClientListeners = Collections
            .synchronizedSet(new HashSet<NotificationListener>());

    private volatile boolean monitoring;

    private volatile boolean messageContentShown;

    Server(final String name, final String subdomain, final Properties settings) {
        this.name = name;
        this.subdomain = subdomain;
        host = settings.getProperty(name + ".host");
        port = Integer.parseInt(settings.getProperty(name + ".port"));
        user = settings.getProperty(name + ".user");
        password = settings.getProperty(name + ".password");
        for (String component : settings.getProperty(name + ".components").split(",")) {
            final String[] fields = component.split(":");
            components.put(fields[0], fields[2]);
        }
        for (String endpoint : settings.getProperty(name + ".endpoints").split(";")) {
            endpoints.add(endpoint.split(","));
        }
        for (String transporter : settings.getProperty(name + ".transporters").split(",")) {
            final String[] fields = transporter.split(":");
            transporters.put(fields[0], Integer.valueOf(fields[1]));
        }
    }

    public String getName() {
        return name;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return component name to state
     */
    public synchronized Map<String, String> getComponents() {
        return new LinkedHashMap<String, String>(components);
    }

    /**
     * @return service assembly name to state
     */
    public synchronized Map<String, String> getServiceAssemblies() {
        return new LinkedHashMap<String, String>(serviceAssemblies);
    }

    List<String[]> getEndpoints() {
        return endpoints;
    }

    /**
     * @return transporter name to max queue size
     */
    public Map<String, Integer> getTransporters() {
        return transporters;
    }

    /**
     * @return component name to the number of exchanges waiting for it in that transporter
     */
    public synchronized Map<String, Integer> getQueueSizes(final String transporter) {
        final Map<String, Integer> sizes = new LinkedHashMap<String, Integer>();
        for (String component : components.keySet()) {
            final Integer size = waiting.get(transporter + "/" + component);
            sizes.put(component, size == null ? 0 : size);
        }
        return sizes;
    }

    synchronized void queue(final String transporter, final String component, final int change) {
        final Integer size = waiting.get(transporter + "/" + component);
        waiting.put(transporter + "/" + component, (size == null ? 0 : size) + change);
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public boolean isMessageContentShown() {
        return messageContentShown;
    }

    public void setMonitoring(final boolean monitoring, final boolean messageContentShown) {
        this.monitoring = monitoring;
        this.messageContentShown = messageContentShown;
    }

    public List<NotificationListener> getMonitoringListeners() {
        return monitoringListeners;
    }

    public Set<NotificationListener> getChannelClientListeners() {
        return channelClientListeners;
    }

    void monitor(final Map<String, Object> snapshot) {
        if (monitoring) {
            if (!messageContentShown) {
                snapshot.remove("content");
            }
            for (NotificationListener listener : monitoringListeners) {
                final Notification notification = new Notification("monitoring.exchange", name,
                        SEQUENCE.incrementAndGet());
                notification.setUserData(new HashMap<String, Object>(snapshot));
                listener.handleNotification(notification, null);
            }
        }
    }

    /**
     * Installs the component that the archive's META-INF/jbi.xml names, not started.
     * @return its name
     */
    public synchronized String installComponent(final String archiveUrl) throws IOException {
        final Element component = (Element) readJbi(archiveUrl).getElementsByTagName("component").item(0);
        if (component == null) {
            throw new IOException("The archive holds no component: " + archiveUrl);
        }
        final String componentName = nameOf(component);
        components.put(componentName, "Shutdown");
        return componentName;
    }

    /**
     * Deploys the service assembly that the archive's META-INF/jbi.xml names, not started. Each of
     * its service units must target a component of this server.
     * @return its name
     */
    public synchronized String deployServiceAssembly(final String archiveUrl) throws IOException {
        final Document jbi = readJbi(archiveUrl);
        final Element assembly = (Element) jbi.getElementsByTagName("service-assembly").item(0);
        if (assembly == null) {
            throw new IOException("The archive holds no service assembly: " + archiveUrl);
        }
        final NodeList targets = jbi.getElementsByTagName("component-name");
        for (int i = 0; i < targets.getLength(); i++) {
            final String target = targets.item(i).getTextContent().trim();
            if (!components.containsKey(target)) {
                throw new IOException("Server " + name + " has no component " + target);
            }
        }
        final String assemblyName = nameOf(assembly);
        serviceAssemblies.put(assemblyName, "Shutdown");
        return assemblyName;
    }

    /**
     * Starts the installed component or deployed service assembly of that name.
     */
    public synchronized void start(final String artifact) {
        final Map<String, String> artifacts = components.containsKey(artifact) ? components : serviceAssemblies;
        if (!artifacts.containsKey(artifact)) {
            throw new IllegalArgumentException("Server " + name + " has no artifact " + artifact);
        }
        artifacts.put(artifact, "Started");
    }

    private static String nameOf(final Element element) {
        return element.getElementsByTagName("name").item(0).getTextContent().trim();
    }

    private static Document readJbi(final String archiveUrl) throws IOException {
        try (InputStream in = new URL(archiveUrl).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if ("META-INF/jbi.xml".equals(entry.getName())) {
                    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(zip.readAllBytes()));
                }
            }
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new IOException("Unreadable META-INF/jbi.xml in " + archiveUrl, e);
        }
        throw new IOException("No META-INF/jbi.xml in " + archiveUrl);
    }
}
