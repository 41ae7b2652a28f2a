/*
 * Receives the events the host sends to the core, keyed by action and function id.
 */
package com.rensavex.core.callback;

/**
 * 宿主通知内核的事件
 */
public interface HostEventListener {

    void onPluginEvent(String action, int funcId, boolean resultFlag, String param);
}
