/*
 * Keeps one app-wide SharedPreferences file behind static getters and writers. initPrefs must run
 * first, because every method reaches the file through getPreferences, which throws until the
 * static field is set. Each writer opens its own editor and saves it at once with commit or apply,
 * chosen by platform level. Below Honeycomb, getStringSet, putStringSet and remove share a
 * fallback layout that stores a string set as a count under key + "#LENGTH" and each element under
 * key + "[i]".
 */
package kr.selmelor.smartcrew3down.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Prefs {

    /**
     * Set once by initPrefs and never replaced, so every caller reads and writes the same
     * preferences file.
     */
    private static SharedPreferences sharedPrefs;


    public static boolean contains(String pref_key) {
        return getPreferences().contains(pref_key);
    }


    public static Map<String, ?> getAll() {
        return getPreferences().getAll();
    }


    /**
     * SharedPreferences getters throw ClassCastException when the key holds a value of another
     * type, so a key must keep one type across all writers.
     */
    public static boolean getBoolean(String pref_key) {
        return getPreferences().getBoolean(pref_key, false);
    }


    public static boolean getBoolean(String pref_key,
                                     boolean default_value) {
        return getPreferences().getBoolean(pref_key, default_value);
    }


    /**
     * The one-argument numeric getters return -1 for a missing key, which looks the same as a
     * stored -1; use the two-argument form when -1 is a real value.
     */
    public static float getFloat(String pref_key) {
        return getPreferences().getFloat(pref_key, -1F);
    }


    public static float getFloat(String pref_key, float default_value) {
        return getPreferences().getFloat(pref_key, default_value);
    }


    public static int getInt(String pref_key) {
        return getPreferences().getInt(pref_key, -1);
    }


    public static int getInt(String pref_key, int default_value) {
        return getPreferences().getInt(pref_key, default_value);
    }


    public static long getLong(String pref_key) {
        return getPreferences().getLong(pref_key, -1);
    }


    public static long getLong(String pref_key, long default_value) {
        return getPreferences().getLong(pref_key, default_value);
    }


    /**
     * Every getter and writer passes through here, so a call made before initPrefs fails with a
     * RuntimeException instead of a null dereference.
     */
    public static SharedPreferences getPreferences() {
        if (sharedPrefs == null) {
            throw new RuntimeException(
                "Prefs class not correctly instantiated please call Prefs.iniPrefs" +
                "(context) in the Application class onCreate.");
        }

        return sharedPrefs;
    }


    public static String getString(String pref_key) {
        return getPreferences().getString(pref_key, null);
    }


    public static String getString(String pref_key, String default_value) {
        return getPreferences().getString(pref_key, default_value);
    }


    /**
     * For the fallback layout, a set {"a","b"} under "tags" reads "tags#LENGTH" = 2 and then
     * "tags[0]" and "tags[1]" into a new HashSet; a missing slot adds null, a negative count gives
     * an empty set, and repeated strings collapse into one.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getStringSet(String key, Set<String> default_value) {
        SharedPreferences prefs = getPreferences();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return prefs.getStringSet(key, default_value);
        }
        else if (prefs.contains(key + "#LENGTH")) {
            default_value = new HashSet<String>();
            int length = prefs.getInt(key + "#LENGTH", -1);

            if (length >= 0) {
                for (int i = 0; i < length; i++) {
                    default_value.add(prefs.getString(key + "[" + i + "]", null));
                }
            }

            return default_value;
        }

        // With no count key in the fallback layout, the caller's default comes back unchanged,
        // even if it is null.
        return default_value;
    }


    /**
     * Only the first call has effect, so later contexts are ignored; the package name is the file
     * name, and mode 0 makes the file private to the app.
     */
    public static void initPrefs(Context context) {
        if (sharedPrefs == null) {
            String prefs_key = context.getPackageName();

            if (prefs_key == null) {
                throw new NullPointerException("Prefs key may not be null");
            }

            sharedPrefs = context.getSharedPreferences(prefs_key, 0);
        }
    }


    /**
     * The value's runtime type picks the typed put; null or an unsupported type such as Double
     * writes nothing, yet the empty edit is still saved.
     */
    public static void put(String pref_key, Object new_value) {
        SharedPreferences.Editor editor = getPreferences().edit();

        if (new_value instanceof Boolean) {
            editor.putBoolean(pref_key, (Boolean) new_value);
        }
        else if (new_value instanceof Integer) {
            editor.putInt(pref_key, (Integer) new_value);
        }
        else if (new_value instanceof Float) {
            editor.putFloat(pref_key, (Float) new_value);
        }
        else if (new_value instanceof Long) {
            editor.putLong(pref_key, (Long) new_value);
        }
        else if (new_value instanceof String) {
            editor.putString(pref_key, String.valueOf(new_value));
        }
        else if (new_value instanceof Set) {
            @SuppressWarnings("unchecked")
            Set<String> values = (Set<String>) new_value;
            editor.putStringSet(pref_key, values);
        }

        // commit writes synchronously, while apply updates memory at once and writes to disk in
        // the background; every writer below uses the same switch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }


    public static void putBoolean(String pref_key, boolean new_value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(pref_key, new_value);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }


    public static void putFloat(String pref_key, float new_value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(pref_key, new_value);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }


    public static void putInt(String pref_key, int new_value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(pref_key, new_value);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }


    public static void putLong(String pref_key, long new_value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(pref_key, new_value);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }


    public static void putString(String pref_key, String new_value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(pref_key, new_value);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }


    /**
     * The fallback rewrites the count and slots 0..n-1 in the set's iteration order, so element
     * positions are not stable between calls.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void putStringSet(String key, Set<String> values) {
        int api = Build.VERSION.SDK_INT;

        SharedPreferences.Editor editor = getPreferences().edit();

        if (api >= Build.VERSION_CODES.HONEYCOMB) {
            editor.putStringSet(key, values);
        }
        else {
            int old_size = 0;

            if (sharedPrefs.contains(key + "#LENGTH")) {
                old_size = sharedPrefs.getInt(key + "#LENGTH", -1);
            }

            editor.putInt(key + "#LENGTH", values.size());
            int i = 0;

            for (String value : values) {
                editor.putString(key + "[" + i + "]", value);
                i += 1;
            }

            // Clears slots left from a larger earlier set: an old count of 5 and a new set of 3
            // write [0]..[2] and remove [3] and [4].
            for (; i < old_size; i += 1) {
                editor.remove(key + "[" + i + "]");
            }
        }

        if (api < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }


    /**
     * Clears both layouts, the plain key plus any "#LENGTH" count and its "[i]" slots, so it works
     * for any type; a negative stored count leaves the slots in place.
     */
    public static void remove(String pref_key) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        if (prefs.contains(pref_key + "#LENGTH")) {
            int length = prefs.getInt(pref_key + "#LENGTH", -1);

            if (length >= 0) {
                editor.remove(pref_key + "#LENGTH");

                for (int i = 0; i < length; i += 1) {
                    editor.remove(pref_key + "[" + i + "]");
                }
            }
        }

        editor.remove(pref_key);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }
}
