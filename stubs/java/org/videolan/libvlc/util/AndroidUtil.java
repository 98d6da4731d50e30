/*
 * Stand-in for libVLC (org.videolan.libvlc), not the real library: the real engine is native
 * Android code that cannot load on the JVM.
 */
package org.videolan.libvlc.util;

import android.os.Build;

public class AndroidUtil {
    public static final boolean isOOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
}
