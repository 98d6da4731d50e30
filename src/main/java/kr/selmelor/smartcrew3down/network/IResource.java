/*
 * Read-only view of a finished request handed to AbstractRequest.Callback, reporting success,
 * payload and any Volley error.
 */
package kr.selmelor.smartcrew3down.network;

import com.android.volley.VolleyError;

import java.util.List;

public interface IResource {
    int reqType();

    List getList();

    Object getData();

    boolean isSuccessed();

    int getErrorCode();

    String getErrorMsg();

    VolleyError getError();
}
