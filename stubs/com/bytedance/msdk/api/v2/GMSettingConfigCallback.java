/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2): called once the ad configuration is there. */
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
