package kr.selmelor.smartcrew3down.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.onestore.iap.api.IapEnum;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseFragment;
import kr.selmelor.smartcrew3down.common.InAppPay;
import kr.selmelor.smartcrew3down.common.Prefs;

import org.json.JSONObject;

/**
 * Shows the fragment layout and sends the back key to the page history before leaving the screen.
 */
public class WebviewActivity extends FragmentActivity {

    /**
     * Uses add rather than replace, so an earlier fragment in the container stays underneath.
     * commitAllowingStateLoss lets this run after the state is saved, but then the change can be
     * lost if the activity is restored.
     */
    protected void replace(Fragment fragment, String tag, boolean addBack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.myweb_fragment, fragment, tag);

        if (addBack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // findFragmentById returns the fragment most recently added to the container, and it must
        // be a WebBrowserFragment for this cast. The page history is walked first, and the
        // activity only closes once no earlier page remains.
        WebBrowserFragment fragment = (WebBrowserFragment) getSupportFragmentManager()
                .findFragmentById(R.id.myweb_fragment);
        if (fragment.webView.canGoBack()) {
            fragment.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    /**
     * Owns the WebView together with its settings, the page client, the script bridge, the stored
     * login state and the loading of push URLs.
     */
    public static class WebBrowserFragment extends BaseFragment {
        private static final String TAG = "WebviewActivity";
        /**
         * Set when a page starts with no back history, after a successful loginCallback, and on a
         * logout_exec link. onPageFinished reads it and resets it, so the page that just loaded
         * becomes the only history entry and back does not return to earlier pages.
         */
        boolean clearHistoryOnFinish = false;
        Activity activity;

        WebView webView;
        /**
         * Empty means no page has been chosen yet. The fragment is retained, so a recreated view
         * finds this already filled in and skips the initial load.
         */
        String homeUrl = "";
        /**
         * Filled in by onPause and given back to the new WebView in onActivityCreated, so the
         * back/forward list survives a recreated view.
         */
        private Bundle savedState;
        private ProgressDialog progressDialog;
        /**
         * A URL waiting to be opened instead of the home page. It is read only during the first
         * onCreateView and cleared after use.
         */
        private String pushUrl = "";
        CookieManager cookieManager;
        /**
         * Comes from the "running" argument. With "0", onPageStarted shows the progress dialog.
         * shouldOverrideUrlLoading sets it to "1" for nearly every link, and from then on the
         * dialog is no longer shown.
         */
        String running;

        /**
         * PushHandler only acts on messages whose arg1 equals this value.
         */
        public static final int CMD_GOTO_PUSH_URL = 1000;
        InAppPay inAppPay;

        final PushHandler pushHandler = new PushHandler(this);

        public WebBrowserFragment() {
            activity = null;
        }

        /**
         * Returns the versionName of the app package. It returns "Unknown" when the context is
         * null or the package lookup fails, and JsBridge.ViewVersion passes the result to the
         * page.
         */
        public String getVersionInfo(Context context) {

            String strVersion = "Unknown";

            if (context == null) return strVersion;

            try {
                PackageInfo packageInfo =
                    context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);

                strVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "getVersionInfo :" + e.getMessage());
            }

            return strVersion;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Keeps the fragment object across configuration changes, so homeUrl and savedState
            // keep their values when the view is recreated.
            setRetainInstance(true);// fragment 객체 유지시키기/
            // savedState is non-null only after an earlier onPause, so a first launch skips the
            // restore.
            if (savedState != null) {
                webView.restoreState(savedState);
            }
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // startPurchase and the bridge use getActivity() instead, so this field is set here
            // but not read in the shown code.
            if (context instanceof Activity) activity = (Activity) context;
        }

        @SuppressLint({"SetJavaScriptEnabled"})
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            //Init View
            View v = inflater.inflate(R.layout.layout_webfragment, container, false);
            webView = v.findViewById(R.id.mywebview);
            // getArguments() must hold a bundle, otherwise this line throws. A missing "running"
            // key leaves the field null, and then no progress dialog is ever shown.
            running = getArguments().getString("running");
            String databasePath = null;
            Intent intent = null;
            // The dialog is built for each new view from the WebView's context, and the page
            // client shows and dismisses it.
            progressDialog = new ProgressDialog(webView.getContext());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webView.getSettings().setSafeBrowsingEnabled(false);
            }

