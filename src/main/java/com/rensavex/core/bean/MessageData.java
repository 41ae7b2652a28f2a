/*
 * Holds a message's id, url, type and a flag for showing a tips button, each with its own setter
 * and getter.
 */
package com.rensavex.core.bean;

/**
 * 消息相关数据类。
 */
public class MessageData {
    private String msgId;
    private String url;
    private String type;
    /**
     * Defaults to false, so the button flag is off unless setShowTipsBtn(true) is called.
     */
    private boolean showTipsBtn; // 是否显示提示按钮

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public boolean isShowTipsBtn() {
        return showTipsBtn;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints showTipsBtn unquoted as true or false, and the string fields in single quotes.
        return "MessageInfo{" +
                "msgId='" + msgId + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", showTipsBtn=" + showTipsBtn +
                '}';
    }

    public void setShowTipsBtn(boolean showTipsBtn) {
        this.showTipsBtn = showTipsBtn;
    }
}
