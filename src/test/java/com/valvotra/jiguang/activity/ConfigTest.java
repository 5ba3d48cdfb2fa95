package com.valvotra.jiguang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valvotra.jiguang.APP;
import com.valvotra.jiguang.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final APP app = (APP) RuntimeEnvironment.getApplication();
    private DetailActivity page;

    // a consented start of the app, then a page
    @Before
    public void start() {
        SpUtil.setData(app, "xie_yi", "true");
        app.onCreate();
        page = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("detail", "http://vendor.example/h5/detail.html")).setup().get();
    }

    @Test
    public void addKeepsTheFirstRowOfAMenuAndQueryReturnsIt() {
        page.addConfig("{\"menuId\":\"m1\",\"config\":\"it's \\\"on\\\"\\nnext\",\"pageParam\":\"p1\"}");
        page.addConfig("{\"menuId\":\"m1\",\"config\":\"other\",\"pageParam\":\"p2\"}");
        // Gson escapes the row as JSON, the app escapes that for the page's single-quoted string
        assertEquals("javascript:returnConfig ( '{\"menuId\":\"m1\",\"config\":\"it\\\\u0027s \\\\\"on\\\\\"\\\\nnext\","
                + "\"pageParam\":\"p1\"}' )", query("m1"));
        assertEquals("javascript:returnConfig ( 'null' )", query("m2"));
    }

    @Test
    public void updateChangesConfigAndPageParam() {
        page.addConfig("{\"menuId\":\"m1\",\"config\":\"c1\",\"pageParam\":\"p1\"}");
        page.updateConfig("{\"menuId\":\"m1\",\"config\":\"c2\",\"pageParam\":\"p2\"}");
        assertEquals(row("m1", "c2", "p2"), query("m1"));
    }

    @Test
    public void deleteRemovesTheNamedRowsAndClearRemovesAll() {
        for (String menuId : new String[]{"m1", "m2", "m3"}) {
            page.addConfig("{\"menuId\":\"" + menuId + "\",\"config\":\"c\",\"pageParam\":\"p\"}");
        }
        page.deleteConfig("[\"m1\",\"m2\"]");
        assertEquals("javascript:returnConfig ( 'null' )", query("m1"));
        assertEquals("javascript:returnConfig ( 'null' )", query("m2"));
        assertEquals(row("m3", "c", "p"), query("m3"));
        page.clearConfig(null);
        assertEquals("javascript:returnConfig ( 'null' )", query("m3"));
    }

    @Test
    public void rowsStayAcrossARestart() {
        page.addConfig("{\"menuId\":\"m1\",\"config\":\"c1\",\"pageParam\":\"p1\"}");
        start();
        assertEquals(row("m1", "c1", "p1"), query("m1"));
    }

    private String query(String menuId) {
        page.queryConfig(menuId);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.currentWebView).getLastLoadedUrl();
    }

    private static String row(String menuId, String config, String pageParam) {
        return "javascript:returnConfig ( '{\"menuId\":\"" + menuId + "\",\"config\":\"" + config
                + "\",\"pageParam\":\"" + pageParam + "\"}' )";
    }
}
