/*
 * Stand-in for the ad-config backend (GET /ytkapplicaton/twxRecordToTextGorMore?name=&channel=&version=,
 * read by AdService): answers {code, msg, data: AdPage} (source "gromore"). The start page is the
 * splash screen, so it has only the splash placement (a native ad there would render into the
 * splash container and replace the splash); the exit page has banner, interstitial and native and no
 * splash (a splash there would close the home screen when it ends, and would also rule the warm start).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

class AdConfig {

    static void handle(HttpExchange ex) throws IOException {
        StubServer.log("ad config " + ex.getRequestURI().getRawQuery());
        StubServer.sendJson(ex, StubServer.obj("code", 200, "msg", "OK",
                "data", StubServer.obj("start_page", page(true), "exit_page", page(false))));
    }

    /** times: splash period / banner close / interstitial period in seconds; change_times: banner rotation. */
    private static Map<String, Object> page(boolean splash) {
        if (splash) return StubServer.obj("spread_screen", placement(30, 10));
        return StubServer.obj(
                "banner_screen", placement(30, 10),
                "insert_screen", placement(30, 10),
                "native_advertising", placement(30, 10));
    }

    private static Map<String, Object> placement(long times, int changeTimes) {
        return StubServer.obj("status", true, "ad_origin", "gromore", "times", times, "change_times", changeTimes);
    }
}
