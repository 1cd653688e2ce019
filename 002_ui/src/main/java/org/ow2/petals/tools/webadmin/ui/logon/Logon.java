/*
 * Checks the user and password request parameters with LogonUtil.logon. On failure it sets the
 * logonError request attribute and returns to the logon page; on success it stores the User in the
 * AdminSession and follows the success forward. It extends Action rather than AuthentifiedAction,
 * so it runs without a logged on user.
 */
package org.ow2.petals.tools.webadmin.ui.logon;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.ow2.petals.tools.webadmin.ui.infra.bean.User;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;

/**
 * Logs a user on with the "user" and "password" request parameters (stand-in sign-in)
 */
public class Logon extends Action {

    @Override
    public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest servletRequest, final HttpServletResponse servletResponse) throws Exception {
        final User user = LogonUtil.logon(servletRequest.getParameter("user"), servletRequest.getParameter("password"));
        if (user == null) {
            servletRequest.setAttribute("logonError", true);
            return LogonUtil.getLogonForward(servletRequest);
        }
        // AuthentifiedAction checks for this user on later requests.
        AdminSession.getAdminSession(servletRequest.getSession()).setUser(user);
        return actionMapping.findForward("success");
    }
}
