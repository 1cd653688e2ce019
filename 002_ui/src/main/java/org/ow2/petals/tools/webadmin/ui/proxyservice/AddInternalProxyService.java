/*
 * Handles submission of the internal proxy-service form: it validates the fields, builds a service
 * assembly archive from the uploaded WSDL, deploys it to the chosen server and refreshes the
 * domain view. The WSDL file name, endpoint name and service name come from the HTTP session,
 * where AddWsdl and AddInternalServiceWsdl place them, so those actions must run earlier in the
 * same session. HandlerInternalProxyService does the work in a fixed order: it parses the WSDL,
 * reads its description and then produces the archive. Any failure forwards to "error" with the
 * message in the "error" request attribute and the session's WSDL name copied back for the page.
 */
package org.ow2.petals.tools.webadmin.ui.proxyservice;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.ow2.petals.tools.webadmin.datacollector.client.exception.DataCollectorClientException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorClientDoesNotExistException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerException;
import org.ow2.petals.tools.webadmin.datacollector.server.exception.DataCollectorServerNotInitializedException;
import org.ow2.petals.tools.webadmin.ui.infra.action.AuthentifiedAction;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.ui.portlet.ShowPortlet;
import org.ow2.petals.tools.webadmin.util.DataCollectorHelper;
import org.ow2.petals.tools.webadmin.util.FilePermissionHelper;

/**
 * Action to add a new Proxy Service in internal.
 */
public class AddInternalProxyService extends AuthentifiedAction {

    final Logger log = Logger.getLogger(ShowPortlet.class);

    private final static String actionTitle = "add Proxy Service";

