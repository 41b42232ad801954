/*
 * Plain stand-in for the Pangle ad SDK (an ad service, not rebuilt here): the SDK settings.
 * Called members only.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        /**
         * Settings are dropped here; the SDK's builder keeps them for init.
         */
        public TTAdConfig build() {
            return config;
        }
    }
}
