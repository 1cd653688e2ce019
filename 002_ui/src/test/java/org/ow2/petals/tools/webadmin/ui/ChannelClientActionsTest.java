/*
 * Runs the menu, channel client page and message sending through the Struts servlet of one
 * WebConsole, which @BeforeClass builds once for all tests. Each test opens fresh sessions and
 * reads its result from the forward URL, the form bean left on the request, or the session's info
 * bean.
 */
package org.ow2.petals.tools.webadmin.ui;

import static org.junit.Assert.assertEquals;

import org.apache.struts.action.DynaActionForm;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ow2.petals.tools.webadmin.ui.infra.bean.DomainLVO;
import org.ow2.petals.tools.webadmin.ui.infra.bean.InfoBean;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class ChannelClientActionsTest {

    /**
     * Service and interface QNames in {namespace}local form, sent as request parameters to
     * SendMessage.do.
     */
    static final String SERVICE = "{http://example.org/echo}EchoService";

    static final String INTERFACE = "{http://example.org/echo}Echo";

    private static WebConsole console;

    @BeforeClass
    public static void start() throws Exception {
        console = new WebConsole();
    }

    @Test
    public void showMenuListsTheDomainsServers() throws Exception {
        // session(true) gives the session an admin user.
        final MockHttpServletRequest request = console.request("/ShowMenu.do", console.session(true));
        assertEquals("/WEB-INF/jsp/menu.jsp", console.run(request).getForwardedUrl());
        final DomainLVO domain = (DomainLVO) ((DynaActionForm) request.getAttribute("menuForm")).get("domain");
        // The menu form's domain lists node0 then node1 under subdomain0, in that order.
        assertEquals("node0", domain.getSubdomains().get("subdomain0").get(0).getName());
        assertEquals("node1", domain.getSubdomains().get("subdomain0").get(1).getName());
    }

    @Test
    public void anonymousRequestGoesToLogon() throws Exception {
        // session(null) sets no user, so the request forwards to the logon page instead of the
        // menu.
        assertEquals("/logon.jsp", console.run(console.request("/ShowMenu.do", console.session(null)))
                .getForwardedUrl());
    }

    @Test
    public void showChannelClientGivesItsStateOrNotFound() throws Exception {
        assertEquals("Started", stateOf("node0"));
        final MockHttpSession session = console.session(true);
        final MockHttpServletRequest request = console.request("/ShowChannelClient.do", session);
        // An unknown server raises no exception; the action leaves a message in the session's info
        // bean.
        request.setParameter("server", "unknown");
        console.run(request);
        assertEquals("No server unknown in the domain", AdminSession.getAdminSession(session).getInfoBean()
                .getMessage());
    }

    private String stateOf(final String server) throws Exception {
        final MockHttpServletRequest request = console.request("/ShowChannelClient.do", console.session(true));
        request.setParameter("server", server);
        assertEquals("/WEB-INF/jsp/channelClient.jsp", console.run(request).getForwardedUrl());
        // The state is read back from the form bean that the action put on the request.
        return ((DynaActionForm) request.getAttribute("channelClientForm")).getString("channelClientState");
    }

    @Test
    public void sendMessageWritesTheEncodedResponse() throws Exception {
        // The echoed "<a>é</a>" comes back HTML-encoded: '<' as 60, '>' as 62, 'é' as 233.
        assertEquals("&#60;a&#62;&#233;&#60;/a&#62;", send("EchoEndpoint", null));
        final MockHttpSession session = console.session(true);
        // An endpoint with no echo gives an empty body and an info bean of error type.
        assertEquals("", send("NoEndpoint", session));
        assertEquals(InfoBean.ERROR_MESSAGE, AdminSession.getAdminSession(session).getInfoBean().getType());
    }

    private String send(final String endpoint, final MockHttpSession session) throws Exception {
        final MockHttpServletRequest request = console.request("/SendMessage.do",
                session == null ? console.session(true) : session);
        request.setParameter("server", "node0");
        request.setParameter("service", SERVICE);
        request.setParameter("interface", INTERFACE);
        request.setParameter("endpoint", endpoint);
        request.setParameter("mep", "InOut");
        request.setParameter("content", "<a>\u00e9</a>");
        return console.run(request).getContentAsString().trim();
    }
}
