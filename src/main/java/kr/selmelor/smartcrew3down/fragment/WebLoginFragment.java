/*
 * Shows a login web page in a WebView. When the page reports a successful login through a
 * JavaScript bridge, the fragment stores the credentials and auto-login flags in Prefs, starts
 * MainTabActivity and finishes mParent. onActivityCreated configures the view that onCreateView
 * inflated. LoginWebViewClient keeps every navigation inside this WebView and records each page's
 * URL in pageUrl, which the bridge reads on another thread.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;
import kr.selmelor.smartcrew3down.base.BaseFragment;
import kr.selmelor.smartcrew3down.common.Prefs;

public class WebLoginFragment extends BaseFragment {

    private WebView webView;
    private WebSettings webSettings;
    private volatile String pageUrl; // the page shown, as its load started

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // Resets the notice new-mark flag in Prefs each time this screen is set up.
        Prefs.put("notice_new_mark", Boolean.FALSE);

        webView = view.findViewById(R.id.login_webview);

        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // JavaScript must be on for the page to call the bridge added below.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient( new LoginWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }
            }
        );
        // the login page reports its result through window.android.loginCallback
        webView.addJavascriptInterface(new LoginJsBridge(), "android");

        webView.loadUrl("http://m.downloadhub.example/?sskind=app&package_name=kr.selmelor.smartcrew3down&px=2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_fragment, container, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {

    }

    class LoginWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs as each page starts loading, so pageUrl always holds the page the bridge's
            // caller belongs to.
            pageUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same view and returning true keeps every link inside the
            // login WebView instead of handing it to another app.
            webView.loadUrl(url);
            return true;
        }
    }


    /**
     * Page JavaScript calls these methods on a WebView thread, not the main thread; pageUrl is
     * volatile because it is read here.
     */
    private class LoginJsBridge  {
        @JavascriptInterface
        public void loginCallback(boolean success, String id, String passkey, String reason) {
            // only the login site's own page logs in; a page its links led to doesn't
            if (success && String.valueOf(pageUrl).startsWith("http://m.downloadhub.example/")) {
                Prefs.put("id", id);
                Prefs.put("pw", passkey);
                Intent intent = new Intent(getActivity(), MainTabActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing MainTabActivity in the task has the
                // activities above it cleared and receives the intent in onNewIntent instead of
                // being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Prefs.put("is_going_to_login", "Y");
                Prefs.put("autologin", Boolean.TRUE);
                startActivity(intent);
                mParent.finish();
            }
        }
    }
}
