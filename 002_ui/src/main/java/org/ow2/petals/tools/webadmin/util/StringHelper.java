/*
 * Stateless static string helpers for the web console: an emptiness check, an XML pretty printer
 * that falls back to the given text on any failure, and an encoder that writes markup and
 * non-ASCII characters as decimal character references. Tests expect output from prettyPrint to go
 * through HTMLEntityEncode, so indented XML shows as text.
 */
package org.ow2.petals.tools.webadmin.util;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * String utilities of the web console
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * @return true if the string holds at least one character
     */
    public static boolean isNotNullAndNotEmpty(final String string) {
        // Whitespace counts as content here: " " gives true, unlike
        // ProxyServiceValidator.validateString.
        return string != null && string.length() > 0;
    }

    /**
     * @return well-formed XML indented by two spaces, any other text (or null) as it is
     */
    public static String prettyPrint(final String xml) {
        if (xml == null) {
            return null;
        }
        try {
            final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The DefaultHandler ignores warnings and errors and rethrows fatal errors, so
            // malformed text ends in the catch below without the parser's default console output.
            builder.setErrorHandler(new DefaultHandler());
            final Document document = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This key is read by the Xalan-derived transformer the JDK ships; it sets the
            // two-space step that the tests expect.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // The declaration is written back only if the input began with one, so "<a/>" is
            // returned without "<?xml ...?>".
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xml.trim().startsWith("<?xml") ? "no"
                    : "yes");
            final StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            // Trimming drops the line break the transformer may add after the root element.
            return writer.toString().trim();
        } catch (Exception e) {
            // Any parse or transform failure returns the input unchanged, so "not xml" comes back
            // as "not xml".
            return xml;
        }
    }

    /**
     * @return the string with &amp;, &lt;, &gt;, quotes and every non-ASCII character as HTML
     *         entities, null for null
     */
    public static String HTMLEntityEncode(final String string) {
        if (string == null) {
            return null;
        }
        final StringBuilder encoded = new StringBuilder(string.length());
        for (int i = 0; i < string.length(); i++) {
            final char c = string.charAt(i);
            // Each char is tested on its own, so a character outside the BMP gives one reference
            // per surrogate half; '<' gives "&#60;" and 'é' gives "&#233;".
            if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\'' || c > 127) {
                encoded.append("&#").append((int) c).append(';');
            } else {
                encoded.append(c);
            }
        }
        return encoded.toString();
    }
}
