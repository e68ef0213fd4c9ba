/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2): the start-up configuration. */
package com.bytedance.msdk.api.v2;

public class GMAdConfig {
    final String appId;
    final String appName;

    GMAdConfig(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig(appId, appName);
        }
    }
}
