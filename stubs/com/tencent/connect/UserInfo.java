/* Stand-in for the Tencent QQ open SDK (com.tencent.connect): the profile request. It answers from the token alone
 * with a fixed nickname; no QQ server is asked. */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || !token.isSessionValid()) {
                listener.onError(new UiError(-1, "not signed in", null));
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("ret", 0);
                // QQ also returns gender and avatar URLs; here only ret and nickname.
                json.put("nickname", "QQ用户");
                listener.onComplete(json);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        });
    }
}
