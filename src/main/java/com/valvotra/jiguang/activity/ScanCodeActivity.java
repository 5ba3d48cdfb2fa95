/*
 * Scans barcodes and QR codes with the camera, then either returns the decoded text to the calling
 * screen or posts it, with signed parameters, to a server and keeps scanning. The caller's
 * "scanjson" extra is parsed in onCreate and sets the mode (type), the request URL, the field that
 * receives the code and the extra request parameters. Camera permission is requested in onStart,
 * and the camera is started only once it is granted; onStop stops it, so returning to the screen
 * asks again and restarts it. Each decode arrives in onScanQRCodeSuccess, which records it in
 * result, the value that onBackScanResult later hands back.
 */
package com.valvotra.jiguang.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.valvotra.jiguang.R;
import com.valvotra.jiguang.bean.ScanBean;
import com.valvotra.jiguang.bean.ScanResultBean;
import com.valvotra.jiguang.okhttp.MyDataCallBack;
import com.valvotra.jiguang.okhttp.OkHTTPManger;
import com.valvotra.jiguang.util.GsonUtil;
import com.valvotra.jiguang.util.MD5Utils;
import com.valvotra.jiguang.util.ToastUtil;
import com.orhanobut.logger.Logger;
import com.permissionx.guolindev.PermissionX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描结果界面
 */
public class ScanCodeActivity extends AppCompatActivity implements QRCodeView.Delegate {

    private static final String TAG = ScanCodeActivity.class.getSimpleName();
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    private ZBarView mZBarView;

    private TextView scanResultText;
    private ImageView ivBack;
    private String scanCodeResult;

    /**
     * Filled from the "scanjson" extra: type selects the mode ("0" returns the code, "1" posts
     * it), interfaceUrl is the POST target, and scanField names the parameter that receives the
     * scanned text.
     */
    private String type, interfaceUrl, scanField;
    /**
     * The last decoded text; it stays null until the first successful scan, so leaving before any
     * scan returns a null "scanresultcode".
     */
    private String result;
    private StringBuilder sb = new StringBuilder();
    private ScanBean scanBean;

