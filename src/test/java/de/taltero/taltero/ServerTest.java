/*
 * Runs the app's network jobs against StubServer, which is started before and stopped after each
 * test; the files it serves sit under stubs/ and the tests compare the app's stored results with
 * them. until polls a condition while advancing the scheduler, and read turns a missing file into
 * an empty string so that before-and-after comparisons work. The tests cover news counting and
 * display, a data update that is first declined and then downloaded together with a missing image,
 * a download that ends on a refused file, and install pings.
 */
package de.taltero.taltero;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;
import de.taltero.stubs.StubServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The jobs that talk to the servers, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ServerTest {

    /**
     * The directory of logs written while the server runs; installs.txt in it collects the install
     * pings, and the stubs.log property can point it elsewhere.
     */
    private static final Path log = Paths.get(System.getProperty("stubs.log", "target/stubs-log"));

    @Before
    public void up() throws Exception {
        StubServer.start();
    }

    @After
    public void down() {
        StubServer.stop();
    }

    private static String read(File f) {
        try {
            // A missing file reads as "", so a stamp or log that does not exist yet compares as
            // empty instead of throwing.
            return f.exists() ? Files.readString(f.toPath()) : "";
        } catch (java.io.IOException e) {
            // Wrapped as unchecked so that read can be used inside the BooleanSupplier lambdas
            // passed to until.
            throw new RuntimeException(e);
        }
    }

    private static void until(java.util.function.BooleanSupplier ok) {
        // At most 200 rounds of 50 ms, about 10 s of scheduler time; the final assert reports a
        // condition that never held.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) App.run(50);
        assertTrue(ok.getAsBoolean());
    }

    @Test
    public void newsAreStoredCountedAndShown() throws Exception {
        MainActivity m = App.menu();
        JSONArray served = new JSONArray(Files.readString(Paths.get("stubs/news.json")));
        // Waits until the news job has counted something, then requires that count to equal the
        // number of served items.
        until(() -> App.prefs().getInt("newnews", 0) > 0);
        assertEquals(served.length(), App.prefs().getInt("newnews", 0));
        App.run(2000);
        // After two more seconds the news count badge is fully opaque.
        assertEquals(1f, m.findViewById(R.id.btnNewsNum).getAlpha(), 0f);
        App.tap(m.findViewById(R.id.btnNews));
        int[] texts = {R.id.news_text1, R.id.news_text2, R.id.news_text3, R.id.news_text4};
        for (int i = 0; i < 4; i++) {
            assertEquals(served.getJSONObject(i).getString("Text"), ((TextView) m.findViewById(texts[i])).getText().toString());
        }
        // Opening the news resets the counter to 0; the default -1 tells an absent key apart from
        // a reset.
        assertEquals(0, App.prefs().getInt("newnews", -1));
    }

    @Test
    public void laterDataIsOfferedThenKeptOrDownloaded() throws Exception {
        MainActivity m = App.menu("Anna", 26, 0, "Ben", 30, 1);
        File stamp = new File(m.getFilesDir(), "data/dbdatetime.txt");
        // The stamp of the bundled data, taken before any download.
        String bundled = read(stamp);
        until(() -> m.downloader.isDownloadNeeded());

        App.boardGame(m);
        // Cancel on the offer leaves the installed stamp as it was.
        App.tap(m.findViewById(R.id.alertBtnCancel));
        assertEquals(bundled, read(stamp));
        // Back to the menu so that the board setup can be opened again and the offer shown a
        // second time.
        App.tap(m.findViewById(R.id.plHome));

        App.boardGame(m);
        App.tap(m.findViewById(R.id.alertBtnOK));
        assertTrue(((TextView) m.findViewById(R.id.alertTips)).getText().toString().startsWith("Tipps und Tricks\n"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.alertArc).getVisibility());
        String served = Files.readString(Paths.get("stubs/data/dbdatetime.txt"));
        // The download is done once the local stamp matches the served one.
        until(() -> served.equals(read(stamp)));
        assertTrue(read(new File(m.getFilesDir(), "data/dbdata.txt")).contains("kreis_rot.png"));

        // The new question's image is not on the device: it is fetched, and the question comes
        // on a later turn.
        until(() -> read(new File(m.getFilesDir(), "perm/imagesneeded")).contains("kreis_rot.png"));
        new File(m.getFilesDir(), "perm/imagesneeded").delete();
        File data9 = new File(m.getFilesDir(), "data/dbcat9n.txt");
        // Category 9 is reduced to record 1937 alone; while its image is still missing it must not
        // be served.
        Files.writeString(data9.toPath(), "1937");
        game g = game.newInstance(m);
        g.initPlayers("0,1,-1,-1");
        g.getQuestionForCat(9, false, false, false, 0);
        assertNotEquals("1937", g.currentQuestion.ID);
        File image = new File(m.getFilesDir(), "appimages/kreis_rot.png");
        until(image::exists);
        // The fetched image must have the same size as the served file.
        assertEquals(Files.size(Paths.get("stubs/appimages/kreis_rot.png")), image.length());
        g = game.newInstance(m);
        g.initPlayers("0,1,-1,-1");
        g.getQuestionForCat(9, false, false, false, 0);
        // With the image present, a fresh game now serves record 1937.
        assertEquals("1937", g.currentQuestion.ID);
    }

    @Test
    public void aRefusedDataFileEndsTheDownloadAndThePlayersFollow() throws Exception {
        MainActivity m = App.menu("Anna", 26, 0);
        until(() -> m.downloader.isDownloadNeeded());
        // Without the bundled files the server answers the first category file with 404.
        System.setProperty("stubs.assets", "target/none");
        try {
            App.boardGame(m);
            App.tap(m.findViewById(R.id.alertBtnOK));
            // The refused download ends and the app moves on to the players screen.
            until(() -> App.shown(m) instanceof playersFragment);
        } finally {
            System.clearProperty("stubs.assets");
        }
    }

    @Test
    public void installPingOncePerInstallAndOnceForTheBoard() throws Exception {
        File pings = log.resolve("installs.txt").toFile();
        // The log lives outside the app's files and keeps earlier entries, so only the text added
        // after this snapshot is counted.
        String before = read(pings);
        MainActivity m = App.start();
        until(() -> read(pings).length() > before.length());
        // A second start on the same install must not send another ping.
        App.start();
        m.logInstalled("board");
        App.run(1000);
        // Exactly two new lines: the install ping without b=b, then the board ping with it.
        String[] lines = read(pings).substring(before.length()).trim().split("\n");
        assertEquals(2, lines.length);
        assertFalse(lines[0].contains("b=b"));
        assertTrue(lines[1].contains("b=b"));
    }
}
