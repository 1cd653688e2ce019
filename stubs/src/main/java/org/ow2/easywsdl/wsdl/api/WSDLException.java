package org.ow2.easywsdl.wsdl.api;

/**
 * Stand-in for the WSDL library's exception: a WSDL that can't be read or resolved.
 */
public class WSDLException extends Exception {

    private static final long serialVersionUID = 1L;

    public WSDLException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
