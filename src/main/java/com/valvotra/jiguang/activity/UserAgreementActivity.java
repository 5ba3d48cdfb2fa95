/*
 * Shows the user agreement in a web view: getWebView returns this layout's WebView, and initData
 * loads a fixed agreement page into the inherited mWebView.
 */
package com.valvotra.jiguang.activity;

import android.webkit.WebView;

import com.valvotra.jiguang.R;

//用户协议界面
public class UserAgreementActivity extends BaseActivity {
    @Override
    protected void initView() {

    }

    @Override
    protected WebView getWebView() {
        return findViewById(R.id.web_user_agreement);
    }

    @Override
    protected void initData() {
        mWebView.loadUrl("http://agreement.example/protocol.html");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }
}
