/*
 * Volley request that yields the response body as a String and passes it to a single success
 * listener. Errors go to the error listener given to the base class.
 */
package kr.selmelor.smartcrew3down.network.custom;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
    private final com.android.volley.Response.Listener<String> successListener;

    public StringRequest(int method, String url, com.android.volley.Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.successListener = listener;

    }

    public StringRequest(String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        // Defaults to GET when no method is given.
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(String response) {
        successListener.onResponse(response);

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the Content-Type header, which HttpHeaderParser takes as
            // ISO-8859-1 when none is named; an unsupported charset name falls back to the
            // platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Cache headers from the reply decide how Volley may cache the parsed string.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
