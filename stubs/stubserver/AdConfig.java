/*
 * Stand-in for the ad-config backend (GET /ytkapplicaton/twxRecordToTextGorMore?name=&channel=&version=,
 * read by AdService): answers {code, msg, data: AdPage} with the splash, banner, interstitial and
 * native placements switched on (source "gromore") for both pages.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

class AdConfig {

    static void handle(HttpExchange ex) throws IOException {
        StubServer.log("ad config " + ex.getRequestURI().getRawQuery());
        StubServer.sendJson(ex, StubServer.obj("code", 200, "msg", "OK",
                "data", StubServer.obj("start_page", page(), "exit_page", page())));
    }

    /** times: splash period / banner close / interstitial period in seconds; change_times: banner rotation. */
    private static Map<String, Object> page() {
        return StubServer.obj(
                "spread_screen", placement(30, 10),
                "banner_screen", placement(30, 10),
                "insert_screen", placement(30, 10),
                "native_advertising", placement(30, 10));
    }

    private static Map<String, Object> placement(long times, int changeTimes) {
        return StubServer.obj("status", true, "ad_origin", "gromore", "times", times, "change_times", changeTimes);
    }
}
