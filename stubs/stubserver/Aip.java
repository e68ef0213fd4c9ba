/*
 * Stand-in for Baidu aip: the OAuth token (/oauth/2.0/token) and long-audio transcription
 * (/rpc/2.0/aasr/v1/create and /query). A created task fetches its speech_url, decodes it with
 * ffmpeg to 16 kHz mono WAV and recognises it with pocketsphinx_continuous and the Debian
 * pocketsphinx-en-us model, so only pid 1737 (English) has a model here; any other pid ends the
 * task in Failure saying so. detailed_result holds one entry per pocketsphinx utterance, with
 * begin_time/end_time in ms from its word times.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Aip {

    private static final String ENGLISH_PID = "1737";
    private static final Pattern WORD = Pattern.compile("^(\\S+) (\\d+\\.\\d+) (\\d+\\.\\d+) \\S+$");

    private static class Task {
        final String id = UUID.randomUUID().toString().replace("-", "");
        volatile String status = "Created";
        volatile Map<String, Object> result;
    }

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    // One recognition at a time: the machine is small
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    void shutdown() {
        worker.shutdownNow();
    }

    void token(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        // Any non-empty client id and secret get a token here; the real service issues tokens only
        // for registered credentials.
        if (!"client_credentials".equals(p.get("grant_type")) || isEmpty(p.get("client_id")) || isEmpty(p.get("client_secret"))) {
            StubServer.sendJson(ex, StubServer.obj("error", "invalid_client", "error_description", "unknown client id"));
            return;
        }
        // Tokens live only in this in-memory set and never expire here, whatever expires_in says,
        // and they are all gone once the server restarts.
        String token = "24." + UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        StubServer.sendJson(ex, StubServer.obj("access_token", token, "expires_in", 2592000));
    }

    void create(HttpExchange ex) throws IOException {
        String body = new String(StubServer.body(ex), StandardCharsets.UTF_8);
        if (!tokenOk(ex)) return;
        String url = field(body, "speech_url"), pid = field(body, "pid");
        // Format and rate are only checked for presence, since ffmpeg decodes the fetched file
        // whatever they say; the real service accepts only the formats and sample rates it lists.
        if (isEmpty(url) || isEmpty(pid) || isEmpty(field(body, "format")) || isEmpty(field(body, "rate"))) {
            StubServer.sendJson(ex, StubServer.obj("error_code", 336001, "error_msg", "Invalid Argument"));
            return;
        }
        Task t = new Task();
        tasks.put(t.id, t);
        StubServer.log("aasr task " + t.id + " pid " + pid + " for " + url);
        if (ENGLISH_PID.equals(pid)) worker.execute(() -> run(t, url));
        else fail(t, "no recognition model for pid " + pid + " on this server (only 1737, English)");
        StubServer.sendJson(ex, StubServer.obj("log_id", System.currentTimeMillis(), "task_status", "Created", "task_id", t.id));
    }

    void query(HttpExchange ex) throws IOException {
        String body = new String(StubServer.body(ex), StandardCharsets.UTF_8);
        if (!tokenOk(ex)) return;
        List<Object> infos = new ArrayList<>();
        Matcher ids = Pattern.compile("\"task_ids\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
        if (ids.find()) {
            Matcher id = Pattern.compile("\"([^\"]*)\"").matcher(ids.group(1));
            while (id.find()) {
                Task t = tasks.get(id.group(1));
                if (t == null) continue;
                Map<String, Object> info = StubServer.obj("task_id", t.id, "task_status", t.status);
                if (t.result != null) info.put("task_result", t.result);
                infos.add(info);
            }
        }
        StubServer.sendJson(ex, StubServer.obj("log_id", System.currentTimeMillis(), "tasks_info", infos));
    }

    private void run(Task t, String url) {
        t.status = "Running";
        Path dir = null;
        try {
            dir = Files.createTempDirectory("aasr");
            Path in = dir.resolve("speech"), wav = dir.resolve("speech.wav");
            try (InputStream s = new URL(url).openStream()) {
                Files.copy(s, in, StandardCopyOption.REPLACE_EXISTING);
            }
            exec("ffmpeg", "-loglevel", "error", "-y", "-i", in.toString(), "-ac", "1", "-ar", "16000", "-f", "wav", wav.toString());
            String out = exec("pocketsphinx_continuous", "-infile", wav.toString(), "-time", "yes", "-logfn", "/dev/null");
            List<Object> detailed = new ArrayList<>();
            List<String> all = new ArrayList<>();
            for (Utterance u : utterances(out)) {
                detailed.add(StubServer.obj("res", Collections.singletonList(u.text()), "begin_time", u.begin, "end_time", u.end));
                all.add(u.text());
            }
            t.result = StubServer.obj("result", Collections.singletonList(String.join(" ", all)), "detailed_result", detailed);
            t.status = "Success";
            StubServer.log("aasr task " + t.id + " done: " + all);
        } catch (Exception e) {
            fail(t, "recognition failed: " + e.getMessage());
        } finally {
            if (dir != null) for (File f : dir.toFile().listFiles()) f.delete();
            if (dir != null) dir.toFile().delete();
        }
    }

    private static class Utterance {
        final List<String> words = new ArrayList<>();
        long begin = -1, end;

        String text() {
            return String.join(" ", words);
        }
    }

    /** pocketsphinx "-time yes" lines: "word start end prob"; <s> ... </s> frame an utterance. */
    private static List<Utterance> utterances(String out) {
        List<Utterance> list = new ArrayList<>();
        Utterance cur = new Utterance();
        for (String line : out.split("\n")) {
            Matcher m = WORD.matcher(line.trim());
            if (!m.matches()) continue;
            String w = m.group(1);
            if (w.equals("</s>")) {
                if (!cur.words.isEmpty()) list.add(cur);
                cur = new Utterance();
            } else if (!w.startsWith("<") && !w.startsWith("[")) {
                if (cur.begin < 0) cur.begin = Math.round(Double.parseDouble(m.group(2)) * 1000);
                cur.end = Math.round(Double.parseDouble(m.group(3)) * 1000);
                cur.words.add(w.replaceAll("\\(\\d+\\)$", ""));
            }
        }
        if (!cur.words.isEmpty()) list.add(cur);
        return list;
    }

    private static void fail(Task t, String reason) {
        StubServer.log("aasr task " + t.id + " failed: " + reason);
        t.result = StubServer.obj("err_no", 3300, "err_msg", reason);
        t.status = "Failure";
    }

    private static String exec(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(false).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(10, TimeUnit.MINUTES) || p.exitValue() != 0) {
            p.destroy();
            throw new IOException(cmd[0] + " failed");
        }
        return out;
    }

    private boolean tokenOk(HttpExchange ex) throws IOException {
        String token = StubServer.params(ex).get("access_token");
        if (token != null && tokens.contains(token)) return true;
        StubServer.sendJson(ex, StubServer.obj("error_code", 110, "error_msg", "Access token invalid or no longer valid"));
        return false;
    }

    /** A string or number value of key in a flat JSON object. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\d.]+)").matcher(json);
        if (!m.find()) return null;
        if (m.group(2) == null) return m.group(1);
        // Undo backslash escapes, including the u-hex ones Gson writes for = and &
        Matcher e = Pattern.compile("\\\\(u([0-9a-fA-F]{4})|.)").matcher(m.group(2));
        StringBuilder sb = new StringBuilder();
        while (e.find()) {
            String c = e.group(2) != null ? String.valueOf((char) Integer.parseInt(e.group(2), 16)) : e.group(1);
            e.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        return e.appendTail(sb).toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
