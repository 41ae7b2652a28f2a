package com.rensavex.host.sdkmode;

/**
 * 按模式创建 SdkMode：0 本地模式，1 插件模式。
 */
public class SdkModeFactory {

    /**
     * @param mode 0:local  1:dp
     */
    public static SdkMode create(int mode) {
        // 插件模式尚未接入，暂时都使用本地模式
        return new LocalSdkMode();
    }
}
