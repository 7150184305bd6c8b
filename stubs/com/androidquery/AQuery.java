// Stand-in for AQuery: fetches an image URL over HTTP off the main thread, keeps it for the given expiry, and hands the decoded Bitmap and status to the callback on the main looper.
package com.androidquery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AQuery {

    private static final int TIMEOUT_MILLIS = 30000;
    private static final int NETWORK_ERROR = -101;
    private static final int TRANSFORM_ERROR = -103;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "aquery");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, Fetched> CACHE = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here, while AQuery keeps it.
     */
    public AQuery(Context context) {
    }

    public void ajax(String url, Class<Bitmap> type, long expire, AjaxCallback<Bitmap> callback) {
        EXECUTOR.execute(() -> {
            Fetched cached = CACHE.get(url);
            Fetched fetched = cached != null && System.currentTimeMillis() - cached.time < expire ? cached : fetch(url);
            if (fetched.bitmap != null && fetched != cached && expire > 0) {
                CACHE.put(url, fetched);
            }
            mainHandler.post(() -> callback.callback(url, fetched.bitmap, fetched.status));
        });
    }

    private static Fetched fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            if (code < 200 || code >= 300) {
                return new Fetched(null, new AjaxStatus(code, message));
            }
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    return new Fetched(null, new AjaxStatus(TRANSFORM_ERROR, "undecodable image"));
                }
                return new Fetched(bitmap, new AjaxStatus(code, message));
            }
        } catch (IOException e) {
            return new Fetched(null, new AjaxStatus(NETWORK_ERROR, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static final class Fetched {

        final Bitmap bitmap;
        final AjaxStatus status;
        final long time = System.currentTimeMillis();

        Fetched(Bitmap bitmap, AjaxStatus status) {
            this.bitmap = bitmap;
            this.status = status;
        }
    }
}
