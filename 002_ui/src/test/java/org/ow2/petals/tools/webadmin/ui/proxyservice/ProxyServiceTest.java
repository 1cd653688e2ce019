/*
 * Covers the internal proxy service flow: uploading a WSDL to AddWsdl.do, choosing a service and
 * endpoint at AddInternalServiceWsdl.do, deploying through AddInternalProxyService.do, and the
 * service assembly zip that HandlerInternalProxyService builds. All tests share the WebConsole
 * that @BeforeClass creates, so files written under its upload folder stay there between tests.
 * The upload and choose helpers build the multipart and form requests that the tests repeat.
 */
package org.ow2.petals.tools.webadmin.ui.proxyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.struts.action.DynaActionForm;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ow2.easywsdl.wsdl.api.Service;
import org.ow2.petals.tools.webadmin.ui.WebConsole;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class ProxyServiceTest {

    private static final File WSDL = new File("src/test/resources/echo.wsdl");

    /**
     * Upload folder inside the console's copy of the web app, where accepted WSDL files are saved.
     */
    private static final File UPLOAD = new File(WebConsole.ROOT, "upload");

    private static WebConsole console;

    @BeforeClass
    public static void start() throws Exception {
        console = new WebConsole();
    }

    @Test
    public void addWsdlListsItsServicesAndRefusesAnyOtherFile() throws Exception {
        final MockHttpServletRequest request = upload("echo.wsdl", Files.readString(WSDL.toPath()),
                console.session(true));
        assertEquals("/WEB-INF/jsp/wsdlServices.jsp", console.run(request).getForwardedUrl());
        // The attribute holds the WSDL's services; echo.wsdl declares two.
        assertEquals(2, ((List<Service>) request.getAttribute("wsdlServices")).size());
        assertTrue(new File(UPLOAD, "echo.wsdl").isFile());

        // Content that is not a WSDL is sent back to the upload page with errorWsdlFile set, and
        // nothing is saved.
        final MockHttpServletRequest refused = upload("text.wsdl", "not a WSDL", console.session(true));
        assertEquals("/addWsdl.jsp", console.run(refused).getForwardedUrl());
        assertEquals(true, refused.getAttribute("errorWsdlFile"));
        assertFalse(new File(UPLOAD, "text.wsdl").exists());
    }

    @Test
    public void choosingAnEndpointPrefillsTheProxyForm() throws Exception {
        final MockHttpSession session = console.session(true);
        // choose needs the WSDL uploaded in the same session first.
        console.run(upload("echo.wsdl", Files.readString(WSDL.toPath()), session));
        DynaActionForm form = choose("EchoService", "EchoEndpoint", session);
        // For EchoEndpoint the form is prefilled with "ProxySA" after the endpoint name, a timeout
        // of "30", SOAP on and REST off; EchoHttpEndpoint turns REST on.
        assertEquals("EchoEndpointProxySA", form.get("proxyName"));
        assertEquals("30", form.get("timeout"));
        assertEquals(true, form.get("soap"));
        assertEquals(false, form.get("rest"));
        assertEquals(true, choose("EchoService", "EchoHttpEndpoint", session).get("rest"));
    }

    @Test
    public void addInternalProxyServiceDeploysOnlyAValidForm() throws Exception {
        final MockHttpSession session = console.session(true);
        console.run(upload("echo.wsdl", Files.readString(WSDL.toPath()), session));
        // a service that the WSDL does not give last, so that the services after it are read too
        assertEquals("AuditService", HandlerAddWsdl.getServices(WSDL).get(0).getQName().getLocalPart());
        choose("AuditService", "AuditEndpoint", session);

        final MockHttpServletRequest invalid = console.request("/AddInternalProxyService.do", session);
        // A blank name and no protocol bring back the proxy form with both error flags, and no
        // archive named after the blank name is written.
        invalid.setParameter("proxyName", " ");
        invalid.setParameter("timeout", "30");
        invalid.setParameter("deployServer", "domain0.subdomain0.servernode1");
        assertEquals("/WEB-INF/jsp/internalProxy.jsp", console.run(invalid).getForwardedUrl());
        assertEquals(true, invalid.getAttribute("errorProxyName"));
        assertEquals(true, invalid.getAttribute("errorProtocol"));
        assertFalse(new File(UPLOAD, " .zip").exists());

        final MockHttpServletRequest request = console.request("/AddInternalProxyService.do", session);
        request.setParameter("proxyName", "EchoProxySA");
        request.setParameter("timeout", "30");
        request.setParameter("soap", "true");
        request.setParameter("consumeSUName", "EchoSOAPSU");
        request.setParameter("consumeURI", "EchoSOAPProxy");
        request.setParameter("deployServer", "domain0.subdomain0.servernode1");
        // A valid form forwards to the result page, and the session's domain then shows
        // EchoProxySA Started on the second server of subdomain0.
        assertEquals("/WEB-INF/jsp/proxyResult.jsp", console.run(request).getForwardedUrl());
        assertEquals("Started", AdminSession.getAdminSession(session).getDomain().getSubdomains().get("subdomain0")
                .get(1).getServiceAssemblies().get("EchoProxySA"));
    }

    @Test
    public void serviceAssemblyHasOneUnitPerProtocol() throws Exception {
        final Map<String, String> both = serviceAssembly();
        // Both protocols are on, and the map holds five entries: the assembly's own files plus the
        // files inside each unit zip.
        assertEquals(5, both.size());
        assertTrue(both.get("META-INF/jbi.xml").contains("<component-name>rest-bc</component-name>"));
        // The REST unit's descriptor carries "urn:ns", the namespace URI passed to the handler.
        assertTrue(both.get("rest.zip/META-INF/jbi.xml").contains("<ns-uri>urn:ns</ns-uri>"));
    }

    /**
     * @return the service assembly's entries and those of its units, with their content
     */
    private Map<String, String> serviceAssembly() throws Exception {
        // This test may run before any upload has created the folder.
        UPLOAD.mkdirs();
        final HandlerInternalProxyService handler = new HandlerInternalProxyService("EchoEndpoint",
                "{http://example.org/echo}EchoService", WSDL, "30", "SA", "soap", "soapURI", UPLOAD, true, true,
                "rest", "restURI", "ns", "urn:ns", "rm");
        // The WSDL description is read before addProxy, which returns the assembly file opened
        // below.
        handler.readDescription(handler.readWSDL());
        final Map<String, String> entries = new HashMap<String, String>();
        try (ZipFile sa = new ZipFile(handler.addProxy())) {
            for (ZipEntry entry : java.util.Collections.list(sa.entries())) {
                final byte[] content = sa.getInputStream(entry).readAllBytes();
                // Unit zips are read from their bytes, and their entries are keyed as
                // "unit.zip/inner path".
                if (entry.getName().endsWith(".zip")) {
                    final ZipInputStream su = new ZipInputStream(new ByteArrayInputStream(content));
                    for (ZipEntry unit = su.getNextEntry(); unit != null; unit = su.getNextEntry()) {
                        // readAllBytes on a ZipInputStream reads only the current entry.
                        entries.put(entry.getName() + "/" + unit.getName(), new String(su.readAllBytes(),
                                StandardCharsets.UTF_8));
                    }
                } else {
                    entries.put(entry.getName(), new String(content, StandardCharsets.UTF_8));
                }
            }
        }
        return entries;
    }

    private DynaActionForm choose(final String service, final String endpoint, final MockHttpSession session)
            throws Exception {
        final MockHttpServletRequest request = console.request("/AddInternalServiceWsdl.do", session);
        // The service is sent as a {namespace}local QName under the WSDL's namespace.
        request.setParameter("serviceName", "{http://example.org/echo}" + service);
        request.setParameter("endpointName", endpoint);
        request.setParameter("wsdlFile", "echo.wsdl");
        assertEquals("/WEB-INF/jsp/internalProxy.jsp", console.run(request).getForwardedUrl());
        return (DynaActionForm) request.getAttribute("proxyForm");
    }

    private MockHttpServletRequest upload(final String name, final String content, final MockHttpSession session) {
        final MockHttpServletRequest request = console.request("/AddWsdl.do", session);
        request.setContentType("multipart/form-data; boundary=b");
        // Multipart body with boundary "b": a field internal set to true, then the file part
        // theFile with the given filename; CRLF line ends and the closing "--b--" follow the
        // multipart format.
        request.setContent(("--b\r\nContent-Disposition: form-data; name=\"internal\"\r\n\r\ntrue\r\n--b\r\n"
                + "Content-Disposition: form-data; name=\"theFile\"; filename=\"" + name + "\"\r\n\r\n" + content
                + "\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8));
        return request;
    }
}
