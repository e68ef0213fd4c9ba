package com.elmemex.base.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.elmemex.base.BaseApplication;

/**
 * Short toasts on the application context. Some callers are on background threads (HTTP
 * callbacks), so the toast is posted to the main thread when needed.
 */
public class ToastUtil {
    public static void showToast(String msg) {
        // Does the same as showShortToast.
        show(msg, false);
    }

    public static void showCenterToast(String msg) {
        show(msg, true);
    }

    public static void showShortToast(String msg) {
        show(msg, false);
    }

    static void runOnMain(Runnable r) {
        // A thread without a looper returns null here, so the toast is posted instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static void show(final String msg, final boolean center) {
        runOnMain(() -> {
            // Requires BaseApplication.application to be set. The application context lets the
            // toast outlive the calling screen.
            Toast toast = Toast.makeText(BaseApplication.application, msg, Toast.LENGTH_SHORT);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }
}
