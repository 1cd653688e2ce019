/*
 * Prepares the internal proxy-service form for one endpoint chosen from a WSDL already stored in
 * the upload directory. The request supplies the WSDL file name, the service name and the endpoint
 * name. The WSDL is parsed, and the matching endpoint fills the form with derived default names, a
 * timeout and a protocol. The session then receives "serviceName", "endpointName" and "wsdlFile",
 * which AddInternalProxyService reads when the form is submitted.
 */
package org.ow2.petals.tools.webadmin.ui.proxyservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;
import org.ow2.easywsdl.wsdl.api.Endpoint;
import org.ow2.easywsdl.wsdl.api.Service;
import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.ow2.petals.tools.webadmin.ui.infra.action.AuthentifiedAction;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.util.FilePermissionHelper;

public class AddInternalServiceWsdl extends AuthentifiedAction {

    final Logger log = Logger.getLogger(AddInternalServiceWsdl.class);

    private final static String actionTitle = "add Proxy Service from WSDL";

    @Override
    public ActionForward executeAuthentified(final ActionMapping iActionMapping, final ActionForm iActionForm,
            final HttpServletRequest iServletRequest, final HttpServletResponse iServletResponse) {

        final AdminSession adminSession = AdminSession.getAdminSession(iServletRequest.getSession());
        final DynaValidatorForm dynaValidatorForm = (DynaValidatorForm) iActionForm;
        adminSession.setSelectedMenu(AdminSession.PROXY_SERVICE);

        // These parameters identify the WSDL and the endpoint. serviceName is compared with the
        // QName's toString form, such as "{ns}Local".
        final String endpointName = iServletRequest.getParameter("endpointName");
        final String serviceName = iServletRequest.getParameter("serviceName");
        final String wsdlFile = iServletRequest.getParameter("wsdlFile");

        final File wsdlUnModified;
        List<Service> servicesList = null;
        try {
            // The WSDL name comes from the request and is joined to the canonical repository path.
            // The containment check rejects names such as "../x.wsdl" that resolve outside the
            // upload directory.
            final String repository = checkRepository(iServletRequest, iServletResponse);
            wsdlUnModified = new File(repository + "/" + wsdlFile);
            if (!isInsideDirectory(new File(repository), wsdlUnModified)) {
                iServletRequest.setAttribute("errorWsdlFile", true);
                return iActionMapping.findForward("error");
            }
        } catch (final IOException e1) {
            iServletRequest.setAttribute("error", e1.getMessage());
            e1.printStackTrace();
            return iActionMapping.findForward("error");
        } catch (final RuntimeException e1) {
            iServletRequest.setAttribute("wsdlFile", iServletRequest.getSession().getAttribute("wsdlFile"));
            iServletRequest.setAttribute("error", e1.getMessage());
            e1.printStackTrace();
            return iActionMapping.findForward("error");
        }

        try {
            // A missing file ends in "errorWsdlFile", the same flag the containment check uses.
            servicesList = HandlerAddWsdl.getServices(wsdlUnModified);
        } catch (final FileNotFoundException e) {
            iServletRequest.setAttribute("errorWsdlFile", true);
            System.out.println("Exception occured for get the wsdl file: " + e.getMessage());
            return iActionMapping.findForward("error");
        }

        final Iterator<Service> serviceIt = servicesList.iterator();
        boolean matched = false;

        try {
            while (serviceIt.hasNext()) {
                final Service service = serviceIt.next();
                // Until an endpoint matches, this is set for every service to its interface QName;
                // a match replaces it by the service QName, which the services after it keep. With
                // no match, the session keeps the last service's interface QName.
                if (!matched) {
                    iServletRequest.getSession().setAttribute("serviceName", service.getInterface().getQName().toString());
                }

                final List<Endpoint> endpointsList = service.getEndpoints();
                final Iterator<Endpoint> endpointIt = endpointsList.iterator();

                while (endpointIt.hasNext()) {
                    final Endpoint endpoint = endpointIt.next();

                    // A match needs both the service QName and the endpoint name to be equal. Each
                    // matching endpoint overwrites the form and session values, so the last match
                    // wins.
                    if ((endpoint.getService().getQName().toString().equals(serviceName))
                            && (endpoint.getName().equals(endpointName))) {

                        matched = true;
                        iServletRequest.getSession().setAttribute("serviceName", service.getQName().toString());
                        iServletRequest.getSession().setAttribute("endpointName", endpoint.getName());

                        // The defaults derive from the endpoint name. For "Foo" they are proxyName
                        // "FooProxySA", consumeSUName "FooSOAPProxySUConsume", consumeURI
                        // "FooSOAPProxy", restconsumeSUName "FooRESTProxySUConsume",
                        // restconsumeURI "FooRESTProxy" and timeout "30".
                        dynaValidatorForm.set("proxyName", endpoint.getName() + "ProxySA");
                        dynaValidatorForm.set("wsdl", wsdlFile);
                        dynaValidatorForm.set("consumeSUName", endpoint.getName() + "SOAPProxySUConsume");
                        dynaValidatorForm.set("consumeURI", endpoint.getName() + "SOAPProxy");
                        dynaValidatorForm.set("restconsumeSUName", endpoint.getName() + "RESTProxySUConsume");
                        dynaValidatorForm.set("restconsumeURI", endpoint.getName() + "RESTProxy");
                        dynaValidatorForm.set("timeout", "30");

                        final Pattern pattern = Pattern.compile("soap");
                        final Matcher matcher = pattern.matcher(endpoint.getBinding().getTransportProtocol());
                        if (matcher.find()) {
                            dynaValidatorForm.set("soap", true);
                            dynaValidatorForm.set("rest", false);
                        } else {
                            dynaValidatorForm.set("soap", false);
                            dynaValidatorForm.set("rest", true);
                        }
                    }
                }
            }
        } catch (final WSDLException e) {
            iServletRequest.setAttribute("error", e.getMessage());
            System.out.println("Error occured in AddServiceWsdl: " + e.getMessage());
            return iActionMapping.findForward("error");
        }

        try {
            // The file is parsed a second time to give the page the full service list.
            iServletRequest.setAttribute("wsdlServices", HandlerAddWsdl.getServices(wsdlUnModified));
        } catch (final FileNotFoundException e) {
            iServletRequest.setAttribute("errorWsdlFile", true);
            System.out.println("Exception occured for get the wsdl file: " + e.getMessage());
            return iActionMapping.findForward("error");
        }

        // The plain file name, not the full path, is stored. AddInternalProxyService joins it to
        // the upload directory again.
        iServletRequest.getSession().setAttribute("wsdlFile", wsdlFile);
        return iActionMapping.findForward("success");
    }

