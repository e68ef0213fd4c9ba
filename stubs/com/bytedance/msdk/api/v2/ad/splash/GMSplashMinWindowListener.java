/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.splash): the splash's small-window events.
 * The stand-in splash never shrinks into a small window, so nothing calls these. */
package com.bytedance.msdk.api.v2.ad.splash;

public interface GMSplashMinWindowListener {
    void onMinWindowStart();

    void onMinWindowPlayFinish();
}
