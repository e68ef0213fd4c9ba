/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2): the "not interested" callback of a native ad. */
package com.bytedance.msdk.api.v2;

public interface GMDislikeCallback {
    void onShow();

    void onSelected(int position, String value);

    void onCancel();

    void onRefuse();
}
