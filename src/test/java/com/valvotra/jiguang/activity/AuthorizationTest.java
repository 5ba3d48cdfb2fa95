/*
 * Robolectric tests of the start flow: the consent dialog, entry of the authorization code,
 * opening the login page, and signing out back to it. The class-wide VendorCalls rule answers the
 * app's network calls. Preferences keys xie_yi, loginurl and tag carry state between steps. Each
 * assertLoads builds the target activity and checks which URL its WebView loaded.
 */
package com.valvotra.jiguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.valvotra.jiguang.R;
import com.valvotra.jiguang.util.SpUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {

    private static final String LOGIN_PAGE = "http://vendor.example/h5/login.html";

    /**
     * One server for the whole class, started before the first test and kept until the last.
     */
    @ClassRule
    public static final ExternalResource VENDOR = VendorCalls.server();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartAsksConsentAndAgreeingKeepsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        consent.findViewById(R.id.tv_cancel).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertFalse(consent.isShowing());
        quit.findViewById(R.id.btn_continue).performClick();
        assertFalse(quit.isShowing());
        assertTrue(consent.isShowing());

        consent.findViewById(R.id.btn_ok).performClick();
        assertFalse(consent.isShowing());
        assertEquals("true", SpUtil.getData(activity, "xie_yi"));
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(log -> log.msg.startsWith("init")));
        activity.addConfig("{\"menuId\":\"m1\"}");
        assertTrue(activity.getDatabasePath("jiguang.db").exists());

        // With consent stored, a second start shows no new dialog, so the latest one is still the
        // first consent.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.txt_user_agreement).performClick();
        consent.findViewById(R.id.tv_agreement).performClick();
        for (int i = 0; i < 2; i++) {
            assertLoads(shadowOf(activity).getNextStartedActivity(), UserAgreementActivity.class,
                    "http://agreement.example/protocol.html");
        }
        activity.findViewById(R.id.txt_privacy).performClick();
        consent.findViewById(R.id.tv_privacy).performClick();
        for (int i = 0; i < 2; i++) {
            assertLoads(shadowOf(activity).getNextStartedActivity(), PrivacyActivity.class,
                    "http://vendor.example/privacy.html");
        }
    }

    @Test
    public void emptyOrUnknownCodeStaysOnTheMainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入应用授权码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.authorize_code)).setText("NO-SUCH-CODE");
        activity.findViewById(R.id.btn_ok).performClick();
        // Polls because the reply comes from an OkHttp thread.
        VendorCalls.awaitUntil(() -> "授权码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void knownCodeOpensTheLoginPageAndKeepsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = authorize();

        String loginUrl = (String) SpUtil.getData(app, "loginurl");
        assertTrue(loginUrl, loginUrl.matches("http://vendor\\.example/h5/login\\.html\\?topHeight=\\d+"));
        assertLoads(shadowOf(activity).getNextStartedActivity(), LoginmkActivity.class, loginUrl);
        assertEquals("demo", SpUtil.getData(app, "tag"));
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(log -> log.msg.endsWith("[demo]")));
    }

    @Test
    public void deniedStorageStillOpensTheLoginPageButKeepsNoUrl() throws Exception {
        MainActivity activity = authorize();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, denied);
        // Lets main-thread work posted by the permission result run before checking.
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertTrue(login.getStringExtra("loginurl").startsWith(LOGIN_PAGE + "?topHeight="));
        assertLoads(login, LoginmkActivity.class, login.getStringExtra("loginurl"));
        assertEquals("", SpUtil.getData(app, "loginurl"));
        assertEquals("您拒绝了程序必须依赖的权限导致功能不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterStartGoesStraightToTheStoredLoginPage() {
        SpUtil.setData(app, "xie_yi", "true");
        SpUtil.setData(app, "loginurl", LOGIN_PAGE + "?topHeight=24");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertLoads(shadowOf(activity).getNextStartedActivity(), LoginmkActivity.class, LOGIN_PAGE + "?topHeight=24");
        assertLoads(new Intent(app, LoginmkActivity.class), LoginmkActivity.class, LOGIN_PAGE + "?topHeight=24");
    }

    @Test
    public void loginPageOpensHomeAndSignOutGoesBack() {
        LoginmkActivity login = Robolectric.buildActivity(LoginmkActivity.class,
                new Intent(app, LoginmkActivity.class).putExtra("loginurl", LOGIN_PAGE)).setup().get();
        login.toMainPage("{\"url\":\"http://vendor.example/h5/nav.html\"}");
        assertTrue(login.isFinishing());
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("http://vendor.example/h5/nav.html", home.getStringExtra("navigation"));

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        homeActivity.skipToDetial("http://vendor.example/h5/detail.html");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(homeActivity).getNextStartedActivity()).setup().get();
        detail.logout(null);
        assertTrue(detail.isFinishing());
        assertTrue(homeActivity.isFinishing());
        assertEquals(LoginmkActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        SpUtil.setData(app, "loginurl", LOGIN_PAGE);
        homeActivity.reAuth(null);
        Intent main = shadowOf(homeActivity).getNextStartedActivity();
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(mainActivity.isFinishing());
        assertEquals("", SpUtil.getData(app, "loginurl"));
        assertNull(shadowOf(mainActivity).getNextStartedActivity());
    }

    /**
     * Enters the known code with consent stored and waits until the activity either finishes
     * (storage already granted) or asks for permissions.
     */
    private MainActivity authorize() throws Exception {
        SpUtil.setData(app, "xie_yi", "true");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.authorize_code)).setText("DEMO-2026");
        activity.findViewById(R.id.btn_ok).performClick();
        VendorCalls.awaitUntil(() -> activity.isFinishing() || shadowOf(activity).getLastRequestedPermission() != null);
        return activity;
    }

    // the intent opens that activity, whose page loads the URL
    private void assertLoads(Intent intent, Class<? extends BaseActivity> page, String url) {
        // The intent must name that activity class.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        BaseActivity activity = Robolectric.buildActivity(page, intent).setup().get();
        // mWebView is the page the activity loaded from the intent.
        assertEquals(url, shadowOf(activity.mWebView).getLastLoadedUrl());
    }
}
