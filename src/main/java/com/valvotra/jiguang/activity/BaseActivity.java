/*
 * Base for WebView screens. onCreate sets the subclass layout, records the activity in a static
 * list, then calls initView, initWebView and initData in that order. Each configured WebView
 * exposes this activity to page scripts as "android". Through it, pages open detail screens, store
 * menu configs in LitePal, start scanning, drive the bound TTS service, log out and restyle the
 * status bar. Answers go back as javascript: URLs loaded into currentWebView or the opener
 * WebView, and detail screens ask for reloads through request code 100, result codes 102 and 103,
 * and APP.isUpDate.
 */
package com.valvotra.jiguang.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.valvotra.jiguang.APP;
import com.valvotra.jiguang.R;
import com.valvotra.jiguang.bean.DbAddBean;
import com.valvotra.jiguang.bean.ScanBean;
import com.valvotra.jiguang.service.TTsService;
import com.valvotra.jiguang.util.GsonUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Called from initWebView after initView has run, so it may return a view that initView looked
     * up.
     */
    protected abstract WebView getWebView();

    private String speakContent;

    private HomeActivity mHomeActivity;

    /**
     * Static so it outlives the opening activity's call. skipToDetial sets it to the page that
     * opened DetailActivity, and onActivityResult reloads it.
     */
    public static WebView preCurrentWebView;



    protected void priorityLoadWebViewNavigation() {
    }

    /**
     * Static registry of live instances: added in onCreate, removed in onDestroy, and walked by
     * finishAll.
     */
    private static ArrayList<Activity> activityArrayList = new ArrayList<>();

    public WebView mWebView;
    /**
     * queryConfig and scan results dereference this, so setCurrentWebView must be called before
     * pages use those bridge calls.
     */
    public WebView currentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initView and getWebView look up views.
        setContentView(getLayoutId());
        // Content is laid out behind a transparent status bar with dark status-bar icons;
        // changeStatusStytle can switch the icon style later.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(option);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.statusBarColor));
        activityArrayList.add(this);
        //初始化 控件
        initView();
        //初始化WebView
        initWebView();
        initData();
    }

    protected void initWebView() {
        //加载webView
        mWebView = getWebView();
        Logger.i("getWebView=" + mWebView);
        initWebView(mWebView);
        //清除历史和缓存
        mWebView.canGoBack();
        mWebView.clearHistory();
        // clearCache(true) also deletes cached disk files, so each new screen starts with no
        // cached pages, history or form data.
        mWebView.clearCache(true);
        mWebView.clearFormData();




    }

    //设置WebView（也用于首页ViewPager中的WebView）
    public void initWebView(WebView webView) {
        WebSettings webSetting = webView.getSettings();
        //设置支持JavaScript脚本
        webSetting.setJavaScriptEnabled(true);
        //启用DOM storage存储
        webSetting.setDomStorageEnabled(true);
        //添加android和js绑定
        webView.addJavascriptInterface(this, "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本站的页面在当前WebView中打开，其他网站交给浏览器（不带android绑定）
                String host = Uri.parse(url).getHost();
                // view.getUrl() can be null before a page loads; String.valueOf turns it into
                // "null", which has no host, so the link is sent out.
                if (host != null && host.equals(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Both branches have handled the URL, so WebView must not load it itself.
                return true;
            }
        });
    }

    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    private static final int REQUEST_CODE_SCAN = 0x21;

    public void startBindTTSServer() {
        Intent intent = new Intent(this, TTsService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public void setCurrentWebView(WebView currentWebView) {
        this.currentWebView = currentWebView;
    }

    public void setHomeActivity(HomeActivity activity) {
        this.mHomeActivity = activity;
    }

    @JavascriptInterface
    public void skipToDetial(String detial) {
        // The calling page is saved in two places. preCurrentWebView is reloaded when the detail
        // screen returns, and APP.webView is the target of callNativeMethod calls made from the
        // detail page.
        preCurrentWebView = currentWebView;
        APP.webView = currentWebView;
        Logger.i("skipToDetial=" + detial);
        Intent intent = new Intent(BaseActivity.this, DetailActivity.class);
        intent.putExtra("detail", detial);
        // Request code 100 pairs with result code 102 from goBack and 103 from the back key in
        // onActivityResult.
        startActivityForResult(intent, 100);
    }

    //改变状态栏时的颜色变化
    @JavascriptInterface
    public void changeStatusStytle(boolean navigateBarColor) {
        // Bridge methods run on a WebView background thread, so window changes are posted to the
        // UI thread.
        runOnUiThread(() -> {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // true leaves out SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, giving light status-bar icons;
            // false keeps it for dark icons.
            if (navigateBarColor) {
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(option);
            } else {
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(option);

            }
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        });

    }

    @JavascriptInterface
    public void goBack(String jsParam) {
        JSONObject jsonObject = JSONObject.parseObject(jsParam);
        // getBooleanValue gives false when "isReload" is absent, so the opener reloads only when
        // the page asks for it.
        APP.isUpDate = jsonObject.getBooleanValue("isReload");
        Logger.i("goBack" + jsParam);
        setResult(102, new Intent());
        finish();
    }


    @JavascriptInterface
    public void callNativeMethod(String jsParam) {
        // Lets a detail page run a function in the page that opened it. For example,
        // {"jsMethod":"refresh","jsParam":"{\"a\":1}"} loads "javascript:refresh( {"a":1})" into
        // APP.webView. The parameter is inserted unquoted as JS source.
        JSONObject jsonObject = JSONObject.parseObject(jsParam);
        String jsMethod = jsonObject.getString("jsMethod");
        String jsMethodParam = jsonObject.getString("jsParam");
        Logger.i(jsParam);
        if (jsMethod != null) {
            APP.callBackJsMethod = jsMethod;
            APP.callBackJsParam = jsMethodParam;
            runOnUiThread(() -> {
                if (APP.webView != null) {
                    APP.webView.loadUrl("javascript:" + APP.callBackJsMethod + "( " + APP.callBackJsParam + ")");
                    Logger.i("jsMethod=" + APP.callBackJsMethod + "------------jsParam=" + APP.callBackJsParam);
                } else {
                    Logger.i("jsMethod=" + "++++++++++++++++++++++");
                }
            });
        }
    }

    @JavascriptInterface
    public void addConfig(String addConfig) {
        Logger.i("add的数据内容=" + addConfig);
        DbAddBean dbAddBean = GsonUtil.changeGsonToBean(addConfig, DbAddBean.class);
        List<DbAddBean> all = LitePal.where("menuId = ?", dbAddBean.getMenuId()).find(DbAddBean.class);
        // A row is inserted only when no row has the same menuId, so repeated adds keep the first
        // config and changes must go through updateConfig.
        if (all != null && all.size() == 0) {
            boolean addDbAddBean = dbAddBean.save();
            Logger.i("add的数据是否成功=" + addDbAddBean);
        }
        ArrayList<DbAddBean> alldata = (ArrayList<DbAddBean>) LitePal.findAll(DbAddBean.class);
        Logger.i("add成功后数据个数：=" + alldata.size());

    }

    @JavascriptInterface
    public void updateConfig(String updateConfig) {
        Logger.i("update的数据内容=" + updateConfig);
        DbAddBean dbAddBean = GsonUtil.changeGsonToBean(updateConfig, DbAddBean.class);
        ContentValues values = new ContentValues();
        values.put("config", dbAddBean.getConfig());
        values.put("pageParam", dbAddBean.getPageParam());
        // Only the config and pageParam columns change, on every row matching the menuId; zero is
        // logged when no row matches.
        int update = LitePal.updateAll(DbAddBean.class, values, "menuId = ?", dbAddBean.getMenuId());
        Logger.i("update的数据个数=" + update);

    }

    @JavascriptInterface
    public void deleteConfig(String deleteConfig) {
        Logger.i("delete的menuId数组：" + deleteConfig);
        // Expects a JSON array of menuIds; each element is used as a String and gets its own
        // deleteAll, and an empty or unparsed array deletes nothing.
        List menuIdList = GsonUtil.changeGsonToList(deleteConfig, null);
        if (menuIdList != null && menuIdList.size() > 0) {
            for (int i = 0; i < menuIdList.size(); i++) {
                int delete = LitePal.deleteAll(DbAddBean.class, "menuId = ?", (String) menuIdList.get(i));
                Logger.i("根据menuId删除个数=" + delete);
            }
        }
    }

    /**
     * Kept between calls. When queryConfig gets a null menuId, the previous result is sent again.
     */
    private String resultString = "";

    @JavascriptInterface
    public void queryConfig(String menuId) {
        Logger.i("query传入的ID=" + menuId);
        if (menuId != null) {
            List<DbAddBean> dbAddBeanList = LitePal.where("menuId = ?", menuId).find(DbAddBean.class);
            Logger.i("query结果=" + dbAddBeanList.size());
            if (dbAddBeanList != null && dbAddBeanList.size() > 0) {
                resultString = GsonUtil.createGsonString(dbAddBeanList.get(0));
                Logger.i("query-resultString-" + "结果");
            } else resultString = null;
        }
        // post moves the JS call onto the WebView's UI thread. The page receives the bean JSON, or
        // the text 'null' as a string when nothing matched.
        currentWebView.post(new Runnable() {
            @Override
            public void run() {
                currentWebView.loadUrl("javascript:returnConfig ( '" + escapeJsString(resultString) + "' )");
                Logger.i("回调了JS方法=returnConfig" + "==" + resultString);
            }
        });
    }

    // 转义后作为JS单引号字符串参数使用
    private static String escapeJsString(String value) {
        // Output goes inside single quotes. For example, it's\n becomes it\'s\\n, and a null value
        // becomes the four letters null, not a JS null.
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    @JavascriptInterface
    public void clearConfig(String null_string) {
        // Deletes every stored config row regardless of the argument.
        int deleteAll = LitePal.deleteAll(DbAddBean.class);
        Logger.i("clear所有数据个数=" + deleteAll);
    }

    @JavascriptInterface
    public void logout(String nulll) {
        Intent mIntent = new Intent(this, LoginmkActivity.class);
        startActivity(mIntent);
        Logger.i("历史返回初始页logout");
        // The new screen is started first, then every tracked activity, including this one, is
        // finished.
        finishAll();
    }

    @JavascriptInterface
    public void reAuth(String nulll) {
        Intent intent = new Intent(this, MainActivity.class);
        // Tells MainActivity it was opened to authorize again.
        intent.putExtra("isReAuth", true);
        startActivity(intent);
        Logger.i("重新授权reAuth");
        finishAll();
    }

    public void finishAll() {
        for (Activity activity : activityArrayList) {
            // Activities already finishing are skipped so finish is not called twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @JavascriptInterface
    public void queryAppkey(String appkey) {
        Logger.i("appkey===", appkey);
    }

    @JavascriptInterface
    public void callQrOrBarCode(String jsParam) {
        ScanBean scanBean = GsonUtil.changeGsonToBean(jsParam, ScanBean.class);
        Logger.i("home_type=" + scanBean.getType());
        Intent mIntent = new Intent(this, ScanCodeActivity.class);
        mIntent.putExtra("scanjson", jsParam);
        // 0x21 (33) routes the scanner's result to the REQUEST_CODE_SCAN branch of
        // onActivityResult.
        startActivityForResult(mIntent, REQUEST_CODE_SCAN);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            String scanResultCode = data.getStringExtra("scanresultcode");
            String type = data.getStringExtra("type");
            Logger.i("scanResultCode=" + scanResultCode);

            // type must be a numeric string; both 0 and 1 send the same appScanResult call, and
            // any other number sends nothing.
            if (Integer.parseInt(type) == 0) {
                currentWebView.post(() -> {
                    currentWebView.loadUrl("javascript:appScanResult ( '" + escapeJsString(scanResultCode) + "' )");
                    Logger.i("type=" + type + "回调了JS方法=appScanResult");
                });
            }

            if (Integer.parseInt(type) == 1) {
                currentWebView.post(() -> {
                    currentWebView.loadUrl("javascript:appScanResult ( '" + escapeJsString(scanResultCode) + "' )");
                    Logger.i("type=" + type + "回调了JS方法=appScanResult");
                });
            }
        }

        if (resultCode == 102 && requestCode == 100) {
            // The flag is cleared before reloading, so one goBack with isReload true causes one
            // reload.
            if (APP.isUpDate) {
                APP.isUpDate = false;
                if (preCurrentWebView != null) {
                    preCurrentWebView.onResume();
                    preCurrentWebView.resumeTimers();
                    preCurrentWebView.reload();
                }
            }
        }
        // The back key on a detail screen returns 103, and reloads only if an earlier goBack left
        // APP.isUpDate true.
        if (resultCode == 103 && requestCode == 100) {
            if (APP.isUpDate) {
                APP.isUpDate = false;
                if (preCurrentWebView != null) {
                    preCurrentWebView.onResume();
                    preCurrentWebView.resumeTimers();
                    preCurrentWebView.reload();
                }
            }
        }
    }

    /**
     * TTS Service连接
     */
    private TTsService.MyBinder binder;
    /**
     * 服务连接返回值
     */
    public ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i("onServiceDisconnected断开");
            binder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i("onServiceConnected连接");
            // binder stays null until the service connects after startBindTTSServer, and is
            // cleared on disconnect or ubindTTsService; speak, pause and stop do nothing while it
            // is null.
            binder = (TTsService.MyBinder) service;
        }
    };

    /**
     * 语音播报
     */
    @JavascriptInterface
    public void speak(String speckConfig) {
        Logger.i("speak" + speckConfig);
        // The text is stored even when no service is connected.
        speakContent = speckConfig;
        //通过Service 播放语音（服务未连接时不播放）
        if (binder != null) binder.setSpeakContent(speakContent);
    }

    /**
     * 暂停播放
     */
    @JavascriptInterface
    public void pause(String newPause) {
        if (binder != null) binder.pause();
    }

    /**
     * 停止播放
     */
    @JavascriptInterface
    public void stop(String newstop) {
        if (binder != null) binder.stop();
    }


    /**
     * 解绑 TtsService
     */
    public void ubindTTsService() {
        // After unbinding, conn and binder are set to null, so later speak, pause and stop calls
        // do nothing.
        unbindService(conn);
        if (conn != null) conn = null;
        if (binder != null) binder = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result 103 lets the opener tell a back-key exit from a goBack exit (102).
            setResult(103, new Intent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps finishAll from calling finish on destroyed activities.
        activityArrayList.remove(this);
    }
}
