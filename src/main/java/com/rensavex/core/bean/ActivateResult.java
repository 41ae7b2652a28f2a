/*
 * Holds a content string and a link id as a plain pair with setters and getters, both null until
 * set.
 */
package com.rensavex.core.bean;

public class ActivateResult {

    private String content;
    private String linkId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getContent() {
        return content;
    }

    public String getLinkId() {
        return linkId;
    }

    @Override
    public String toString() {
        // Prints both fields in single quotes, so an unset one shows as 'null'.
        return "ActivationData{" +
                "content='" + content + '\'' +
                ", linkId='" + linkId + '\'' +
                '}';
    }
}
