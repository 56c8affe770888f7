/*
 * Shows the help pages in a web view opened at the address from KnowledgeBaseUrlResolver.Default,
 * with a close button. Back steps through pages visited inside the view before it leaves the
 * screen.
 */
package com.tellalio.android.argus.rate;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * Shows the knowledge base (the help pages) in a web view.
 */
public class KnowledgeBaseActivity extends BaseCommonActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_base);
        findViewById(R.id.knowledge_base_close).setOnClickListener(v -> finish());
        webView = findViewById(R.id.knowledge_base_web_view);
        // Setting a WebViewClient keeps followed links loading inside this view instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(new KnowledgeBaseUrlResolver.Default().resolve());
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
