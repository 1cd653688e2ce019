/*
 * Stores an uploaded WSDL file in the upload directory and checks that it parses. It then lists
 * its services for the next page and records the file name in the session under "wsdlFile". The
 * form's internal flag picks the next step: "internalSuccess" leads to AddInternalServiceWsdl, and
 * "externalSuccess" leads to the other path. A file that is not fully written or does not parse is
 * deleted, so only parseable uploads stay on disk.
 */
package org.ow2.petals.tools.webadmin.ui.proxyservice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.ui.portlet.ShowPortlet;
import org.ow2.petals.tools.webadmin.util.FilePermissionHelper;

/**
 * Action to add a new Proxy Service.
 */
public class AddWsdl extends ProxyServiceAction {

    final Logger log = Logger.getLogger(ShowPortlet.class);

    private final static String actionTitle = "add Proxy Service";

    @Override
    public ActionForward executeProxyServiceActionAuthentified(final ActionMapping iActionMapping,
            final ActionForm iActionForm, final HttpServletRequest iServletRequest,
            final HttpServletResponse iServletResponse) throws Exception {

        iServletRequest.setAttribute("errorWsdl", null);
        iServletRequest.setAttribute("errorWsdlFile", null);

        // This sets a JVM-wide system property, so it affects every later TransformerFactory
        // lookup in the process, not just this request.
        System.setProperty("javax.xml.transform.TransformerFactory",
                "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");

        final AddWsdlForm form = (AddWsdlForm) iActionForm;
        final AdminSession adminSession = AdminSession.getAdminSession(iServletRequest.getSession());
        adminSession.setSelectedMenu(AdminSession.PROXY_SERVICE);
        String wsdl = null;
        FormFile file = null;

        // A missing upload or a blank file name is rejected before any directory is created or
        // written.
        if ((form.getTheFile() == null) || (form.getTheFile().getFileName().trim().equals(""))) {
            iServletRequest.setAttribute("errorWsdlFile", true);
            return iActionMapping.findForward("error");
        }
        //On indique le répertoire contenant les wsdl
        final ServletContext context = iServletRequest.getSession().getServletContext();
        String reqPath = iServletRequest.getContextPath();
        reqPath = reqPath.substring(reqPath.lastIndexOf("/") + 1);
        final String realContextPath = context.getRealPath(iServletRequest.getContextPath());
        final String rootPath = realContextPath.substring(0, realContextPath.lastIndexOf(reqPath));
        // For context path "/admin" with real path "/srv/app/admin", the directory is
        // "/srv/app/upload/".
        final File uploadDir = new File(rootPath + "upload/");
        if (!uploadDir.exists()) {
            uploadDir.mkdir();
        }

        try {
            FilePermissionHelper.setRights(uploadDir, new int[] { 7, 7, 7 }, false);
        } catch (final IOException e1) {
            iServletRequest.setAttribute("error", e1.getMessage());
            System.out.println("Exception occured in AddWsdl: " + e1.getMessage());
            return iActionMapping.findForward("error");
        }

        file = form.getTheFile();
        wsdl = file.getFileName();

        // The client's file name is joined to the directory, and names that resolve outside it,
        // such as "../x.wsdl", are rejected before anything is written.
        final File wsdlFile = new File(uploadDir.getCanonicalPath() + "/" + file.getFileName());
        if (!isInsideDirectory(uploadDir, wsdlFile)) {
            iServletRequest.setAttribute("errorWsdlFile", true);
            return iActionMapping.findForward("error");
        }
        // FileOutputStream truncates an existing file, so an upload with the same name replaces
        // the earlier one.
        if (!wsdlFile.exists()) {
            wsdlFile.createNewFile();
        }
        final OutputStream writer = new FileOutputStream(wsdlFile);
        boolean written = false;
        try {
            writer.write(file.getFileData());
            writer.flush();
            written = true;
        } finally {
            writer.close();
            // A file that is not wholly written is removed, as one that does not parse is below.
            if (!written) {
                wsdlFile.delete();
            }
        }
        // Any parse failure deletes the file just written, so a bad WSDL cannot be picked later by
        // name.
        try {
            iServletRequest.setAttribute("wsdlServices", HandlerAddWsdl.getServices(wsdlFile));
        } catch (final Exception e) {
            iServletRequest.setAttribute("errorWsdlFile", true);

            wsdlFile.delete();
            System.out.println("Exception occured for get the wsdl file: " + e.getMessage());
            return iActionMapping.findForward("error");
        }

        // The client's file name is kept in the session. AddInternalServiceWsdl and
        // AddInternalProxyService use it to find the file in the upload directory.
        iServletRequest.getSession().setAttribute("wsdlFile", wsdl);
        if (form.isInternal()) {
            return iActionMapping.findForward("internalSuccess");
        } else {
            return iActionMapping.findForward("externalSuccess");
        }
    }

    /**
     * The trailing separator keeps a sibling such as "/srv/upload2/a.wsdl" from passing as inside
     * "/srv/upload".
     */
    private static boolean isInsideDirectory(final File dir, final File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

}
