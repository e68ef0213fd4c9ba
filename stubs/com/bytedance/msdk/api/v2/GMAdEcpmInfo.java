/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2): which network served the shown ad. */
package com.bytedance.msdk.api.v2;

public class GMAdEcpmInfo {
    private final String adNetworkPlatformName;

    public GMAdEcpmInfo(String adNetworkPlatformName) {
        this.adNetworkPlatformName = adNetworkPlatformName;
    }

    public String getAdNetworkPlatformName() {
        return adNetworkPlatformName;
    }
}
