/* Stand-in for the Tencent QQ open SDK (com.tencent.connect.auth): the signed-in account's token. */
package com.tencent.connect.auth;

public class QQToken {
    final String appId;
    private String openId;
    private String accessToken;
    String expiresIn;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    /**
     * Ignores expiresIn, unlike the SDK, which also treats an expired token as not valid.
     */
    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }
}
