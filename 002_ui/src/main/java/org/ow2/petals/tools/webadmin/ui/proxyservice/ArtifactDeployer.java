package org.ow2.petals.tools.webadmin.ui.proxyservice;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.ow2.petals.jmx.PetalsJMXClient;
import org.ow2.petals.jmx.exception.PerformActionErrorException;
import org.ow2.petals.tools.webadmin.cron.CollectorManager;
import org.ow2.petals.tools.webadmin.datacollector.client.CollectorClient;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorClientDoesNotExistException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerNotInitializedException;

/**
 * Deploys the artifacts that the web console serves from its upload folder
 */
public final class ArtifactDeployer {

    private ArtifactDeployer() {
    }

    /**
     * Has a server deploy and start a service assembly of the upload folder, by its URL in the web
     * console
     * @param request a request to the web console's root, whose URL the archive's is built from
     * @param saFileZip the service assembly archive, in the upload folder
     * @param serverName the server
     * @param subdomain the server's subdomain
     * @throws RuntimeException
     *             with the cause's message if it fails
     */
    public static void saDeployement(final HttpServletRequest request, final File saFileZip, final String serverName,
            final String subdomain) {
        final String requestURL = request.getRequestURL().toString();
        try {
            final CollectorClient client = CollectorManager.getCollector().getCollectorClient(serverName);
            if (!client.getSubdomain().equals(subdomain)) {
                throw new IllegalArgumentException("Server " + serverName + " is not in subdomain " + subdomain);
            }
            final PetalsJMXClient petalsJMXClient = client.getPetalsJMXClient();
            petalsJMXClient.start(petalsJMXClient.deployServiceAssembly(requestURL.substring(0,
                    requestURL.lastIndexOf('/') + 1) + "upload/" + saFileZip.getName()));
        } catch (DataCollectorServerException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (DataCollectorClientDoesNotExistException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (DataCollectorServerNotInitializedException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (DataCollectorClientException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (PerformActionErrorException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