    /**
     * This works out the upload directory the same way as the other proxy-service actions,
     * creating it if needed and setting its rights. It returns the canonical path and rethrows a
     * rights failure as a RuntimeException.
     */
    private String checkRepository(final HttpServletRequest iServletRequest,
            final HttpServletResponse iServletResponse) throws IOException {
        final ServletContext context = iServletRequest.getSession().getServletContext();
        String reqPath = iServletRequest.getContextPath();
        reqPath = reqPath.substring(reqPath.lastIndexOf("/") + 1);
        final String realContextPath = context.getRealPath(iServletRequest.getContextPath());
        final String rootPath = realContextPath.substring(0, realContextPath.lastIndexOf(reqPath));
        final File uploadDir = new File(rootPath + "upload/");
        if (!uploadDir.exists()) {
            uploadDir.mkdir();
        }
        try {
            FilePermissionHelper.setRights(uploadDir, new int[] { 7, 7, 7 }, false);
        } catch (final IOException e1) {
            e1.printStackTrace();
            throw new RuntimeException(e1.getMessage());
        }
        return uploadDir.getCanonicalPath();
    }

    /**
     * The separator is appended before the prefix test so a sibling is not taken as inside. With
     * dir "/srv/upload", the file "/srv/upload2/a.wsdl" fails against "/srv/upload/", while
     * "/srv/upload/a.wsdl" passes.
     */
    private static boolean isInsideDirectory(final File dir, final File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

}
