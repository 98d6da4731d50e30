package kr.co.brarania.libnexgs.util;

import android.content.Context;

import java.util.Locale;

public class Utils {

    /** Clock text of a time span: "m:ss", or "h:mm:ss" from an hour on; negative spans keep their "-". */
    public static String millisToString(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%s%d:%02d", sign, seconds / 60, seconds % 60);
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
