/*
 * Shows a payment page in a WebView. initData reads the "url" extra, initListeners finds the view,
 * and initViews loads it, so initViews needs both to have run first.
 */
package com.jieli.remarry.pay;

import android.os.Bundle;
import android.webkit.WebView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;

/**
 * H5支付页面：shows the pay page that WebPaymentHandler hands over in the "url" extra, either an
 * address or the page's html.
 */
public class PayWebActivity extends BaseActivity {
    private WebView webView;
    private String pageUrl;

    @Override
    public void initData() {
        pageUrl = getIntent().getStringExtra("url");
    }

    @Override
    public void initListeners() {
        webView = (WebView) findView(R.id.webview);
    }

    @Override
    public void initViews() {
        setBackIcon(R.mipmap.icon_back);
        // Text starting with "http", https included, is loaded as an address; anything else is
        // rendered as HTML with no base URL, so relative links in that page have nothing to
        // resolve against.
        if (pageUrl != null && pageUrl.startsWith("http")) {
            webView.loadUrl(pageUrl);
        } else {
            webView.loadDataWithBaseURL(null, pageUrl, "text/html", "utf-8", null);
        }
    }

    @Override
    public void initOthers() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_layout);
    }
}
