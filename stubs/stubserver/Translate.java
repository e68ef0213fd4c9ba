/*
 * Stand-in for Baidu general text translation (/api/trans/vip/translate). No translation engine is
 * available here, so this does NOT translate: each source line comes back unchanged, marked with
 * the target language, e.g. "[en] 你好". The reply has the real shape {from, to, trans_result[{src, dst}]}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Translate {

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String q = p.get("q"), from = p.get("from"), to = p.get("to");
        if (q == null || q.isEmpty() || from == null || to == null) {
            StubServer.sendJson(ex, StubServer.obj("error_code", "54000", "error_msg", "PARAM_FROM_TO_OR_Q_EMPTY"));
            return;
        }
        List<Object> results = new ArrayList<>();
        for (String line : q.split("\n")) {
            results.add(StubServer.obj("src", line, "dst", "[" + to + "] " + line));
        }
        StubServer.sendJson(ex, StubServer.obj("from", from, "to", to, "trans_result", results));
    }
}
