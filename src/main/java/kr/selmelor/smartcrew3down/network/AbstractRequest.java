/*
 * Base for each server call: a subclass supplies the URL, form fields and JSON parsing, and this
 * class sends itself through NetworkWorker, then hands itself to a Callback as an IResource. On a
 * reply setResponseContent runs before the listener, so the success flag is settled when the
 * callback reads it.
 */
package kr.selmelor.smartcrew3down.network;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest implements IResource, IParam {
    private final String TAG = AbstractRequest.class.getSimpleName();

    private boolean success;
    private String responseContent = null;
    private VolleyError error;
    private Callback callback;

    private void notifyCallback() {
        if (callback != null)
            callback.onResult(this);
    }

    public abstract String getURL();

    /**
     * NetworkWorker passes an empty map and ignores the return value, so fields must be put into
     * the argument.
     */
    protected abstract Map makeParams(Map<String, String> param);

    protected abstract void parse(JSONObject json) throws JSONException;

    /**
     * Any non-zero value means POST in NetworkWorker; return 0 for GET.
     */
    public int reqType() {
        return 1;
    }

    public Object getData() {
        return null;
    }

    public List getList() {
        return null;
    }

    public boolean isSuccessed() {
        return success;
    }

    public int getErrorCode() {
        return 0;
    }

    public String getErrorMsg() {
        return null;
    }

    /**
     * A body that fails JSON parsing leaves success false, yet the callback still fires, so
     * callers must check isSuccessed.
     */
    public void setResponseContent(String result) {
        Log.d(TAG, "setResponseContent result: \n" + result);
        try {
            JSONObject obj = new JSONObject(result);
            parse(obj);
            success = true;
        } catch (JSONException e) {
            success = false;
            e.printStackTrace();
        }
    }

    public VolleyError getError() {
        return error;
    }

    public void request(Callback callback) {
        this.callback = callback;
        NetworkWorker.excute(this, new NetworkListener() {
            @Override
            public void onResponse(AbstractRequest request) {
                Log.d(TAG, "onResponse: ok");
                notifyCallback();
            }

            @Override
            public void onFialed(VolleyError err) {
                Log.d(TAG, "onResponse: faild");
                // Kept for getError; success is forced false since no body arrived.
                error = err;
                success = false;
                notifyCallback();
            }
        });
    }

    /**
     * Success is delivered only while the fragment is non-null and visible, so replies for a
     * closed screen are dropped; failures are always delivered.
     */
    public void request(Callback callback, final Fragment fragment) {
        this.callback = callback;
        NetworkWorker.excute(this, new NetworkListener() {
            @Override
            public void onResponse(AbstractRequest request) {
                if (fragment != null && fragment.isVisible()) {
                    notifyCallback();
                }
            }

            @Override
            public void onFialed(VolleyError err) {
                error = err;
                success = false;
                notifyCallback();
            }
        });
    }

    public interface Callback {
        void onResult(IResource resource);
    }
}
