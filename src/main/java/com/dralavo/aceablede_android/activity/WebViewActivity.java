package com.dralavo.aceablede_android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dralavo.aceablede_android.R;

/**
 * Shows the document at the "activityUrl" extra under the "activityTitle" extra. With
 * "isIframeRequired" the address is shown inside an iframe of a small page, otherwise loaded
 * directly.
 */
public class WebViewActivity extends DralavoFragmentActivity {

    /**
     * The title, address and iframe flag all come from the starting intent; getStringExtra gives
     * null for an absent "activityUrl" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        ((TextView) findViewById(R.id.webViewTitleText)).setText(getIntent().getStringExtra("activityTitle"));
        String url = getIntent().getStringExtra("activityUrl");

        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (getIntent().getBooleanExtra("isIframeRequired", false)) {
            String page = "<html><body style=\"margin:0\"><iframe src=\"" + url
                    + "\" style=\"border:0;width:100%;height:100%\"></iframe></body></html>";
            // Using the address as the base URL gives the wrapper page that origin, so relative
            // references resolve against it.
            webView.loadDataWithBaseURL(url, page, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);
        }
    }
}
