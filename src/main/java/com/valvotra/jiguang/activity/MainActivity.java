/*
 * Runs the authorization screen, where the user consents to the agreements, enters an app
 * authorization code and is handed on to the login page. initView shows the consent dialog until
 * the user has agreed once. initData skips straight to LoginmkActivity when a non-empty login URL
 * is already saved. Pressing OK posts a signed request built from the code; a response with a good
 * status leads to a storage permission request. The response's link URL, with the status bar
 * height appended, is then passed on, and it is saved for the next launch only when both
 * permissions were granted.
 */
package com.valvotra.jiguang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.valvotra.jiguang.R;
import com.valvotra.jiguang.bean.VerificationCodeBean;
import com.valvotra.jiguang.okhttp.MyDataCallBack;
import com.valvotra.jiguang.okhttp.OkHTTPManger;
import com.valvotra.jiguang.util.GsonUtil;
import com.valvotra.jiguang.util.MD5Utils;
import com.valvotra.jiguang.util.SpUtil;
import com.valvotra.jiguang.util.StatusBarUtil;
import com.valvotra.jiguang.util.ToastUtil;
import com.orhanobut.logger.Logger;
import com.permissionx.guolindev.PermissionX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

import org.litepal.LitePal;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parsed response of the authorization request; set in loadLoginActivity and read by
     * saveAndSkip and skipWithoutSavingLoginUrl.
     */
    private VerificationCodeBean verificationCodeBean;

    //确认 用户协议、隐私协议的CheckBox
    private CheckBox checkAgreementAndPrivacy;

    private Button btnOK;

    private EditText authorizeCode; //应用授权码

    /**
     * Request fields that are both sent and signed in getRequestParams; VerificationCode is
     * overwritten there from the input field on each call.
     */
    private String func = "sEmpowerCloud_Get_LinkUrl";
    private String VerificationCode = "YOUR_VERIFICATION_CODE";
    private String LoginUID = "YOUR_LOGIN_UID";
    private String userid = "YOUR_USER_ID";
    private String nonc = "YOUR_NONCE";

    private long exitTime; //按下返回键 程序退出的时间
    private boolean isAllGranted;


    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected WebView getWebView() {
        // Returns a new WebView each time, not attached to the layout, since this screen shows no
        // web content.
        return new WebView(this);
    }

    @Override
    protected void initView() {

        TextView mtvUserAgreement = findViewById(R.id.txt_user_agreement);  //跳转到用户协议页面
        TextView mtvPrivacy = findViewById(R.id.txt_privacy);  //跳转到隐私政策页面

        authorizeCode = findViewById(R.id.authorize_code); //输入应用授权码
        btnOK = findViewById(R.id.btn_ok);
        checkAgreementAndPrivacy = findViewById(R.id.check_agreementAndprivacy); //确认 用户协议、隐私协议的CheckBox

        mtvUserAgreement.setOnClickListener(this);
        mtvPrivacy.setOnClickListener(this);
        btnOK.setOnClickListener(this);

//        根据用户是否点击同意,决定是否弹出用户协议、隐私协议的弹出框
//       点击同意， 将标志位 setData存入到本地;true,则不进入小弹出框（即不进行用户协议、隐私协议的操作）

        String mySetData = (String) SpUtil.getData(this, "xie_yi");
        // The dialog keeps appearing until its agree button stores "xie_yi" as "true"; any other
        // stored value shows it again.
        if (!mySetData.equals("true")) { // 不等于 true
            showInitDialog();
        }
    }

    @Override
    protected void initData() {

        // 获取用户登出activity传过来的值
        Intent intent = getIntent();
        // true when a logout flow sends the user back here to enter a new code.
        boolean isReAuth = intent.getBooleanExtra("isReAuth", false);

        //通知登出页面 重新授权
        if (isReAuth) {
            // Clearing the saved URL stops later launches from skipping this screen, because the
            // check below needs a non-empty value.
            SpUtil.setData(this, "loginurl", "");
            Logger.i("isReAuth的值=" + isReAuth);
        }
        //判断URL地址 进入是跳转到登录成功的界面
        if (!isReAuth) {
            String loginurl_main = (String) SpUtil.getData(this, "loginurl");
            Logger.i("loginurl_main==" + loginurl_main);
            // A non-empty saved URL is written only by saveAndSkip, so this user already passed
            // authorization with permissions granted and goes straight to the login page.
            if (loginurl_main != null && !loginurl_main.isEmpty()) {
                startHomeActivity(loginurl_main);
                Logger.i("loginurl_main=" + "跳转了=" + loginurl_main);
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_user_agreement:
                startUserAgreementActivity();
                break;

            case R.id.txt_privacy:
                startPrivacyActivity();
                break;

            case R.id.btn_ok:
                String authorizeStr = authorizeCode.getText().toString();
                // Empty codes are rejected here; the typed text is read again in getRequestParams.
                if (authorizeStr.isEmpty()) {
                    ToastUtil.showDefultToast(this, "请输入应用授权码");
                    return;
                }

                getH5Data();
                break;

            default:
                break;
        }

    }

    private void startPrivacyActivity() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        startActivity(intent);
    }

    private void startUserAgreementActivity() {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    //获取后台地址 授权码认证
    private void getH5Data() {
        Map<String, String> params = getRequestParams();

        // Posts the signed parameters asynchronously; each callback switches to the UI thread
        // before it touches views.
        OkHTTPManger.getInstance().postAsynRequireJson("http://vendor.example/webapi/dostars", params, new MyDataCallBack() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A network failure only shows a toast, and the user can press OK again.
                runOnUiThread(() -> ToastUtil.showDefultToast(MainActivity.this, "网络请求失败"));
            }

            @Override
            public void requestSuccess(Object result) {
                Logger.i("请求成功" + result.toString());
                // Success only means a response arrived; loadLoginActivity checks the status field
                // inside it.
                loadLoginActivity(result);

            }

        });
    }

    //加载登陆页面
    private void loadLoginActivity(Object result) {
        runOnUiThread(() -> {
            // The response text is parsed into VerificationCodeBean; a false status shows the
            // server's message and stops, which leaves the user on this screen.
            verificationCodeBean = GsonUtil.changeGsonToBean(result.toString(), VerificationCodeBean.class);
            if (!verificationCodeBean.isStatus()) {
                ToastUtil.showDefultToast(MainActivity.this, verificationCodeBean.getMessage());
                return;
            }
            // Only a good status reaches the permission request, whose result decides which of the
            // two skip methods runs.
            initPermissions();

        });
    }

    //登录成功跳入首页
    public void saveAndSkip() {

            // The tag is stored under "tag" and registered with JPush so that pushes can target
            // this device.
            String tag = verificationCodeBean.getTag();
            if (tag != null) {
                SpUtil.setData(this, "tag", tag);    //存的是极光推送能识别的tag
            }

            //推送的tag要动态从服务器获取。
            Set<String> set = new HashSet<>();
            set.add(tag);
            // The 1 is the JPush sequence number that identifies this tag operation in its result
            // callback.
            JPushInterface.addTags(this, 1, set); //sequence 为流水号

            String linkUrl = verificationCodeBean.getLinkUrl();

//        获取本地状态栏的高度
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            // The status bar height is converted from px to dp for the page; for example, a dp
            // value of 24 gives linkUrl?topHeight=24.
            int statusBarHeightDp = StatusBarUtil.px2dip(this, statusBarHeight);

//      拿到当前点登录获取的URL，拼装statusBarHeightDp（状态栏高度）
            String loadUrl = linkUrl + "?topHeight=" + statusBarHeightDp;
            // Saving here lets initData skip straight to the login page on the next launch; the
            // URL is saved before the status check below.
            SpUtil.setData(this, "loginurl", loadUrl);//存下登录页面的地址
            Logger.i("linkUrl存完马上取的值===" + loadUrl + statusBarHeight + statusBarHeightDp);
            Logger.i("tag" + verificationCodeBean.getTag());
            if (verificationCodeBean.isStatus()) {
                startHomeActivity(loadUrl);
            }

    }

    /**
     * Same steps as saveAndSkip except that the login URL is not saved, so after denied
     * permissions the next launch asks for the code again.
     */
    public void skipWithoutSavingLoginUrl() {

        String tag = verificationCodeBean.getTag();
        if (tag != null) {
            SpUtil.setData(this, "tag", tag);    //存的是极光推送能识别的tag
        }

        //推送的tag要动态从服务器获取。
        Set<String> set = new HashSet<>();
        set.add(tag);
        JPushInterface.addTags(this, 1, set); //sequence 为流水号

        String linkUrl = verificationCodeBean.getLinkUrl();

//        获取本地状态栏的高度
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        int statusBarHeightDp = StatusBarUtil.px2dip(this, statusBarHeight);

//      拿到当前点登录获取的URL，拼装statusBarHeightDp（状态栏高度）
        String loadUrl = linkUrl + "?topHeight=" + statusBarHeightDp;

        if (verificationCodeBean.isStatus()) {
            startHomeActivity(loadUrl);
        }
    }

    private void startHomeActivity(String loadUrl) {
        // Opens LoginmkActivity, passes the URL as its "loginurl" extra, and closes this screen.
        Intent intent = new Intent(MainActivity.this, LoginmkActivity.class);
        intent.putExtra("loginurl", loadUrl);
        startActivity(intent);
        this.finish();  //关闭activity
    }

    //组装认证码请求的参数（含签名）
    private Map<String, String> getRequestParams() {
        // Reads the current input so the signed value matches the value that is sent.
        VerificationCode = authorizeCode.getText().toString();

        List<String> keys = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("func", func);
        map.put("VerificationCode", VerificationCode);
        map.put("LoginUID", LoginUID);
        map.put("userid", userid);
        map.put("nonc", nonc);

//        先将参数以其参数名的字典序升序进行排序
        Set<String> keySet = map.keySet();
        //这是获取的一个参数名的set集合
//        通过Iterator遍历set集合把参数名放入一个list中
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            keys.add(key);
        }
