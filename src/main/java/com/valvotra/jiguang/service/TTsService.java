/*
 * Bound service that wraps a TextToSpeech engine and lets bound clients speak or stop through
 * MyBinder. The engine starts in onCreate and is shut down in onDestroy. Its language is set to
 * Chinese only once the asynchronous init reports success.
 */
package com.valvotra.jiguang.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import com.orhanobut.logger.Logger;

import java.util.Locale;

/**
 * 语音播报服务（TextToSpeech）
 */
public class TTsService extends Service {

    private TextToSpeech tts;

    @Override
    public void onCreate() {
        super.onCreate();
        // Init completes asynchronously; the listener sees the tts field already assigned.
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.CHINESE);
            } else {
                Logger.i("TextToSpeech初始化失败=" + status);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        tts.shutdown();
        super.onDestroy();
    }

    public class MyBinder extends Binder {

        //播报，替换正在播报的内容
        public void setSpeakContent(String speakContent) {
            // QUEUE_FLUSH drops whatever is speaking or queued before starting this text; "speak"
            // is the utterance id.
            tts.speak(speakContent, TextToSpeech.QUEUE_FLUSH, null, "speak");
        }

        /**
         * Same call as stop: the engine has no resume, so speech is cut off.
         */
        public void pause() {
            tts.stop();
        }

        public void stop() {
            tts.stop();
        }
    }
}
