/*
 * Tests SendAjaxMessage and ChannelClientListener outside a container. Before each test a mocked
 * WebContext, installed through WebContextFactory's static builder, returns this instance's
 * MockHttpSession and mocked ScriptSession. Synchronous sends are checked on the message they
 * return; asynchronous sends and notifications are checked on whether a script reaches the
 * ScriptSession.
 */
package org.ow2.petals.tools.webadmin.ui.channelclient;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.HashMap;

import javax.management.Notification;

import org.directwebremoting.ScriptBuffer;
import org.directwebremoting.ScriptSession;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.junit.Before;
import org.junit.Test;
import org.ow2.petals.tools.webadmin.ui.infra.bean.ChannelClientMessageLVO;
import org.ow2.petals.tools.webadmin.ui.infra.bean.User;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.springframework.mock.web.MockHttpSession;

public class SendAjaxMessageTest {

    private static final String SERVICE = "{http://example.org/echo}EchoService";

    private static final String INTERFACE = "{http://example.org/echo}Echo";

    /**
     * JUnit makes a new instance per test, so every test gets its own session and ScriptSession
     * mock.
     */
    private final MockHttpSession session = new MockHttpSession();

    private final ScriptSession scriptSession = mock(ScriptSession.class);

    @Before
    public void dwrContext() {
        final WebContext context = mock(WebContext.class);
        when(context.getSession()).thenReturn(session);
        when(context.getScriptSession()).thenReturn(scriptSession);
        final WebContextFactory.WebContextBuilder builder = mock(WebContextFactory.WebContextBuilder.class);
        when(builder.get()).thenReturn(context);
        // The builder is static, so each @Before replaces the previous test's builder with one
        // bound to this instance's mocks.
        WebContextFactory.setWebContextBuilder(builder);
    }

    @Test
    public void syncSendReturnsTheResponseToAnAdminOnly() throws Exception {
        AdminSession.getAdminSession(session).setUser(new User(true));
        final ChannelClientMessageLVO response = new SendAjaxMessage().sendSyncMessage("node0", INTERFACE, SERVICE,
                "EchoEndpoint", null, "InOut", "<a><b>x</b></a>");
        assertEquals("out", response.getType());
        assertEquals("EchoEndpoint", response.getDestEndpoint());
        // The response content is pretty-printed with two-space indents and then HTML-encoded, so
        // "<a><b>x</b></a>" comes back as three encoded lines.
        assertEquals("&#60;a&#62;\n  &#60;b&#62;x&#60;/b&#62;\n&#60;/a&#62;", response.getContent());

        AdminSession.getAdminSession(session).setUser(new User(false));
        // an unknown server: nothing is sent
        assertEquals("forbidden", new SendAjaxMessage().sendSyncMessage("unknown", INTERFACE, SERVICE,
                "EchoEndpoint", null, "InOut", "x").getType());
    }

    @Test
    public void asyncResponseIsPushedToThePage() throws Exception {
        AdminSession.getAdminSession(session).setUser(new User(true));
        new SendAjaxMessage().sendASyncMessage("node0", INTERFACE, SERVICE, "EchoEndpoint", null, "InOut", "x");
        // The response arrives on another thread, so the check waits up to five seconds for
        // addScript.
        verify(scriptSession, timeout(5000)).addScript(any(ScriptBuffer.class));
    }

    @Test
    public void listenerPushesOnlyOnceTheExchangeIdIsSet() {
        final ChannelClientListener listener = new ChannelClientListener();
        listener.setScriptSession(scriptSession);
        // Notification of type "response" with sequence number 1, carrying a map with a content
        // entry as user data.
        final Notification notification = new Notification("response", this, 1);
        final HashMap<String, Object> response = new HashMap<String, Object>();
        response.put("content", "x");
        notification.setUserData(response);
        listener.handleNotification(notification, null);
        // While no exchange id is set the listener pushes nothing.
        verify(scriptSession, never()).addScript(any(ScriptBuffer.class));

        listener.setListenedMessageExchangeId("id");
        listener.handleNotification(notification, null);
        // Once the id is set, the same notification pushes exactly one script.
        verify(scriptSession).addScript(any(ScriptBuffer.class));
    }
}
