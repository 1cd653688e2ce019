package org.ow2.petals.tools.webadmin.ui.proxyservice;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Struts form for the WSDL upload. It holds the uploaded file and the internal flag, which selects
 * the forward AddWsdl takes.
 */
public class AddWsdlForm extends ActionForm {
    private FormFile theFile;
    private boolean internal;

    /**
     * @return the theFile
     */
    public FormFile getTheFile() {
        return theFile;
    }

    /**
     * @param theFile the theFile to set
     */
    public void setTheFile(final FormFile theFile) {
        this.theFile = theFile;
    }

    /**
     * @return The type of the WSDL
     */
    public boolean isInternal() {
        return internal;
    }

    /**
     * @param internal The type of the WSDL
     */
    public void setInternal(final boolean internal) {
        this.internal = internal;
    }
}
