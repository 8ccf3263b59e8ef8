/*
 * Follows the app's start-up one screen at a time: each launch intent's component class is built
 * and set up, then settle() returns the next intent the app starts, or null once it stays quiet,
 * which ends the loop. The last screen built is the one reported: its visible texts are printed
 * depth-first and its decor view is drawn into a bitmap that is written to disk as a PNG.
 */
package com.elvania.and.resto.and.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.service.StubServerRule;

/**
 * Starts the app in its host, Robolectric (README: "Start the app"): the replacement server comes
 * up, the manifest's launcher activity is launched with the settings pointing at that server, the
 * screens it opens are followed, and the screen it reaches is reported and saved as
 * target/start-screen.png. Not part of the test run (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Supplies the stub server that the launched screens talk to.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            // asSubclass throws ClassCastException if the named component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("START opening " + type.getSimpleName());
            // Built from the intent itself, so any extras set by the previous screen reach the
            // next one.
            screen = Robolectric.buildActivity(type, next).setup().get();
            next = settle(app);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("START reached " + screen.getClass().getName());
        for (String text : visibleTexts(root, new ArrayList<>())) {
            System.out.println("START text: " + text);
        }
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero width or
        // height, which a view that was never laid out reports.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START screenshot " + png.getAbsolutePath());
    }

    /** Lets background tasks and the main looper run until the app starts another screen or goes quiet. */
    private static Intent settle(Application app) throws InterruptedException {
        // At most 100 rounds with a 100 ms sleep each, so quiet is declared after about ten
        // seconds with no new screen.
        for (int i = 0; i < 100; i++) {
            // Idling first lets posted work run, including work that starts the next activity,
            // before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // followed only once.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static List<String> visibleTexts(View view, List<String> texts) {
        // Both INVISIBLE and GONE stop the walk here, so nothing inside a hidden group is
        // collected even if the children themselves are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped; any non-empty text of a visible TextView is added in tree
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
        // Returns the same list it was given, filled depth-first through every visible branch.
        return texts;
    }
}
