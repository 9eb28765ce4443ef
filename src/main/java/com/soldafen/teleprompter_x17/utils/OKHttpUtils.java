/*
 * Runs one HTTP request per instance on a shared OkHttp client and hands its outcome to a callback
 * on the main thread. A request method (form post, JSON post or get) enqueues the call and returns
 * this, so setCallback can be chained after it. The outcome is stored in result on the main
 * thread, and whichever of deliver or setCallback comes second runs it. Network failures, non-2xx
 * replies and body read errors all end in onError.
 */
package com.soldafen.teleprompter_x17.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request a instance: start it, then set the callback, which is called on the main
 * thread with the body or the error.
 */
public class OKHttpUtils {

    /**
     * One client serves every instance, so connections and threads are reused; a connect gives up
     * after 10 seconds and a stalled read or write after 30.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpCallback callback;
    private Runnable result;   // the outcome, kept until a callback is set

    public interface OkHttpCallback {
        void onError(Exception e);

        void onResponse(String body);
    }

    public static OKHttpUtils build() {
        return new OKHttpUtils();
    }

    /**
     * Posts a form; a null value is sent empty.
     */
    public OKHttpUtils postOkHttp(String url, Map<String, String> form) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return send(new Request.Builder().url(url).post(body.build()).build());
    }

    public OKHttpUtils postOkHttpByJson(String url, String json) {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        return send(new Request.Builder().url(url).post(body).build());
    }

    public OKHttpUtils getOkHttp(String url) {
        return send(new Request.Builder().url(url).get().build());
    }

    public OKHttpUtils setCallback(OkHttpCallback callback) {
        this.callback = callback;
        // When the reply arrived before any callback was set, the stored outcome is posted again
        // now so it isn't lost.
        if (result != null) {
            mainHandler.post(result);
        }
        return this;
    }

    /**
     * The top-level "CODE" of a reply, or -1 when it can't be read.
     */
    public static int getRespondCode(String json) {
        try {
            // getString turns a numeric CODE into text, so {"CODE":200} and {"CODE":"200"} both
            // give 200; a missing key, bad JSON or non-numeric text is caught and gives -1.
            return Integer.parseInt(new JSONObject(json).getString("CODE"));
        } catch (Exception e) {
            return -1;
        }
    }

    private OKHttpUtils send(Request request) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // SocketTimeoutException is an InterruptedIOException, so timeouts reach onError
                // as "timeout"; other errors use their message, or their toString when the message
                // is null.
                String message = e instanceof InterruptedIOException ? "timeout"
                        : e.getMessage() == null ? e.toString() : e.getMessage();
                deliver(() -> callback.onError(new IOException(message, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the IOException
                // thrown for a non-2xx code.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A 404, for example, is routed through onFailure and reaches onError with
                        // the message "HTTP 404".
                        throw new IOException("HTTP " + r.code());
                    }
                    // The body is read here on OkHttp's background thread; only the string is
                    // passed to the main thread.
                    String body = r.body().string();
                    deliver(() -> callback.onResponse(body));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
        return this;
    }

    private void deliver(Runnable outcome) {
        // result is set and the callback checked inside the posted task, so both happen on the
        // main thread, and the callback runs there too.
        mainHandler.post(() -> {
            result = outcome;
            if (callback != null) {
                outcome.run();
            }
        });
    }
}
