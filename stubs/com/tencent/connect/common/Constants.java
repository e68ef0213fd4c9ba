/* Stand-in for the Tencent QQ open SDK (com.tencent.connect.common): the login request code. */
package com.tencent.connect.common;

public final class Constants {
    public static final int REQUEST_LOGIN = 11101;
}
