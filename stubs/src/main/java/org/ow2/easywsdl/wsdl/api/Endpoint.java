package org.ow2.easywsdl.wsdl.api;

import javax.wsdl.Port;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Binding;

/**
 * Stand-in for the WSDL library's endpoint, over a wsdl4j port.
 */
public class Endpoint {

    private final Service service;

    private final Port port;

    Endpoint(final Service service, final Port port) {
        this.service = service;
        this.port = port;
    }

    public String getName() {
        return port.getName();
    }

    public Service getService() {
        return service;
    }

    public Binding getBinding() {
        return new Binding(port.getBinding());
    }

    /**
     * Stand-in for the WSDL library's binding.
     */
    public static class Binding {

        final javax.wsdl.Binding binding;

        Binding(final javax.wsdl.Binding binding) {
            this.binding = binding;
        }

        /**
         * @return the transport URI of a SOAP binding, the verb of an HTTP one, else null
         */
        public String getTransportProtocol() {
            for (Object element : binding.getExtensibilityElements()) {
                if (element instanceof SOAPBinding) {
                    return ((SOAPBinding) element).getTransportURI();
                } else if (element instanceof SOAP12Binding) {
                    return ((SOAP12Binding) element).getTransportURI();
                } else if (element instanceof HTTPBinding) {
                    return ((HTTPBinding) element).getVerb();
                }
            }
            return null;
        }
    }
}
