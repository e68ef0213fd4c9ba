/*
 * Handles the result of a QQ authorization and then logs the user in to the app's backend through
 * a chain of asynchronous calls. On completion it loads the returned openid, token and expiry into
 * a Tencent instance and fetches the user profile. It then stores the nickname and asks the
 * backend whether that openid is registered, registering it if needed before calling loginThird.
 * The shared map carries the request parameters through all three backend calls. Failed steps
 * after authorization end in an analytics event, while authorization errors and cancellations only
 * show a toast.
 */
package com.galvania.tecordtotext;

import android.content.Context;
import android.widget.Toast;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.bean.UserBean;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.LogUtils;
import com.elmemex.base.util.PackageUtils;
import com.elmemex.base.util.SPUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.galvania.tecordtotext.bean.DataBean;
import com.galvania.tecordtotext.utils.HttpUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    /**
     * Request parameters shared by all three backend calls; openId and type put by checkThird stay
     * in place for loginThird, and the TreeMap returns its keys in sorted order when iterated.
     */
    final Map<String, String> map = new TreeMap<>();
    private Context mContext;
    private Tencent mTencent;
    private UserInfo mUserInfo;

    public BaseUiListener(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onComplete(Object o) {
        // A new instance is created on each successful authorization and kept in mTencent, so the
        // token set below applies to this one.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",mContext);
        Toast.makeText(mContext, "授权成功", Toast.LENGTH_SHORT).show();
        // The response carries the access token, so it is not logged
        LogUtils.INSTANCE.e("response received");
        // The callback argument is treated as a JSONObject holding openid, access_token and
        // expires_in.
        JSONObject obj = (JSONObject) o;
        try {
            // If any of these three keys is missing, getString throws, the catch below only prints
            // it, and no profile request or login follows.
            String openID = obj.getString("openid");
            String accessToken = obj.getString("access_token");
            String expires = obj.getString("expires_in");
            mTencent.setOpenId(openID);
            // The expiry is passed on as the string read from expires_in.
            mTencent.setAccessToken(accessToken, expires);
            QQToken qqToken = mTencent.getQQToken();
            mUserInfo = new UserInfo(mContext, qqToken);
            // The profile request is asynchronous, and checkThird runs only from its success
            // callback, so a profile error or cancel ends the login flow after logging it.
            mUserInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    LogUtils.INSTANCE.e("登录成功" + o.toString());
                    JSONObject userInfoJson = (JSONObject) o;
                    // If nickname is absent, the empty string is what gets stored under othername.
                    String name = "";
                    try {
                        name = userInfoJson.getString("nickname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SPUtil.getInstance().putString("othername",name);
                    checkThird(openID);
                }

                @Override
                public void onError(UiError uiError) {
                    LogUtils.INSTANCE.e("登录失败" + uiError.toString());
                }

                @Override
                public void onCancel() {
                    LogUtils.INSTANCE.e("登录取消");
                }

                @Override
                public void onWarning(int i) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWarning(int i) {
    }

    /**
     * Saves the openid and login type locally before any request, so they persist even if the
     * network call fails.
     */
    private void checkThird(String openId) {

        SPUtil.getInstance().putString("openid", openId);
        SPUtil.getInstance().putString("logintype", "1");
        map.put("openId", openId);
        map.put("type", "1");
        HttpUtils.getData(map, "passport.checkThird", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.INSTANCE.e("验证QQ是否注册" + json);
                try {
                    // A null data value or a parse failure throws, which the catch records as a
                    // failure, and the flow stops.
                    String code = GsonUtils.parseObject(json, DataBean.class).getData();
                    // "0" leads to registration and then login, "1" goes straight to login, and
                    // any other code ends the flow with no event.
                    if (code.equals("0")) {
                        //未注册,去注册
                        map.put("platform", PackageUtils.getAppMetaData(BaseApplication.application, "CHANNEL"));
                        map.put("package", mContext.getApplicationInfo().processName);
                        HttpUtils.getData(map, "passport.registerByThird", new HttpUtils.RequestCallback() {
                            @Override
                            public void onSuccess(String json) {
                                LogUtils.INSTANCE.e("QQ注册----->" + json);
                                // Removing both extras on success and on failure leaves only
                                // openId and type in the map before loginThird reuses it.
                                map.remove("platform");
                                map.remove("package");
                                String msg = "";
                                // The response is read as UserBean first, with DataBean as the
                                // fallback shape for the msg field.
                                try {
                                    msg = GsonUtils.parseObject(json, UserBean.class).getMsg();
                                } catch (Exception e) {
                                    msg = GsonUtils.parseObject(json, DataBean.class).getMsg();
                                }
                                // Only a msg of exactly "OK" moves on to login; any other value
                                // stops silently.
                                if (msg.equals("OK")) loginThird();
                            }

                            @Override
                            public void onFailure(String msg, Exception e) {
                                map.remove("platform");
                                map.remove("package");
                                MobclickAgent.onEvent(mContext, "10607_login_qq_login_faild");
                            }
                        });
                    } else if (code.equals("1")) {
                        //已注册,去登陆
                        loginThird();
                    }
                } catch (Exception e) {
                    MobclickAgent.onEvent(mContext, "10607_login_qq_login_faild");
                }
            }

            @Override
            public void onFailure(String msg, Exception e) {
                MobclickAgent.onEvent(mContext, "10607_login_qq_login_faild");
            }
        });
    }

    /**
     * Sends the shared map, which at this point holds only openId and type.
     */
    private void loginThird() {
        HttpUtils.getData(map, "passport.loginThird", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.INSTANCE.e("第三方登录：------------->" + json);
                String msg = "";
                // Two parse attempts: UserBean, then DataBean; if both fail, a failure event is
                // sent and nothing is stored.
                try {
                    msg = GsonUtils.parseObject(json, UserBean.class).getMsg();
                } catch (Exception e) {
                    try {
                        msg = GsonUtils.parseObject(json, DataBean.class).getMsg();
                    } catch (Exception e2) {
                        MobclickAgent.onEvent(mContext, "10607_login_qq_login_faild");
                        return;
                    }
                }
                try {
                    // On "OK" the raw response JSON is saved as userbean and the third-party login
                    // flag is set; any other msg counts as a failure.
                    if (msg.equals("OK")) {
                        MobclickAgent.onEvent(mContext, "10606_login_qq_login_success");
                        SPUtil.getInstance().putString("userbean", json);
                        SPUtil.getInstance().putBoolean("isloginbythird", true);
                    }else {
                        MobclickAgent.onEvent(mContext, "10607_login_qq_login_faild");
                    }
                } catch (Exception e) {
                    MobclickAgent.onEvent(mContext, "10607_login_qq_login_faild");
                }
            }

            @Override
            public void onFailure(String msg, Exception e) {
                MobclickAgent.onEvent(mContext, "10607_login_qq_login_faild");
            }
        });
    }
}
