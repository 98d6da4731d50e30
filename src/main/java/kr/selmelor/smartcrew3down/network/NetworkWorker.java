/*
 * Turns an AbstractRequest into a Volley string request and queues it on MyVolley's shared queue.
 * Each excute call builds a fresh RequestTask that picks GET or POST from reqType and pulls form
 * fields from makeParams. On a reply it first feeds the body into the request and then calls the
 * NetworkListener; errors go straight to onFialed.
 */
package kr.selmelor.smartcrew3down.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import kr.selmelor.smartcrew3down.base.MyVolley;

/* 설정은 Timeout=10초, 재시도 1회, 지수 1
 * */


public class NetworkWorker {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int TIMEOUT_MS = 10000;
    private static NetworkListener currentListener;
    private static AbstractRequest currentRequest;
    private static int requestMethod;
    private static VolleyError lastError;

    public static void excute(AbstractRequest request, NetworkListener listener) {
        new NetworkWorker.RequestTask(request, listener).send();
    }

    private static class RequestTask {
        private int method;
        private AbstractRequest request;
        private NetworkListener listener;
        private VolleyError error;

        private RequestTask(AbstractRequest request, NetworkListener listener) {
            this.request = request;
            this.listener = listener;
            chooseMethod(request);
        }

        //  Method 선택
        public void chooseMethod(AbstractRequest request) {
            // Only 0 selects GET; the default reqType of 1 and any other value give POST.
            if (request.reqType() != 0) {
                method = com.android.volley.Request.Method.POST;
            } else {
                method = com.android.volley.Request.Method.GET;
            }
        }

        public void send() {
            StringRequest stringRequest = new StringRequest(method, request.getURL(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Parsing must come before the listener call so the callback sees success and
                    // data already set.
                    request.setResponseContent(response);
                    // listener가 액티비티에서 이벤트를 수신할 수 있는 callback Listener
                    listener.onResponse(request);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Kept on the task; the listener receives the same error object.
                    RequestTask.this.error = error;
                    if (error instanceof TimeoutError) {
                        Log.v("DEBUG20", "TimeoutError");

                    } else if (error instanceof ServerError) {
                        Log.v("DEBUG20", "ServerError");
                    }
                    Log.v("DEBUG20", error.toString());
                    listener.onFialed(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    request.makeParams(params);
                    return params;
                }
            };
            //TIME OUT 설정
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(NetworkWorker.TIMEOUT_MS, 1, 1.0f));
            // Hands the request to the shared queue. Under the retry policy above, the first try
            // waits 10 s, then the single retry waits 10000 + 10000 × 1.0 = 20000 ms before the
            // error listener runs.
            MyVolley.getRequestQueue().add(stringRequest);
        }

    }

}
