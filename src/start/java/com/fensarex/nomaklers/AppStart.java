package com.fensarex.nomaklers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import apistub.ListingsApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app in its host, Robolectric, as a launcher would: MainActivity with DataService
 * bound for real, the listings API stand-in from stubs/api serving on this machine. Prints the
 * texts on the screen and writes a picture of it to target/screen.png.
 * Run: mvn -q test -Dtest=AppStart [-Dqualifiers=small]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static String apiUrl;

    /**
     * Robolectric's own TabHost and TabSpec shadows keep the tab specs but never add their
     * indicators to the TabWidget. These shadows, named in robolectric.properties, leave the real
     * code to run.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * With an empty body nothing of TabSpec is replaced, so its real methods run.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The host's part of a start: the API stand-in, real service binding, MainActivity launched. */
    public static ActivityController<MainActivity> launch() throws Exception {
        if (apiUrl == null) {
            apiUrl = new ListingsApiServer(Paths.get("stubs/api/listings.json")).start();
        }
        System.setProperty("nomaklers.api.url", apiUrl);
        System.setProperty("robolectric.bindRealServices", "true");
        // setup() takes the activity through create, start, resume and becoming visible. The idle
        // after it lets the bound service's connection callback and other posted work run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs what the main looper has, moving the clock on so that posted and delayed work runs. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper run until the condition holds, while the network answers come in. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds. Each advances the looper clock by 100 ms and sleeps 20 ms of real
        // time for background answers, so a condition that never holds costs about 2 seconds and
        // returns false; callers assert on the result.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void start() throws Exception {
        // Optional -Dqualifiers, e.g. small, applied before launch so that the resources chosen
        // match that screen.
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        MainActivity activity = launch().get();
        // The result is not checked: the texts and picture are produced even if the list never
        // filled.
        waitFor(() -> activity.getRentsFragment() != null && activity.getRentsFragment().getItemsCount() > 0);
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not shown or has no visible rectangle is skipped along with its whole
        // subtree. Other views are walked depth first, so texts print in view-tree order.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
