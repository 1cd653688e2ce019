/*
 * Base Struts action for the proxy service menu: it overrides the inherited executeAuthentified
 * and passes its four arguments unchanged to executeProxyServiceActionAuthentified. Each concrete
 * proxy service action implements only that method.
 */
package org.ow2.petals.tools.webadmin.ui.proxyservice;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.ow2.petals.tools.webadmin.ui.infra.action.AuthentifiedAction;

/**
 * Action of the proxy service menu, for a logged on user
 */
public abstract class ProxyServiceAction extends AuthentifiedAction {

    @Override
    public ActionForward executeAuthentified(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest servletRequest, final HttpServletResponse servletResponse) throws Exception {
        // The subclass's forward is returned as is, and any exception it throws goes to the caller
        // of executeAuthentified.
        return executeProxyServiceActionAuthentified(actionMapping, actionForm, servletRequest, servletResponse);
    }

    /**
     * The action itself
     */
    public abstract ActionForward executeProxyServiceActionAuthentified(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest servletRequest, HttpServletResponse servletResponse)
            throws Exception;
}
