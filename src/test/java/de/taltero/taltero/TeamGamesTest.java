package de.taltero.taltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Team games and buzzer questions, each from its record to its result: the team games with their
 * rules page, judged by the players and rewarded by the others with a joker (board) or a cup
 * (party); the buzzer questions 21 and 22 on the board's mini-team field (one against all).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TeamGamesTest {

    private MainActivity m;
    private gameFragment gf;

    @Test
    public void drawingOnScreen() throws Exception {
        board(14, 15);
        force("4002");
        assertTrue(panel().startsWith("Spielanleitung"));
        help("mini-teamspiel_malen.txt");
        App.tap(lastButton());                     // rules read: go on
        App.tap(lastButton());                     // start drawing
        SimpleDrawingView paper = find(SimpleDrawingView.class);
        assertNotNull(paper);
        App.tap(gf.rlview.findViewById(R.id.next_match_btn_id));   // drawn
        assertNull(find(SimpleDrawingView.class));
        int other = 1 - gf.aGame.currentPlayer;
        int jokers = gf.aGame.players[other].jokers;
        judge(true);
        App.tap(gf.rlview.findViewById(R.id.btn_id_next));
        App.tap(gf.rlview.findViewWithTag(9000 + gf.aGame.currentPlayer));   // no joker for oneself
        App.tap(gf.rlview.findViewWithTag(9000 + other));
        App.tap(gf.rlview.findViewById(R.id.next_match_btn_id));
        assertEquals(jokers + 1, gf.aGame.players[other].jokers);
        assertEquals(3, gf.aGame.players[1 - other].jokers);
    }

    @Test
    public void otherTeamGamesWithRulesJudgedByThePlayers() throws Exception {
        board(14, 15);
        int[] subs = {1, 3, 6, 9};
        String[] rules = {null, "imitieren", null, null};
        for (int i = 0; i < subs.length; i++) {
            force(String.valueOf(4000 + subs[i]));
            assertEquals(subs[i], gf.aGame.currentQuestion.teamsub);
            String term = gf.aGame.currentQuestion.question;
            if (rules[i] != null) {
                assertTrue(panel().startsWith("Spielanleitung"));
                help("mini-teamspiel_" + rules[i] + ".txt");
            } else {
                assertEquals(1, count(ImageButton.class));        // Start only, no rules page
            }
            App.tap(lastButton());
            App.tap(lastButton());
            TextView q = gf.rlview.findViewById(33433);
            assertEquals(term, q.getText().toString());
            // What is to be guessed is shown to the active player only while they hold their picture.
            assertEquals(subs[i] == 1 || subs[i] == 6 ? View.VISIBLE : View.INVISIBLE, q.getVisibility());
            App.tap(lastButton());                     // Fertig
            boolean right = i % 2 == 0;
            int other = 1 - gf.aGame.currentPlayer;
            int jokers = gf.aGame.players[other].jokers;
            judge(right);
            App.tap(gf.rlview.findViewById(R.id.btn_id_next));
            if (right) {
                App.tap(gf.rlview.findViewWithTag(9000 + other));
                App.tap(gf.rlview.findViewById(R.id.next_match_btn_id));
                assertEquals(jokers + 1, gf.aGame.players[other].jokers);
                judgeNextQuestionWrong();
            } else {
                assertNull(gf.rlview.findViewWithTag(9000 + other));
                App.run(5000);
            }
        }
    }

    /** In a party the drawing is done on paper without paintmode; here its time runs out. */
    @Test
    public void partyDrawingOnPaperTimesOutAndWinsTheHelperACup() throws Exception {
        App.prefs().edit().putBoolean("paintmode", false).commit();
        m = App.menu("Anna", 14, 1, "Ben", 15, 0);
        App.tap(m.findViewById(R.id.cardsone));
        App.seat(m, 0, 1);
        App.tap(m.findViewById(R.id.plNext));
        App.run(10000);
        gf = (gameFragment) App.shown(m);
        write(9, "4002");
        for (int i = 0; i < gf.rlview.getChildCount(); i++) {
            View v = gf.rlview.getChildAt(i);
            if (v instanceof ImageButton && v.getTag() == null) {
                App.tap(v);                            // the mission "Game"
                break;
            }
        }
        App.tap(gf.rlview.findViewWithTag(1007));      // the card Spiel & Spass
        App.run(3000);
        assertEquals("4002", gf.aGame.currentQuestion.ID);
        assertTrue(panel().endsWith("Bitte Papier und Stift bereitlegen!"));
        App.tap(lastButton());
        App.tap(lastButton());
        assertNull(find(SimpleDrawingView.class));
        App.run(31000);
        judge(true);
        App.tap(gf.rlview.findViewById(R.id.btn_id_next));
        int other = 1 - gf.aGame.currentPlayer;
        App.tap(gf.rlview.findViewWithTag(9000 + other));
        App.tap(gf.rlview.findViewById(R.id.next_match_btn_id));
        assertTrue(gf.aGame.hasPlayerCupForCat(other, 9));
        assertEquals(0, gf.aGame.players[other].jokers);
    }

    @Test
    public void buzzerImageThenHintsOnTheMiniTeamField() throws Exception {
        board(12, 13);
        write(11, "3021,3022");
        int anna = gf.aGame.currentPlayer;
        int ben = 1 - anna;
        gf.aGame.setCurrentPos(3);
        App.tap(gf.rlview.findViewById(105));        // a 6: field 9, the mini-team field
        App.run(2000);
        assertEquals(game.modeOneAll, gf.aGame.buzzerMode);
        App.tap(gf.rlview);
        App.run(2000);
        assertEquals("3021", gf.aGame.currentQuestion.ID);
        assertEquals(21, gf.aGame.currentQuestion.buzzersub);
        View image = gf.rlview.findViewById(3300);
        assertEquals(0f, image.getAlpha(), 0);

        // After the count-down the image grows or is revealed; Ben buzzes first and is wrong: Anna scores.
        App.run(6000);
        assertEquals(1f, image.getAlpha(), 0);
        buzz(ben, false);
        assertEquals(1, gf.aGame.buzzerCups[gf.aGame.players[anna].slot]);
        assertEquals(0, gf.aGame.buzzerCups[gf.aGame.players[ben].slot]);

        // The next one gives hint after hint; Anna buzzes, is right and wins the cup of the field.
        App.tap(gf.rlview.findViewById(R.id.btn_id_next));
        App.run(3000);
        assertEquals("3022", gf.aGame.currentQuestion.ID);
        App.run(6000);
        TextView hint = gf.rlview.findViewWithTag(4444);
        assertTrue(hint.getText().toString().startsWith("Tipp 1 von 5\n\nEs lebt in Afrika."));
        App.run(7000);
        assertTrue(hint.getText().toString().startsWith("Tipp 2 von 5"));
        buzz(anna, true);
        assertEquals(2, gf.aGame.buzzerCups[gf.aGame.players[anna].slot]);
        App.tap(gf.rlview.findViewById(R.id.btn_id_next));
        App.run(2000);
        assertTrue(gf.aGame.hasPlayerCupForCat(anna, 11));
        assertFalse(gf.aGame.hasPlayerCupForCat(ben, 11));
    }

    @Test
    public void buzzerNobodyBuzzes() throws Exception {
        board(12, 13);
        write(11, "3022");
        int anna = gf.aGame.currentPlayer;
        gf.aGame.setCurrentPos(3);
        App.tap(gf.rlview.findViewById(105));
        App.run(2000);
        App.tap(gf.rlview);
        App.run(6000 + 31000);
        TextView hint = gf.rlview.findViewWithTag(4444);
        assertEquals("Elefant", hint.getText().toString());
        App.tap(gf.rlview);
        App.run(3000);
        assertEquals(1 - anna, gf.aGame.currentPlayer);
    }

    /** The player hits their cup on the fight screen and answers the question that then comes. */
    private void buzz(int player, boolean right) {
        App.tap(gf.rlview.findViewWithTag(9000 + gf.aGame.players[player].slot));
        App.run(1500);
        for (int i = 5000; i < 5004; i++) {
            View v = gf.rlview.findViewById(i);
            if (v != null && (right ? "r" : "w").equals(v.getTag())) {
                App.tap(v);
                break;
            }
        }
        App.run(500);
    }

    private void board(int age1, int age2) {
        m = App.menu("Anna", age1, 1, "Ben", age2, 0);
        App.boardGame(m);
        App.seat(m, 0, 1);
        App.tap(m.findViewById(R.id.plNext));
        App.run(10000);
        gf = (gameFragment) App.shown(m);
    }

    /** Makes the record the only one of the category and lets the board serve it on a field. */
    private void force(String id) throws Exception {
        write(9, id);
        game.Player p = gf.aGame.players[gf.aGame.currentPlayer];
        p.lastgametype = 0;
        p.lastteamsub = 0;
        p.usedSubs = "";
        gf.aGame.fetching = false;
        gf.aGame.setCurrentPos(8);
        gf.aGame.getQuestionForCat(9, false, false, false, 0);
        gf.setCenterCat();
        App.run(3000);
        assertEquals(id, gf.aGame.currentQuestion.ID);
    }

    private void write(int cat, String ids) throws Exception {
        try (FileOutputStream o = new FileOutputStream(new File(m.getFilesDir(), "data/dbcat" + cat + "n.txt"))) {
            o.write(ids.getBytes());
        }
    }

    /** The text of the team panel: the rules line under the title. */
    private String panel() {
        return find(TextView.class).getText().toString();
    }

    /** A right team game gives the same player a new question: it is answered wrong, the turn ends. */
    private void judgeNextQuestionWrong() {
        App.run(3000);
        for (int i = 5000; i < 5004; i++) {
            View v = gf.rlview.findViewById(i);
            if (v != null && "w".equals(v.getTag())) {
                App.tap(v);
                break;
            }
        }
        App.run(500);
        App.tap(gf.rlview.findViewById(R.id.btn_id_next));
        App.run(5000);
    }

    private int count(Class<?> c) {
        int n = 0;
        for (int i = 0; i < gf.rlview.getChildCount(); i++) n += gf.rlview.getChildAt(i).getClass() == c ? 1 : 0;
        return n;
    }

    private ImageButton lastButton() {
        return find(ImageButton.class);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(Class<T> c) {
        T t = null;
        for (int i = 0; i < gf.rlview.getChildCount(); i++) {
            View v = gf.rlview.getChildAt(i);
            if (v.getClass() == c) t = (T) v;
        }
        return t;
    }

    /** Opens the rules page (the button before Start), checks its text and closes it. */
    private void help(String asset) throws Exception {
        ViewGroup g = gf.rlview;
        ImageButton help = (ImageButton) g.getChildAt(g.indexOfChild(lastButton()) - 1);
        App.tap(help);
        TextView text = gf.rlview.findViewById(R.id.helpText);
        String first = new java.util.Scanner(m.getAssets().open(asset), "UTF-8").nextLine();
        assertTrue(text.getText().toString().startsWith(first));
        App.tap(gf.rlview.findViewById(R.id.closeBtn));
        assertNull(gf.rlview.findViewById(R.id.helpText));
    }

    private void judge(boolean right) {
        View answer = gf.rlview.findViewById(right ? 5000 : 5001);
        assertEquals(right ? "r" : "w", answer.getTag());
        App.tap(answer);
        App.run(500);
    }
}
