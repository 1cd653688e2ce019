/*
 * Writes a JBI service assembly archive that proxies one endpoint of a WSDL. The calls must come
 * in order: readWSDL parses the file, readDescription finds the endpoint's service and interface
 * QNames and keeps them in fields, and only then can addProxy run, since each unit descriptor
 * reads those fields. addProxy writes a nested service unit archive for SOAP and one for REST, as
 * the flags ask, each holding a descriptor and a copy of the WSDL, then the assembly descriptor
 * that lists them; with both flags false no unit is listed.
 */
package org.ow2.petals.tools.webadmin.ui.proxyservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;

import org.ow2.easywsdl.wsdl.api.Description;
import org.ow2.easywsdl.wsdl.api.Endpoint;
import org.ow2.easywsdl.wsdl.api.Service;
import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.ow2.petals.tools.webadmin.util.StringHelper;

/**
 * Builds the service assembly of an internal proxy of a WSDL's endpoint: one service unit per
 * chosen protocol (SOAP, REST), each consuming the endpoint through its binding component
 */
public class HandlerInternalProxyService {

    /**
     * XML prolog and opening jbi element shared by the assembly descriptor and every unit
     * descriptor; each caller appends the body and the closing tag.
     */
    private static final String JBI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<jbi xmlns=\"http://java.sun.com/xml/ns/jbi\" version=\"1.0\">";

    /**
     * Component names written unencoded into each unit's target element.
     */
    private static final String SOAP_COMPONENT = "soap-bc";

    private static final String REST_COMPONENT = "rest-bc";

    private final String endpointName;

    private final String serviceName;

    private final File wsdl;

    private final String timeout;

    private final String proxyName;

    private final String consumeSUName;

    private final String consumeURI;

    private final File uploadDir;

    private final boolean soap;

    private final boolean rest;

    private final String restConsumeSUName;

    private final String restConsumeURI;

    private final String restNSPrefix;

    private final String restNSURI;

    private final String restRMPrefixResponse;

    /**
     * Null until readDescription finds the endpoint; addServiceUnit reads both.
     */
    private QName service;

    private QName interfaceName;

    /**
     * @param endpointName the endpoint to consume
     * @param serviceName its service's QName
     * @param wsdl the WSDL file
     * @param uploadDir where the service assembly is written
     */
    public HandlerInternalProxyService(final String endpointName, final String serviceName, final File wsdl,
            final String timeout, final String proxyName, final String consumeSUName, final String consumeURI,
            final File uploadDir, final boolean soap, final boolean rest, final String restConsumeSUName,
            final String restConsumeURI, final String restNSPrefix, final String restNSURI,
            final String restRMPrefixResponse) {
        this.endpointName = endpointName;
        this.serviceName = serviceName;
        this.wsdl = wsdl;
        this.timeout = timeout;
        this.proxyName = proxyName;
        this.consumeSUName = consumeSUName;
        this.consumeURI = consumeURI;
        this.uploadDir = uploadDir;
        this.soap = soap;
        this.rest = rest;
        this.restConsumeSUName = restConsumeSUName;
        this.restConsumeURI = restConsumeURI;
        this.restNSPrefix = restNSPrefix;
        this.restNSURI = restNSURI;
        this.restRMPrefixResponse = restRMPrefixResponse;
    }

    /**
     * @return the WSDL's description
     */
    public Description readWSDL() throws WSDLException, URISyntaxException {
        return Description.read(new URI("file", null, wsdl.getAbsolutePath(), null));
    }

    /**
     * Finds the endpoint's service and interface in the description
     * @throws WSDLException
     *             if the WSDL has no such endpoint
     */
    public void readDescription(final Description description) throws WSDLException {
        for (Service each : description.getServices()) {
            for (Endpoint endpoint : each.getEndpoints()) {
                if (each.getQName().toString().equals(serviceName) && endpoint.getName().equals(endpointName)) {
                    service = each.getQName();
                    interfaceName = each.getInterface().getQName();
                    return;
                }
            }
        }
        throw new WSDLException("No endpoint " + endpointName + " of service " + serviceName + " in the WSDL", null);
    }

