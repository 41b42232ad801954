/*
 * Plain stand-in for the Pangle ad SDK (an ad service, not rebuilt here): an ad request's
 * settings. Called members only.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private String codeId;
    private int downloadType;

    public String getCodeId() {
        return codeId;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            slot.downloadType = downloadType;
            return this;
        }

        /**
         * Size, deep-link, orientation and ad-count settings are dropped here, unlike Pangle,
         * whose AdSlot keeps them for the request.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
