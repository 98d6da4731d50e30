/*
 * Dialog that shows an event web page with JavaScript enabled and a checkbox that saves the banner
 * on/off choice to Prefs. The page's script can close the dialog or open a link in an external
 * browser through a bridge object named "android".
 */
package kr.selmelor.smartcrew3down.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Prefs;

public class EventDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {

    private CheckBox onoffCheckBox;

    private String url;

    private WebView webView;

    private Context context;

    public EventDialog(Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }


    public void onCheckedChanged(CompoundButton button, boolean isChecked) {


        // Saved on every toggle, not only when the dialog closes.
        Prefs.put("banner_onoff", isChecked);


    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_dialog);


        onoffCheckBox = findViewById(R.id.event_onoff);
        onoffCheckBox.setOnCheckedChangeListener(this);

        webView = findViewById(R.id.event_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Script in the loaded page reaches JsBridge's annotated methods as window.android.
        webView.addJavascriptInterface(new JsBridge(), "android");

        webView.loadUrl(url);
    }


    private class JsBridge {

        @JavascriptInterface
        public void callcloseClick() {

            dismiss();

        }

        @JavascriptInterface
        public void calleventClick(String url) {

            // Uses the constructor's context to start any activity that can view the URL in the
            // browsable category, then closes the dialog.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            dismiss();
        }
    }


}
