/*
 * Process-wide singleton that binds to DownLoadService and exposes it once connected. The
 * constructor starts the bind, so the first newInstance(Context) call begins the connection.
 * Callers that need the service register an OnServiceConnectionListener, which runs at once if
 * already connected or waits in a queue until onServiceConnected. Disconnection or unBindService
 * clears the singleton, so the next newInstance builds a new manager and binds again.
 */
package kr.selmelor.smartcrew3down.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import kr.selmelor.smartcrew3down.common.LogUtils;

public class DownServiceManager {

    static private DownServiceManager instance;
    protected Context mContext;
    protected DownLoadService mDownLoadService;
    private ServiceConnection serviceConnection;
    protected ConnectionState mServiceConnectionState;
    private OnServiceConnectionListener connectionListener;

    /**
     * Listeners waiting for the connection; each one is run once and removed when the service
     * connects.
     */
    private List<OnServiceConnectionListener> pendingListeners;

    public enum ConnectionState {
        CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING
    }

    /**
     * 싱글톤 생성자
     */
    public static DownServiceManager newInstance(Context context) {
        if (instance == null) {
            instance = new DownServiceManager(context);
        }
        return instance;
    }

    public static DownServiceManager getInstance() {
        if (instance == null) {
            // getInstance never creates the manager, so newInstance must be called first.
            throw new NullPointerException(
                    "instance isn't created yet so you must call newInstance(Context).");
        }
        return instance;
    }

    private DownServiceManager(Context context) {
        this.mContext = context;
        pendingListeners = new ArrayList<DownServiceManager.OnServiceConnectionListener>();
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                setServiceConnectionState(ConnectionState.CONNECTED);

                DownLoadService.DownLoadBinder binder = (DownLoadService.DownLoadBinder) service;
                // The cast holds because DownLoadService.onBind returns a DownLoadBinder.
                mDownLoadService = binder.getService();

                OnServiceConnectionListener listener = null;

                // Drains the queue from the end, so listeners run in reverse order of registration
                // and the list is empty afterwards.
                int i = pendingListeners.size() - 1;
                for (; i >= 0; --i) {
                    listener = pendingListeners.remove(i);

                    // A null listener can be queued by setOnServiceConnectionListener and is
                    // skipped here.
                    if (listener != null) {
                        listener.onServiceConnected();
                        listener = null;
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With the instance cleared, getInstance throws until newInstance is called again.
                instance = null;
                setServiceConnectionState(ConnectionState.DISCONNECTED);
                mDownLoadService = null;

            }
        };

        LogUtils.vv("DEBUG19", "DownServiceManager 생성");
        // State is CONNECTING from here until the callback sets CONNECTED.
        setServiceConnectionState(ConnectionState.CONNECTING);
        mContext.bindService(new Intent(mContext, DownLoadService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public DownLoadService getService() {
        return mDownLoadService;
    }

    public ConnectionState getServiceConnectionState() {
        return mServiceConnectionState;
    }

    public void setOnServiceConnectionListener(OnServiceConnectionListener listener) {
        // While connecting or disconnected the listener is queued instead, and contains() keeps
        // the same listener from being queued twice.
        if (getServiceConnectionState() == ConnectionState.CONNECTED) {
            if (listener != null) {
                listener.onServiceConnected();
            }
        } else {
            if (!pendingListeners.contains(listener)) {
                pendingListeners.add(listener);
            }
        }
    }

    public interface OnServiceConnectionListener {
        public abstract void onServiceConnected();
    }

    protected void setServiceConnectionState(
            ConnectionState serviceConnectionState) {
        this.mServiceConnectionState = serviceConnectionState;
    }

    public void unBindService() {
        // State is left at DISCONNECTING, and mDownLoadService keeps its reference after the
        // unbind.
        instance = null;
        setServiceConnectionState(ConnectionState.DISCONNECTING);
        mContext.unbindService(serviceConnection);

    }

}
