/*
 * Leaves all of Volley's request handling to HurlStack and overrides only createConnection, so
 * each request's HttpURLConnection is opened through one shared OkUrlFactory backed by a single
 * OkHttpClient.
 */
package kr.selmelor.smartcrew3down.network.custom;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley's HttpStack with its connections opened by OkHttp.
 */
public class OkHttpStack extends HurlStack {

    private final OkUrlFactory urlFactory = new OkUrlFactory(new OkHttpClient());

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return urlFactory.open(url);
    }
}
