package com.galvania.tecordtotext.utils;

import com.elmemex.base.api.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the app's own account and cloud-file backend. Requests are form POSTs carrying the
 * service name and the parameters in key order; callbacks run on OkHttp's worker threads, so
 * callers post UI work to the main thread themselves.
 */
public class HttpUtils {

    /** Real host of the app's backend; not known, so a placeholder. */
    public static final String API_HOST = "https://YOUR_API_HOST";

    public interface RequestCallback {
        void onSuccess(String response);

        void onFailure(String msg, Exception e);
    }

    public static void getData(Map<String, String> params, String method, RequestCallback callback) {
        // The service name is always the first field. A params entry with the key "service" is
        // sent as a second field of that name.
        FormBody.Builder builder = new FormBody.Builder().add("service", method);
        // Null keys or values are left out; the rest go in key order.
        for (Map.Entry<String, String> e : withoutNulls(params).entrySet()) {
            builder.add(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder()
                .url(ApiClient.INSTANCE.host(API_HOST) + "/api/")
                .post(builder.build())
                .build();
        ApiClient.INSTANCE.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into "null", so onFailure never gets a null
                // msg.
                callback.onFailure(String.valueOf(e.getMessage()), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before close(), because a closed body can no longer be
                // read. An error reply's body is read too, then dropped.
                String body = response.body().string();
                response.close();
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    // The msg is the status alone, e.g. "HTTP 500"; the error body is not passed
                    // on.
                    callback.onFailure("HTTP " + response.code(), new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * Streams url to savePath; onSuccess gets the path once the file is complete. A failed or
     * partial download leaves no file behind.
     */
    public static void downloadFile(String url, String savePath, RequestCallback callback) {
        Request request = new Request.Builder().url(url).build();
        ApiClient.INSTANCE.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(String.valueOf(e.getMessage()), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(savePath);
                // Closing r here closes the response on every path, including the HTTP error
                // thrown just below.
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    File parent = file.getParentFile();
                    // The mkdirs result is ignored. If the folder cannot be made, FileOutputStream
                    // throws and the catch reports the failure.
                    if (parent != null) parent.mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    // Removes a partly written file. When the file was never created, delete just
                    // returns false.
                    file.delete();
                    callback.onFailure(String.valueOf(e.getMessage()), e);
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess is not taken for a
                // download failure and does not delete the finished file.
                callback.onSuccess(savePath);
            }
        });
    }

    /**
     * TreeMap puts the fields in key order. Null keys and values are dropped before put, since
     * TreeMap rejects a null key. params itself must not be null.
     */
    private static TreeMap<String, String> withoutNulls(Map<String, String> params) {
        TreeMap<String, String> map = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) map.put(e.getKey(), e.getValue());
        }
        return map;
    }
}
