/*
 * Drives the players screen under Robolectric: each test builds the main menu with App.menu, opens
 * the board setup with App.boardGame, then taps views and checks both the widgets and the stored
 * data. The first test reads players/players.json from the files directory after each OK or delete
 * to see what was saved. The second seats three players and follows Next through the banner into
 * the game fragment to inspect the game that was built. The helpers text and players wrap reading
 * a view's text and loading the saved JSON array.
 */
package de.taltero.taltero;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The players screen: add, edit and delete players, seats and teams, the start player and banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PlayersTest {

    @Test
    public void addEditAndDeleteAPlayer() throws Exception {
        MainActivity m = App.menu();
        App.boardGame(m);
        // Without a board the players screen opens and no board is registered.
        assertFalse(App.prefs().getBoolean("board", false));
        // No player yet: the editor opens by itself, and OK stays off while the name is empty.
        assertEquals(m.getString(R.string.pl_addtitle), text(m, R.id.textViewTitle));
        assertFalse(m.findViewById(R.id.editBtnOK).isEnabled());
        EditText name = m.findViewById(R.id.editName);
        name.setText("Carl");
        assertTrue(m.findViewById(R.id.editBtnOK).isEnabled());
        // Twenty-five minus taps must leave the display at 7; the expected text goes through the
        // pl_ageformat resource, so a change to its wording does not break the check.
        for (int i = 0; i < 25; i++) App.tap(m.findViewById(R.id.editBtnMinus));
        assertEquals(String.format(m.getString(R.string.pl_ageformat), 7), text(m, R.id.labelagedisplay));
        App.tap(m.findViewById(R.id.editBtnMale));
        App.tap(m.findViewById(R.id.editBtnOK));
        JSONObject carl = players(m).getJSONObject(0);
        assertEquals("Carl", carl.getString("name"));
        assertEquals(7, carl.getInt("age"));
        // Gender is stored as 1 after tapping the male button and, further down, as 0 after the
        // female one.
        assertEquals(1, carl.getInt("gender"));
        // The new record gets a non-zero id and starts with a taltero count of 0.
        assertNotEquals(0, carl.getInt("id"));
        assertEquals(0, carl.getInt("taltero"));
        assertEquals(1, ((ListView) m.findViewById(R.id.playerlistView)).getAdapter().getCount());

        // The new row stays selected: edit it; the name is filled in, the age stops at 99.
        App.tap(m.findViewById(R.id.pledit));
        assertEquals(m.getString(R.string.pl_edittitle), text(m, R.id.textViewTitle));
        assertEquals(m.getString(R.string.pl_gendermale), text(m, R.id.labelgenderdisplay));
        name = m.findViewById(R.id.editName);
        assertEquals("Carl", name.getText().toString());
        name.setText("Carla");
        // From 7, ninety-five plus taps would reach 102, so the expected 99 checks that the age
        // stops at its upper limit.
        for (int i = 0; i < 95; i++) App.tap(m.findViewById(R.id.editBtnPlus));
        App.tap(m.findViewById(R.id.editBtnFemale));
        App.tap(m.findViewById(R.id.editBtnOK));
        JSONObject carla = players(m).getJSONObject(0);
        assertEquals("Carla", carla.getString("name"));
        assertEquals(99, carla.getInt("age"));
        assertEquals(0, carla.getInt("gender"));
        // The edit rewrites the same record: the id is kept and no second row is added.
        assertEquals(carl.getInt("id"), carla.getInt("id"));

        // The delete dialog names the selected player before it is confirmed.
        App.tap(m.findViewById(R.id.plminus));
        assertTrue(text(m, R.id.textviewPlayerName).contains("Carla"));
        App.tap(m.findViewById(R.id.deleteBtnOK));
        assertEquals(0, players(m).length());
        assertEquals(0, ((ListView) m.findViewById(R.id.playerlistView)).getAdapter().getCount());
        // After confirming, the dialog is gone from the view tree.
        assertNull(m.findViewById(R.id.deleteBtnOK));
    }

    @Test
    public void seatsTeamsAndTheYoungestStarts() {
        // Players are passed as triples of name, age and gender code, the same three fields as the
        // saved record above.
        MainActivity m = App.menu("Carl", 12, 1, "Anna", 10, 0, "Ben", 8, 1);
        App.boardGame(m);
        ListView list = m.findViewById(R.id.playerlistView);
        // Carl, then Anna on the first seat: a team. One seat only: Next stays off.
        for (int row = 0; row < 2; row++) {
            App.tap(App.row(list, row));
            App.tap(m.findViewById(R.id.player0));
        }
        assertFalse(m.findViewById(R.id.plNext).isEnabled());
        App.tap(App.row(list, 2));
        App.tap(m.findViewById(R.id.player1));
        assertTrue(m.findViewById(R.id.plNext).isEnabled());

        TextView banner = m.findViewById(R.id.banner);
        App.tap(m.findViewById(R.id.plNext));
        // Ben is male and the starter, which matches the letsgomale banner.
        assertEquals(m.getString(R.string.letsgomale), banner.getText().toString());
        // Six seconds of scheduler time let the banner pass so that the game fragment is shown.
        App.run(6000);
        gameFragment gf = (gameFragment) App.shown(m);
        // The younger team member plays first; Ben, the youngest, starts.
        game.Player team = gf.aGame.players[0];
        assertTrue(team.isTeam);
        assertEquals("Anna", team.name);
        assertEquals("Carl", team.name2);
        // Ben at 8 is the youngest of all three, so he takes the first turn.
        assertEquals("Ben", gf.aGame.getCurrentName());
    }

    private static String text(MainActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /**
     * Fails with an exception if the players file has not been written yet.
     */
    private static JSONArray players(MainActivity m) throws Exception {
        return new JSONArray(Files.readString(new File(m.getFilesDir(), "players/players.json").toPath()));
    }
}
