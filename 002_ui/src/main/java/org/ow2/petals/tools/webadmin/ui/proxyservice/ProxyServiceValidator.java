package org.ow2.petals.tools.webadmin.ui.proxyservice;

/**
 * Checks of the proxy service form's values
 */
public final class ProxyServiceValidator {

    private ProxyServiceValidator() {
    }

    /**
     * @return true if the value is not null and not blank
     */
    public static boolean validateString(final String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * @return the value, null being false
     */
    public static boolean validateBoolean(final Boolean value) {
        return value != null && value;
    }
}
