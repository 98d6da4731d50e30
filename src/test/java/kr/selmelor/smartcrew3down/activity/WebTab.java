package kr.selmelor.smartcrew3down.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;

import kr.selmelor.smartcrew3down.R;

/** The main screen's web tab (WEB_BROWSER, the first tab shown) and its page's side: the JavaScript bridge and the WebView's client. */
class WebTab {
    final MainTabActivity activity;
    final WebView webView;

    WebTab() {
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        webView = activity.findViewById(R.id.mywebview);
    }

    String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    /** Calls the bridge method as the page's script does: on a thread of its own (the WebView's JavaBridge thread). */
    Object call(String name, Object... args) throws Throwable {
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        Object[] result = new Object[2];
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(name)) continue;
            method.setAccessible(true);
            Thread page = new Thread(() -> {
                try {
                    result[0] = method.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    result[1] = e.getCause();
                }
            });
            page.start();
            page.join();
        }
        if (result[1] != null) throw (Throwable) result[1];
        return result[0];
    }
}
