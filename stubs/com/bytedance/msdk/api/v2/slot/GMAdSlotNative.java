/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.slot): a native (express) ad request. */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {
    private final int width;
    private final int height;
    private final int adCount;

    GMAdSlotNative(int width, int height, int adCount) {
        this.width = width;
        this.height = height;
        this.adCount = adCount;
    }

    /** In dp. */
    public int getWidth() {
        return width;
    }

    /** In dp. */
    public int getHeight() {
        return height;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private int width;
        private int height;
        private int adCount = 1;

        /** In dp. */
        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public GMAdSlotNative build() {
            return new GMAdSlotNative(width, height, adCount);
        }
    }
}
