/*
 * Lets channel client actions run only after AuthentifiedAction's logon check. Struts calls
 * execute, which sends a request without a session user to the logon page and otherwise reaches
 * executeAuthentified here, which passes the call to the subclass.
 */
package org.ow2.petals.tools.webadmin.ui.infra.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action of the channel client menu, for a logged on user
 */
public abstract class ChannelClientAction extends AuthentifiedAction {

    @Override
    public ActionForward executeAuthentified(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest servletRequest, final HttpServletResponse servletResponse) throws Exception {
        // The subclass method declares no checked exceptions, so each subclass must handle its
        // own.
        return executeChannelClientActionAuthentified(actionMapping, actionForm, servletRequest, servletResponse);
    }

    /**
     * The action itself
     */
    public abstract ActionForward executeChannelClientActionAuthentified(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest servletRequest, HttpServletResponse servletResponse);
}
