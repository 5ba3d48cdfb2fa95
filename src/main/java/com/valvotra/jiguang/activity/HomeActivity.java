/*
 * Hosts the main screen: a navigation WebView above a ViewPager of content WebViews, both driven
 * by page script. initData reads the "navigation" extra, binds the TTS service and loads that URL.
 * initContentFragments receives a JSON list of content URLs, builds the HomeViewPager adapter and
 * keeps its WebViews in webViewList. clickNavigation then selects a page by index, optionally
 * reloads it, and makes it the current WebView, so it needs initContentFragments to have run
 * first.
 */
package com.valvotra.jiguang.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valvotra.jiguang.APP;
import com.valvotra.jiguang.R;
import com.valvotra.jiguang.pager.HomeViewPager;
import com.valvotra.jiguang.util.GsonUtil;
import com.valvotra.jiguang.view.NoScrollViewPager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity {

    /**
     * URL of the navigation page, taken from the "navigation" extra that
     * LoginmkActivity.toMainPage sets.
     */
    private String navigationUrl;

    private HomeViewPager homeViewPager;
    private NoScrollViewPager viewPager;

    /**
     * Content WebViews from the HomeViewPager adapter, in page order; null until
     * initContentFragments has run.
     */
    private ArrayList<WebView> webViewList;

    private WebView webViewNavigation;

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * never exits.
     */
    private long exitTime;

    @Override
    protected WebView getWebView() {
        return webViewNavigation;
    }

    @Override
    protected void initView() {

        //获取导航的webView实例组件
        webViewNavigation = findViewById(R.id.webview_navigation);

        viewPager = findViewById(R.id.viewpager);

        APP.getInstance().setActivity(this);

    }


    @Override
    protected void initData() {

        //拿到上一个活动传过来的导航的url
        Intent intent = getIntent();
        navigationUrl = intent.getStringExtra("navigation");

        //启动TTSService后台服务
        startBindTTSServer();

        loadWebViewNavigation();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    protected void onStart() {
        super.onStart();
    }

    protected void priorityLoadWebViewNavigation() {

    }

    //加载导航的url
    private void loadWebViewNavigation() {
        // Loading is skipped when the extra is missing or empty, which leaves the navigation
        // WebView without a page.
        if (navigationUrl != null && !navigationUrl.isEmpty()) {
            Logger.i("home=navigationUrl=" + navigationUrl);
            webViewNavigation.loadUrl(navigationUrl);
        }
    }


    //js 在viewPager中设置其对应的index
    @JavascriptInterface
    public void clickNavigation(String clickIndex) {

        // Expects JSON such as {"clickIndex":2,"isReloadNav":true}; fastjson's getIntValue and
        // getBooleanValue give 0 and false for missing keys, so {} selects page 0 without a
        // reload.
        JSONObject jsonObject = JSONObject.parseObject(clickIndex);
        int index = jsonObject.getIntValue("clickIndex");
        boolean isReloadNav = jsonObject.getBooleanValue("isReloadNav");


        Logger.i("clickNavigation=" + index + "------" + isReloadNav);
        // Script interface calls arrive off the UI thread, so WebView and ViewPager work is posted
        // back with runOnUiThread.
        runOnUiThread(() -> {
            // index must fall within webViewList, which comes from the most recent
            // initContentFragments call.
            WebView webView = webViewList.get(index);
            if (isReloadNav) {
                if (webView != null) {
                    // The WebView and its timers are resumed first, so the reloaded page can run
                    // its scripts and timers.
                    webView.onResume();
                    webView.resumeTimers();
                    webView.reload();
                }
            }
            setCurrentWebView(webView);      // 设置当前的WebView实例
            viewPager.setCurrentItem(index); //点击导航栏的时候，设置viewPager所显示的页面
        });
    }

    //js 初始化ViewPager中设置的内容，即多加载内容的url
    @JavascriptInterface
    public void initContentFragments(String contentUrl) {

        Logger.i("contentUrl=" + contentUrl);
        ArrayList<String> list = new ArrayList<>();
        // Expects a JSON array of objects with a "url" key; for example, [{"url":"a"},{"url":"b"}]
        // gives the list [a, b], and an entry without "url" adds null.
        List<Map<String, String>> maps = GsonUtil.changeGsonToListMaps(contentUrl);
        for (int i = 0; i < maps.size(); i++) {
            String url = maps.get(i).get("url");
            list.add(url);
            Logger.i("list=" + url);

        }

        if (list.size() > 0) {
            // A limit of size-1 keeps every content page alive while switching; for example, 4
            // URLs give a limit of 3. The guard avoids a negative limit when the list is empty.
            runOnUiThread(() -> viewPager.setOffscreenPageLimit(list.size() - 1));
        }
        Logger.i("list=" + list.size());

        //加载WebView
        runOnUiThread(() -> {
            // A new adapter replaces any earlier one, and webViewList is read again from it, so
            // clickNavigation indexes the new pages.
            homeViewPager = new HomeViewPager(HomeActivity.this, list);
            viewPager.setAdapter(homeViewPager);
            webViewList = homeViewPager.getWebViewList();
            if (!webViewList.isEmpty()) {
                // The ViewPager starts on page 0, so that page's WebView becomes the current one.
                setCurrentWebView(webViewList.get(0)); //设置当前显示的webView实例
            }
        });

    }

    //销毁该Activity
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with startBindTTSServer in initData.
        ubindTTsService();  //解绑TTsService(TTs)

        Logger.i("HomeActivity=onDestroy");
    }

    /**
     * 覆写按下手机返回键的逻辑，两次返回才退出程序
     */
    @Override
    public void onBackPressed() {
        // Back exits only on a second press within 2000 ms of the toast; for example, presses at t
        // and t+1500 ms exit, while presses at t and t+2500 ms show the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(HomeActivity.this, "再按一次返回退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

}