    /**
     * Writes the service assembly in the upload folder
     * @return its archive
     */
    public File addProxy() throws IOException {
        // The archive is named after proxyName in uploadDir; FileOutputStream replaces an existing
        // file of that name.
        final File saFile = new File(uploadDir, proxyName + ".zip");
        // Collects the service-unit elements while the unit archives are written, because the
        // assembly descriptor that lists them is written last.
        final StringBuilder units = new StringBuilder();
        final ZipOutputStream sa = new ZipOutputStream(new FileOutputStream(saFile));
        try {
            if (soap) {
                units.append(addServiceUnit(sa, consumeSUName, SOAP_COMPONENT, "<address>" + encode(consumeURI)
                        + "</address>"));
            }
            if (rest) {
                units.append(addServiceUnit(sa, restConsumeSUName, REST_COMPONENT, "<address>"
                        + encode(restConsumeURI) + "</address><ns-prefix>" + encode(restNSPrefix)
                        + "</ns-prefix><ns-uri>" + encode(restNSURI) + "</ns-uri><rm-prefix-response>"
                        + encode(restRMPrefixResponse) + "</rm-prefix-response>"));
            }
            // Written after the unit entries so it can list them; a null proxyName or endpointName
            // becomes empty text through encode.
            put(sa, "META-INF/jbi.xml", JBI + "<service-assembly><identification><name>" + encode(proxyName)
                    + "</name><description>Proxy of endpoint " + encode(endpointName)
                    + "</description></identification>" + units + "</service-assembly></jbi>");
        } finally {
            // Closing writes the zip's central directory, without which the archive can't be read,
            // so it runs even on failure.
            sa.close();
        }
        return saFile;
    }

    /**
     * Adds a service unit that consumes the endpoint through that component
     * @return its entry of the service assembly's jbi.xml
     */
    private String addServiceUnit(final ZipOutputStream sa, final String suName, final String component,
            final String parameters) throws IOException {
        // Each unit is built as a zip in memory and then stored whole as one entry of the assembly
        // archive.
        final ByteArrayOutputStream su = new ByteArrayOutputStream();
        final ZipOutputStream suZip = new ZipOutputStream(su);
        try {
            put(suZip, "META-INF/jbi.xml", JBI + "<services binding-component=\"true\"><consumes xmlns:srv=\""
                    + encode(service.getNamespaceURI()) + "\" xmlns:itf=\"" + encode(interfaceName.getNamespaceURI())
                    + "\" service-name=\"srv:" + encode(service.getLocalPart()) + "\" interface-name=\"itf:"
                    + encode(interfaceName.getLocalPart()) + "\" endpoint-name=\"" + encode(endpointName)
                    + "\"><timeout>" + encode(timeout) + "</timeout><wsdl>" + encode(wsdl.getName()) + "</wsdl>"
                    + parameters + "</consumes></services></jbi>");
            // The WSDL goes into the unit under its own file name, the same name the descriptor's
            // wsdl element gives.
            suZip.putNextEntry(new ZipEntry(wsdl.getName()));
            Files.copy(wsdl.toPath(), suZip);
        } finally {
            // Closed before toByteArray so the copied bytes include the inner zip's central
            // directory.
            suZip.close();
        }
        // The entry name suName.zip matches the artifacts-zip element returned below.
        sa.putNextEntry(new ZipEntry(suName + ".zip"));
        sa.write(su.toByteArray());
        return "<service-unit><identification><name>" + encode(suName)
                + "</name><description/></identification><target><artifacts-zip>" + encode(suName)
                + ".zip</artifacts-zip><component-name>" + component + "</component-name></target></service-unit>";
    }

    /**
     * Leaves the entry open; the next putNextEntry or close ends it.
     */
    private static void put(final ZipOutputStream zip, final String name, final String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Null turns into empty text, so an unset REST setting writes an empty element such as
     * <ns-prefix></ns-prefix>; any other value goes through StringHelper.HTMLEntityEncode before
     * it is placed in the XML.
     */
    private static String encode(final String value) {
        return value == null ? "" : StringHelper.HTMLEntityEncode(value);
    }
}
