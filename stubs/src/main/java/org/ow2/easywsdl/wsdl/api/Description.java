package org.ow2.easywsdl.wsdl.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * Stand-in for the WSDL library's description of a WSDL document, read with wsdl4j.
 */
public class Description {

    private final Definition definition;

    private Description(final Definition definition) {
        this.definition = definition;
    }

    /**
     * Reads the WSDL document at that URI.
     */
    public static Description read(final URI uri) throws WSDLException {
        try {
            final WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            return new Description(reader.readWSDL(uri.toString()));
        } catch (javax.wsdl.WSDLException e) {
            throw new WSDLException("Can't read the WSDL " + uri + ": " + e.getMessage(), e);
        }
    }

    public List<Service> getServices() {
        final List<Service> services = new ArrayList<Service>();
        for (Object service : definition.getAllServices().values()) {
            services.add(new Service((javax.wsdl.Service) service));
        }
        return services;
    }
}