    /**
     * rootObject is the whole parsed extra; paramsObject is its "params" object, which
     * getRequestParams copies into every request.
     */
    JSONObject rootObject = null;
    JSONObject paramsObject = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_code);
        //初始化意图携带值
        initPutIntentExtra();

        ivBack = findViewById(R.id.iv_back);
        scanResultText = findViewById(R.id.tv_scan_result);
        mZBarView = findViewById(R.id.zbarview);
        mZBarView.setDelegate(this);

        ivBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackScanResult();

                    }
                }
        );
    }

    /**
     * 初始化意图携带值
     */
    private void initPutIntentExtra() {
        String scanjson = getIntent().getStringExtra("scanjson");
        Logger.i("连续扫码传进来的参数：=" + scanjson);
        try {
            rootObject= new JSONObject(scanjson);
            // type is read first, so it is already set when a later key is missing and the catch
            // block can still tell single-scan mode apart.
            type = rootObject.getString("type");
            interfaceUrl = rootObject.getString("interfaceurl");
            scanField = rootObject.getString("scanField");
            paramsObject = rootObject.getJSONObject("params");

        } catch (JSONException e) {
            e.printStackTrace();
            //缺少扫码参数时（单次扫码只需type）无法扫码：提示后返回
            if (!"0".equals(type)) {
                ToastUtil.showDefultToast(this, "扫码参数有误");
                finish();
            }
        }
        Logger.i("进入扫码type=" + type);

    }

    @Override
    protected void onStart() {
        super.onStart();
        initPermissions();
    }

    @Override
    protected void onStop() {
        // Paired with initPermissions in onStart: the camera is released whenever the screen is
        // hidden and reopened when it returns.
        mZBarView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        this.result = result;
        Logger.i("扫码回调");
        Logger.i("扫码的type值=" + type);
        Logger.i("扫码结果==result=" + result);
        //震动
        vibrate();
        // Only "0" and "1" are handled; for type 0 the screen closes with the first code read.
        if (Integer.parseInt(type) == 0) {
            //返回
            onBackScanResult();
        }
        if (Integer.parseInt(type) == 1) {
            //当type=1的时候，就进行网络请求，返回成功的json结果
            Map<String, String> pramsMap = getRequestParams(result);
            OkHTTPManger.getInstance().postAsynRequireJson(interfaceUrl, pramsMap, new MyDataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    Logger.i("请求失败");
                    // The callback may run off the main thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(()->ToastUtil.showDefultToast(ScanCodeActivity.this, "网络请求失败"));
                    //重新开始扫码
                    mZBarView.startSpot();
                }

                @Override
                public void requestSuccess(Object result) {
                    Logger.i("请求成功返回的数据=" + result.toString());
                    //解析返回的数据，看是否成功
                    ScanResultBean scanResultBean = GsonUtil.changeGsonToBean(result.toString(), ScanResultBean.class);
                    String errMesg = scanResultBean.getErrMesg();
                    if (errMesg != null && !errMesg.isEmpty()) {
                        runOnUiThread(()->ToastUtil.showDefultToast(ScanCodeActivity.this, errMesg));
                    }

                    //显示扫码结果
                    showScanCodeText();
                    //延迟1秒
                    try {
                        // Gives a one-second gap after a successful request before recognition
                        // starts again.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //开始扫码
                    mZBarView.startSpot();

                }

                @Override
                public void onBefore(Request request) {

                }

                @Override
                public void onAfter() {

                }
            });
        }
    }

    /**
     * 返回扫码结果给h5或者js
     */
    public void onBackScanResult() {
        Intent intent = new Intent();
        // Hands the decoded text and the mode back through setResult under the keys
        // "scanresultcode" and "type".
        intent.putExtra("scanresultcode", result);
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        Logger.i("result_type=" + type + "-------扫码返回的数据=" + result);
        finish();
    }

    private void showScanCodeText() {
        // Posted to the UI thread because it is also called from the network callback.
        runOnUiThread(()->scanResultText.setText(result));
    }

    /**
     * Signs the request: keys are sorted and each key is joined directly to its value, then the
     * string is hashed with MD5. Example: params {"userid":"u1","func":"f"}, scanField "barcode",
     * result "123" gives "barcode123funcfuserid" + "u1" → sign. The timestamp t is added after
     * hashing, so it is not part of the signature.
     */
    private Map<String, String> getRequestParams(String result) {
        long t = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        List<String> args = new ArrayList<>();
        Map<String, String> pMap = GsonUtil.changeGsonToMaps(paramsObject.toString());
        Logger.i("paramsObject.toString()" + paramsObject.toString());
        //将扫描后生成的码和传过来的条形码字段对应起来
        pMap.put(scanField, result);

        for (String key : pMap.keySet()) {
            args.add(key);
        }
        // Sorting makes the signed string independent of the map's iteration order.
        Collections.sort(args);

        Logger.i("keyList" + args.toString());
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < args.size(); i++) {
            String key = args.get(i);
            String value = pMap.get(key);
            builder.append(key + value);
            map.put(key, value);
        }
        Logger.i("签名前字符串：" + builder);
        String sign = MD5Utils.MD5(builder.toString());
        Logger.i("签名后字符串" + sign);
        // A "sign" or "t" key coming from params is overwritten here.
        map.put("sign", sign);
        map.put("t", t + "");

        return map;
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        String tipText = mZBarView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            // The contains check keeps repeated dark callbacks from adding the hint more than
            // once.
            if (!tipText.contains(ambientBrightnessTip)) {
                mZBarView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts the tip at the first occurrence of the hint, so anything after it is
                // dropped as well.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZBarView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the scan frame again after any returned activity result.
        mZBarView.showScanRect();

    }

    @Override
    public void onBackPressed() {
        //返回扫码结果
        Logger.i("点了物理返回按键");
        // The system back key also returns the current result instead of only closing the screen.
        onBackScanResult();
    }

    public void initPermissions() {
        /**
         * 使用PermissionX的动态权限申请
         */
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason((scope, deniedList) -> {
                    scope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白", "取消");
                })
                .onForwardToSettings((scope, deniedList) -> {
                    scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启相机权限", "我已明白", "取消");
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        // Preview starts first; recognition begins only with startSpotAndShowRect
                        // on the next line.
                        mZBarView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别

                        mZBarView.startSpotAndShowRect(); // 显示扫描框，并开始识别
                        Logger.i("开启扫码=");
                    } else {
                        // When the permission is denied the camera is never started and the screen
                        // stays open without scanning.
                        Toast.makeText(this, "您拒绝了程序必须依赖的权限导致功能不可用", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
