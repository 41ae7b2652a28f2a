package com.rensavex.open;

/**
 * 退出游戏监听
 */
public interface MyExitListener {

    /**
     * 由游戏（CP）自己处理退出
     */
    void exitByCp();

    /**
     * 玩家已在 SDK 的退出界面确认退出
     */
    void exitBySDK();
}
