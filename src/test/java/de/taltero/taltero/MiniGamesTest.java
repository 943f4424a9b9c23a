/*
 * Drives each mini-game through one full answer with Robolectric. serve forces a chosen question
 * record into the category-9 cell of the tic-tac-toe board, the test then acts on the game's views
 * by tag or id, and result checks the player's answer counters against the snapshot serve took.
 * Most games play three rounds on the same activity: solved, answered wrongly, then left to run
 * out of time. Each serve resets the player's per-game memory, so the same record can come again.
 * gameTTT.random is a static shared by all tests, so setUp pins it and tearDown restores it.
 */
package de.taltero.taltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every mini-game from the main menu: tic-tac-toe, Anna (26) takes the category-9 cell, the game
 * record is the only one of that category, and the game is played to its result. The screen is a
 * landscape 1920x1080 one: MatchStick reads stick positions in 10 px steps, and on the default
 * 320x470 screen its two '=' sticks (6 px off the centre line) cannot be told from one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class MiniGamesTest {

    /**
     * Created on the first serve (or by record) and kept for every later round of the test, so the
     * game and its players carry over between rounds.
     */
    private MainActivity m;
    private gameFragment gf;
    /**
     * Answer counters of the current player as serve saw them; result expects exactly one more
     * answer and, for a right one, one more right answer.
     */
    private int answered, rights;

    @Before
    public void setUp() {
        // A nextInt that always returns 0 makes the random choices of gameTTT repeat from run to
        // run.
        gameTTT.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
    }

    @After
    public void tearDown() {
        // The field is static, so without this the fixed generator would leak into later tests.
        gameTTT.random = new Random();
    }

    @Test
    public void wordSearchAndImageMatrix() {
        // Record 3016 answered right, 3018 answered wrong, then 3016 again with no input: 31 s of
        // clock leave it unanswered, which must still count as one wrong answer.
        serve(3016);
        App.tap(gf.rlview.findViewWithTag("r"));
        result(true);
        serve(3018);
        App.tap(gf.rlview.findViewWithTag("w"));
        result(false);
        serve(3016);
        App.run(31000);
        result(false);
    }

    /** A word list too short for four choices (one word of two letters): the search offers what it has. */
    @Test
    public void wordSearchWithShortWords() throws IOException {
        // Rewrites the word list in data/dbdata.txt before the first serve, which then reuses the
        // activity that record opened.
        record("Hund,Katze,Maus,Igel,Esel,Kuh", "Hund,Katze,Ab");
        serve(3016);
        App.tap(gf.rlview.findViewWithTag("r"));
        result(true);
    }

    @Test
    public void leftOrRight() {
        for (int round = 0; round < 3; round++) {
            serve(3019);
            if (round < 2) {
                for (int i = 0; i < 4; i++) {
                    // Tiles carry ids 1000 to 1003, and each tile's word sits in its second child.
                    ViewGroup tile = gf.rlview.findViewById(1000 + i);
                    String word = ((TextView) tile.getChildAt(1)).getText().toString();
                    // Round 0 sends each word of a1 left and the rest right; round 1 sends all
                    // four left, which result must count as wrong.
                    boolean left = round == 1 || gf.aGame.currentQuestion.a1.contains(word);
                    // An x of 5000 lies past the right edge of the 1920 px wide screen; y stays
                    // where it is.
                    drag(tile, tile.getX(), tile.getY(), left ? 0 : 5000, tile.getY());
                }
                App.tap(gf.rlview.findViewById(R.id.next_match_btn_id));
            } else {
                App.run(31000);
            }
            result(round == 0);
        }
    }

    @Test
    public void slidingPuzzle() {
        for (int round = 0; round < 3; round++) {
            serve(3020);
            if (round == 0) {
                Fragment pusher = m.getSupportFragmentManager().findFragmentById(R.id.match_holder_id);
                // The fragment's private matrix is read by reflection and solved by slide; each
                // returned cell is tapped on the view with id 1000 plus the cell.
                for (int cell : slide((int[]) field(pusher, "matrix"))) {
                    App.tap(pusher.getView().findViewById(1000 + cell));
                }
            }
            if (round < 2) {
                App.tap(gf.rlview.findViewById(R.id.next_match_btn_id));
            } else {
                // Round 2 waits 61 s of clock without touching the puzzle.
                App.run(61000);
            }
            result(round == 0);
        }
    }

    /** A sliding puzzle whose record names no image: no tiles, and Next ends it unsolved. */
    @Test
    public void slidingPuzzleWithoutImage() throws IOException {
        // The replace runs over the whole file, so every occurrence of that field text is emptied.
        record("|||schiebe.png||", "|||||");
        serve(3020);
        App.tap(gf.rlview.findViewById(R.id.next_match_btn_id));
        result(false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fourImages() {
        for (int round = 0; round < 3; round++) {
            serve(3025);
            // NATIVE graphics mode gives real pixels, so sameAs can compare a button's image with
            // the tile cut from the atlas.
            Bitmap atlas = BitmapCategory.getGameImage(gf.aGame.currentQuestion.image, m);
            // a1 "d": the fourth image of the atlas is the right one.
            Bitmap star = BitmapCategory.getAtlasSubImage(atlas, 3, false, m);
            for (int i = 0; i < 4 && round < 2; i++) {
                View b = gf.rlview.findViewWithTag(5000 + i);
                // Round 0 taps the first button whose current background equals the right tile,
                // round 1 the first that differs; round 2 skips the loop and waits out the clock.
                if (star.sameAs(((BitmapDrawable) b.getBackground().getCurrent()).getBitmap()) == (round == 0)) {
                    App.tap(b);
                    break;
                }
            }
            if (round == 2) App.run(31000);
            result(round == 0);
        }
    }

    @Test
    public void wordCatcher() {
        serve(3030);
        // Every word of the comma list a1 is touched, with spaces trimmed.
        for (String word : gf.aGame.currentQuestion.a1.split(",")) {
            touch(textView(word.trim()));
        }
        result(true);
        serve(3030);
        // Touching one word of a2 is enough for a wrong result.
        touch(textView(gf.aGame.currentQuestion.a2.split(",")[0].trim()));
        result(false);
        serve(3030);
        App.run(31000);
        result(false);
    }

    @Test
    public void sorting() {
        for (int round = 0; round < 3; round++) {
            serve(3031);
            // a1 gives the right order; a label's index in it is the slot its block belongs in.
            List<String> order = Arrays.asList(gf.aGame.currentQuestion.a1.split(","));
            for (int i = 0; i < 4 && round < 2; i++) {
                // Blocks are tagged 30000+i, their labels 20000+i and the drop slots 40000+slot;
                // each block is dropped on its slot's centre.
                View block = gf.rlview.findViewWithTag(30000 + i);
                int slot = order.indexOf(((TextView) gf.rlview.findViewWithTag(20000 + i)).getText().toString());
                // Mirroring the slot (0 to 3, 1 to 2) never maps a slot onto itself, so every
                // block lands in a wrong place.
                if (round == 1) slot = 3 - slot;
                View target = gf.rlview.findViewWithTag(40000 + slot);
                drag(block, block.getX(), block.getY(), target.getX() + target.getWidth() / 2f, target.getY() + target.getHeight() / 2f);
            }
            if (round < 2) {
                // The first unlabelled image button must be enabled once all four blocks are
                // placed.
                assertTrue(imageButtons().get(0).isEnabled());
                App.tap(imageButtons().get(0));
            } else {
                App.run(31000);
            }
            result(round == 0);
        }
    }

    @Test
    public void revealImage() {
        serve(3032);
        // Opens cards 30000, 30007 and 30014 (k times 7) before choosing the right answer.
        for (int k = 0; k < 3; k++) App.tap(gf.rlview.findViewWithTag(30000 + k * 7));
        App.tap(gf.rlview.findViewWithTag("r"));
        result(true);
        serve(3032);
        App.tap(gf.rlview.findViewWithTag("w"));
        result(false);
        serve(3032);
        App.run(31000);
        result(false);
    }

    /** Turn-back: a card opened, then two in quick taps (the second during the first's flip); only the last stays open. */
    @Test
    public void revealImageTurnBack() {
        serve(3032);
        // Records are served and answered wrongly until the reveal game has turn-back on; each new
        // serve takes a fresh snapshot, so the skipped rounds do not disturb the check.
        while (!((revealImage) field(gf, "myRevealImage")).doturnback) {
            App.tap(gf.rlview.findViewWithTag("w"));
            serve(3032);
        }
        App.tap(gf.rlview.findViewWithTag(30000));
        for (int k = 1; k < 3; k++) {
            View card = gf.rlview.findViewWithTag(30000 + k * 7);
            Rect r = new Rect();
            card.getGlobalVisibleRect(r);
            long t = SystemClock.uptimeMillis();
            // The events go to the root view at the card's on-screen centre, so they pass through
            // the window's hit testing rather than straight to the card.
            for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                card.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, a, r.exactCenterX(), r.exactCenterY(), 0));
            }
        }
        // After 2 s of clock every flip has ended.
        App.run(2000);
        Bitmap back = face(30024);
        // Card 30024 is never touched and shows the back; both turned-back cards must hold that
        // very Bitmap instance, and the last opened one must not.
        assertTrue(face(30000) == back && face(30007) == back && face(30014) != back);
    }

    @Test
    public void jigsaw() {
        for (int round = 0; round < 3; round++) {
            serve(3033);
            App.run(1000);
            for (int i = 0; i < 16 && round == 0; i++) {
                View piece = gf.rlview.findViewWithTag(30000 + i);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) piece.getLayoutParams();
                // Each of the 16 pieces is dragged from where it lies to the position given by its
                // layout margins.
                drag(piece, piece.getX(), piece.getY(), lp.leftMargin, lp.topMargin);
            }
            if (round < 2) {
                App.tap(gf.rlview.findViewById(R.id.next_match_btn_id));
            } else {
                App.run(61000);
            }
            result(round == 0);
        }
    }

    @Test
    public void fiveInFifty() {
        for (int round = 0; round < 2; round++) {
            serve(3023);
            start();
            // a1 holds the five right answers split on '|', one per question in order.
            String[] good = gf.aGame.currentQuestion.a1.split("\\|");
            for (int q = 0; q < 5; q++) {
                boolean first = good[q].equals(((TextView) m.findViewById(R.id.buttontxt1)).getText().toString());
                // Round 0 taps the button holding the right answer; round 1 taps the other one
                // once and stops, and that single wrong choice must end the game with a wrong
                // result.
                App.tap(m.findViewById(first == (round == 0) ? R.id.button1 : R.id.button2));
                if (round == 1) break;
                // 600 ms of clock run before the next question's button text is read.
                App.run(600);
            }
            result(round == 0);
        }
    }

    @Test
    public void matchsticks() {
        for (int round = 0; round < 3; round++) {
            serve(3006);
            start();
            MatchStick ms = (MatchStick) m.getSupportFragmentManager().findFragmentById(R.id.match_holder_id);
            ViewGroup board = (ViewGroup) ms.getView().findViewById(R.id.match_game_holder);
            boolean solved = false;
            // Tries each stick id from 10000 up on each target id from 20000 up until checkResult
            // matches the round: true for round 0, false for round 1. The clear button undoes a
            // try that misses.
            for (int s = 10000; round < 2 && !solved && board.findViewById(s) != null; s++) {
                for (int t = 20000; !solved && board.findViewById(t) != null; t++) {
                    View stick = board.findViewById(s);
                    View target = board.findViewById(t);
                    // The target centre comes from getLeft/getTop, in the board's coordinates.
                    drag(stick, stick.getX(), stick.getY(), target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f);
                    solved = ms.checkResult() == (round == 0);
                    if (!solved) App.tap(gf.rlview.findViewById(R.id.clear_match_btn_id));
                }
            }
            if (round < 2) {
                // If no move matched, solved stays false and this fails; otherwise Next must be
                // enabled.
                assertTrue(solved && gf.rlview.findViewById(R.id.next_match_btn_id).isEnabled());
                App.tap(gf.rlview.findViewById(R.id.next_match_btn_id));
            } else {
                App.run(61000);
            }
            result(round == 0);
        }
    }

    @Test
    public void memorizeThePicture() {
        serve(3010);
        start();
        // 10.5 s of clock run before Fertig is tapped.
        App.run(10500);
        finishTask(true);
    }

    @Test
    public void twoOfEight() {
        for (int round = 0; round < 3; round++) {
            serve(3027);
            start();
            if (round < 2) {
                // Round 0 taps tags 900 then 901, round 1 the same two in the opposite order,
                // which must count as wrong.
                App.tap(gf.rlview.findViewWithTag(900 + round));
                App.tap(gf.rlview.findViewWithTag(901 - round));
            } else {
                App.run(31000);
            }
            result(round == 0);
        }
    }

    @Test
    public void letterSalad() {
        for (int round = 0; round < 2; round++) {
            serve(3028);
            start();
            // Letters carry tags from 900 up to the answer's length; round 0 taps them in order,
            // round 1 backwards.
            int n = gf.aGame.currentQuestion.a1.length();
            for (int i = 0; i < n; i++) {
                App.tap(gf.rlview.findViewWithTag(900 + (round == 0 ? i : n - 1 - i)));
            }
            result(round == 0);
        }
    }

    /** The self-judged tasks: Fertig, then the player's own verdict; the last one runs out of time. */
    @Test
    public void selfJudged() {
        // Each sub-id is added to 3000; the first four alternate right, wrong, right, wrong by
        // index, and the last runs out of time.
        int[] subs = {1, 9, 11, 12, 14};
        for (int i = 0; i < subs.length; i++) {
            serve(3000 + subs[i]);
            start();
            if (i == subs.length - 1) {
                App.run(31000);
                // Even after the timeout the player's verdict buttons are offered.
                assertNotNull(gf.rlview.findViewWithTag("r"));
                App.tap(gf.rlview.findViewWithTag("w"));
                result(false);
            } else {
                finishTask(i % 2 == 0);
            }
        }
    }

    /**
     * Makes record id the only one of category 9 and lets Anna take the category-9 cell (later
     * games: the cell again, through setCenterCat). The game's memory of recent ids and keywords,
     * its one-game-of-a-kind rules and the age that wrong answers lower are reset, so one record
     * can be served again.
     */
    private void serve(int id) {
        // The first call builds the menu with one player of age 26 and opens tic-tac-toe; later
        // rounds reuse both.
        if (m == null) {
            m = App.menu("Anna", 26, 0);
            gf = App.ttt(m);
        }
        // The id is written as the whole content of the category-9 list file, so category 9 can
        // only yield this record.
        try (FileOutputStream o = new FileOutputStream(new File(m.getFilesDir(), "data/dbcat9n.txt"))) {
            o.write(String.valueOf(id).getBytes());
            ((List<?>) field(null, "idsToPutBack")).clear();
            ((List<?>) field(gf.aGame, "lastkeywords")).clear();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        game.Player p = gf.aGame.players[gf.aGame.currentPlayer];
        p.lastgametype = p.lastminisub = p.lastteamsub = 0;
        p.usedSubs = "";
        p.fage = 26;
        gf.aGame.fetching = false;
        answered = p.answered;
        rights = p.rightanswered;
        ViewGroup grid = gf.rlview.findViewWithTag(5555);
        // On a fresh board the grid (tag 5555) is clickable and cell 7 is tapped; in later rounds
        // the category is set and fetched directly, then shown in the centre cell.
        if (grid != null && grid.isClickable()) {
            App.cell(gf, 7);
        } else {
            gf.aGame.currentCat = 9;
            gf.aGame.getQuestionForCat(9, false, false, true, 0);
            gf.setCenterCat();
        }
        View t9 = gf.rlview.findViewWithTag(900);
        App.run(2000);
        // The 2 s run lets the question appear; the assertion fails if any other record was
        // served.
        assertEquals(String.valueOf(id), gf.aGame.currentQuestion.ID);
    }

    /** Starts as serve does, with a text of the question records (data/dbdata.txt) replaced. */
    private void record(String text, String by) throws IOException {
        // Always builds a fresh activity, so it must run before serve, which then skips building
        // one.
        m = App.menu("Anna", 26, 0);
        gf = App.ttt(m);
        Path data = new File(m.getFilesDir(), "data/dbdata.txt").toPath();
        // Plain text replace over the whole file; if the text is absent, the file stays as it was
        // and the original record is played.
        Files.writeString(data, Files.readString(data).replace(text, by));
    }

    /** The game answered once, right or wrong, and Next offered. */
    private void result(boolean right) {
        // 500 ms of clock for the answer to be scored and the Next button to appear.
        App.run(500);
        game.Player p = gf.aGame.players[gf.aGame.currentPlayer];
        assertEquals(answered + 1, p.answered);
        assertEquals(rights + (right ? 1 : 0), p.rightanswered);
        assertNotNull(gf.rlview.findViewById(R.id.btn_id_next));
    }

    /** Fertig, then the player's verdict among the offered a1/a2. */
    private void finishTask(boolean right) {
        // The first unlabelled image button is Fertig; the views tagged r and w are the verdict
        // buttons.
        App.tap(imageButtons().get(0));
        App.tap(gf.rlview.findViewWithTag(right ? "r" : "w"));
        result(right);
    }

    /** The rules screen's start button. */
    private void start() {
        App.tap(imageButtons().get(0));
        App.run(500);
    }

    private List<View> imageButtons() {
        List<View> l = new ArrayList<>();
        for (int i = 0; i < gf.rlview.getChildCount(); i++) {
            View v = gf.rlview.getChildAt(i);
            // Only buttons with neither id nor tag count, so the game's tagged controls are left
            // out; the list follows child order.
            if (v instanceof ImageButton && v.getId() == View.NO_ID && v.getTag() == null) l.add(v);
        }
        return l;
    }

    /** The picture a card of the reveal game shows. */
    private Bitmap face(int tag) {
        return ((BitmapDrawable) ((ImageView) gf.rlview.findViewWithTag(tag)).getDrawable()).getBitmap();
    }

    private TextView textView(String text) {
        // Searches tags 900 to 919 for the exact text; a missing word fails the test with that
        // word as the message.
        for (int i = 900; i < 920; i++) {
            TextView t = gf.rlview.findViewWithTag(i);
            if (t != null && t.getText().toString().equals(text)) return t;
        }
        throw new AssertionError(text);
    }

    /**
     * A finger on a flying word. The host runs each animation to its end at once (its clock leaps
     * over it), so the words never fly past and most stay off screen: the tap goes to the word's
     * own view, not through the window.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Point 1,1 is in the view's own coordinates, just inside its top left corner; the up
        // comes 50 ms after the down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        App.run(300);
    }

    private static void drag(View v, float fx, float fy, float tx, float ty) {
        long t = SystemClock.uptimeMillis();
        // A down at the start point and one move straight to the end, each followed by 50 ms of
        // clock, all sent to the view itself with one event time; the coordinates are passed on as
        // given.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx, fy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, tx, ty, 0));
        App.run(50);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, tx, ty, 0));
        App.run(50);
    }

    private static Object field(Object o, String name) {
        try {
            // A null object reads a static field of class game; only declared fields are searched,
            // so inherited ones are not found, and any failure becomes a RuntimeException.
            Field f = (o == null ? game.class : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The cells to tap, in turn, that slide the 3x3 puzzle into order (breadth-first search). */
    private static List<Integer> slide(int[] start) {
        String s0 = "";
        // Each cell becomes one digit, and the negative entry (the gap) becomes 8, so the solved
        // board reads 012345678. The input must have 9 entries, 0 to 7 besides the gap.
        for (int c : start) s0 += (char) ('0' + (c < 0 ? 8 : c));
        Map<String, String> from = new HashMap<>();
        Map<String, Integer> tap = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        // from maps each seen state to the one it came from (null for the start), and tap maps it
        // to the cell tapped to reach it; each state is queued only once, so it is reached by a
        // shortest path.
        from.put(s0, null);
        queue.add(s0);
        while (!queue.isEmpty()) {
            String s = queue.poll();
            if (s.equals("012345678")) break;
            int g = s.indexOf('8');
            // Neighbours of the gap g: above, below, and left or right only within the same row.
            // For example, g=3 has no left neighbour, because 2 ends the row above.
            for (int n : new int[]{g - 3, g + 3, g % 3 > 0 ? g - 1 : -1, g % 3 < 2 ? g + 1 : -1}) {
                if (n < 0 || n > 8) continue;
                char[] c = s.toCharArray();
                // The tapped tile moves into the gap and the gap moves to n, so n is the cell to
                // tap.
                c[g] = c[n];
                c[n] = '8';
                String t = new String(c);
                if (!from.containsKey(t)) {
                    from.put(t, s);
                    tap.put(t, n);
                    queue.add(t);
                }
            }
        }
        List<Integer> cells = new ArrayList<>();
        // Walks back from the goal to the start, adding each tap at the front. For start 012345687
        // the gap is at 7 and tapping 8 gives the goal, so the list is [8]. A solved start gives
        // an empty list, and so does an unreachable goal, which never enters from.
        for (String s = "012345678"; from.get(s) != null; s = from.get(s)) cells.add(0, tap.get(s));
        return cells;
    }
}