            webView.setWebViewClient(new PageWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setNetworkAvailable(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setDatabaseEnabled(true);
            // Page scripts reach JsBridge under the name "android", for example
            // window.android.loginCallback(...).
            webView.addJavascriptInterface(new JsBridge(), "android");
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Web database files go into the app-private "database" directory.
            databasePath = v.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabasePath(databasePath);
            // History, cache and the rendered view are wiped for each new view, so every page load
            // starts fresh. A retained savedState is restored afterwards in onActivityCreated.
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();

            // Keeps persistent cookies but drops session cookies, then syncs the change. The login
            // cookies that onPageFinished reads come from this store.
            CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();   // 세션쿠키 제거
            mCookieSyncManager.sync();
            //중요
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }

            intent = getActivity().getIntent();

            // Load the http URL embedded in a dlpact:// deep link
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                String uriPath = intent.getDataString();
                if (intent.getDataString().startsWith("dlpact://")) {
                    String newUri = uriPath.substring(uriPath.indexOf("http"));
                    // only a page of the app's own site gets the view with its bridge
                    if (Uri.parse(appUrl).getHost().equals(Uri.parse(newUri).getHost())) webView.loadUrl(newUri);
                }
            }

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                    // Grants twice the estimated size, so a 5 MB estimate gets a 10 MB quota.
                    quotaUpdater.updateQuota(estimatedSize * 2);
                }
            });
            // Events that are not key-down are consumed, so the matching key-up never reaches
            // other handlers. Back goes to the previous page if there is one, and otherwise defers
            // to the activity's onBackPressed.
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    webView.copyBackForwardList();

                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    Log.d("log_tag", "myWebView.canGoBack()  : " + webView.canGoBack());

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            if (!webView.canGoBack()) {
                                getActivity().onBackPressed();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });

            // The home URL is built only on the first creation. appUrl already has a '?', so every
            // parameter is appended with '&'.
            if (homeUrl.equals("")) {
                if (TextUtils.isEmpty(Prefs.getString("id")) && TextUtils.isEmpty(Prefs.getString("pw"))) {
                    homeUrl = appUrl + "&userid" + "=" + "&userpw=";
                } else {
                    // Both values are percent-encoded. For example, id "a b" becomes
                    // "userid=a%20b".
                    homeUrl = appUrl + "&userid=" + Uri.encode(Prefs.getString("id"))
                            + "&userpw=" + Uri.encode(Prefs.getString("pw"));
                }

                try {
                    // UTF-8 is always supported, so the unencoded fallback should not be reached
                    // in practice.
                    homeUrl += "&package=" + URLEncoder.encode(getActivity().getPackageName(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    homeUrl += "&package=" + getActivity().getPackageName();
                    e.printStackTrace();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Remote inspection of page content is switched on only for debuggable builds.
                    WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }

                // A pending push URL takes the place of the home page once. Clearing it means the
                // next creation does not open it again.
                if (!pushUrl.equals("")) {
                    webView.loadUrl(pushUrl);
                    pushUrl = "";
                } else {
                    webView.loadUrl(homeUrl);
                }
            }


            return v;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The WebView is stopped and taken out of its parent before destroy(), so no view
            // hierarchy still holds it.
            webView.stopLoading();
            ViewGroup browserContainer = (ViewGroup) webView.getParent();
            if (browserContainer != null) {
                //removing WebView from parent view before calling destroy.
                browserContainer.removeView(webView);
            }

            webView.destroy();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                String uriPath = intent.getDataString();
                if(intent.getDataString().startsWith("dlpact://")){
                    String newUri = uriPath.substring(uriPath.indexOf("http"));
                    // only a page of the app's own site gets the view with its bridge
                    if (Uri.parse(appUrl).getHost().equals(Uri.parse(newUri).getHost())) webView.loadUrl(newUri);
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Uses a new bundle on every pause, so only the latest history is kept.
            savedState = new Bundle();
            webView.saveState(savedState);
        }

        @Override
        public void onResume() {
            super.onResume();
            // A one-shot flag set elsewhere. It is reset before loading, so later resumes do not
            // open the login page again.
            if (Prefs.getBoolean("webLogin")) {
                Prefs.putBoolean("webLogin", false);
                webView.loadUrl(WebLoginUrl);
            }
        }

        /**
         * Base address of the site. onPageFinished and the deep-link checks use the site's name
         * and host to tell its own pages apart from others.
         */
        static final String appUrl = "http://m.filehub.example/?sskind=app" +
                "&package_name=kr.selmelor.smartcrew3down&appver=1.7.5";
        static final String WebLoginUrl = "http://m.filehub.example/?sskind=app" +
                "&package_name=kr.selmelor.smartcrew3down&px=2";

        private class PageWebViewClient extends WebViewClient {
            /**
             * Splits the cookie string on ';'. The last piece that contains name wins, and the
             * value is the text after its first '='. For example, "SMART_ID=abc; SMART_PW2=xyz"
             * with name "SMART_ID" gives "abc". A null cookie string gives null.
             */
            public String getCookieValue(String cookie, String name) {
                String value = null;
                if (cookie != null) {
                    String[] splData = cookie.split(";");
                    for (String item : splData) {
                        if (item.contains(name)) {
                            value = item.split("=")[1];
                        }
                    }
                }
                return value;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // After each page of the site finishes, Prefs is synced with the login cookies. A
                // logout_exec page clears them. Otherwise a non-empty SMART_ID cookie stores the
                // URL-decoded id and the raw SMART_PW2 value. With no id cookie, Prefs is left
                // unchanged.
                if (url.contains("filehub")) {
                    String cookie = CookieManager.getInstance().getCookie(url);
                    String mem_id = getCookieValue(cookie, "SMART_ID");
                    String mem_pw = getCookieValue(cookie, "SMART_PW2");
                    try {
                        if (url.contains("logout_exec")) {
                            Prefs.put("id", "");
                            Prefs.put("pw", "");
                        } else if (mem_id != null && !mem_id.isEmpty()) {
                            Prefs.put("id", URLDecoder.decode(mem_id));
                            Prefs.put("pw", mem_pw);
                        }
                    } catch (NullPointerException ignored) {
                        Prefs.put("id", "");
                        Prefs.put("pw", "");
                    }
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // History is wiped only after the load completes, so the page that just finished
                // stays as the only entry.
                if (clearHistoryOnFinish) {
                    view.clearHistory();
                    clearHistoryOnFinish = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // show() runs before setContentView, so the custom progress layout is not replaced
                // by the dialog's own layout when it is created on first show. The window
                // background is made transparent so only that layout is visible.
                if ("0".equals(running) && !progressDialog.isShowing()) {
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.getWindow()
                            .setBackgroundDrawable(
                                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.progress);
                }

                // A page that starts with nothing to go back to marks the history to be wiped when
                // it finishes.
                if (!view.canGoBack()) clearHistoryOnFinish = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Dismisses the dialog on a failed load; otherwise it would stay up, because
                // onPageFinished is the only other place that hides it.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // The intent is stripped of its explicit component and selector and limited to
                // browsable targets. If the named package has a launcher entry it is started,
                // otherwise its store page is opened. Any exception here falls through to the
                // checks below.
                if (url != null && url.startsWith("intent://")) {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (context.getPackageManager()
                                .getLaunchIntentForPackage(intent.getPackage()) != null) {
                            startActivity(intent);
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                        }

                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url != null && url.startsWith("market://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        }

                        return true;
                    } catch (URISyntaxException e) {
                    }
                }

                // A link whose text contains ".mp4" or ".swf" anywhere goes to an outside player.
                // If no app can take it, the WebView loads it itself.
                if (url.contains(".mp4") || url.contains(".swf")) {
                    Intent allowVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(allowVideo);
                        return true;
                    } catch (ActivityNotFoundException activityNotFound) {
                        return false;
                    }
                } else {
                    // Every remaining URL is parsed as an intent URI, and a parse failure lets the
                    // WebView load it. Except for the one ranking page, following any link sets
                    // running to "1", which stops later progress dialogs.
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (!(url.equals("http://m.filehub.example/realrank/?rnk_cate1=2"))) {
                            running = "1";
                        }
                    } catch (URISyntaxException e) {
                        return false;
                    }

                    // Opens the payment app directly. If that app is missing, its install page is
                    // opened instead.
                    if (url.startsWith("ispmobile:")) {
                        try {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            //// 애플리케이션이 설치되어 있지 않다면 설치하는 페이지로 이동.
                            intent =
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            "http://mobile.vpay.co.kr/jsp/MISP/andown.jsp"));
                            startActivity(intent);
                            return true;
                        }

                    } else if (url.startsWith("intent:")) {
                        ResolveInfo existPackage =
                                getActivity().getPackageManager().resolveActivity(intent, 0);
                        if (existPackage != null) {
                            try {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                // Request code -1 asks for no result. A false return means the
                                // activity was not started, so the method falls through to return
                                // false.
                                boolean bStartedApp =
                                        getActivity().startActivityIfNeeded(intent, -1);
                                if (bStartedApp) return true;
                            } catch (ActivityNotFoundException e) {
                            }
                            return false;
                        } else {
                            String packageName = intent.getPackage();
                            if (packageName != null) {
                                try {
                                    Uri uri = Uri.parse("market://details?id=" + packageName);
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    return true;
                                } catch (ActivityNotFoundException e) {

                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                    } else if (url.startsWith("ahnlabv3mobileplus:")
                            || url.startsWith("market:")
                            || url.startsWith("vguardend:")) {
                        try {
                            Uri uri = Uri.parse(url);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }
                    }
                }
                // On a logout link the stored credentials are cleared before the page loads, and
                // the history is marked to be wiped once it finishes.
                if (url.contains("logout_exec")) {
                    clearHistoryOnFinish = true;
                    Prefs.put("id", "");
                    Prefs.put("pw", "");
                }

                if(url.equals("http://m.filehub.example/charge/charge_point1.html")) {
                }
                // Ordinary web links are loaded inside the WebView.
                return false;
            }
        }

        /** JS Bridge */
        private class JsBridge {

            @JavascriptInterface
            public void loginCallback(boolean status, String id, String pw, String sid) {
                if (status) {
                    clearHistoryOnFinish = true;
                    Prefs.put("id", id);
                    Prefs.put("pw", pw);
                } else {
                    Prefs.put("id", "");
                    Prefs.put("pw", "");
                }
            }

            @JavascriptInterface
            public void GoToMarket(String packageName) {
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                                    packageName)));
                } catch (ActivityNotFoundException e) {   // 마켓어플이 없는경우 브라우저로
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }

            @JavascriptInterface
            public String ViewVersion() {

                return getVersionInfo(getContext());
            }

            @JavascriptInterface
            public void iapPurchase(String prodId, String type, String payLoad) {
                startPurchase(prodId, type, payLoad);
            }
        }

        /**
         * Creates a new InAppPay for each purchase. type must match the string of either the
         * in-app or the auto product type, and any other value starts no purchase.
         */
        public void startPurchase(String prodId, String type, String payload) {
            inAppPay = new InAppPay(getActivity());

            if (type.equals(IapEnum.ProductType.IN_APP.getType())) {
                inAppPay.buyProduct(prodId, IapEnum.ProductType.IN_APP, payload);
            } else if (type.equals(IapEnum.ProductType.AUTO.getType())) {
                inAppPay.buyProduct(prodId, IapEnum.ProductType.AUTO, payload);
            }
        }

        /**
         * Handles messages sent to pushHandler. A message whose arg1 is CMD_GOTO_PUSH_URL must
         * carry a JSONObject in obj, whose "push_url" is then loaded.
         */
        class PushHandler extends Handler {
            private final WeakReference<WebBrowserFragment> fragmentRef;

            PushHandler(WebBrowserFragment fragment) {
                fragmentRef = new WeakReference<>(fragment);
            }

            @Override
            public void handleMessage(Message msg) {
                JSONObject obj = (JSONObject) msg.obj;
                if (msg.arg1 == CMD_GOTO_PUSH_URL) {
                    loadPushUrl(obj);
                }
            }
        }

        /**
         * Loads the "push_url" value from the JSON object. A missing key or a null object is
         * swallowed, and the current page stays.
         */
        private void loadPushUrl(JSONObject jObj) {
            try {
                String pushUrl = jObj.getString("push_url");
                webView.loadUrl(pushUrl);
            } catch (Exception ignored) {
            }
        }

        /**
         * The stored URL is read only while onCreateView still finds homeUrl empty. After that it
         * has no effect, and PushHandler is the way to open a URL.
         */
        public void setPushURL(String pushUrl) {
            this.pushUrl = pushUrl;
        }
    }
}
