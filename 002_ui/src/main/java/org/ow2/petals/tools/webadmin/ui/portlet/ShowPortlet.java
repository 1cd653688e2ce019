package org.ow2.petals.tools.webadmin.ui.portlet;

/**
 * The portlet page of the console; the proxy service actions log under its name
 */
public class ShowPortlet {
}
