package org.ow2.petals.tools.webadmin.ui;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.struts.action.ActionServlet;
import org.ow2.petals.tools.webadmin.ui.infra.bean.User;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.sun.net.httpserver.HttpServer;

/**
 * The web console as its container runs it: the Struts action servlet on a copy of the web app
 * under target/, whose files are served over HTTP as the stand-in bus fetches them
 */
public final class WebConsole {

    public static final File ROOT = new File("target/test/webadmin");

    private final ActionServlet servlet = new ActionServlet();

    private final MockServletContext context;

    private final int port;

    public WebConsole() throws Exception {
        FileUtils.deleteDirectory(ROOT);
        FileUtils.copyDirectory(new File("src/main/webapp"), ROOT);
        context = new MockServletContext(ROOT.getPath(), new FileSystemResourceLoader());
        servlet.init(new MockServletConfig(context, "action"));
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/webadmin/", exchange -> {
            final byte[] file = Files.readAllBytes(new File(ROOT, exchange.getRequestURI().getPath().substring(10))
                    .toPath());
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    /**
     * @return a session of a user, an admin or not (none for null)
     */
    public MockHttpSession session(final Boolean admin) {
        final MockHttpSession session = new MockHttpSession(context);
        if (admin != null) {
            AdminSession.getAdminSession(session).setUser(new User(admin));
        }
        return session;
    }

    /**
     * @return a request to that action in that session
     */
    public MockHttpServletRequest request(final String path, final MockHttpSession session) {
        final MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/webadmin" + path);
        request.setContextPath("/webadmin");
        request.setServletPath(path);
        request.setServerPort(port);
        request.setSession(session);
        return request;
    }

    /**
     * Runs the request through the action servlet
     */
    public MockHttpServletResponse run(final MockHttpServletRequest request) throws Exception {
        final MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }
}
