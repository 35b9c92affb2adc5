/*
 * Shows a titled web page in a WebView. onCreate reads the "title" and "url" extras from the
 * launching intent, puts the title in the header and loads the url with JavaScript, DOM storage,
 * database and app-cache settings switched on, and the back icon finishes the activity.
 */
package com.wellara.chorus.ktv.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseNotFixBatteryActivity implements View.OnClickListener {

    private TextView titleView;
    private String title;
    private ImageView backButton;
    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Intent intent = getIntent();
        // With no intent, setup stops right after the layout is set, so no view gets a listener, a
        // title or a page.
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        //初始化视图
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        // An empty or missing title keeps whatever text the layout gives the header.
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

        //web
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 50 * 1024 * 1024 = 52,428,800 bytes as the app-cache limit.
        webView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);

        // An empty or missing url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
