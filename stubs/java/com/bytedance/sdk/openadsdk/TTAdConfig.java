// Stand-in for the ByteDance ad SDK (an ad service, not rebuilt): the SDK settings.
package com.bytedance.sdk.openadsdk;

/**
 * Keeps only the app id and name; the other builder settings are dropped, unlike the SDK's real
 * config.
 */
public class TTAdConfig {
    private String appId;
    private String appName;

    public String getAppId() { return appId; }
    public String getAppName() { return appName; }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }
        public Builder appName(String appName) { config.appName = appName; return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder useTextureView(boolean use) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public TTAdConfig build() { return config; }
    }
}
