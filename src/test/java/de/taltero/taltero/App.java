package de.taltero.taltero;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONException;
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

    /** Starts on the main menu: age asked and first pages seen; players as name, age, gender (0 f, 1 m, 2 d). */
    public static MainActivity menu(Object... players) {
        prefs().edit().putBoolean("agedone", true).putInt("ownerage", 1990).putBoolean("veryfirst", true).commit();
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < players.length; i += 3) {
            b.append(i > 0 ? "," : "").append("{\"name\":\"").append(players[i]).append("\",\"age\":").append(players[i + 1])
                    .append(",\"gender\":").append(players[i + 2]).append(",\"id\":").append(i / 3 + 1)
                    .append(",\"answers\":0,\"goodanswers\":0,\"helpinghand\":0,\"taltero\":0,\"partywon\":0,\"score\":0,")
                    .append("\"bestlevel\":0,\"bestround\":0,\"perfect\":0,\"time\":0.0,\"totaltime\":0.0}");
        }
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "players");
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, "players.json"))) {
            o.write(b.append("]").toString().getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return start();
    }

    /** On the players screen: seats the players of the list rows on the seats player0.. in turn. */
    public static void seat(MainActivity m, int... rows) {
        int[] seats = {R.id.player0, R.id.player1, R.id.player2, R.id.player3};
        ListView list = m.findViewById(R.id.playerlistView);
        for (int i = 0; i < rows.length; i++) {
            tap(row(list, rows[i]));
            tap(m.findViewById(seats[i]));
        }
    }

    /** The view of a list's row as it shows on screen. */
    public static View row(ListView list, int row) {
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    /** Tic-tac-toe from the main menu: the first player of the list against the computer. */
    public static gameFragment ttt(MainActivity m) {
        tap(m.findViewById(R.id.onlineButton));
        seat(m, 0);
        tap(m.findViewById(R.id.plNext));
        run(5000);
        return (gameFragment) shown(m);
    }

    /** Picks a cell of the tic-tac-toe field: its question follows. */
    public static void cell(gameFragment g, int cell) {
        tap(((ViewGroup) g.rlview.findViewWithTag(5555)).getChildAt(cell));
        run(3000);
    }

    /** The fragment that alertHolder shows (the game, the players screen, ...). */
    public static Fragment shown(MainActivity m) {
        return m.getSupportFragmentManager().findFragmentById(R.id.alertHolder);
    }

    /** Taps a view that shows and is enabled as a finger does: down, then up, through its window at the middle of its place on screen. */
    public static void tap(View v) {
        Rect r = new Rect();
        assertTrue("not to be tapped: " + v, v.isShown() && v.isEnabled() && v.getGlobalVisibleRect(r));
        long t = SystemClock.uptimeMillis();
        View window = v.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        run(300);
    }

    /** The question comes from a thread that reads the data: waits up to 15 s for a view of the game (buzzer seats 9000.. by tag). */
    public static View waitFor(gameFragment g, int idOrTag) {
        View v = null;
        for (int i = 0; i < 60 && v == null; i++) {
            v = idOrTag >= 9000 && idOrTag < 9010 ? g.rlview.findViewWithTag(idOrTag) : g.rlview.findViewById(idOrTag);
            if (v == null) run(250);
        }
        return v;
    }

    /** Taps a right or a wrong answer row, then Next. */
    public static void answer(gameFragment g, boolean right) {
        waitFor(g, 5000);
        for (int i = 0; i < 4; i++) {
            View r = g.rlview.findViewById(5000 + i);
            if (r != null && (right ? "r" : "w").equals(r.getTag())) {
                tap(r);
                break;
            }
        }
        tap(waitFor(g, R.id.btn_id_next));
        run(3000);
    }

    /** On the board: taps the first die, then the field, and answers the question right: Next is shown. */
    public static void answerOnTheBoard(gameFragment g) {
        tap(g.rlview.findViewById(100));
        run(1000);
        tap(g.rlview);
        run(3000);
        g.answerQuestion(true, -1);
        run(1000);
        assertNotNull(g.rlview.findViewById(R.id.btn_id_next));
    }

    /** Waits for the buzzers to light, then the player on that seat buzzes in. */
    public static void buzz(gameFragment g, int slot) {
        waitFor(g, 9000 + slot);
        run(7000);
        tap(g.rlview.findViewWithTag(9000 + slot));
        run(2000);
    }

    /** A figure of a player's stored statistics (players.json), by the player's id. */
    public static int stat(MainActivity m, int id, String key) {
        try {
            JSONArray p = new JSONArray(Files.readString(new File(m.getFilesDir(), "players/players.json").toPath()));
            for (int i = 0; i < p.length(); i++) {
                if (p.getJSONObject(i).getInt("id") == id) return p.getJSONObject(i).getInt(key);
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
        return -1;
    }

    /** The board game from the main menu, without a registered board ("no board", then OK). */
    public static void boardGame(MainActivity m) {
        tap(m.findViewById(R.id.boardButton));
        tap(m.findViewById(R.id.bNoBoard));
        tap(m.findViewById(R.id.bOKP));
    }
}
