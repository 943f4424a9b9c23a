/*
 * Tests tools used inside a running game under Robolectric: the knowledge and report pages in a
 * web view fragment, the mirrored question text, the feedback screen after a finished game, and
 * text-to-speech. tttQuestion starts tic-tac-toe with a chosen first question, and board seats two
 * players opposite each other. resumed edits the autosave JSON and loads it in a new activity,
 * first moves an id to the head of an installed category list, and closePage reads and closes the
 * page fragment. Timed App.run calls advance delayed steps before each check.
 */
package de.taltero.taltero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import de.taltero.stubs.StubServer;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The tools inside a game: knowledge and report pages, mirrored question, feedback, speech. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class InGameTest {

    @Test
    public void knowledgeAndReportPagesOnlineAndOffline() {
        gameFragment gf = tttQuestion();
        MainActivity m = (MainActivity) gf.getActivity();
        // The question is answered right before the page buttons are tapped.
        gf.answerQuestion(true, -1);
        App.run(1000);
        App.tap(gf.rlview.findViewById(R.id.btn_id_wiki));
        assertEquals("https://de.wikipedia.org/wiki/Tag", closePage(m));
        App.tap(gf.rlview.findViewById(R.id.btn_id_improve));
        // The report address carries the id 1231 that tttQuestion placed first.
        assertTrue(closePage(m).startsWith("https://report.example/dbservice/index.php?Action=repTab&id=1231&adder=Android:"));
        ConnectivityManager cm = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both buttons load the bundled offline page instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        App.tap(gf.rlview.findViewById(R.id.btn_id_wiki));
        assertEquals("file:///android_asset/NoInternet.html", closePage(m));
        App.tap(gf.rlview.findViewById(R.id.btn_id_improve));
        assertEquals("file:///android_asset/NoInternet.html", closePage(m));
    }

    @Test
    public void reportPageAfterTheBackgroundTurnsTheScreenBackWhenClosed() {
        MainActivity m = App.menu("Anna", 30, 1, "Ben", 31, 0);
        gameFragment gf = board(m);
        App.answerOnTheBoard(gf);
        // Anna sits on seat 0: the report page turns the whole screen, and keeps it so after the background.
        int before = m.getRequestedOrientation();
        App.tap(gf.rlview.findViewById(R.id.btn_id_improve));
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // A full pause, stop, start and resume cycle; the turned orientation must survive it.
        in.callActivityOnPause(m);
        in.callActivityOnStop(m);
        in.callActivityOnStart(m);
        in.callActivityOnResume(m);
        App.run(1000);
        assertNotEquals(before, m.getRequestedOrientation());
        // Closed before its page has a title: the screen turns back.
        Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.wiki_holder_id);
        // Clears the original URL the shadow web view reports, so closing happens as if the page
        // never got a title.
        ReflectionHelpers.setField(shadowOf((WebView) f.getView().findViewById(R.id.webView)), "originalUrl", null);
        closePage(m);
        App.run(1000);
        assertEquals(before, m.getRequestedOrientation());
    }

    @Test
    public void mirroredQuestionForPlayersOpposite() throws Exception {
        MainActivity m = App.menu("Anna", 30, 1, "Ben", 31, 0);
        // Set after the menu is built and before the board game reads it.
        App.prefs().edit().putBoolean("mirror", true).commit();
        gameFragment gf = board(m);
        // Die one, then a tap on the field, brings up that field's question.
        App.tap(gf.rlview.findViewById(100));
        App.run(3000);
        App.tap(gf.rlview);
        App.run(3000);
        // It must be a plain question, not a mini-game, for the mirrored text to appear.
        assertFalse(gf.aGame.currentQuestion.isgame);
        TextView q = gf.rlview.findViewById(33433);
        TextView mirrored = gf.rlview.findViewById(R.id.mirror_q);
        assertEquals(q.getText().toString(), mirrored.getText().toString());
        // The mirrored part of the screen is shown.
        assertEquals(View.VISIBLE, gf.rlview.findViewById(33431).getVisibility());
    }

    @Test
    public void feedbackAfterABoardGameLeadsToTheStore() throws Exception {
        MainActivity m = App.menu("Anna", 30, 1, "Ben", 31, 0);
        // Every player stands on field 130.
        gameFragment gf = resumedAt(m, 130);
        // Three fields on: the finish.
        App.tap(gf.rlview.findViewById(102));
        App.run(3000);
        App.tap(gf.rlview);
        // The long wait covers the finish sequence; the next tap opens the feedback question.
        App.run(10000);
        App.tap(gf.rlview);
        App.run(1000);
        TextView msg = gf.rlview.findViewById(R.id.feedbackMessage);
        // The feedback flag is stored once the question shows.
        assertTrue(App.prefs().getBoolean("feedback", false));
        // The first yes changes the message to the store request; the second yes opens the store
        // listing and removes the game fragment.
        App.tap(gf.rlview.findViewById(R.id.bYes));
        assertEquals(m.getString(R.string.feed_yes), msg.getText().toString());
        App.tap(gf.rlview.findViewById(R.id.bYes));
        assertEquals("market://details?id=de.taltero.taltero", shadowOf(m).getNextStartedActivity().getDataString());
        assertFalse(gf.isAdded());
    }

    @Test
    public void feedbackAfterAPartyIsSentWithTheAnswers() throws Exception {
        MainActivity m = App.menu("Anna", 30, 1, "Ben", 31, 0);
        // Everyone holds 8 cups (all but category 2) and has started 5 of the 6 missions.
        gameFragment gf = resumed(m, "party", p -> {
            p.put("cups", new JSONArray("[0,9,9,9,9,9,9,9,9]")).put("numcups", 8);
            p.put("gamesStarted", 2).put("buzzersStarted", 2).put("attacksStarted", 1);
        });
        // resumed starts a new activity, so m is taken from the returned fragment.
        m = (MainActivity) gf.getActivity();
        // Category 2 is the only cup missing, so its next question is pinned to 3001.
        first("dbcat2n.txt", "3001");
        // The cup-hunt mission (first of the three mission buttons), then the one card still open.
        App.tap(withBackground(gf.rlview, R.drawable.logo_bg));
        // Cards are tagged 1000 to 1008; only the first enabled one is tapped.
        for (int i = 0; i < 9; i++) {
            View card = gf.rlview.findViewWithTag(1000 + i);
            if (card.isEnabled()) {
                App.tap(card);
                break;
            }
        }
        App.run(4000);
        assertEquals("3001", gf.aGame.currentQuestion.ID);
        // The task is done: the 9th cup, then the final screen and the two feedback questions.
        gf.answerQuestion(true, -1);
        App.run(1000);
        App.tap(gf.rlview.findViewById(R.id.btn_id_next));
        App.run(3000);
        App.tap(gf.rlview);
        App.run(10000);
        App.tap(gf.rlview);
        App.run(1000);
        // Liked, and no written feedback: the answers are sent in the background.
        Path sent = Paths.get(System.getProperty("stubs.log", "target/stubs-log"), "feedback.txt");
        // Deleted first, so the wait below only sees this test's send.
        Files.deleteIfExists(sent);
        StubServer.start();
        try {
            App.tap(gf.rlview.findViewById(R.id.bYes));
            App.tap(gf.rlview.findViewById(R.id.bNo));
            assertFalse(gf.isAdded());
            // Polls up to 100 times at 50 ms each, because the answers are sent in the background.
            for (int i = 0; i < 100 && !Files.exists(sent); i++) App.run(50);
            assertTrue(Files.readString(sent).contains("\tScreen=Party ja Board nein\t"));
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void speechFollowsTheSettingAndReadsDatesAndSums() {
        MainActivity m = App.menu("Anna", 30, 1);
        // With speech off, speak creates no engine, even on repeated calls.
        App.prefs().edit().putBoolean("speakmode", false).commit();
        m.speak("Hallo");
        m.speak("Hallo");
        assertNull(m.tts);

        App.prefs().edit().putBoolean("speakmode", true).commit();
        m.speak("Hallo");
        assertNotNull(m.tts);
        // The init listener is called by hand with SUCCESS, so the engine is ready for the next
        // call.
        shadowOf(m.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A vertical bar splits the text into two utterances; the date and the arithmetic signs
        // come out spelled as German words.
        m.speak("Die Mauer fiel am 9.11.1989|Ist 2+3=5 richtig?");
        assertEquals(Arrays.asList("Die Mauer fiel am 9ten elften 19 hundert 89", "Ist 2 plus 3 ist gleich 5 richtig?"),
                shadowOf(m.tts).getSpokenTextList());

        App.prefs().edit().putBoolean("speakmode", false).commit();
        // With speech switched off again nothing new is spoken, so the list stays at two.
        m.speak("Tschüss");
        assertEquals(2, shadowOf(m.tts).getSpokenTextList().size());
    }

    // ---------------------------------------------------------------------------------------------

    /** Tic-tac-toe against the computer; cell 0 asks category 2, whose list starts with 1231 here. */
    private gameFragment tttQuestion() {
        MainActivity m = App.menu("Anna", 30, 1);
        // The list is changed before the game starts, so the first question of category 2 is this
        // id.
        first("dbcat2n.txt", "1231");
        gameFragment gf = App.ttt(m);
        App.cell(gf, 0);
        assertEquals("1231", gf.aGame.currentQuestion.ID);
        return gf;
    }

    /** Board game with the players on seats 0 and 2 (opposite), cup fights and one-against-all off. */
    private gameFragment board(MainActivity m) {
        App.prefs().edit().putBoolean("cupfightmode", false)
                .putBoolean("oneagainstmode", false).commit();
        App.boardGame(m);
        android.widget.ListView list = m.findViewById(R.id.playerlistView);
        int[] seats = {R.id.player0, R.id.player2};
        for (int i = 0; i < 2; i++) {
            // Each player row is tapped and then its seat: row 0 goes to seat 0 and row 1 to seat
            // 2.
            App.tap(App.row(list, i));
            App.tap(m.findViewById(seats[i]));
        }
        App.tap(m.findViewById(R.id.plNext));
        App.run(8000);
        return (gameFragment) App.shown(m);
    }

    /** A board game whose autosave is set to field pos for every player, resumed in a new start. */
    private gameFragment resumedAt(MainActivity old, int pos) throws Exception {
        return resumed(old, "board", p -> p.put("pos", pos));
    }

    private interface Edit {
        void on(JSONObject player) throws Exception;
    }

    /** Starts a board game, changes its autosave (type, every player), and resumes it in a new start. */
    private gameFragment resumed(MainActivity old, String type, Edit edit) throws Exception {
        board(old);
        // The autosave written by the board game just started.
        File f = new File(old.getFilesDir(), "games/game.json");
        JSONObject save = new JSONObject(Files.readString(f.toPath()));
        save.put("type", type);
        JSONArray players = save.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) edit.on(players.getJSONObject(i));
        Files.writeString(f.toPath(), save.toString());
        // Finishing the old activity and starting a new one acts as a fresh app start; Continue
        // and then Load resume the edited save.
        old.finish();
        MainActivity m = App.start();
        App.tap(m.findViewById(R.id.bContinueGame));
        App.tap(m.findViewById(R.id.bLoadGame));
        App.run(8000);
        return (gameFragment) App.shown(m);
    }

    /**
     * Depth-first search, root included, for the first view whose background was created from the
     * given drawable resource; returns null if there is none.
     */
    private static View withBackground(View v, int drawable) {
        if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == drawable) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withBackground(((ViewGroup) v).getChildAt(i), drawable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Puts id first in an installed category list, so that the next question of the category is that one. */
    private static void first(String file, String id) {
        try {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/" + file);
            // Removes the id with its comma wherever it stands, then puts it in front; for
            // example, 5,1231,7 becomes 5,7 and then 1231,5,7.
            String rest = Files.readString(f.toPath()).replace(id + ",", "").replace("," + id, "");
            Files.writeString(f.toPath(), id + "," + rest);
        } catch (Exception e) {
            // Checked exceptions are wrapped, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The URL of the page the game opened over itself; closes it. */
    private static String closePage(MainActivity m) {
        Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.wiki_holder_id);
        assertTrue(f instanceof wikiFragment);
        WebView w = f.getView().findViewById(R.id.webView);
        // The URL is read before the close button is tapped, while the view still exists.
        String url = shadowOf(w).getLastLoadedUrl();
        App.tap(f.getView().findViewById(R.id.closeBtn));
        return url;
    }
}
