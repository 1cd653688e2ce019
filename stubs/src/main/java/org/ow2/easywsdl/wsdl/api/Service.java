package org.ow2.easywsdl.wsdl.api;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Port;
import javax.xml.namespace.QName;

/**
 * Stand-in for the WSDL library's service, over a wsdl4j service.
 */
public class Service {

    private final javax.wsdl.Service service;

    Service(final javax.wsdl.Service service) {
        this.service = service;
    }

    public QName getQName() {
        return service.getQName();
    }

    /**
     * @return the interface (port type) that the service's first endpoint binds
     * @throws WSDLException where no endpoint resolves to an interface
     */
    public InterfaceType getInterface() throws WSDLException {
        for (Endpoint endpoint : getEndpoints()) {
            final javax.wsdl.Binding binding = endpoint.getBinding().binding;
            if (binding != null && binding.getPortType() != null && !binding.getPortType().isUndefined()) {
                return new InterfaceType(binding.getPortType().getQName());
            }
        }
        throw new WSDLException("No interface for the service " + getQName(), null);
    }

    public List<Endpoint> getEndpoints() {
        final List<Endpoint> endpoints = new ArrayList<Endpoint>();
        for (Object port : service.getPorts().values()) {
            endpoints.add(new Endpoint(this, (Port) port));
        }
        return endpoints;
    }

    /**
     * Stand-in for the WSDL library's interface.
     */
    public static class InterfaceType {

        private final QName qName;

        InterfaceType(final QName qName) {
            this.qName = qName;
        }

        public QName getQName() {
            return qName;
        }
    }
}
