package com.valvotra.jiguang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.valvotra.jiguang.service.TTsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeakTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TextToSpeech tts;

    // the host's part: bindService reaches the running TTsService
    @Before
    public void startService() {
        TTsService service = Robolectric.buildService(TTsService.class).create().get();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTsService.class),
                service.onBind(new Intent(app, TTsService.class)));
    }

    @Test
    public void loginPageSpeaksAndStops() {
        LoginmkActivity login = Robolectric.buildActivity(LoginmkActivity.class,
                new Intent(app, LoginmkActivity.class).putExtra("loginurl", "http://vendor.example/h5/login.html")).setup().get();
        speak(login);
        login.stop(null);
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void homePageSpeaksAndPauses() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("navigation", "http://vendor.example/h5/nav.html")).setup().get();
        speak(home);
        home.pause(null);
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void pageWithoutTheServiceSpeaksNothing() {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("detail", "http://vendor.example/h5/detail.html")).setup().get();
        detail.speak("您有新的订单");
        detail.pause(null);
        detail.stop(null);
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    // a second text replaces the first
    private void speak(BaseActivity page) {
        shadowOf(Looper.getMainLooper()).idle();
        page.speak("第一条");
        page.speak("您有新的订单");
        assertEquals("您有新的订单", shadowOf(tts).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        assertFalse(shadowOf(tts).isStopped());
    }
}
