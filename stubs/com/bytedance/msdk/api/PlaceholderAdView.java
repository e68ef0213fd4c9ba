/* Part of the stand-in for the ByteDance GroMore SDK (not an SDK class): the placeholder every stand-in ad shows,
 * a solid block with the word "AD" and a close mark, plus the main-looper handler the stand-in reports through. */
package com.bytedance.msdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlaceholderAdView extends FrameLayout {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Runnable onShow;
    private boolean shown;

    /** A tap on the block reports onClick, a tap on the close mark onClose; the first attach reports onShow. */
    public PlaceholderAdView(Context context, int color, Runnable onClick, Runnable onClose, Runnable onShow) {
        super(context);
        this.onShow = onShow;
        setBackgroundColor(color);
        setOnClickListener(v -> onClick.run());
        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.parseColor("#212121"));
        label.setTextSize(28);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("×");
        close.setContentDescription("close");
        close.setTextColor(Color.parseColor("#212121"));
        close.setTextSize(22);
        int pad = dp(context, 8);
        close.setPadding(pad, 0, pad, 0);
        close.setOnClickListener(v -> onClose.run());
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown && onShow != null) {
            shown = true;
            onShow.run();
        }
    }

    public static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
