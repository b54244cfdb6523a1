/*
 * Wraps one shared Volley request queue and image loader to send JSON, string, image and byte
 * requests, and also checks connectivity, probes a host and builds URL strings and file names.
 * Each request method calls setInit first. setInit reloads the timeout and retry count from stored
 * settings and creates the queue and loader if they do not exist yet. cancelRequest throws both
 * away, so the next request builds them again. On a 301, 302 or 303 response, most request methods
 * call themselves again with the Location header. isRedirectAllowed decides whether that happens;
 * otherwise the error goes to the caller's error listener.
 */
package com.lanvitia.ssbp.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.InputStreamRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class SSBPNetUtility {

    private static final String TAG = SSBPNetUtility.class.getSimpleName() + " - ";

    /**
     * Shared by every request method and by mImageLoader. It is created by setInit and set back to
     * null by cancelRequest.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * This is the initial timeout per attempt in milliseconds, handed to DefaultRetryPolicy.
     * setInit overwrites it before each request is built.
     */
    private Integer TIMEOUT_MS = 60000;
    /**
     * This is the number of extra attempts after the first one, so 0 means one attempt only.
     */
    private Integer MAX_RETRY = 0;

    /**
     * Created on the first getInstance call and reused after that, so all callers share one queue
     * and one cache.
     */
    private static SSBPNetUtility instance = null;

    public static SSBPNetUtility getInstance(){
        if(instance == null){
            instance = new SSBPNetUtility();
        }

        // Note:
        // リダイレクト処理が無効てステータス302となった場合、強制的にリダイレクト処理を実行させる
        HttpURLConnection.setFollowRedirects(true);

        return instance;
    }

    private SSBPNetUtility(){
    }

    /**
     * The filter accepts every request, so all pending requests are cancelled before the queue's
     * dispatchers are stopped. A later request starts a new queue.
     */
    public void cancelRequest(){
        if(mRequestQueue != null){
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter(){
                @Override
                public boolean apply(Request<?> request){
                    return true;
                }
            });
            mRequestQueue.stop();
            // The next request builds a new queue and image loader.
            mRequestQueue = null;
            mImageLoader = null;
        }
    }

    /**
     * Returns false for a null context and also when the system service throws. Otherwise it scans
     * every network the platform reports and stops at the first match.
     */
    public boolean checkConnected(@NonNull Context context, boolean isWiFi){
        if(context == null){
            return false;
        }

        try{
            ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // True when any network, or with isWiFi set any Wi-Fi network, is connected or
                // connecting.
                for(Network netObj : connMgr.getAllNetworks()){
                    NetworkInfo netInfo = connMgr.getNetworkInfo(netObj);

                    if(netInfo != null){
                        if(isWiFi){
                            if(netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnectedOrConnecting()){
                                return true;
                            }
                        }else if(netInfo.isConnectedOrConnecting()){
                            return true;
                        }
                    }
                }

                return false;
            }else{
                // Before Lollipop the deprecated getAllNetworkInfo list is scanned with the same
                // Wi-Fi and connected-or-connecting rules as the newer branch.
                for(NetworkInfo netInfo : connMgr.getAllNetworkInfo()){
                    if(netInfo != null){
                        if(isWiFi){
                            if(netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnectedOrConnecting()){
                                return true;
                            }
                        }else if(netInfo.isConnectedOrConnecting()){
                            return true;
                        }
                    }
                }

                return false;
            }
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Makes a plain TCP connect with a 2-second limit and sends no data. An unresolvable host, a
     * refused connection, a timeout or a null port all throw inside the try and give false.
     */
    public boolean checkHost(String host, Integer port){
        boolean result = false;
        int timeoutMs = 2000;

        try{
            SocketAddress socketAddress = new InetSocketAddress(host, port.intValue());
            Socket socket = new Socket();
            socket.setSoTimeout(timeoutMs);
            socket.connect(socketAddress, timeoutMs);
            socket.close();
            result = true;
        }catch(Exception e){
        }

        return result;
    }

    /**
     * A value set here is replaced by the stored "TimeoutInterval" setting as soon as a request
     * method runs setInit, so it does not reach any request built after that.
     */
    public void setTimeoutInterval(Integer timeoutInterval){
        TIMEOUT_MS = timeoutInterval;
    }

    public void setRetryCount(Integer retryCount){
        MAX_RETRY = retryCount;
    }

    /**
     * Clamps the stored timeout to at least 60000 ms, so a stored 30000 becomes 60000 while 90000
     * is kept. Any stored retry count below 1, such as -2, becomes 0. The queue is built from the
     * application context, so it does not keep the caller's Context alive.
     */
    private void setInit(Context context){
        TIMEOUT_MS = SSBPUtility.storeInteger(context, "TimeoutInterval");
        if(TIMEOUT_MS < 60000){
            TIMEOUT_MS = 60000;
        }

        MAX_RETRY = SSBPUtility.storeInteger(context, "RetryCount");
        if(MAX_RETRY < 1){
            MAX_RETRY = 0;
        }

        if(mRequestQueue == null){
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        if(mImageLoader == null){
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLruCache());
        }
    }

    /**
     * Posts params as a JSON body and delivers the parsed JSON object. A null context is reported
     * to errorListener right away and nothing is queued.
     */
    public void postJson(@NonNull final Context context, final String url, final JSONObject params, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener){
        if(context == null){
            errorListener.onErrorResponse(new VolleyError("@NonNull Context"));
            return;
        }

        setInit(context);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params, listener, errorListener){
            @Override
            public void deliverError(VolleyError error){
                try{
                    // With no response at all, e.g. a timeout, the retry policy has already retried
                    // and the error goes to the error listener.
                    if(error != null && error.networkResponse != null){
                        int statusCode = error.networkResponse.statusCode;
                        // Only 301, 302 and 303 are followed. The follow-up is again a POST with
                        // the same JSON body, even for 303, and any other status goes to the error
                        // listener.
                        if(HttpURLConnection.HTTP_MOVED_PERM == statusCode || statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_SEE_OTHER){
                            String newUrl = error.networkResponse.headers.get("Location");

                            if(isRedirectAllowed(url, newUrl)){
                                // Calling the public method again runs setInit once more and
                                // queues a fresh request, and that request has its own redirect
                                // handling.
                                postJson(context, newUrl, params, listener, errorListener);
                                return;
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    postJson(context, url, params, listener, errorListener);
                }

                super.deliverError(error);
            }
        };

        // With the defaults of 60000 ms and 0 retries, this gives one attempt that waits up to 60
        // seconds before the error listener is called.
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

    /**
     * Sends a GET request and delivers the response body as a String. Redirects are followed in
     * the same way as in postJson.
     */
    public void getString(@NonNull final Context context, final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        if(context == null){
            errorListener.onErrorResponse(new VolleyError("@NonNull Context"));
            return;
        }

        setInit(context);

        StringRequest req = new StringRequest(Request.Method.GET, url, listener, errorListener){
            @Override
            public void deliverError(VolleyError error){
                // No network response means a timeout or a connection failure. That error goes
                // straight to the error listener because it has no status code or headers to read.
                if(error.networkResponse == null){
                    super.deliverError(error);
                    return;
                }

                int statusCode = error.networkResponse.statusCode;
                if(HttpURLConnection.HTTP_MOVED_PERM == statusCode || statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_SEE_OTHER){
                    String newUrl = error.networkResponse.headers.get("Location");

                    if(isRedirectAllowed(url, newUrl)){
                        getString(context, newUrl, listener, errorListener);
                        return;
                    }
                }

                super.deliverError(error);
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

    /**
     * Posts params as a form body through getParams. A null params map is refused before anything
     * is queued, because getParams would hand null to Volley later.
     */
    public void postString(@NonNull final Context context, final String url, @NonNull final Map<String, String> params, final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        if(context == null || params == null){
            errorListener.onErrorResponse(new VolleyError("@NonNull context & params"));
            return;
        }

        setInit(context);

        StringRequest req = new StringRequest(Request.Method.POST, url, listener, errorListener){
            @Override
            protected Map<String, String> getParams(){
                return params;
            }

            @Override
            public void deliverError(VolleyError error){
                if(error.networkResponse == null){
                    super.deliverError(error);
                    return;
                }

                int statusCode = error.networkResponse.statusCode;
                if(HttpURLConnection.HTTP_MOVED_PERM == statusCode || statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_SEE_OTHER){
                    String newUrl = error.networkResponse.headers.get("Location");

                    if(isRedirectAllowed(url, newUrl)){
                        postString(context, newUrl, params, listener, errorListener);
                        return;
                    }
                }

                super.deliverError(error);
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

    /**
     * Passing 0 for both the maximum width and the maximum height makes Volley decode the bitmap
     * at full size, using ARGB_8888 at 4 bytes per pixel.
     */
    public void getImage(@NonNull final Context context, final String url, final Response.Listener<Bitmap> listener, final Response.ErrorListener errorListener){
        if(context == null){
            errorListener.onErrorResponse(new VolleyError("@NonNull Context"));
            return;
        }

        setInit(context);

        ImageRequest req = new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, errorListener){
            @Override
            public void deliverError(VolleyError error){
                if(error.networkResponse == null){
                    super.deliverError(error);
                    return;
                }

                int statusCode = error.networkResponse.statusCode;
                if(HttpURLConnection.HTTP_MOVED_PERM == statusCode || statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_SEE_OTHER){
                    String newUrl = error.networkResponse.headers.get("Location");

                    if(isRedirectAllowed(url, newUrl)){
                        getImage(context, newUrl, listener, errorListener);
                        return;
                    }
                }

                super.deliverError(error);
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

    /**
     * Unlike the other getImage, this goes through ImageLoader. The ImageView shows
     * defaultImageResId until the load finishes and errorImageResId if it fails, and results are
     * served from ImageLruCache when present. This path has no redirect handling and no custom
     * retry policy, and a null context returns silently.
     */
    public void getImage(@NonNull final Context context, final String url, ImageView imageView, final int defaultImageResId, final int errorImageResId){
        if(context == null){
            return;
        }

        setInit(context);

        ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId);
        mImageLoader.get(url, listener);
    }

    /**
     * Sends a GET request and delivers the body as bytes. No retry policy is set, so this request
     * keeps the default policy Volley assigns, not TIMEOUT_MS and MAX_RETRY.
     */
    public void getByte(@NonNull final Context context, final String url, final Response.Listener<byte[]> listener, final Response.ErrorListener errorListener){
        if(context == null){
            errorListener.onErrorResponse(new VolleyError("@NonNull Context"));
            return;
        }

        setInit(context);

        InputStreamRequest req = new InputStreamRequest(Request.Method.GET, url, listener, errorListener){
            @Override
            public void deliverError(VolleyError error){
                try{
                    // If networkResponse is null, this line throws. The catch then logs it, and
                    // the error is still delivered through super.deliverError below.
                    int statusCode = error.networkResponse.statusCode;
                    if(HttpURLConnection.HTTP_MOVED_PERM == statusCode || statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_SEE_OTHER){
                        String newUrl = error.networkResponse.headers.get("Location");

                        if(isRedirectAllowed(url, newUrl)){
                            getByte(context, newUrl, listener, errorListener);
                            return;
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                super.deliverError(error);
            }
        };

        mRequestQueue.add(req);
    }

    /**
     * Posts params as a form body and delivers the response as bytes. Like getByte, it keeps
     * Volley's default retry policy.
     */
    public void postByte(@NonNull final Context context, final String url, @NonNull final Map<String, String> params, final Response.Listener<byte[]> listener, final Response.ErrorListener errorListener){
        if(context == null || params == null){
            errorListener.onErrorResponse(new VolleyError("@NonNull context & params"));
            return;
        }

        setInit(context);

        InputStreamRequest req = new InputStreamRequest(Request.Method.POST, url, listener, errorListener){
            @Override
            protected Map<String, String> getParams(){
                return params;
            }

            @Override
            public void deliverError(VolleyError error){
                if(error.networkResponse == null){
                    super.deliverError(error);
                    return;
                }

                int statusCode = error.networkResponse.statusCode;
                if(HttpURLConnection.HTTP_MOVED_PERM == statusCode || statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_SEE_OTHER){
                    String newUrl = error.networkResponse.headers.get("Location");

                    if(isRedirectAllowed(url, newUrl)){
                        postByte(context, newUrl, params, listener, errorListener);
                        return;
                    }
                }

                super.deliverError(error);
            }
        };

        mRequestQueue.add(req);
    }

    private static boolean isRedirectAllowed(String url, String newUrl){
        if(TextUtils.isEmpty(newUrl)){
            return false;
        }

        if(url != null && url.regionMatches(true, 0, "https:", 0, 6)){
            return newUrl.regionMatches(true, 0, "https:", 0, 6);
        }

        return true;
    }

    /**
     * Memory-only bitmap cache used by mImageLoader. It is measured in kilobytes, so with a 256 MB
     * heap limit, maxMemory is 262144 KB and the cache holds up to 32768 KB of bitmaps.
     */
    private class ImageLruCache implements ImageLoader.ImageCache{

        private LruCache<String, Bitmap> mMemoryCache;

        public ImageLruCache(){

            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;

            mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
                @Override
                protected int sizeOf(String key, Bitmap bitmap){
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        /**
         * Returns null on a miss, which makes ImageLoader fetch the image over the network.
         */
        @Override
        public Bitmap getBitmap(String url){
            return mMemoryCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap){
            mMemoryCache.put(url, bitmap);
        }
    }

    /**
     * ASCII以外と一部の記号をパーセントエンコードする
     * 変換したくない文字を指定したい場合は、stringByAddingPercentEscapesUsingEncodingの変換結果を正規表現等で置き換えること
     * スペースは%20に変換
     * 変換されないもの
     * [A-Za-z0-9-_.*]     //RFC1738で定義されているもの
     * !                   //サブデリミタ
     * $
     * &
     * '
     * (                   //引用符
     * )                   //引用符
     * +
     * ,
     * /
     * :                   //URI予約文字
     * ;
     * =
     * @
     * #
     * ?                   //ブラウザでのみ必要
     *
     * @param converting: Unicode文字列
     * @param encoding:   String型で指定（"UTF8"や"Shift_JIS"など）
     * @return エンコード後の文字列、文字コードが未対応の場合はnull
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String converting, String encoding){
        try{
            // Works on the encoded bytes rather than on chars, so each multi-byte character is
            // escaped byte by byte. In UTF-8, "é" becomes "%C3%A9".
            byte[] bytes = converting.getBytes(encoding);
            StringBuilder out = new StringBuilder(bytes.length);

            for(int i = 0; i < bytes.length; ++i){
                int b = bytes[i];
                // Java bytes are signed, so adding 256 maps values from -128 to -1 onto 128 to 255
                // before the range checks. For example, -61 becomes 195 (0xC3).
                if(b < 0){
                    b += 256;
                }

                // Escapes space and control bytes (0x20 and below), DEL and every non-ASCII byte
                // (0x7F and above), plus the listed symbols. Because '%' is escaped, text that is
                // already encoded is encoded again, so "%41" becomes "%2541".
                if(b <= 0x20 || b >= 0x7f || b == '"' || b == '%' || b == '<' || b == '>' || b == '[' || b == '\\' || b == ']' || b == '^' || b == '`' || b == '{' || b == '|' || b == '}'){
                    // "%%%02X" writes a literal percent sign followed by two uppercase hex digits,
                    // so 32 becomes "%20".
                    out.append(String.format("%%%02X", b));
                }else{
                    out.append((char)b);
                }
            }

            return out.toString();
        }catch(UnsupportedEncodingException e){
            return null;
        }
    }

    /**
     * An empty, null or malformed URL gives "" instead of an exception.
     */
    public String getFileName(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }

        try{
            return getFileName(new URL(url));
        }catch(MalformedURLException e){
            return "";
        }
    }

    public String getFileName(URL url){
        String path = url.getPath();
        // split drops trailing empty strings. So "/a/" gives "a" as the last segment, and "/"
        // gives an empty array, which leaves ret as "".
        String[] paths = path.split("/");
        String ret = "";
        if(paths.length > 0){
            String path_end = paths[paths.length - 1];
            int position = path_end.indexOf("?");
            if(position > 1){
                ret = path_end.substring(0, position - 1);
            }else{
                ret = path_end;
            }
        }

        return ret;
    }

}
