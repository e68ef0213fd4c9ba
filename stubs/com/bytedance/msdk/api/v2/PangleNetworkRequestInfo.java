/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2): the Pangle fallback of a splash request. */
package com.bytedance.msdk.api.v2;

public class PangleNetworkRequestInfo extends GMNetworkRequestInfo {
    public PangleNetworkRequestInfo(String appId, String adUnitId) {
        super(appId, adUnitId);
    }
}
