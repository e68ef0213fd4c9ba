/*
 * Stand-in for the app's own backend (its real host is not known): the passport.* services the
 * app posts as form field "service" to /api/, with users, their cloud-file lists and the feedback
 * and complaint messages kept in memory, and the H5 pay page, which always answers that the order
 * is not paid. Verification codes and messages are printed to this log (no SMS here). Nothing
 * here raises a vip level: only the test hook StubServer.setVip does.
 * Replies use the {ret, msg, data} shape: msg "OK" = success; data is an object for a login, a
 * list for queryFile and a string otherwise.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Backend {

    private static class User {
        int id;
        String mobile, openId, pwdMd5;
        int vip;
        String vipexpiretime = "";
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Map<String, Object>> files = new ArrayList<>();
    private final Map<String, List<String>> messages = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextFileId = 1;

    synchronized void service(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String service = String.valueOf(p.get("service"));
        StubServer.log("backend " + service);
        StubServer.sendJson(ex, reply(service, p));
    }

    void payPage(HttpExchange ex) throws IOException {
        StubServer.log("pay page " + ex.getRequestURI().getRawQuery() + ": not paid");
        StubServer.send(ex, 200, "text/html; charset=utf-8",
                "<html><body><h3>订单未支付</h3><p>Not paid: no payment service is connected here.</p></body></html>");
    }

    private Object reply(String service, Map<String, String> p) {
        String mobile = p.get("mobile");
        switch (service) {
            case "passport.regcode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                StubServer.log("verification code for " + mobile + ": " + code);
                return ok("");
            }
            case "passport.checkcode":
                return codeMatches(mobile, p.get("key")) ? ok("") : fail("验证码错误");
            case "passport.registerByMobile": {
                if (!codeMatches(mobile, p.get("code"))) return fail("验证码错误");
                if (find(mobile) != null) return fail("该手机号已注册");
                User u = newUser();
                u.mobile = mobile;
                // The app sends the plain password here (and md5 at login and reset): keep its md5.
                u.pwdMd5 = md5(String.valueOf(p.get("password")));
                return ok("");
            }
            case "passport.setPassByFind": {
                User u = find(mobile);
                if (u == null) return fail("该手机号未注册");
                if (!codeMatches(mobile, p.get("code"))) return fail("验证码错误");
                u.pwdMd5 = String.valueOf(p.get("password")).toLowerCase();
                return ok("");
            }
            case "passport.loginMobile": {
                User u = find(mobile);
                if (u == null || !u.pwdMd5.equalsIgnoreCase(String.valueOf(p.get("password")))) {
                    return fail("账号或密码错误");
                }
                return ok(userData(u));
            }
            case "passport.checkThird":
                return ok(find(p.get("openId")) != null ? "1" : "0");
            case "passport.registerByThird": {
                if (p.get("openId") == null || p.get("openId").isEmpty()) return fail("openId为空");
                if (find(p.get("openId")) == null) newUser().openId = p.get("openId");
                return ok("");
            }
            case "passport.loginThird": {
                User u = find(p.get("openId"));
                return u == null ? fail("用户不存在") : ok(userData(u));
            }
            case "passport.unregister": {
                User u = byId(p.get("id"));
                if (u == null) return fail("用户不存在");
                users.remove(u);
                files.removeIf(f -> f.get("user_id").equals(u.id));
                return ok("");
            }
            case "passport.uploadFile": {
                User u = byId(p.get("user_id"));
                if (u == null) return fail("用户不存在");
                files.add(StubServer.obj("id", nextFileId++, "user_id", u.id,
                        "file_name", p.get("file_name"), "file_address", p.get("file_address"),
                        "file_size", String.valueOf(p.get("file_size")),
                        "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return ok("");
            }
            case "passport.queryFile": {
                User u = byId(p.get("user_id"));
                if (u == null) return fail("用户不存在");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> f : files) if (f.get("user_id").equals(u.id)) list.add(f);
                return ok(list);
            }
            case "passport.deleteFile": {
                List<String> ids = Arrays.asList(String.valueOf(p.get("ids")).split(","));
                files.removeIf(f -> ids.contains(String.valueOf(f.get("id"))));
                return ok("");
            }
            case "passport.feedback":
            case "passport.complaint": {
                String content = p.get("content");
                if (content == null || content.trim().isEmpty()) return fail("内容为空");
                messages.computeIfAbsent(service, k -> new ArrayList<>()).add(content);
                StubServer.log(service + " from user " + p.get("user_id") + " (" + p.get("mobile") + ", contact "
                        + p.get("contact") + "): " + content);
                return ok("");
            }
            default:
                return StubServer.obj("ret", 404, "msg", "unknown service " + service, "data", "");
        }
    }

    synchronized void setVip(String user, int level) {
        User u = find(user);
        if (u == null) throw new IllegalArgumentException("no user " + user);
        u.vip = level;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, level);
        u.vipexpiretime = level > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()) : "";
    }

    synchronized List<String> messages(String service) {
        return new ArrayList<>(messages.getOrDefault(service, List.of()));
    }

    synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    private User newUser() {
        User u = new User();
        u.id = nextUserId++;
        users.add(u);
        return u;
    }

    /** By mobile number or third-party openId. */
    private User find(String key) {
        if (key == null) return null;
        for (User u : users) if (key.equals(u.mobile) || key.equals(u.openId)) return u;
        return null;
    }

    private User byId(String id) {
        for (User u : users) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    private static Map<String, Object> userData(User u) {
        return StubServer.obj("id", u.id, "mobile", u.mobile, "vip", u.vip, "vipexpiretime", u.vipexpiretime);
    }

    private static Object ok(Object data) {
        return StubServer.obj("ret", 200, "msg", "OK", "data", data);
    }

    private static Object fail(String msg) {
        return StubServer.obj("ret", 400, "msg", msg, "data", "");
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
