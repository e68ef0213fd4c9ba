/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.slot): a banner request. */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBanner {
    private final int bannerSize;
    private final int width;
    private final int height;

    GMAdSlotBanner(int bannerSize, int width, int height) {
        this.bannerSize = bannerSize;
        this.width = width;
        this.height = height;
    }

    public int getBannerSize() {
        return bannerSize;
    }

    /** In dp. */
    public int getWidth() {
        return width;
    }

    /** In dp. */
    public int getHeight() {
        return height;
    }

    public static class Builder {
        private int bannerSize;
        private int width;
        private int height;

        public Builder setBannerSize(int bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        /** In dp. */
        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public GMAdSlotBanner build() {
            return new GMAdSlotBanner(bannerSize, width, height);
        }
    }
}
