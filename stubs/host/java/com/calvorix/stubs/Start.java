/*
 * Stand-in for the device that hosts the app: the README's start command. It is not a test; it runs the
 * app on Robolectric as a launcher would (CalvorixApp, then the manifest's launcher activity, or the
 * activity a deep link resolves to), follows the activities the app starts, lets the network settle,
 * prints the screen shown and writes a screenshot to target/start.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dseen=true] [-Dlink=URI]
 */
package com.calvorix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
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

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        Activity shown = launch();
        if (Boolean.getBoolean("seen")) {
            shown.finish();
            shown = launch();
        }
        System.out.println("Activity shown: " + shown.getClass().getName());
        System.out.println("Title: " + shown.getTitle());
        printTexts(shown.getWindow().getDecorView());
        screenshot(shown.getWindow().getDecorView(), "target/start.png");
    }

    /** Starts the launcher (or the deep link's) activity and every activity it opens in turn. */
    private Activity launch() throws Exception {
        String link = System.getProperty("link");
        Intent intent = link == null || link.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calvorix")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("com.calvorix");
        Activity shown = null;
        Deque<Intent> pending = new ArrayDeque<>();
        while (intent != null) {
            String name = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name;
            Activity started = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            if (!started.isFinishing() || shown == null) {
                shown = started;
            }
            // the shadow hands back the newest start first; follow them in the order they were started
            Deque<Intent> opened = new ArrayDeque<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                opened.push(next);
            }
            pending.addAll(opened);
            intent = pending.poll();
        }
        return shown;
    }

    /** Runs the main looper while the network answers and images arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
