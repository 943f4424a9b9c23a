package de.taltero.taltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Random;

/**
 * Tic-tac-toe from the main menu: against the computer (which takes the first free cell at
 * level 1) and between two humans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class gameTTTTest {

    private MainActivity act;

    @Before
    public void setUp() {
        gameTTT.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        act = App.menu("Anna", 9, 0, "Ben", 10, 1);
    }

    @After
    public void tearDown() {
        gameTTT.random = new Random();
    }

    @Test
    public void againstTheComputer() {
        gameFragment gf = start(false);
        int anna = act.getResources().getColor(R.color.player0);
        int android = act.getResources().getColor(R.color.player2);

        // A right answer claims the cell, then the computer claims the first free one.
        move(gf, 2, true);
        assertEquals(anna, cellColor(gf, 2));
        assertFalse(grid(gf).isClickable());
        App.run(2000);
        assertEquals(android, cellColor(gf, 0));
        assertTrue(grid(gf).isClickable());
        move(gf, 5, true);
        App.run(2000);
        move(gf, 8, true);
        assertTrue(status(gf).contains(act.getString(R.string.ttt_roundwon, "Anna", 2)));

        // The next round is at level 2 on an empty field.
        App.run(3000);
        assertTrue(status(gf).startsWith(act.getString(R.string.ttt_level, 2)));
        assertEquals(act.getResources().getColor(R.color.cat2), cellColor(gf, 0));

        // From level 2 the computer blocks, a wrong answer leaves the cell free, and the computer
        // completes its own line: the match ends.
        move(gf, 8, true);
        App.run(2000);
        move(gf, 7, true);
        App.run(2000);
        assertEquals(android, cellColor(gf, 6));
        move(gf, 5, false);
        assertEquals(act.getResources().getColor(R.color.cat7), cellColor(gf, 5));
        App.run(2000);
        View result = result(gf);
        assertNotNull(result);
        App.tap(result);
        App.run(1000);
        assertFalse(gf.isAdded());

        // The high-score lists: 5 cells, level 1, 1 round, 1 perfect round.
        App.tap(act.findViewById(R.id.btnPad));
        App.run(1000);
        App.tap(act.findViewById(R.id.buttonScore));
        App.run(1000);
        ListView list = act.findViewById(R.id.statsList);
        int[] heads = {R.string.hsS5, R.string.hsS6, R.string.hsS7, R.string.hsS8};
        int[] rows = {R.string.hsN5, R.string.hsN6, R.string.hsN7, R.string.hsN8};
        for (int t = 0; t < heads.length; t++) {
            String head = act.getString(heads[t]);
            String row = String.format(act.getString(rows[t]), (t == 0) ? 5 : 1);
            int i = 0;
            while (!head.equals(((JSONObject) list.getAdapter().getItem(i)).optString("sub"))) i++;
            JSONObject first = (JSONObject) list.getAdapter().getItem(i + 1);
            assertEquals("Anna", first.optString("name"));
            assertEquals(row, first.optString("sub"));
        }
    }

    @Test
    public void twoHumans() {
        gameFragment gf = start(true);
        int[] cells = {0, 3, 1, 6};
        for (int i = 0; i < cells.length; i++) {
            move(gf, cells[i], true);
            assertTrue(status(gf).startsWith((i % 2 == 0) ? "Ben" : "Anna"));
            assertNull(result(gf));
        }
        move(gf, 2, true);
        assertTrue(status(gf).contains(act.getString(R.string.ttt_winner, "Anna")));
        assertNotNull(result(gf));
    }

    /**
     * Main menu, tic-tac-toe, Anna on the first seat, the computer or Ben on the second.
     */
    private gameFragment start(boolean human) {
        if (!human) return App.ttt(act);
        App.tap(act.findViewById(R.id.onlineButton));
        App.seat(act, 0);
        App.tap(act.findViewById(R.id.plHuman));
        App.tap(App.row(act.findViewById(R.id.playerlistView), 1));
        App.tap(act.findViewById(R.id.player1));
        App.tap(act.findViewById(R.id.plNext));
        App.run(5000);
        return (gameFragment) App.shown(act);
    }

    /**
     * Taps a cell, answers the question through the fragment and goes on to the field.
     */
    private void move(gameFragment gf, int cell, boolean right) {
        App.cell(gf, cell);
        assertEquals(new int[]{2, 3, 4, 5, 11, 7, 8, 9, 6}[cell], gf.aGame.currentCat);
        assertNotNull(gf.rlview.findViewById(gameFragment.questionViewID));
        gf.answerQuestion(right, -1);
        App.run(1000);
        App.tap(gf.rlview.findViewById(R.id.btn_id_next));
        App.run(1000);
    }

    private ViewGroup grid(gameFragment gf) {
        return gf.rlview.findViewWithTag(5555);
    }

    private int cellColor(gameFragment gf, int cell) {
        return ((ColorDrawable) grid(gf).getChildAt(cell).getBackground()).getColor();
    }

    /**
     * The status line is the first child of the field (tag "ttt").
     */
    private String status(gameFragment gf) {
        return ((TextView) ((ViewGroup) gf.rlview.findViewWithTag("ttt")).getChildAt(0)).getText().toString();
    }

    /**
     * The result shade, which endMatch lays over the field; null while the field is on top.
     */
    private View result(gameFragment gf) {
        View top = gf.rlview.getChildAt(gf.rlview.getChildCount() - 1);
        return "ttt".equals(top.getTag()) ? null : top;
    }
}
