/*
 * Robolectric tests of the home screen and the detail page. Home loads a navigation WebView from
 * its extra and fills a pager with content pages from JSON; navigation clicks switch and
 * optionally reload them. Detail pages opened from home call back into home's current page, return
 * a result that can reload it, and handle links, file picking and status-bar style. Each WebView
 * exposes its activity to scripts under the name "android".
 */
package com.valvotra.jiguang.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.ViewPager;

import com.valvotra.jiguang.APP;
import com.valvotra.jiguang.R;
import com.valvotra.jiguang.pager.HomeViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeAndDetailTest {

    private static final String NAVIGATION = "http://vendor.example/h5/nav.html";
    private static final String DETAIL = "http://vendor.example/h5/detail.html";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeLoadsTheNavigationPageWithTheBridge() {
        HomeActivity home = home();
        WebView navigation = home.findViewById(R.id.webview_navigation);
        assertEquals(NAVIGATION, shadowOf(navigation).getLastLoadedUrl());
        assertSame(home, shadowOf(navigation).getJavascriptInterface("android"));
        assertSame(app, APP.getInstance());
    }

    @Test
    public void contentPagesFillThePagerAndTabsSwitchThem() {
        HomeActivity home = home();
        List<WebView> pages = contentPages(home);
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("http://vendor.example/h5/tab" + i + ".html", shadowOf(pages.get(i)).getLastLoadedUrl());
            assertSame(home, shadowOf(pages.get(i)).getJavascriptInterface("android"));
        }
        assertSame(pages.get(0), home.currentWebView);

        home.clickNavigation("{\"clickIndex\":1,\"isReloadNav\":false}");
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertSame(pages.get(1), home.currentWebView);
        assertEquals(0, shadowOf(pages.get(1)).getReloadInvocations());

        home.clickNavigation("{\"clickIndex\":0,\"isReloadNav\":true}");
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertSame(pages.get(0), home.currentWebView);
        assertEquals(1, shadowOf(pages.get(0)).getReloadInvocations());
    }

    @Test
    public void detailPageOpensCallsItsOpenerAndGoesBack() {
        HomeActivity home = home();
        WebView tab = contentPages(home).get(0);

        DetailActivity detail = openDetail(home);
        assertEquals(DETAIL, shadowOf(detail.mWebView).getLastLoadedUrl());
        assertSame(detail, shadowOf(detail.mWebView).getJavascriptInterface("android"));
        detail.callNativeMethod("{\"jsMethod\":\"refresh\",\"jsParam\":\"{\\\"id\\\":1}\"}");
        idle();
        assertEquals("javascript:refresh( {\"id\":1})", shadowOf(tab).getLastLoadedUrl());

        detail.goBack("{\"isReload\":true}");
        assertEquals(1, returnTo(home, detail));
        detail = openDetail(home);
        detail.goBack("{\"isReload\":false}");
        assertEquals(1, returnTo(home, detail));
        detail = openDetail(home);
        detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(detail.isFinishing());
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(103, shadowOf(detail).getResultCode());
    }

    @Test
    public void linksToOtherSitesOpenOutsideThePage() {
        DetailActivity detail = openDetail(home());
        WebViewClient client = shadowOf(detail.mWebView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(detail.mWebView, "http://vendor.example/h5/next.html"));
        assertEquals("http://vendor.example/h5/next.html", shadowOf(detail.mWebView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(detail.mWebView, "http://other.example/"));
        assertEquals("http://vendor.example/h5/next.html", shadowOf(detail.mWebView).getLastLoadedUrl());
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/", browser.getDataString());
    }

    @Test
    public void fileChooserHandsThePickedFilesBack() {
        DetailActivity detail = openDetail(home());
        List<Uri[]> picked = new ArrayList<>();
        Uri first = Uri.parse("content://files/1");
        Uri second = Uri.parse("content://files/2");

        pick(detail, picked, Activity.RESULT_OK, new Intent().setData(first));
        ClipData clip = ClipData.newRawUri("files", first);
        clip.addItem(new ClipData.Item(second));
        Intent both = new Intent();
        both.setClipData(clip);
        pick(detail, picked, Activity.RESULT_OK, both);
        pick(detail, picked, Activity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[]{first}, picked.get(0));
        assertArrayEquals(new Uri[]{first, second}, picked.get(1));
        assertNull(picked.get(2));
    }

    @Test
    public void statusBarSwitchesBetweenLightAndDarkContent() {
        DetailActivity detail = openDetail(home());
        detail.changeStatusStytle(true);
        idle();
        assertEquals(0, detail.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        detail.changeStatusStytle(false);
        idle();
        assertNotEquals(0, detail.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("navigation", NAVIGATION)).setup().get();
    }

    /**
     * Fills the pager with two tab URLs and returns the adapter's WebViews, in the same order as
     * the URLs.
     */
    private static List<WebView> contentPages(HomeActivity home) {
        home.initContentFragments("[{\"url\":\"http://vendor.example/h5/tab0.html\"},{\"url\":\"http://vendor.example/h5/tab1.html\"}]");
        idle();
        return ((HomeViewPager) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter()).getWebViewList();
    }

    /**
     * Opens the detail page and builds it from the intent home started.
     */
    private static DetailActivity openDetail(HomeActivity home) {
        home.skipToDetial(DETAIL);
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    // the detail page closes and hands its result to home: how often home's current page has been reloaded then
    private static int returnTo(HomeActivity home, DetailActivity detail) {
        // The result goes to home through the intent that started detail, and the return value is
        // home's total reload count so far.
        assertTrue(detail.isFinishing());
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), new Intent());
        return shadowOf(home.currentWebView).getReloadInvocations();
    }

    private static void pick(DetailActivity detail, List<Uri[]> picked, int resultCode, Intent data) {
        // picked::add stands in for the page's callback. The chooser's started intent then
        // receives the given result.
        shadowOf(detail.mWebView).getWebChromeClient().onShowFileChooser(detail.mWebView, picked::add, null);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), resultCode, data);
    }

    private static void idle() {
        // Runs everything posted to the main thread, where the bridge calls do their UI work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
