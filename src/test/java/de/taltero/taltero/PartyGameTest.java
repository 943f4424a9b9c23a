/*
 * Plays short party rounds with two players. start opens a menu mode, seats both players and waits
 * for the game; pick chooses a mission and a category card; the App helpers buzz and answer. The
 * tests then read cups, mission counters and the winner from the game object. Players are
 * addressed through the index fields, because the first seated player need not have index 0.
 */
package de.taltero.taltero;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageButton;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The party game and the cards buzzer from the main menu: category cards, missions, buzzers, the winner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PartyGameTest {

    /**
     * Indexes into the untagged image buttons that pick collects, in child order.
     */
    private static final int GAME = 0, BATTLE = 1, ATTACK = 2;
    /**
     * Card tag offset 2, which these tests expect to play for category 4.
     */
    private static final int CARD_CAT4 = 2;

    private MainActivity m;
    private gameFragment g;
    private game a;
    /**
     * Player indexes: the first is whoever starts, the other is 1 minus it.
     */
    private int anna, ben;

    @Test
    public void cardsBuzzerCupToTheFastestRightAnswer() {
        start(R.id.cardsbuzzer);
        pick(BATTLE, CARD_CAT4);
        // The second player buzzes first and answers right.
        App.buzz(g, a.players[ben].slot);
        App.answer(g, true);
        assertTrue(a.hasPlayerCupForCat(ben, 4));
        assertFalse(a.hasPlayerCupForCat(anna, 4));
        // The answer is counted for Ben, who buzzed, in the figures of the final score.
        assertEquals(1, a.players[ben].rightanswered);
        assertEquals(0, a.players[anna].answered);
        App.tap(g.rlview);
        App.run(3000);
        // After the tap and 3 s of clock, the turn is with the player who won the buzz.
        assertEquals(ben, a.currentPlayer);
    }

    @Test
    public void gameMissionTeamGameCupAndAHelpingHand() {
        start(R.id.cardsone);
        pick(GAME, CARD_CAT4);
        // Polls up to 60 times, 250 ms apart, for the task's button to appear.
        for (int i = 0; i < 60 && lastButton() == null; i++) App.run(250);
        assertTrue(a.currentQuestion.isteam);
        // Start, then Fertig: the players judge the task themselves on the answer rows.
        for (int k = 0; k < 3 && g.rlview.findViewById(5000) == null; k++) App.tap(lastButton());
        App.answer(g, true);
        // Tag 9000 plus a player index marks that player as helping, so both players get the cup.
        App.tap(g.rlview.findViewWithTag(9000 + ben));
        App.tap(g.rlview.findViewById(R.id.next_match_btn_id));
        App.run(2000);
        assertTrue(a.hasPlayerCupForCat(anna, 4));
        assertTrue(a.hasPlayerCupForCat(ben, 4));
        assertEquals(1, a.players[anna].gamesStarted);
    }

    @Test
    public void attackTakesTheCupFromTheOthers() {
        start(R.id.cardsButton);
        a.currentCat = 4;
        // Both players already hold the category-4 cup before the attack.
        a.setCupGivenForPlayer(anna);
        a.setCupGivenForPlayer(ben);
        pick(ATTACK, CARD_CAT4);
        App.buzz(g, a.players[anna].slot);
        App.answer(g, true);
        assertTrue(a.hasPlayerCupForCat(anna, 4));
        assertFalse(a.hasPlayerCupForCat(ben, 4));
        assertEquals(1, a.players[anna].attacksStarted);
    }

    @Test
    public void winnerAfterNineCupsAndSixMissions() throws Exception {
        start(R.id.cardsone);
        // These eight cups plus the category-4 one from the battle make nine; three games, one
        // attack, one buzzer plus this battle make six missions.
        for (int c : new int[] {2, 3, 5, 6, 7, 8, 9, 11}) {
            a.currentCat = c;
            a.setCupGivenForPlayer(anna);
        }
        a.players[anna].gamesStarted = 3;
        a.players[anna].attacksStarted = 1;
        a.players[anna].buzzersStarted = 1;
        pick(BATTLE, CARD_CAT4);
        App.buzz(g, a.players[anna].slot);
        App.answer(g, true);
        assertEquals(anna, a.getWinner());
        App.tap(g.rlview);
        App.run(5000);
        // The win is stored for the player on stat index 1 only.
        assertEquals(1, App.stat(m, 1, "partywon"));
        assertEquals(0, App.stat(m, 2, "partywon"));
    }

    /** Main menu (with the party hint and the board dialogs for cardsButton), Anna on seat 0, Ben on seat 1. */
    private void start(int button) {
        m = App.menu("Anna", 30, 1, "Ben", 31, 0);
        App.tap(m.findViewById(button));
        if (button == R.id.cardsButton) {
            App.tap(m.findViewById(R.id.bOK));
            App.tap(m.findViewById(R.id.bNoBoard));
            App.tap(m.findViewById(R.id.bOKP));
            App.tap(m.findViewById(R.id.bPlay));
        }
        // Seats 0 and 1 are filled, then 8 s of clock let the game screen come up.
        App.seat(m, 0, 1);
        App.tap(m.findViewById(R.id.plNext));
        App.run(8000);
        g = (gameFragment) App.shown(m);
        a = g.aGame;
        anna = a.currentPlayer;
        ben = 1 - anna;
        assertEquals("Anna", a.getCurrentName());
    }

    /** Chooses a mission, then a category card. */
    private void pick(int mission, int card) {
        List<View> missions = new ArrayList<>();
        for (int i = 0; i < g.rlview.getChildCount(); i++) {
            View v = g.rlview.getChildAt(i);
            // Missions are the untagged image buttons, in child order.
            if (v instanceof ImageButton && v.getTag() == null) missions.add(v);
        }
        App.tap(missions.get(mission));
        App.tap(g.rlview.findViewWithTag(1000 + card));
        App.run(2500);
    }

    /** The last image button on the game view: Start of the team task, then Fertig. */
    private View lastButton() {
        View b = null;
        for (int i = 0; i < g.rlview.getChildCount(); i++) {
            // Keeps the last image button among the children, or null if there is none.
            if (g.rlview.getChildAt(i) instanceof ImageButton) b = g.rlview.getChildAt(i);
        }
        return b;
    }
}
