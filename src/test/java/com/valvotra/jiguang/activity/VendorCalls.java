package com.valvotra.jiguang.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import vendor.VendorServer;

/** For tests that go through the vendor stand-in: OkHttp answers on its own thread, the app then posts to the UI. */
final class VendorCalls {

    // the stand-in on a free port, reached through the JVM's proxy setting
    static ExternalResource server() {
        return new ExternalResource() {
            private VendorServer vendor;

            @Override
            protected void before() throws Exception {
                vendor = VendorServer.start(0, Paths.get("stubs/server/vendor/codes.txt"));
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(vendor.port()));
            }

            @Override
            protected void after() {
                vendor.stop();
            }
        };
    }

    static void awaitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
