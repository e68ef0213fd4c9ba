/*
 * Builds toasts on the application context taken from whatever context is passed in. Each
 * getInstance call makes a new holder and nothing is cached. Both toasts go through
 * ToastUtil.runOnMain, so worker threads can call them.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.elmemex.base.R;

/**
 * Toasts on a given context: a plain short toast, and an image toast telling that a
 * transcription has finished.
 */
public class ToastUtils {
    private final Context context;

    private ToastUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ToastUtils getInstance(Context context) {
        return new ToastUtils(context);
    }

    public void showShortToast(final String msg) {
        ToastUtil.runOnMain(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public void showImgToast() {
        ToastUtil.runOnMain(() -> {
            View view = LayoutInflater.from(context).inflate(R.layout.base_toast_img, null);
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Centred with no offset, while the plain toast keeps the default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }
}
