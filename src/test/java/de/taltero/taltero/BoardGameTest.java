/*
 * Drives the board game under Robolectric on a landscape screen, from the main menu to the end.
 * Each test calls start to seat two players and reach the game fragment, then taps dice views (ids
 * 100 to 105), the board and the answer buttons through App helpers. It checks the game model's
 * positions, categories, cups, jokers and turns. The tests share the activity, fragment, model and
 * player indexes that start sets, so start must run first. Timed App.run calls let animations and
 * delayed steps finish before each assertion.
 */
package de.taltero.taltero;

import static org.junit.Assert.*;

import android.view.View;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The board game from the main menu: dice, fields, questions, cups, fights, jokers and the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BoardGameTest {

    private MainActivity m;
    private gameFragment g;
    private game a;
    /**
     * Indexes into a.players and values of a.currentPlayer; start sets anna to the starting player
     * and ben to the other, so they are 0 and 1 in some order.
     */
    private int anna, ben;

    @Test
    public void sixDiceQuestionOfTheFieldJokerCupAndRollAgain() throws Exception {
        start(false);
        // A die's face is its id minus 99, so view 101 shows two and Anna moves from field 1 to
        // field 3.
        App.tap(g.rlview.findViewById(101));
        App.run(1000);
        assertEquals(3, a.getCurrentPos());
        assertEquals(4, a.currentCat);
        ask();
        // The question must come from the installed category 4 list, a comma-separated run of ids.
        String ids = Files.readString(new File(m.getFilesDir(), "data/dbcat4n.txt").toPath());
        assertTrue(Arrays.asList(ids.trim().split(",")).contains(a.currentQuestion.ID));

        // The joker leaves the right answer and one wrong one.
        App.waitFor(g, R.id.joker_btn_id);
        App.tap(g.rlview.findViewById(R.id.joker_btn_id));
        // The tap uses up one joker, leaving two.
        assertEquals(2, a.getJokers());
        int live = 0;
        for (int i = 0; i < 4; i++) {
            // Answer buttons have ids 5000 to 5003; those the joker removes are no longer fully
            // opaque, so two stay live.
            if (g.rlview.findViewById(5000 + i).getAlpha() == 1f) live++;
        }
        assertEquals(2, live);
        // The first right answer keeps Anna's turn with one cup step done; the second, with
        // default settings, wins the category 4 cup.
        App.answer(g, true);
        assertEquals(anna, a.currentPlayer);
        assertEquals(1, a.getCurrentCup());
        App.answer(g, true);
        assertTrue(a.hasPlayerCupForCat(anna, 4));
        // The tap closes the cup display, and the wait lets the turn pass to Ben.
        App.tap(g.rlview);
        App.run(3000);

        // Ben's wrong answer passes the turn back without progress.
        assertEquals(ben, a.currentPlayer);
        App.tap(g.rlview.findViewById(100));
        App.run(1000);
        ask();
        App.answer(g, false);
        App.run(3000);
        assertEquals(anna, a.currentPlayer);
        assertEquals(0, a.players[ben].cups[1]); // category 3

        // A right answer on a field whose cup Anna holds lets her roll again (before field 9, so that
        // no mini-game comes).
        a.players[anna].pos = 2;
        App.tap(g.rlview.findViewById(100));
        App.run(1000);
        assertEquals(4, a.currentCat);
        ask();
        App.answer(g, true);
        assertEquals(anna, a.currentPlayer);
        // Die 105 is on screen again, so Anna is offered another roll.
        assertNotNull(g.rlview.findViewById(105));
    }

    /** Quick cups switched on with two of three right answers made: the third wins the cup. */
    @Test
    public void quickCupsSwitchedOnMidway() throws Exception {
        start(false);
        // Quick cups start off, so a single right answer does not yet win the cup.
        App.prefs().edit().putBoolean("quickcupmode", false).putInt("dogamesfrequency", 2).commit();
        App.tap(g.rlview.findViewById(101));
        App.run(1000);
        ask();
        App.answer(g, true);
        App.answer(g, true);
        // The switch comes after two right answers and is read during the running cup, so the
        // third answer wins it.
        App.prefs().edit().putBoolean("quickcupmode", true).commit();
        App.answer(g, true);
        assertTrue(a.hasPlayerCupForCat(anna, 4));
    }

    @Test
    public void autoRollWithTwoDice() throws Exception {
        // Without the six dice and with two dice on, the board is tapped to roll.
        App.prefs().edit().putBoolean("dicemode", false).putBoolean("twodicemode", true).commit();
        start(false);
        App.tap(g.rlview);
        App.tap(g.rlview);
        View die = null;
        int dice = 0;
        for (int i = 0; i < g.rlview.getChildCount(); i++) {
            View v = g.rlview.getChildAt(i);
            // Each die keeps the id of its face, from 100 for one to 105 for six; the loop counts
            // the clickable dice and keeps the last one found.
            if (v.getId() >= 100 && v.getId() <= 105 && v.isClickable()) {
                die = v;
                dice++;
            }
        }
        assertEquals(2, dice);
        // For example, id 103 gives face 4, so Anna moves from field 1 to field 5.
        int face = die.getId() - 100 + 1;
        App.tap(die);
        App.run(1000);
        assertEquals(1 + face, a.getCurrentPos());
        // The field's category is read from the board file, so the model must match it.
        assertEquals(Integer.parseInt(boardCat(1 + face)), a.currentCat);
    }

    @Test
    public void cupFightTakesTheCupAndOneAgainstAllGivesAJoker() {
        start(false);
        // setCupGivenForPlayer gives the cup of currentCat, so Ben holds the category 4 cup before
        // the fight.
        a.currentCat = 4;
        a.setCupGivenForPlayer(ben);
        // Anna on 11 rolls a one onto field 12, where Ben stands, and the game enters cup-fight
        // mode.
        a.players[ben].pos = 12;
        a.players[anna].pos = 11;
        App.tap(g.rlview.findViewById(100));
        App.run(1000);
        assertEquals(game.modeCupFight, a.buzzerMode);
        ask();
        // Two rounds of buzzing first and answering right move the cup from Ben to Anna.
        for (int k = 0; k < 2; k++) {
            App.buzz(g, a.players[anna].slot);
            App.answer(g, true);
        }
        assertTrue(a.hasPlayerCupForCat(anna, 4));
        assertFalse(a.hasPlayerCupForCat(ben, 4));
        App.tap(g.rlview);
        App.run(3000);

        // Ben on the mini-team field: Anna buzzes first twice and earns a joker.
        a.players[ben].pos = 8;
        App.tap(g.rlview.findViewById(100));
        App.run(1000);
        assertEquals(game.modeOneAll, a.buzzerMode);
        ask();
        int jokers = a.players[anna].jokers;
        for (int k = 0; k < 2; k++) {
            App.buzz(g, a.players[anna].slot);
            App.answer(g, true);
        }
        assertEquals(jokers + 1, a.players[anna].jokers);
        // Ben wins no cup of category 11 from this round.
        assertFalse(a.hasPlayerCupForCat(ben, 11));
    }

    @Test
    public void finishFieldAndNineCupsWin() throws Exception {
        start(false);
        // A one from field 132 reaches the finish field, which has no category, shown as -1.
        a.players[anna].pos = 132;
        App.tap(g.rlview.findViewById(100));
        App.run(1000);
        assertEquals(-1, a.currentCat);
        App.tap(g.rlview);
        App.run(5000);
        // The win is counted in the stored taltero statistic.
        assertEquals(1, App.stat(m, 1, "taltero"));

        // Nine cups: Anna holds eight and wins the ninth with her second right answer.
        start(true);
        // Eight categories; together with category 4 won below they make nine cups.
        for (int c : new int[] {2, 3, 5, 6, 7, 8, 9, 11}) {
            a.currentCat = c;
            a.setCupGivenForPlayer(anna);
        }
        App.tap(g.rlview.findViewById(101));
        App.run(1000);
        ask();
        App.answer(g, true);
        App.answer(g, true);
        App.tap(g.rlview);
        App.run(5000);
        assertEquals(2, App.stat(m, 1, "taltero"));
        // Ben's taltero count stays at zero.
        assertEquals(0, App.stat(m, 2, "taltero"));
    }

    /** Main menu, board without a real board, Anna on seat 0 and Ben on seat 1; Anna, the youngest, starts. */
    private void start(boolean again) {
        if (!again) {
            // Set before the menu is built, so the game reads it at its start.
            App.prefs().edit().putInt("dogamesfrequency", 0).commit();
            m = App.menu("Anna", 30, 1, "Ben", 31, 0);
        } else {
            // When run again, the current game fragment is ended and given time to go before a new
            // board game opens.
            g.endFragment();
            App.run(500);
        }
        App.boardGame(m);
        App.seat(m, 0, 1);
        App.tap(m.findViewById(R.id.plNext));
        // Long enough for the start sequence to finish and the game fragment to show.
        App.run(8000);
        g = (gameFragment) App.shown(m);
        a = g.aGame;
        // Anna is the youngest, so she starts; ben is whichever of 0 and 1 she is not.
        anna = a.currentPlayer;
        ben = 1 - anna;
        assertEquals("Anna", a.getCurrentName());
    }

    /** Taps the field: the question comes. */
    private void ask() {
        App.tap(g.rlview);
        App.run(1000);
    }

    /**
     * pos counts from 1; for example, pos 3 reads the third comma-separated entry and returns the
     * part before its colon.
     */
    private String boardCat(int pos) throws Exception {
        return new String(m.getAssets().open("gameboard.txt").readAllBytes()).split(",")[pos - 1].split(":")[0];
    }
}
