/*
 * Carries a channel client response to the page as five string properties, the type, the content
 * and the destination service, interface and endpoint, each with a plain getter and setter.
 */
package org.ow2.petals.tools.webadmin.ui.infra.bean;

/**
 * A channel client response as the page shows it
 */
public class ChannelClientMessageLVO {

    private String type;

    private String content;

    private String destService;

    private String destInterface;

    private String destEndpoint;

    /**
     * No setter checks its value, so each getter returns the last value set, or null if its setter
     * was never called.
     */
    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public String getDestService() {
        return destService;
    }

    public void setDestService(final String destService) {
        this.destService = destService;
    }

    public String getDestInterface() {
        return destInterface;
    }

    public void setDestInterface(final String destInterface) {
        this.destInterface = destInterface;
    }

    public String getDestEndpoint() {
        return destEndpoint;
    }

    public void setDestEndpoint(final String destEndpoint) {
        this.destEndpoint = destEndpoint;
    }
}
