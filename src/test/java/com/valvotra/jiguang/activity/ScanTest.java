package com.valvotra.jiguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.permissionx.guolindev.dialog.RationaleDialog;
import com.valvotra.jiguang.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private static final String SCAN_PAGE = "{\"type\":\"1\",\"interfaceurl\":\"http://vendor.example/webapi/scan\","
            + "\"scanField\":\"barcode\",\"params\":{\"func\":\"stock_in\",\"userid\":\"u1\"}}";

    @ClassRule
    public static final ExternalResource VENDOR = VendorCalls.server();

    private DetailActivity page;

    @Test
    public void singleScanHandsTheCodeToThePage() {
        ScanCodeActivity scanner = openScanner("{\"type\":\"0\"}", PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, scanBox(scanner).getVisibility());

        scanner.onScanQRCodeSuccess("6901234567892");
        assertTrue(scanner.isFinishing());
        assertEquals("javascript:appScanResult ( '6901234567892' )", returnToPage(scanner));
    }

    @Test
    public void continuousScanPostsEachCodeAndHandsTheLastBack() throws Exception {
        ScanCodeActivity scanner = openScanner(SCAN_PAGE, PackageManager.PERMISSION_GRANTED);
        TextView shown = scanner.findViewById(R.id.tv_scan_result);

        scanner.onScanQRCodeSuccess("A-1");
        VendorCalls.awaitUntil(() -> "A-1".contentEquals(shown.getText()));
        assertNull(ShadowToast.getTextOfLatestToast());
        scanner.onScanQRCodeSuccess("A-1");
        VendorCalls.awaitUntil(() -> "已扫过：A-1".equals(ShadowToast.getTextOfLatestToast()));
        scanner.onScanQRCodeSuccess("B-2");
        VendorCalls.awaitUntil(() -> "B-2".contentEquals(shown.getText()));
        assertFalse(scanner.isFinishing());

        scanner.findViewById(R.id.iv_back).performClick();
        assertEquals("javascript:appScanResult ( 'B-2' )", returnToPage(scanner));
    }

    @Test
    public void failedPostIsToldAndScanningGoesOn() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ScanCodeActivity scanner = openScanner(SCAN_PAGE.replace("vendor.example", "127.0.0.1:" + closed.getLocalPort()),
                PackageManager.PERMISSION_GRANTED);
        scanner.onScanQRCodeSuccess("A-1");
        VendorCalls.awaitUntil(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void scanRequestWithoutItsFieldsClosesTheScanner() {
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class,
                askForScanner("{\"type\":\"1\"}")).create().get();
        assertTrue(scanner.isFinishing());
        assertEquals("扫码参数有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedCameraShowsNoScanner() {
        // the platform's part: PermissionX's settings dialog shows the camera's permission group (any label)
        PermissionGroupInfo cameraGroup = new PermissionGroupInfo();
        cameraGroup.name = "android.permission-group.CAMERA";
        cameraGroup.labelRes = android.R.string.untitled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionGroupInfo(cameraGroup);
        ScanCodeActivity scanner = openScanner(SCAN_PAGE, PackageManager.PERMISSION_DENIED);
        ((RationaleDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        assertEquals("您拒绝了程序必须依赖的权限导致功能不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, scanBox(scanner).getVisibility());
    }

    @Test
    public void darkSceneAddsTheFlashlightTipOnce() {
        ScanCodeActivity scanner = openScanner(SCAN_PAGE, PackageManager.PERMISSION_GRANTED);
        String tip = scanBox(scanner).getTipText();
        scanner.onCameraAmbientBrightnessChanged(true);
        scanner.onCameraAmbientBrightnessChanged(true);
        assertEquals(tip + "\n环境过暗，请打开闪光灯", scanBox(scanner).getTipText());
        scanner.onCameraAmbientBrightnessChanged(false);
        assertEquals(tip, scanBox(scanner).getTipText());
    }

    // the page asks for a scanner, which asks for the camera and gets the answer
    private ScanCodeActivity openScanner(String scanJson, int cameraAnswer) {
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class,
                askForScanner(scanJson)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{cameraAnswer});
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    private Intent askForScanner(String scanJson) {
        page = Robolectric.buildActivity(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DetailActivity.class).putExtra("detail", "http://vendor.example/h5/scan.html")).setup().get();
        page.callQrOrBarCode(scanJson);
        return shadowOf(page).getNextStartedActivity();
    }

    private String returnToPage(ScanCodeActivity scanner) {
        ShadowActivity closed = shadowOf(scanner);
        shadowOf(page).receiveResult(scanner.getIntent(), closed.getResultCode(), closed.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, closed.getResultCode());
        return shadowOf(page.currentWebView).getLastLoadedUrl();
    }

    private static ScanBoxView scanBox(ScanCodeActivity scanner) {
        return ((ZBarView) scanner.findViewById(R.id.zbarview)).getScanBoxView();
    }
}
