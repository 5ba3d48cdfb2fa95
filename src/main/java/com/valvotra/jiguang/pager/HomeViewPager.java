/*
 * Pager adapter that gives each URL its own WebView, created, set up and loaded as soon as the
 * adapter is built. The same WebView objects are attached and detached as pages come and go, so a
 * page keeps its loaded state while it is off screen. Callers reach the pages through
 * getWebViewList.
 */
package com.valvotra.jiguang.pager;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;

import com.valvotra.jiguang.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页ViewPager的适配器，每个url一个WebView
 */
public class HomeViewPager extends PagerAdapter {

    private final ArrayList<WebView> webViewList = new ArrayList<>();

    public HomeViewPager(BaseActivity activity, List<String> urls) {
        for (String url : urls) {
            WebView webView = new WebView(activity);
            // Set up before loadUrl so the activity's settings and bridge are in place for the
            // first load.
            activity.initWebView(webView);
            webView.loadUrl(url);
            webViewList.add(webView);
        }
    }

    /**
     * Returns the live list itself, indexed like the pager positions.
     */
    public ArrayList<WebView> getWebViewList() {
        return webViewList;
    }

    @Override
    public int getCount() {
        return webViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its WebView, so identity is the whole check.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebView webView = webViewList.get(position);
        container.addView(webView);
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the WebView stays in the list and is attached again by
        // instantiateItem.
        container.removeView((View) object);
    }
}
