/*
 * Stand-in for libVLC (org.videolan.libvlc), not the real library: the real engine is native
 * Android code that cannot load on the JVM. It keeps the options and decodes nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    public final ArrayList<String> options;

    public LibVLC(Context context, ArrayList<String> options) {
        this.options = options;
    }
}
