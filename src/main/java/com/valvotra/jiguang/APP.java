/*
 * Application subclass that stores itself as the static instance at startup, sets up logging, and
 * starts the LitePal database and JPush only when the stored "xie_yi" value is "true". Its public
 * static fields hold state that BaseActivity writes and reads across screens. These are the
 * pending JS callback name and argument, the reload flag and the WebView that opened a detail
 * page.
 */
package com.valvotra.jiguang;

import android.app.Activity;
import android.app.Application;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import com.valvotra.jiguang.util.SpUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import cn.jpush.android.api.JPushInterface;

import org.litepal.LitePal;

public class APP extends Application {
    public static String callBackJsMethod;
    public static String callBackJsParam;
    public static boolean isUpDate;
    public static WebView webView;
    public static String homeUrl;
    private Activity activity;
    private TextToSpeech tts;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned here, so after the system creates the Application, getInstance returns this
        // same object.
        instance = this;
        initLogger();
        //已同意用户协议、隐私协议时，每次启动都初始化
        if ("true".equals(SpUtil.getData(this, "xie_yi"))) {
            LitePal.initialize(this);
            JPushInterface.init(this);
        }
    }

    /**
     * Two adapters are registered. The console adapter's isLoggable returns false for every
     * priority, so Logger output is written only through the CSV disk adapter.
     */
    private void initLogger() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .tag("MyCustomTag")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        CsvFormatStrategy csvFormatStrategy = CsvFormatStrategy.newBuilder()
                .tag("custom")
                .build();
        Logger.addLogAdapter(new DiskLogAdapter(csvFormatStrategy));

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    private static volatile APP instance = null;

    // 单例模式
    public static APP getInstance() {
        if (instance == null) {
            synchronized (APP.class) {
                if (instance == null) {
                    instance = new APP();
                }
            }
        }
        return instance;
    }
}
