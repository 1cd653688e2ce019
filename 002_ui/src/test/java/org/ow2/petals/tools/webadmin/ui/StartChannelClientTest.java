/*
 * Checks StartChannelClient.do, which installs the channel client where the server reports it not
 * found, then starts it, and where it is installed only starts it. Every call forwards back to
 * /ShowChannelClient.do, and the tests expect a null info bean on success and a message on
 * failure.
 */
package org.ow2.petals.tools.webadmin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ow2.petals.tools.webadmin.ui.infra.bean.InfoBean;
import org.ow2.petals.tools.webadmin.ui.infra.bean.User;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.util.ChannelClientHelper;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

public class StartChannelClientTest {

    @Test
    public void installsWhereNotFoundThenStartsOnly() throws Exception {
        final WebConsole console = new WebConsole();
        // the archive can't be fetched: the install fails where the channel client is not found
        assertTrue(start(console, console.session(true), "node1", false).getMessage()
                .startsWith("Can't install the channel client"));
        // The failed install leaves node1 without the component.
        assertEquals("se-not-found", ChannelClientHelper.getChannelClientState("node1"));

        // a packed web console has no real path: the archive is installed from its URL alone
        final MockHttpSession packed = new MockHttpSession(new MockServletContext() {
            @Override
            public String getRealPath(final String path) {
                return null;
            }
        });
        // A hand-made session gets the admin user that session(true) would give.
        AdminSession.getAdminSession(packed).setUser(new User(true));
        // With the archive reachable, install and start both succeed and node1 then reports
        // Started.
        assertNull(start(console, packed, "node1", true));
        assertEquals("Started", ChannelClientHelper.getChannelClientState("node1"));
        // already installed: only started, the archive is not fetched
        assertNull(start(console, console.session(true), "node0", false));
    }

    private InfoBean start(final WebConsole console, final MockHttpSession session, final String server,
            final boolean archiveServed) throws Exception {
        final MockHttpServletRequest request = console.request("/StartChannelClient.do", session);
        request.setParameter("server", server);
        if (!archiveServed) {
            // The archive URL is built from the request URL, so port 1 points it away from the
            // console's HTTP server and the fetch fails.
            request.setServerPort(1);
        }
        // The forward is the same whether the action succeeded or failed.
        assertEquals("/ShowChannelClient.do", console.run(request).getForwardedUrl());
        return AdminSession.getAdminSession(session).getInfoBean();
    }
}
