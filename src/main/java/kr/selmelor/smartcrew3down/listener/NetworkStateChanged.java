/*
 * Carries one connected flag, fixed at construction and read through isInternetConnected.
 */
package kr.selmelor.smartcrew3down.listener;

public class NetworkStateChanged {
    private boolean connected;

    public NetworkStateChanged(boolean connected) {
        this.connected = connected;
    }

    public boolean isInternetConnected() {
        return connected;
    }
}
