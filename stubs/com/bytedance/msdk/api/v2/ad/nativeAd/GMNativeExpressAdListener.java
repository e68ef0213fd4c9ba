/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.nativeAd): express (template) ad events. */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

public interface GMNativeExpressAdListener {
    void onAdShow();

    void onAdClick();

    /** Width and height in dp; -1 and -2 mean match parent and wrap content. */
    void onRenderSuccess(float width, float height);

    void onRenderFail(View view, String msg, int code);
}
