/*
 * Carries NetworkWorker's Volley outcome back to AbstractRequest, with one method for success and
 * one for failure.
 */
package kr.selmelor.smartcrew3down.network;

import com.android.volley.VolleyError;

public interface NetworkListener {
    void onResponse(AbstractRequest request);

    void onFialed(VolleyError volleyError);
}
