/* Stand-in for the ByteDance GroMore SDK (com.bytedance.msdk.api.v2.ad.nativeAd): one express native ad. render()
 * reports the requested size; the express view is a placeholder block that reports show on attach, click on a tap,
 * and a "not interested" choice through the dislike callback on its close mark. */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.bytedance.msdk.api.PlaceholderAdView;
import com.bytedance.msdk.api.v2.GMDislikeCallback;

public class GMNativeAd {
    private final Activity activity;
    private final int width;
    private final int height;
    private GMNativeExpressAdListener listener;
    private GMDislikeCallback dislike;
    private View view;

    public GMNativeAd(Activity activity, int widthDp, int heightDp) {
        this.activity = activity;
        this.width = widthDp;
        this.height = heightDp;
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored; the real SDK shows its dislike dialog in it.
     */
    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
        dislike = callback;
    }

    public void render() {
        PlaceholderAdView.MAIN.post(() -> {
            if (listener == null) return;
            if (activity == null) {
                listener.onRenderFail(null, "no activity", -1);
            } else if (width > 0 && height > 0) {
                listener.onRenderSuccess(width, height);
            } else {
                listener.onRenderSuccess(-1, -2);
            }
        });
    }

    public View getExpressView() {
        if (view == null && activity != null) {
            view = new PlaceholderAdView(activity, Color.parseColor("#CE93D8"),
                    () -> { if (listener != null) listener.onAdClick(); },
                    () -> {
                        if (dislike == null) return;
                        dislike.onShow();
                        dislike.onSelected(0, "不感兴趣");
                    },
                    () -> { if (listener != null) listener.onAdShow(); });
        }
        return view;
    }
}
