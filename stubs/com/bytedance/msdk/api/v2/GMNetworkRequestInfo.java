/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2): the fallback network of a splash request. */
package com.bytedance.msdk.api.v2;

public abstract class GMNetworkRequestInfo {
    final String appId;
    final String adUnitId;

    protected GMNetworkRequestInfo(String appId, String adUnitId) {
        this.appId = appId;
        this.adUnitId = adUnitId;
    }
}
