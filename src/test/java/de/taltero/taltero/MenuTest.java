/*
 * Checks the main menu around a game. It covers the saved game offered at start (its table,
 * loading, deleting and dropping a won save), name truncation in that table, the pause menu's
 * buttons, the settings page and the game that reads them, and the statistics and high score
 * pages. board starts a two-player board game. Tests edit JSON files in the app's files folder and
 * restart with App.start to see the effect. rows flattens a page's list adapter into strings, so a
 * whole page is compared in one assertion.
 */
package de.taltero.taltero;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A saved game offered at start, the pause menu, the settings and the specials (statistics, high scores). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MenuTest {

    @Test
    public void savedGameIsOfferedAtStart() throws Exception {
        MainActivity m = board("Anna", 9, 0, "Ben", 10, 1);
        // The board game saves at each turn; later in the game Anna stands on field 5 with one cup.
        File save = new File(m.getFilesDir(), "games/game.json");
        JSONObject g = new JSONObject(Files.readString(save.toPath()));
        JSONObject anna = g.getJSONArray("players").getJSONObject(0);
        // The first cups entry set to 9 gives Anna one cup, shown as a single mark in the table.
        anna.put("pos", 5).put("numcups", 1).getJSONArray("cups").put(0, 9);
        Files.writeString(save.toPath(), g.toString());

        MainActivity m2 = App.start();
        App.tap(m2.findViewById(R.id.bContinueGame));
        // Each column is a heading followed by one line per player; Ben stays on field 1 with an
        // empty cups line.
        assertEquals("Spieler\nAnna\nBen\n", text(m2, R.id.player_hl_name));
        assertEquals("Feld\n5\n1\n", text(m2, R.id.player_hl_pos));
        assertEquals("Pokale\n\u2589\n\n", text(m2, R.id.player_hl_cups));
        App.tap(m2.findViewById(R.id.bLoadGame));
        App.run(3000);
        gameFragment gf = (gameFragment) App.shown(m2);
        assertEquals("Anna", gf.aGame.getCurrentName());
        // The loaded game keeps the edited cup value, and die 100 shows it waits for a roll.
        assertEquals(9, gf.aGame.players[0].cups[0]);
        assertNotNull(gf.rlview.findViewById(100));

        // Delete at the next start; a won save (nine cups) is not offered and is removed.
        MainActivity m3 = App.start();
        App.tap(m3.findViewById(R.id.bDeleteGame));
        assertFalse(save.exists());
        assertEquals(0, ((ViewGroup) m3.findViewById(R.id.alertHolder)).getChildCount());
        // All nine cups set makes the save a won game.
        anna.put("cups", new JSONArray(Arrays.asList(9, 9, 9, 9, 9, 9, 9, 9, 9)));
        Files.writeString(save.toPath(), g.toString());
        MainActivity m4 = App.start();
        // A won save is neither offered nor kept: the file is gone after the start.
        assertNull(m4.findViewById(R.id.bContinueGame));
        assertFalse(save.exists());
    }

    @Test
    public void aLongSavedNameIsCut() throws Exception {
        MainActivity m = board("Anna", 9, 0, "Ben", 10, 1);
        File save = new File(m.getFilesDir(), "games/game.json");
        JSONObject g = new JSONObject(Files.readString(save.toPath()));
        g.getJSONArray("players").getJSONObject(1).put("displayName", "Benedikt ".repeat(5));
        Files.writeString(save.toPath(), g.toString());
        MainActivity m2 = App.start();
        App.tap(m2.findViewById(R.id.bContinueGame));
        // The 45-character name is cut to its first 30 characters plus an ellipsis; four repeats
        // give 36 characters, so their first 30 match.
        assertEquals("Spieler\nAnna\n" + "Benedikt ".repeat(4).substring(0, 30) + "\u2026\n", text(m2, R.id.player_hl_name));
    }

    @Test
    public void pauseMenu() {
        MainActivity m = board("Anna", 9, 0, "Ben", 10, 1);
        gameFragment gf = (gameFragment) App.shown(m);
        App.answerOnTheBoard(gf);
        pause(gf);
        // Next closes the pause menu.
        App.tap(gf.rlview.findViewById(R.id.alertBtnNext));
        assertNull(gf.rlview.findViewById(R.id.view_id_feedback));

        pause(gf);
        App.tap(gf.rlview.findViewById(R.id.alertBtnHelp));
        View close = m.findViewById(R.id.closeBtn);
        assertNotNull(close);
        App.tap(close);
        assertNull(m.findViewById(R.id.closeBtn));

        // Settings from the pause: the rules of the running game are locked.
        App.tap(gf.rlview.findViewById(R.id.alertBtnSets));
        assertTrue(App.shown(m) instanceof settingsFragment);
        // Rules of the running game are disabled, while speech can still be changed.
        assertFalse(m.findViewById(R.id.checkQuickCup).isEnabled());
        assertFalse(m.findViewById(R.id.checkStarter).isEnabled());
        assertTrue(m.findViewById(R.id.checkSpeak).isEnabled());
        App.tap(m.findViewById(R.id.setBtnCancel));

        App.tap(gf.rlview.findViewById(R.id.alertBtnHome));
        // No keeps the game, and the confirmation goes away.
        App.tap(gf.rlview.findViewById(R.id.abortNo));
        assertNull(gf.rlview.findViewById(R.id.abortYes));

        // Step back: the game ends and the last save is offered again, without Delete.
        App.tap(gf.rlview.findViewById(R.id.alertBtnStepback));
        App.tap(gf.rlview.findViewById(R.id.stepbackYes));
        assertFalse(gf.isAdded());
        // The Delete button of this offer is hidden after a step back.
        assertEquals(View.INVISIBLE, m.findViewById(R.id.bDeleteGame2).getVisibility());
        App.tap(m.findViewById(R.id.bLoadGame));
        App.run(3000);
        gameFragment gf2 = (gameFragment) App.shown(m);
        assertNotNull(gf2.rlview.findViewById(100));

        // Home, then yes: back on the main menu.
        App.answerOnTheBoard(gf2);
        pause(gf2);
        App.tap(gf2.rlview.findViewById(R.id.alertBtnHome));
        App.tap(gf2.rlview.findViewById(R.id.abortYes));
        assertFalse(gf2.isAdded());
        // Yes removes every fragment and any alert, and the main menu shows again.
        assertTrue(m.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(0, ((ViewGroup) m.findViewById(R.id.alertHolder)).getChildCount());
        assertTrue(m.findViewById(R.id.boardButton).isShown());
    }

    @Test
    public void settingsAreSavedAndRead() {
        MainActivity m = App.menu("Anna", 9, 0, "Ben", 10, 1);
        App.tap(m.findViewById(R.id.btnSet));
        String[] keys = {"dicemode", "twodicemode", "speakmode", "cupfightmode", "jokersmode", "oneagainstmode",
                "paintmode", "quickcupmode", "extratimemode", "threeroundsendmode", "nogerman", "mirror", "starter",
                "rotate", "nosport"};
        int[] boxes = {R.id.checkDice, R.id.checkTwoDice, R.id.checkSpeak, R.id.checkCupFight, R.id.checkJokers,
                R.id.checkOne, R.id.checkPaint, R.id.checkQuickCup, R.id.checkExtratime, R.id.checkThreeRoundsEnd,
                R.id.checkNoGerman, R.id.checkMirror, R.id.checkStarter, R.id.checkRotate, R.id.checkSport};
        // The loop taps every box once, so afterwards each key holds the opposite of its default:
        // true for these four and false for the rest.
        List<String> offByDefault = Arrays.asList("extratimemode", "nogerman", "mirror", "nosport");
        // Two dice can only be chosen without the six dice.
        assertFalse(m.findViewById(R.id.checkTwoDice).isEnabled());
        // The dice box comes first in the array, so six dice are off and two dice enabled before
        // the two-dice box is tapped.
        for (int id : boxes) App.tap(m.findViewById(id));
        assertTrue(m.findViewById(R.id.checkTwoDice).isEnabled());
        // The games' frequency is at the foot of the page: scrolled to, then chosen.
        View radio = m.findViewById(R.id.radioButton0);
        // The radio button sits at the foot of the page and must be scrolled into view before the
        // tap.
        radio.requestRectangleOnScreen(new Rect(0, 0, radio.getWidth(), radio.getHeight()), true);
        App.tap(radio);
        App.tap(m.findViewById(R.id.setBtnOK));
        for (String k : keys) {
            // The default passed is the opposite of the expected value, so a missing key fails the
            // check.
            assertEquals(k, offByDefault.contains(k), App.prefs().getBoolean(k, !offByDefault.contains(k)));
        }
        assertEquals(0, App.prefs().getInt("dogamesfrequency", -1));
        // OK closes the settings page.
        assertNull(m.findViewById(R.id.setBtnOK));

        // Read by the game: chance picks the start player, no jokers, and no six dice to choose from.
        App.boardGame(m);
        App.seat(m, 0, 1);
        TextView banner = m.findViewById(R.id.banner);
        App.tap(m.findViewById(R.id.plNext));
        // The starter setting now off makes chance pick the start player, as the banner says.
        assertEquals(m.getString(R.string.letsgorandom), banner.getText().toString());
        App.run(6000);
        gameFragment gf = (gameFragment) App.shown(m);
        assertEquals(0, gf.aGame.players[0].jokers);
        // Six dice are off, so die 100 is absent.
        assertNull(gf.rlview.findViewById(100));
    }

    @Test
    public void statisticsAndHighScores() throws Exception {
        App.prefs().edit().putLong("answered", 9).putLong("goodanswered", 7).putInt("confirmed", 3)
                .putString("submitted", "[\"Taltero ID:7\",\"Taltero ID:8\"]").commit();
        MainActivity m = App.menu("Anna", 9, 0, "Ben", 10, 1, "Cleo", 11, 0);
        File data = new File(m.getFilesDir(), "data");
        // Four comma-separated entries give a question count of 3.
        Files.writeString(new File(data, "dbindex.txt").toPath(), "0,5,9,14");
        Files.writeString(new File(data, "dbdatetime.txt").toPath(), "20240131120000");
        File file = new File(m.getFilesDir(), "players/players.json");
        JSONArray players = new JSONArray(Files.readString(file.toPath()));
        players.getJSONObject(0).put("taltero", 2).put("partywon", 1).put("answers", 4).put("goodanswers", 3)
                .put("time", 2.5).put("helpinghand", 1).put("score", 5).put("bestlevel", 2).put("bestround", 3)
                .put("perfect", 1);
        players.getJSONObject(1).put("taltero", 1).put("answers", 2).put("goodanswers", 2).put("time", 4.0);
        // Eight more players without a time, like Cleo: the fastest times still show.
        for (int i = 0; i < 8; i++) players.put(new JSONObject(players.getJSONObject(2).toString()).put("id", 10 + i));
        Files.writeString(file.toPath(), players.toString());

        App.tap(m.findViewById(R.id.btnPad));
        App.tap(m.findViewById(R.id.buttonStats));
        View stats = top(m);
        assertEquals("1.9.0", ((TextView) stats.findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals(Arrays.asList("Deine Fragen", "Eingereichte Fragen: 5", "Davon bestätigt: 3",
                "Fragen-Datenbank", "Anzahl der Fragen: 3", "Stand der Daten: 31.01.2024",
                "Deine Antworten", "Beantwortet: 9", "Davon richtig: 7 (77%)"), rows(stats));
        App.tap(stats.findViewById(R.id.specialBtnOK));
        // OK detaches the statistics page from its parent.
        assertNull(stats.getParent());

        // Nine lists, best first; players with nothing to show (Cleo) are left out.
        App.tap(m.findViewById(R.id.buttonScore));
        List<String> want = new ArrayList<>();
        head(m, want, R.string.hsT1, R.string.hsS1, "1 Anna " + m.getString(R.string.hsNx, 2), "2 Ben " + m.getString(R.string.hsN1, 1));
        head(m, want, R.string.hsT9, R.string.hsS9, "1 Anna " + m.getString(R.string.hsN9, 1));
        // Best share first: Ben has 2 of 2 (100 percent) and Anna 3 of 4 (75 percent).
        head(m, want, R.string.hsT2, R.string.hsS2, "1 Ben " + m.getString(R.string.hsN2, 100, 2, 2),
                "2 Anna " + m.getString(R.string.hsN2, 75, 3, 4));
        // String.format is used because the time placeholder takes a float here.
        head(m, want, R.string.hsT3, R.string.hsS3, "1 Anna " + String.format(m.getString(R.string.hsN3), 2.5f),
                "2 Ben " + String.format(m.getString(R.string.hsN3), 4.0f));
        head(m, want, R.string.hsT4, R.string.hsS4, "1 Anna " + m.getString(R.string.hsN4, 1));
        head(m, want, R.string.hsT5, R.string.hsS5, "1 Anna " + m.getString(R.string.hsN5, 5));
        head(m, want, R.string.hsT6, R.string.hsS6, "1 Anna " + m.getString(R.string.hsN6, 2));
        head(m, want, R.string.hsT7, R.string.hsS7, "1 Anna " + m.getString(R.string.hsN7, 3));
        head(m, want, R.string.hsT8, R.string.hsS8, "1 Anna " + m.getString(R.string.hsN8, 1));
        assertEquals(want, rows(top(m)));
    }

    /** Main menu with these players, board game, first two rows seated, until the six dice show. */
    private static MainActivity board(Object... players) {
        MainActivity m = App.menu(players);
        App.boardGame(m);
        App.seat(m, 0, 1);
        App.tap(m.findViewById(R.id.plNext));
        // Waits until the six dice show and checks that the game fragment is on top.
        App.run(6000);
        assertTrue(App.shown(m) instanceof gameFragment);
        return m;
    }

    /** Touches the player's arc: the pause menu opens. */
    private static void pause(gameFragment gf) {
        App.tap(gf.rlview.findViewById(6666));
        assertNotNull(gf.rlview.findViewById(R.id.view_id_feedback));
    }

    private static String text(MainActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /** The view of the fragment added last. */
    private static View top(MainActivity m) {
        List<Fragment> all = m.getSupportFragmentManager().getFragments();
        // The last entry of the fragment manager's list is the one added last.
        return all.get(all.size() - 1).getView();
    }

    /** The rows of a list: a title (with its sub), a data line, or rank, name and sub. */
    private static List<String> rows(View page) {
        ListAdapter a = ((ListView) page.findViewById(R.id.statsList)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            JSONObject o = (JSONObject) a.getItem(i);
            // Titles get their sub after a vertical bar if there is one; data rows give their
            // text; other rows join icon, name and sub with spaces.
            if (o.has("title")) out.add(o.optString("title") + (o.has("sub") ? "|" + o.optString("sub") : ""));
            else if (o.has("data")) out.add(o.optString("data"));
            else out.add(o.optString("icon") + " " + o.optString("name") + " " + o.optString("sub"));
        }
        return out;
    }

    private static void head(MainActivity m, List<String> out, int title, int sub, String... rows) {
        // One header entry, title and sub joined by a vertical bar, then the rows as given.
        out.add(m.getString(title) + "|" + m.getString(sub));
        out.addAll(Arrays.asList(rows));
    }
}
