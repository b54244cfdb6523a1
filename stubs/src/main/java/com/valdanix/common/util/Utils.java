// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicLong;

public class Utils {
    private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

    public interface VpaidSourceListener {
        void onSuccess(String html);

        void onFailure();
    }

    /** Lowercase hex SHA-256 of the UTF-8 bytes; "" if the digest fails. */
    public static String SHA256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static long generateUniqueId() {
        return sNextId.incrementAndGet();
    }

    /**
     * Fetches the VPAID template at sourceUrl on a background thread; the listener hears on the main
     * looper (onFailure for no URL, an HTTP error or an I/O error).
     */
    public static void getSavedVpaidHTML(final String sourceUrl, Context context, final VpaidSourceListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String html = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(sourceUrl).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        html = new String(out.toByteArray(), StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    html = null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                final String result = html;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
