/*
 * Starts the app in Robolectric from its own manifest's launcher intent and prints the class of
 * the activity that ends up showing. It draws the window into a bitmap. If a dialog is up, it
 * lists the dialog's visible texts and draws it on top of a dimmed screen. The picture is saved as
 * a PNG under target.
 */
package com.valvotra.jiguang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the app in its host, Robolectric, as a phone's launcher does. It starts the LAUNCHER activity
 * of the app's own manifest, prints which activity shows and the texts of a dialog on it, and writes the screen
 * to target/screen.png. Run it with `mvn -q test -Dtest=Start`; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest, so the class is not hard-coded.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherActivity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, post-create and resume.
        Activity activity = Robolectric.buildActivity(launcherActivity, launcher).setup().get();
        // Runs tasks posted to the main thread, so dialogs shown from them exist before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + activity.getClass().getName());

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            printTexts(dialogView);
            // Alpha 128 dims the screen about halfway behind the dialog.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            // Centres the dialog: a 1080x1920 screen and a 900x600 dialog give an offset of (90,
            // 660).
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }

    /**
     * Prints visible TextViews, including buttons and edit fields, which are TextViews, and walks
     * into groups depth first.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
