package org.ow2.petals.tools.webadmin.ui.proxyservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.ow2.easywsdl.wsdl.api.Description;
import org.ow2.easywsdl.wsdl.api.Service;
import org.ow2.easywsdl.wsdl.api.WSDLException;

/**
 * Reads the services of an uploaded WSDL
 */
public final class HandlerAddWsdl {

    private HandlerAddWsdl() {
    }

    /**
     * @return the services of the WSDL file
     * @throws FileNotFoundException
     *             if the file is missing or is not a readable WSDL
     */
    public static List<Service> getServices(final File wsdlFile) throws FileNotFoundException {
        if (!wsdlFile.isFile()) {
            throw new FileNotFoundException("No WSDL file " + wsdlFile.getName());
        }
        try {
            return Description.read(wsdlFile.toURI()).getServices();
        } catch (WSDLException e) {
            final FileNotFoundException notWsdl = new FileNotFoundException("Not a WSDL file: " + wsdlFile.getName());
            notWsdl.initCause(e);
            throw notWsdl;
        }
    }
}
