/*
 * Shows the privacy policy: getWebView gives the base class the layout's privacy WebView, and
 * initData loads the fixed policy URL into mWebView.
 */
package com.valvotra.jiguang.activity;

import android.webkit.WebView;

import com.valvotra.jiguang.R;

public class PrivacyActivity extends BaseActivity {

    @Override
    protected WebView getWebView() {
        return findViewById(R.id.web_privacy);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

        mWebView.loadUrl("http://vendor.example/privacy.html");
    }
}
