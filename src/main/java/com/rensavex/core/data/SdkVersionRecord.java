package com.rensavex.core.data;

import java.io.Serializable;

/**
 * Serializable holder for the SDK mode and the host and plugin version codes. Fields are public
 * and can change after construction.
 */
public class SdkVersionRecord implements Serializable {

    // for {@link java.io.Serializable}
    private static final long serialVersionUID = 1L;

    public int sdkMode;
    public int hostVersionCode;
    public int hostSubVersionCode;
    public int pluginVersionCode;
    /**
     * Version code of the core that actually ran (sent by the core with func_save_plugin_info).
     */
    public int sdkVersion;
    /**
     * Version code of the downloaded plugin update found at that start (0 if none).
     */
    public int updateVersion;

    public SdkVersionRecord(int sdkMode, int hostVersionCode, int hostSubVersionCode,
                            int pluginVersionCode) {
        this.sdkMode = sdkMode;
        this.hostVersionCode = hostVersionCode;
        this.hostSubVersionCode = hostSubVersionCode;
        this.pluginVersionCode = pluginVersionCode;
    }

    @Override
    public String toString() {
        // The plugin code is labelled PLUGIN_VERSION_CODE in this output.
        return "SdkVersionRecord{" +
                "sdkMode=" + sdkMode +
                ", hostVersionCode=" + hostVersionCode +
                ", hostSubVersionCode=" + hostSubVersionCode +
                ", PLUGIN_VERSION_CODE=" + pluginVersionCode +
                ", sdkVersion=" + sdkVersion +
                ", updateVersion=" + updateVersion +
                '}';
    }
}
