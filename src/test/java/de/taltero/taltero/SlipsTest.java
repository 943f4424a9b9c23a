/*
 * Covers a set of edge cases with one test each, mostly by changing the installed data files or
 * player fields just before the step under test. The helpers build on one another: menu writes the
 * category 9 list with a single record id, ttt starts tic-tac-toe and takes cell 7 so that this
 * record is served, and miniGame then taps the button after the record's rules text. partyEnd
 * plays a party through to its winner screen for the feedback test, and shows searches a view tree
 * for a given string.
 */
package de.taltero.taltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The slips mended in place: dates read aloud, seats after a delete, quotes in a saved name, records that don't fit,
 * mini-game timeouts, answer text size and the party feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SlipsTest {

    @Test
    public void datesAreReadAsOrdinalsOnlyBeforeAMonth() {
        MainActivity m = App.menu("Anna", 26, 1);
        m.speak("");
        // The text-to-speech init listener is fired by hand with SUCCESS, so the following
        // sentences are spoken rather than held back.
        shadowOf(m.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        m.speak("3.5 Millionen Menschen leben im Norden von Deutschland");
        m.speak("Wir treffen uns am 3. Mai");
        List<String> said = shadowOf(m.tts).getSpokenTextList();
        // The last two spoken entries: "3.5" before a word that is not a month stays a number,
        // while "3." before Mai is read as the ordinal dritten.
        String decimal = said.get(said.size() - 2);
        assertTrue(decimal, decimal.contains("3.5 Millionen"));
        String day = said.get(said.size() - 1);
        assertTrue(day, day.contains(" dritten ") && !day.contains("3."));
    }

    @Test
    public void deletingARowKeepsTheSeatedPlayers() {
        MainActivity m = App.menu("Anna", 30, 1, "Ben", 31, 0, "Cora", 32, 1, "Dirk", 33, 0);
        App.boardGame(m);
        App.seat(m, 0, 3);
        App.seat(m, 2, 1);
        App.tap(m.findViewById(R.id.plminus));
        App.tap(m.findViewById(R.id.deleteBtnOK));
        App.tap(m.findViewById(R.id.plNext));
        App.run(5000);
        game g = ((gameFragment) App.shown(m)).aGame;
        // After the delete, two seats remain: Anna with Cora as a team and Dirk alone; Ben is in
        // neither.
        assertEquals(2, g.players.length);
        assertEquals("Anna", g.players[0].name);
        assertEquals("Cora", g.players[0].name2);
        assertEquals("Dirk", g.players[1].name);
        assertFalse(g.players[1].isTeam);
    }

    @Test
    public void aNameWithQuotesIsSavedWithTheGame() throws Exception {
        // The name reaches App.menu with backslash-escaped quotes; the saved game, once parsed as
        // JSON, must read back as Lisa "Lilly".
        MainActivity m = App.menu("Lisa \\\"Lilly\\\"", 30, 1, "Ben", 31, 0);
        App.boardGame(m);
        App.seat(m, 0, 1);
        App.tap(m.findViewById(R.id.plNext));
        App.run(6000);
        JSONObject save = new JSONObject(Files.readString(new File(m.getFilesDir(), "games/game.json").toPath()));
        assertEquals("Lisa \"Lilly\"", save.getJSONArray("players").getJSONObject(0).getString("name"));
    }

    @Test
    public void letterSaladTimeoutScoresOnce() {
        gameFragment gf = miniGame("3028");
        // The last letter of a full word is judged at once and stops the timer, so the timeout
        // meets a part of the word.
        App.tap(gf.rlview.findViewWithTag(900));
        // Waiting 31 s runs past the timer: the turn counts as answered once and not as right, and
        // the Next button appears.
        App.run(31000);
        game.Player p = gf.aGame.players[gf.aGame.currentPlayer];
        assertEquals(1, p.answered);
        assertEquals(0, p.rightanswered);
        assertNotNull(gf.rlview.findViewById(R.id.btn_id_next));
    }

    @Test
    public void fiveInFiftyTimeoutRecordsTheFailedRun() {
        gameFragment gf = miniGame("3023");
        game.Player p = gf.aGame.players[gf.aGame.currentPlayer];
        // Two cups are planted at index 7 so that the reset to 0 by the failed run is visible; 51
        // s passes the fifty-second limit.
        p.cups[7] = 2;
        App.run(51000);
        assertEquals(1, p.answered);
        assertEquals(0, p.rightanswered);
        assertEquals(0, p.cups[7]);
        assertEquals(m(gf).getString(R.string.game5bad), ((TextView) m(gf).findViewById(R.id.finish)).getText().toString());
        assertNotNull(gf.rlview.findViewById(R.id.btn_id_next));
    }

    @Test
    public void aRecordWithoutItsDataLineOrOfTheWrongShapeGivesTheDummy() throws Exception {
        MainActivity m = menu("1933,3031", "Anna", 26, 1);
        File data = new File(m.getFilesDir(), "data/dbdata.txt");
        // Record 1933 loses its data line and record 3031 its fourth list item, so both ids in
        // category 9 are unusable and the dummy question with ID "-1" is served.
        Files.writeString(data.toPath(), Files.readString(data.toPath()).replaceFirst("(?m)^1933\\|.*\n", "")
                .replace("Maus,Katze,Pferd,Elefant", "Maus,Katze,Pferd"));
        gameFragment gf = App.ttt(m);
        App.cell(gf, 7);
        assertEquals("-1", gf.aGame.currentQuestion.ID);
    }

    @Test
    public void fiveInFiftyServedWhenItsOwnLineComesFirst() throws Exception {
        MainActivity m = menu("3023", "Anna", 26, 1);
        File data = new File(m.getFilesDir(), "data/dbdata.txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(data.toPath()));
        // The key is false for the 3023 line, and false sorts before true, so that line moves to
        // the top; the sort is stable, so the other lines keep their order.
        lines.sort(Comparator.comparing(l -> !l.startsWith("3023|")));
        Files.write(data.toPath(), lines);
        gameFragment gf = App.ttt(m);
        App.cell(gf, 7);
        assertEquals("3023", gf.aGame.currentQuestion.ID);
    }

    @Test
    public void fiveInFiftyTimeoutJustAfterARightAnswerEndsTheRun() {
        gameFragment gf = miniGame("3023");
        MainActivity m = m(gf);
        // 49.4 s in, the right answer is given shortly before the fifty-second limit, and the
        // timeout then falls on the scoring step.
        App.run(49400);
        // The right answer is the part of a1 before the first "|"; it is tapped on whichever of
        // the two buttons shows it.
        String good = gf.aGame.currentQuestion.a1.split("\\|")[0];
        App.tap(m.findViewById(good.equals(((TextView) m.findViewById(R.id.buttontxt1)).getText().toString()) ? R.id.button1 : R.id.button2));
        App.run(2000);
        // The run ends with one answer recorded and the answer buttons disabled.
        assertEquals(1, gf.aGame.players[gf.aGame.currentPlayer].answered);
        assertFalse(m.findViewById(R.id.button1).isEnabled());
    }

    @Test
    public void aLongAnswerGetsASmallerTextThanAShortOne() {
        gameFragment gf = ttt("1932");
        float longest = 0, shortest = 0;
        for (int i = 0; i < 4; i++) {
            // The four answer text views carry the ids 6000 to 6003.
            TextView tv = gf.rlview.findViewById(6000 + i);
            if (tv.getText().toString().equals("Rochade")) longest = tv.getTextSize();
            if (tv.getText().toString().equals("Patt")) shortest = tv.getTextSize();
        }
        // longest > 0 also checks that the "Rochade" answer was found; the message shows both
        // sizes on failure.
        assertTrue(longest + " < " + shortest, longest > 0 && longest < shortest);
    }

    @Test
    public void aPartyGameEndsWithThePartyFeedbackAskedOnceAndNotForTheYoung() {
        gameFragment gf = partyEnd();
        // An owner born ten years ago counts as young: the winner screen closes without asking,
        // and the feedback flag stays unset.
        App.prefs().edit().putInt("ownerage", Calendar.getInstance().get(Calendar.YEAR) - 10).commit();
        App.tap(gf.rlview);
        assertFalse(gf.isAdded());
        assertFalse(App.prefs().getBoolean("feedback", false));

        gf = partyEnd();
        // This time the party feedback question shows, and asking sets the feedback flag.
        App.tap(gf.rlview);
        ViewGroup fb = gf.rlview.findViewById(R.id.view_id_feedback);
        assertTrue(shows(fb, R.string.lbl_feedback_party));
        assertTrue(App.prefs().getBoolean("feedback", false));
        // Answering no leads to the second party feedback text.
        App.tap(fb.findViewById(R.id.bNo));
        assertTrue(shows(gf.rlview.findViewById(R.id.view_id_feedback), R.string.lbl_feedback_party2));

        // With the flag already set, the third party ends without asking again.
        gf = partyEnd();
        App.tap(gf.rlview);
        assertFalse(gf.isAdded());
    }

    private static boolean shows(View v, int text) {
        // Matches on exact text; ViewGroups are searched depth-first through all their children.
        if (v instanceof TextView) return ((TextView) v).getText().toString().equals(v.getContext().getString(text));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * A party game of Anna (30) and Ben (31): Anna holds eight cups and has started five missions;
     * her sixth, a game on the category 9 card, wins the last cup. Returns on the winner screen,
     * once it takes taps.
     */
    private static gameFragment partyEnd() {
        MainActivity m = menu("3028", "Anna", 30, 1, "Ben", 31, 0);
        App.tap(m.findViewById(R.id.cardsone));
        App.seat(m, 0, 1);
        App.tap(m.findViewById(R.id.plNext));
        App.run(6000);
        gameFragment gf = (gameFragment) App.shown(m);
        game.Player anna = gf.aGame.players[gf.aGame.currentPlayer];
        assertEquals("Anna", anna.name);
        // Every cup slot is filled except index 7, and 2 + 2 + 1 = 5 missions count as started.
        java.util.Arrays.fill(anna.cups, 9);
        anna.cups[7] = 0;
        anna.gamesStarted = 2;
        anna.buzzersStarted = 2;
        anna.attacksStarted = 1;
        // The mission "Game" button follows the nine cards (tags 1000 to 1008).
        ViewGroup rl = gf.rlview;
        // The view after the tag-1008 card in the layout order is the mission "Game" button.
        App.tap(rl.getChildAt(rl.indexOfChild(rl.findViewWithTag(1008)) + 1));
        App.tap(rl.findViewWithTag(1007));
        App.run(4000);
        // The question is judged right directly, which wins the last cup.
        gf.answerQuestion(true, -1);
        App.run(1000);
        App.tap(gf.rlview.findViewById(R.id.btn_id_next));
        App.run(2000);
        App.tap(gf.rlview);
        App.run(6000);
        return gf;
    }

    /** The main menu, with the installed category 9 list holding only the record id. */
    private static MainActivity menu(String id, Object... players) {
        MainActivity m = App.menu(players);
        try {
            // Overwrites the installed category 9 list with the given id or ids; the IOException
            // is wrapped so that callers need no throws clause.
            Files.writeString(new File(m.getFilesDir(), "data/dbcat9n.txt").toPath(), id);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return m;
    }

    private static MainActivity m(gameFragment gf) {
        return (MainActivity) gf.getActivity();
    }

    /** Tic-tac-toe against the computer; Anna (26) picks the category 9 cell, served the record id. */
    private static gameFragment ttt(String id) {
        gameFragment gf = App.ttt(menu(id, "Anna", 26, 1));
        App.cell(gf, 7);
        assertEquals(id, gf.aGame.currentQuestion.ID);
        return gf;
    }

    /** The record's mini-game, started from its rules screen. */
    private static gameFragment miniGame(String id) {
        gameFragment gf = ttt(id);
        // The rules screen shows a3 with its first ": " turned into a colon and a blank line; the
        // view right after that text is the start button.
        String intro = gf.aGame.currentQuestion.a3.replaceFirst(": ", ":\n\n");
        for (int i = 0; i < gf.rlview.getChildCount(); i++) {
            View v = gf.rlview.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(intro)) {
                App.tap(gf.rlview.getChildAt(i + 1));
                return gf;
            }
        }
        fail("no rules screen");
        // Never reached after fail; it is there because the method must return a value.
        return null;
    }
}
