/*
 * Shows a WebView that loads the address passed in the "extra_uri" extra, which is the key
 * OPItemsAdapter uses when a banner has a link.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.BaseActionBarActivity;

public class WebViewActivity extends BaseActionBarActivity {
    String uri;
    WebView webView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initDefaultActionBar();
        webView = (WebView) findViewById(R.id.webview);
        Intent intent = getIntent();
        if (intent!=null){
            // Read only when the activity has a launching intent; otherwise uri keeps its default
            // null.
            uri = intent.getStringExtra("extra_uri");
        }
        webView.loadUrl(uri);
    }
}
