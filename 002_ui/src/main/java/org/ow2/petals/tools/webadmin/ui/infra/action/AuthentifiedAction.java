package org.ow2.petals.tools.webadmin.ui.infra.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.ow2.petals.tools.webadmin.ui.infra.bean.InfoBean;
import org.ow2.petals.tools.webadmin.ui.infra.session.AdminSession;
import org.ow2.petals.tools.webadmin.ui.logon.LogonUtil;

/**
 * Action for a logged on user only: a request without a user in its session goes to the logon page
 */
public abstract class AuthentifiedAction extends Action {

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest servletRequest, final HttpServletResponse servletResponse) throws Exception {
        if (AdminSession.getAdminSession(servletRequest.getSession()).getUser() == null) {
            return LogonUtil.getLogonForward(servletRequest);
        }
        return executeAuthentified(actionMapping, actionForm, servletRequest, servletResponse);
    }

    /**
     * The action itself, for a logged on user
     */
    public abstract ActionForward executeAuthentified(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws Exception;

    /**
     * Sets the message that the next page shows
     * @param adminSession the user's session
     * @param message the message
     * @param type its type, as InfoBean.ERROR_MESSAGE
     */
    protected void fillInfoBean(final AdminSession adminSession, final String message, final String type) {
        adminSession.setInfoBean(new InfoBean(message, type));
    }

    /**
     * Sets the error message that the next page shows for a failed action
     * @param adminSession the user's session
     * @param actionTitle what the action does
     * @param message the failure's message
     */
    protected void fillInfoBeanWithExceptionMessage(final AdminSession adminSession, final String actionTitle,
            final String message) {
        fillInfoBean(adminSession, "Can't " + actionTitle + ": " + message, InfoBean.ERROR_MESSAGE);
    }
}
