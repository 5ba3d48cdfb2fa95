/*
 * Shows the login page in a WebView and moves on to HomeActivity when the page reports success.
 * initView binds the layout's WebView and starts the TTS service, which onDestroy unbinds.
 * initData loads the URL from the "loginurl" extra, or from the saved "loginurl" preference when
 * the extra is absent. The page calls toMainPage with a JSON object whose url becomes
 * HomeActivity's "navigation" extra, and then this activity finishes.
 */
package com.valvotra.jiguang.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valvotra.jiguang.R;
import com.valvotra.jiguang.bean.NavigationBean;
import com.valvotra.jiguang.util.GsonUtil;
import com.valvotra.jiguang.util.SpUtil;
import com.orhanobut.logger.Logger;

public class LoginmkActivity extends BaseActivity {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Both storage permissions that verifyStoragePermissions asks for together.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private WebView currentWebView;

    private String loginUrl;
    private long exitTime;

    @Override
    protected WebView getWebView() {
        return currentWebView;
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initView() {

        currentWebView = findViewById(R.id.web_login);
        setCurrentWebView(currentWebView);

        // Bound here and unbound in onDestroy, so the service is tied to this activity's lifetime.
        startBindTTSServer();  //启动TTSService后台服务(TTs后台服务)
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        loginUrl = intent.getStringExtra("loginurl");
        Logger.i("loginUrl=" + loginUrl);
        // Without the extra, falls back to the URL that MainActivity.saveAndSkip saved under
        // "loginurl".
        if (loginUrl == null) {
            loginUrl = (String) SpUtil.getData(this, "loginurl");
            Logger.i("loginUrl=" + loginUrl);
        }
        mWebView.loadUrl(loginUrl);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loginmk;
    }

    /**
     * Checks only the write permission; if it is missing, requests both read and write with
     * request code 1.
     */
    public void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    //js  导航栏中登录成功跳转到主页面activity
    @JavascriptInterface
    public void toMainPage(String navigationurl) {

        // navigationurl is JSON mapped onto NavigationBean, and its url field becomes
        // HomeActivity's "navigation" extra.
        NavigationBean navigationBean = GsonUtil.changeGsonToBean(navigationurl, NavigationBean.class);

        Logger.i("toMainPage=navigationurl=" + navigationurl);
//获取导航栏的html页面传递过来的url值
        Intent intent = new Intent(LoginmkActivity.this, HomeActivity.class);
        intent.putExtra("navigation", navigationBean.getUrl());
        startActivity(intent);
        // Finishing removes the login page from the back stack, so pressing back in HomeActivity
        // does not return here.
        this.finish();  //关闭登录页面activity
    }

    /**
     * 覆写按下手机返回键的逻辑，两次返回才退出程序
     */
    @Override
    public void onBackPressed() {
        // Same two-press rule as HomeActivity: a second press within 2000 ms of the toast exits.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(LoginmkActivity.this, "再按一次返回退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    //销毁该Activity
    protected void onDestroy() {
        super.onDestroy();
        ubindTTsService();  //解绑TTsService(TTs)

        Logger.i("LoginmkActivity=onDestroy");
    }
}
