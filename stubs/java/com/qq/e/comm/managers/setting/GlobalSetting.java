// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): global settings.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int channel;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }
}
