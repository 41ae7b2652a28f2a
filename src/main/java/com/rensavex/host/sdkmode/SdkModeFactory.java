/*
 * Maps an integer to an SdkMode: plugin mode only for MODE_1, local mode for every other value,
 * including unknown ones.
 */
package com.rensavex.host.sdkmode;

import com.rensavex.core.data.Constants;

/**
 * 按模式创建 SdkMode：0 本地模式，1 插件模式。
 */
public class SdkModeFactory {

    /**
     * @param mode 0:local  1:dp
     */
    public static SdkMode create(int mode) {
        if (mode == Constants.PluginConstants.MODE_1) {
            return new PluginSdkMode();
        }
        return new LocalSdkMode();
    }
}
