/*
 * A Volley request that hands the response body on unchanged as a byte array, with a cache entry
 * built from the response headers.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A request whose answer is handed on as the raw response bytes.
 */
public class InputStreamRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;

    public InputStreamRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // No decoding is done; the bytes go to the listener as they arrived.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // A null listener is allowed; the response is then dropped.
        if (mListener != null) mListener.onResponse(response);
    }
}
