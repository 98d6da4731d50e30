/*
 * Shows a notice list page in a WebView and lets that page's JavaScript open links in other apps.
 * onCreate sets the layout, then localResource configures the WebView, registers the bridge and
 * loads the list. The list URL carries the id stored in Prefs as an "id" query parameter when one
 * exists.
 */
package kr.selmelor.smartcrew3down.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.common.Prefs;

public class NoticeActivity extends BaseActivity {

	private WebView webView;
	private WebSettings webSettings;

	/**
	 * Must run after setContentView, because findViewById needs the inflated layout that contains
	 * event_web.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void localResource() {
		setRightVisibility(View.INVISIBLE);
		setLeftVisibility(View.INVISIBLE);

		webView = this.findViewById(R.id.event_web);
		webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);

		webSettings.setJavaScriptEnabled(true);

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		// Page scripts reach EventUrlBridge as window.android, which only works because JavaScript
		// is enabled above.
		webView.addJavascriptInterface(new EventUrlBridge(), "android");

		// TextUtils.isEmpty covers both null and "": a stored id "abc" loads
		// notice_list.html?id=abc, otherwise the list loads without a parameter.
		if (TextUtils.isEmpty(Prefs.getString("id"))) {
			webView.loadUrl("http://m.service.example/asp_app/android/notice_list.html");
		} else {
			webView.loadUrl("http://m.service.example/asp_app/android/notice_list.html?id=" + Prefs.getString("id"));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);

		localResource();
	}

	class NoticeWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			return true;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private class EventUrlBridge {
		@JavascriptInterface
		public void clickEventUrl(String message) {
			// The string from the page is parsed as a URI and handed to the system, which picks an
			// app to view it; startActivity throws ActivityNotFoundException if no app matches.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(message));
			startActivity(intent);
		}

	}
}
