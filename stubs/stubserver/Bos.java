/*
 * Stand-in for Baidu Object Storage (BOS): PUT /<objectKey> stores the body in memory, GET
 * /<objectKey> serves it back (so the stored object's URL is this server's URL plus the key).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Bos {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    void put(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath();
        byte[] data = StubServer.body(ex);
        objects.put(key, data);
        StubServer.log("bos put " + key + " (" + data.length + " bytes)");
        StubServer.send(ex, 200, "text/plain", new byte[0]);
    }

    void get(HttpExchange ex) throws IOException {
        byte[] data = objects.get(ex.getRequestURI().getPath());
        if (data == null) StubServer.send(ex, 404, "text/plain", "NoSuchKey");
        else StubServer.send(ex, 200, "application/octet-stream", data);
    }
}
