/*
 * Stand-in for libVLC (org.videolan.libvlc), not the real library: the real engine is native
 * Android code that cannot load on the JVM. Only the members the player files call.
 */
package org.videolan.libvlc;

public abstract class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }

    public interface Listener<T extends VLCEvent> {
        void onEvent(T event);
    }
}