    @Override
    public ActionForward executeAuthentified(final ActionMapping iActionMapping, final ActionForm iActionForm,
            final HttpServletRequest iServletRequest, final HttpServletResponse iServletResponse) {
        // Each flag starts as null and is set to true only by the check that fails, so the result
        // page can mark exactly the fields in error.
        iServletRequest.setAttribute("validate", null);
        iServletRequest.setAttribute("errorProxyName", null);
        iServletRequest.setAttribute("errorWsdl", null);
        iServletRequest.setAttribute("errorConsumeSUName", null);
        iServletRequest.setAttribute("errorConsumeURI", null);
        iServletRequest.setAttribute("errorProtocol", null);
        iServletRequest.setAttribute("errorTimeout", null);
        iServletRequest.setAttribute("deployError", null);
        iServletRequest.setAttribute("errorRestConsumeSUName", null);
        iServletRequest.setAttribute("errorRestConsumeURI", null);
        // Failures accumulate instead of returning at the first one, so one submission reports
        // every invalid field together.
        boolean errors = false;
        final DynaActionForm form = (DynaActionForm) iActionForm;
        final AdminSession adminSession = AdminSession.getAdminSession(iServletRequest.getSession());
        adminSession.setSelectedMenu(AdminSession.PROXY_SERVICE);
        String proxyName = null;
        String wsdl = null;
        String timeout = null;
        String consumeSUName = null;
        String consumeURI = null;
        boolean soap = false;
        boolean rest = false;
        String deployServer = null;
        String endpointName = null;
        String serviceName = null;
        String restConsumeSUName = null;
        String restConsumeURI = null;
        String restNSURI = null;
        String restNSPrefix = null;
        String restRMPrefixResponse = null;

        // The server name is read before validation but is parsed only once every check has
        // passed.
        deployServer = form.getString("deployServer");
        if (!ProxyServiceValidator.validateString(form.getString("proxyName"))) {
            iServletRequest.setAttribute("errorProxyName", true);
            errors = true;
        }
        if (!ProxyServiceValidator.validateString(form.getString("timeout"))) {
            iServletRequest.setAttribute("errorTimeout", true);
            errors = true;
        }
        // At least one protocol must be chosen. Both may be chosen, and then both the SOAP and the
        // REST consumer fields are required.
        rest = ProxyServiceValidator.validateBoolean((Boolean) form.get("rest"));
        soap = ProxyServiceValidator.validateBoolean((Boolean) form.get("soap"));
        if (!rest && !soap) {
            iServletRequest.setAttribute("errorProtocol", true);
            errors = true;
        }

        // The REST consumer name and URI are required only when REST is selected, and likewise for
        // SOAP below.
        if (rest) {
            if (!ProxyServiceValidator.validateString(form.getString("restconsumeSUName"))) {
                iServletRequest.setAttribute("errorRestConsumeSUName", true);
                errors = true;
            }
            if (!ProxyServiceValidator.validateString(form.getString("restconsumeURI"))) {
                iServletRequest.setAttribute("errorRestConsumeURI", true);
                errors = true;
            }
        }
        if (soap) {
            if (!ProxyServiceValidator.validateString(form.getString("consumeSUName"))) {
                iServletRequest.setAttribute("errorConsumeSUName", true);
                errors = true;
            }
            if (!ProxyServiceValidator.validateString(form.getString("consumeURI"))) {
                iServletRequest.setAttribute("errorConsumeURI", true);
                errors = true;
            }
        }
        if (!ProxyServiceValidator.validateString(form.getString("deployServer"))) {
            iServletRequest.setAttribute("errorServer", true);
            errors = true;
        }

        // Nothing has been written to disk yet at this point. The WSDL name is copied from the
        // session to the request so the form page can show it again.
        if (errors) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            return iActionMapping.findForward("error");
        }
        // Values are taken only after validation. The WSDL name, endpoint and service come from
        // the session, not the form. The REST namespace URI, prefix and response prefix are never
        // validated and may be empty, and fields for a protocol that is not selected stay null.
        proxyName = form.getString("proxyName");
        wsdl = (String) iServletRequest.getSession().getAttribute("wsdlFile");
        timeout = form.getString("timeout");
        endpointName = (String) iServletRequest.getSession().getAttribute("endpointName");
        serviceName = (String) iServletRequest.getSession().getAttribute("serviceName");
        if (rest) {
            restConsumeSUName = form.getString("restconsumeSUName");
            restConsumeURI = form.getString("restconsumeURI");
            restNSPrefix = form.getString("restNSPrefix");
            restNSURI = form.getString("restNSURI");
            restRMPrefixResponse = form.getString("restRMPrefixResponse");
        }
        if (soap) {
            consumeSUName = form.getString("consumeSUName");
            consumeURI = form.getString("consumeURI");
        }
        // The upload directory is a sibling of the web application directory. For context path
        // "/admin" with real path "/srv/app/admin", reqPath is "admin", rootPath is "/srv/app/"
        // and uploads go to "/srv/app/upload/".
        final ServletContext context = iServletRequest.getSession().getServletContext();
        String reqPath = iServletRequest.getContextPath();
        reqPath = reqPath.substring(reqPath.lastIndexOf("/") + 1);
        final String realContextPath = context.getRealPath(iServletRequest.getContextPath());
        final String rootPath = realContextPath.substring(0, realContextPath.lastIndexOf(reqPath));
        final File uploadDir = new File(rootPath + "upload/");
        // The directory is created only when it is absent, so WSDL files uploaded earlier by
        // AddWsdl stay in place.
        if (!uploadDir.exists()) {
            uploadDir.mkdir();
        }
        HandlerInternalProxyService internalhandler = null;
        File saFileZip = null;
        try {
            // Rights are applied through FilePermissionHelper before the handler writes into the
            // directory. A failure here stops the action before anything is built.
            FilePermissionHelper.setRights(uploadDir, new int[] { 7, 7, 7 }, false);
        } catch (final IOException e1) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e1.getMessage());
            e1.printStackTrace();
            return iActionMapping.findForward("error");
        }
        try {
            // The WSDL is looked up by its session name inside the canonical upload directory,
            // where AddWsdl stored it. The handler also gets the directory itself to build its
            // output there.
            internalhandler = new HandlerInternalProxyService(endpointName, serviceName,
                    new File(uploadDir.getCanonicalPath() + "/" + wsdl), timeout, proxyName, consumeSUName, consumeURI,
                    uploadDir, soap, rest, restConsumeSUName, restConsumeURI, restNSPrefix, restNSURI,
                    restRMPrefixResponse);
        } catch (final IOException e1) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e1.getMessage());
            e1.printStackTrace();
            return iActionMapping.findForward("error");
        }
        try {
            // readWSDL must come before readDescription, whose input it supplies. addProxy then
            // returns the archive to deploy, and a failure at any of these steps means nothing is
            // deployed.
            internalhandler.readDescription(internalhandler.readWSDL());
            saFileZip = internalhandler.addProxy();
        } catch (final WSDLException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        } catch (final URISyntaxException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        } catch (final MalformedURLException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        } catch (final IOException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        } catch (final RuntimeException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        }
        // On this path the session value is already held in wsdl, so it is set directly instead of
        // being read again.
        iServletRequest.setAttribute("wsdlFile", wsdl);
        // The server string is taken apart by dots. For "x.sub.server3", split gives ["x", "sub",
        // "server3"], so subdomain is "sub", and "server3".split("server") gives ["", "3"], making
        // serverName "3".
        final String[] splitedStrings = deployServer.split("\\.");
        final String serverName = splitedStrings[2].split("server")[1];
        final String subdomain = splitedStrings[1];
        // Deploy the SA
        try {

            // The archive is deployed first. The domain information kept in the admin session is
            // refreshed only after deployment succeeds, so later pages show the new assembly.
            ArtifactDeployer.saDeployement(iServletRequest, saFileZip, serverName, subdomain);
            adminSession.setDomain(DataCollectorHelper.updateDomainInfo(false));
        } catch (final RuntimeException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        } catch (final DataCollectorClientException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        } catch (final DataCollectorServerException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        } catch (final DataCollectorClientDoesNotExistException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        } catch (final DataCollectorServerNotInitializedException e) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e.getMessage());
            e.printStackTrace();
            return iActionMapping.findForward("error");
        }

        // "validate" tells the success page that deployment finished.
        iServletRequest.setAttribute("validate", true);
        return iActionMapping.findForward("success");
    }

}
