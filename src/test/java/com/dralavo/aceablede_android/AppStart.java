/*
 * The run uses native graphics on a 360x640 dp xhdpi screen. start() builds OnboardingActivity
 * through its full lifecycle and waits until its fragment container holds a fragment. It then
 * prints every visible text in the window's view tree and draws the decor view into a PNG.
 */
package com.dralavo.aceablede_android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavo.aceablede_android.activity.OnboardingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the README's start command: starts the backend stand-in, launches
 * OnboardingActivity (the launcher) in Robolectric, prints the texts on screen and writes a PNG of
 * it. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestServer.start();
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // Idles the main looper until the fragmentLayout container holds a fragment. The extra
        // second of looper time then runs delayed main-thread work scheduled within it before
        // anything is read or drawn.
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View decor = activity.getWindow().getDecorView();
        System.out.println("== OnboardingActivity on screen ==");
        printTexts(decor);

        // The bitmap takes the decor view's laid-out size; at xhdpi, 1 dp is 2 pixels, so a 360 dp
        // wide window is 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The folder comes from the screenshot.dir system property, "target" when unset; mkdirs
        // creates any missing parent folders.
        File out = new File(System.getProperty("screenshot.dir", "target"), "onboarding.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Depth-first walk. A view that is not VISIBLE skips its whole subtree, and a TextView prints
     * only when its text is non-empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
