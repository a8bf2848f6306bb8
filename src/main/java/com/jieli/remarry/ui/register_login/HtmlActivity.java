/*
 * Shows a web page in a WebView, with its title and URL taken from the intent extras "title" and
 * "url". initData must run before initViews, which loads pageUrl and sets pageTitle as the header
 * text.
 */
package com.jieli.remarry.ui.register_login;

import android.os.Bundle;
import android.webkit.WebView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;

public class HtmlActivity extends BaseActivity {
    private WebView webView;
    private String pageTitle;
    private String pageUrl;

    @Override
    public void initData() {
        pageTitle= getIntent().getStringExtra("title");
        pageUrl= getIntent().getStringExtra("url");
    }

    @Override
    public void initListeners() {
        webView= (WebView) findView(R.id.webview);
    }

    @Override
    public void initViews() {
        webView.loadUrl(pageUrl);
        setBackIcon(R.mipmap.icon_back);
        setTitleText(pageTitle);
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