//        使用Collections集合工具类对List中的参数进行排序
        Collections.sort(keys);
//        拼凑字符串

        StringBuilder stringBuilder = new StringBuilder();
        // keys is sorted in String order, which puts capitals first: LoginUID, VerificationCode,
        // func, nonc, userid.
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = map.get(key);
            // Each key is followed directly by its value with no separator, giving LoginUID+value,
            // VerificationCode+value and so on; the MD5 of that string is the sign.
            stringBuilder.append(key + value);
        }
        String stringBuild = stringBuilder.toString();
        String sign = MD5Utils.MD5(stringBuild);
        Logger.i("签名前字符串=" + stringBuild);
        Logger.i("授权页sign的MD5值=" + sign);

//        参数传递
        Map<String, String> parms = new HashMap<>();
        parms.put("func", func);
        parms.put("VerificationCode", VerificationCode);
        parms.put("LoginUID", LoginUID);
        parms.put("userid", userid);
        parms.put("nonc", nonc);
        parms.put("sign", sign);
        // t is added after signing, so neither the timestamp nor the sign is part of the signed
        // string.
        parms.put("t", System.currentTimeMillis() + "");

        return parms;
    }

    /**
     * Checks only the write permission; if it is missing, requests both storage permissions with
     * code 1.
     */
    public void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * 覆写按下手机返回键的逻辑，两次返回才退出程序
     */
    @Override
    public void onBackPressed() {
        // Same two-press exit rule as the other activities: a second press within 2000 ms of the
        // toast exits.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(MainActivity.this, "再按一次返回退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    //销毁该Activity
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("MainActivity=onDestroy");
    }

    /**
     * 弹出框
     * <p>
     * 点击同意， 将标志位 setData存入到本地
     */
    private void showInitDialog() {
        // Two dialogs: the consent dialog, and a follow-up that appears when the user declines;
        // each can reopen the other.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        AlertDialog alertDialogTwo = new AlertDialog.Builder(this).create();

        //小弹出框的界面
        View view = View.inflate(this, R.layout.dialog_main, null);
        View viewtwo = View.inflate(this, R.layout.dialog_main2, null);

        //跳转到用户协议页面
        view.findViewById(R.id.tv_agreement).setOnClickListener(v -> startUserAgreementActivity());
        //跳转到隐私政策页面
        view.findViewById(R.id.tv_privacy).setOnClickListener(v -> startPrivacyActivity());

        //同意、不同意
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            alertDialog.dismiss();
            // Agreeing stores the flag that initView checks, and only then are LitePal and JPush
            // initialized on this path.
            SpUtil.setData(this, "xie_yi", "true");
            LitePal.initialize(this);
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
            alertDialogTwo.setView(viewtwo);
            alertDialogTwo.show();
        });

        TextView tvQuitText = viewtwo.findViewById(R.id.tv_text);
        SpannableStringBuilder builder = new SpannableStringBuilder(tvQuitText.getText());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
        // Colors characters 4 to 12 blue (the end index 13 is exclusive, so 9 characters); the
        // text from dialog_main2 must be at least 13 characters long.
        builder.setSpan(colorSpan, 4, 4 + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvQuitText.setText(builder);


        viewtwo.findViewById(R.id.btn_continue).setOnClickListener(v -> {
            alertDialogTwo.dismiss();
            alertDialog.show();
        });

        viewtwo.findViewById(R.id.tv_quit).setOnClickListener(v -> {
            alertDialogTwo.dismiss();
            //杀死当前进程
            android.os.Process.killProcess(android.os.Process.myPid());
            // Quitting ends the whole process, not just this activity.
            System.exit(0);
        });

        //点击弹出框外部不能取消
        alertDialog.setCanceledOnTouchOutside(false);
        // Outside taps cannot dismiss either dialog, so the user has to choose one of the buttons.
        alertDialogTwo.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    public void initPermissions() {
        // PermissionX first shows a reason dialog for any denied permissions that need explaining,
        // then reports the outcome to the request callback.
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE)
                .onExplainRequestReason((scope, deniedList) -> {
                    /**
                     * deniedList 内部为需要提示说明的权限名称
                     */
                    scope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白", "取消");

                })
                .request((allGranted, grantedList, deniedList) -> {
                    /**
                     * allGranted      是否全部授予了权限，为true表示所有权限都授予了
                     * grantedList     表示已授权的权限名称数组列表，为allPermissions的子集
                     * deniedList  被拒绝授权的权限名称数组列表，为allPermissions的子集
                     */

                    this.isAllGranted = allGranted;
                    // The user moves on either way; only full approval saves the login URL for the
                    // next launch.
                    if (allGranted) {
                        saveAndSkip();
                    } else {
                        skipWithoutSavingLoginUrl();
                        Toast.makeText(MainActivity.this, "您拒绝了程序必须依赖的权限导致功能不可用", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
