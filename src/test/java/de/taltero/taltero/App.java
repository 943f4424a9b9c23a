package de.taltero.taltero;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the tests and the start: starts MainActivity and lets its time run. */
public class App {

    /** Starts MainActivity the way the host does and waits until its install thread is done. */
    public static MainActivity start() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        File last = new File(m.getFilesDir(), "perm/last");
        for (int i = 0; i < 200 && !last.exists(); i++) run(50);
        return m;
    }

    /** Lets ms of time pass: the main looper runs, background threads get real time. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getString(R.string.prefs), Context.MODE_PRIVATE);
    }

    /** Taps a view: its click listener runs as on a device. */
    public static void click(View v) {
        v.performClick();
        run(300);
    }
}
