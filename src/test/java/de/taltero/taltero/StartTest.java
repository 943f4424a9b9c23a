/*
 * Starts the app as a fresh install with App.start and checks the first run: the birth-year
 * screen, the five first-start pages and the menu buttons, that the bundled data files are
 * installed only once, and the extra page shown when system animations are off. Progress is read
 * from the shared preferences ownerage and veryfirst and from the children of alertHolder.
 */
package de.taltero.taltero;

import static org.junit.Assert.*;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start: install, age screen, first-start pages and the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {

    @Test
    public void freshInstallAsksAgeShowsFirstPagesThenMenu() throws Exception {
        MainActivity m = App.start();
        ViewGroup holder = m.findViewById(R.id.alertHolder);
        EditText year = m.findViewById(R.id.editYear);
        View ok = m.findViewById(R.id.bAgeOK);
        assertFalse(ok.isEnabled());
        // A three-digit year keeps OK disabled; four digits enable it.
        year.setText("199");
        assertFalse(ok.isEnabled());
        year.setText("1990");
        assertTrue(ok.isEnabled());
        App.tap(ok);
        // The birth year itself is stored, not an age.
        assertEquals(1990, App.prefs().getInt("ownerage", -1));

        int[] pages = {R.string.first2, R.string.first3, R.string.first4, R.string.first5};
        TextView msg = m.findViewById(R.id.firstMessage);
        // Only the first line of each page string is compared, so the rest of the page text may
        // change.
        assertTrue(msg.getText().toString().startsWith(m.getString(R.string.first1).split("\n")[0]));
        for (int page : pages) {
            // Each tap on the dialog background moves on one page, from first2 to first5.
            App.tap(m.findViewById(R.id.dlgbg));
            assertTrue(msg.getText().toString().startsWith(m.getString(page).split("\n")[0]));
        }
        // The tap after the fifth page empties the holder and sets veryfirst.
        App.tap(m.findViewById(R.id.dlgbg));
        assertEquals(0, holder.getChildCount());
        assertTrue(App.prefs().getBoolean("veryfirst", false));
        for (int id : new int[] {R.id.boardButton, R.id.onlineButton, R.id.cardsButton, R.id.cardsbuzzer,
                R.id.cardsone, R.id.btnNews, R.id.btnSet, R.id.btnPad, R.id.btnHelp, R.id.btnEdit, R.id.btnImpressum}) {
            assertTrue(m.findViewById(id).isShown());
        }
    }

    @Test
    public void firstStartInstallsTheDataOnceOnly() throws Exception {
        MainActivity m = App.start();
        File data = new File(m.getFilesDir(), "data");
        String[] names = {"dbimagedates.txt", "dbdatetime.txt", "dbcat2n.txt", "dbcat3n.txt", "dbcat4n.txt",
                "dbcat5n.txt", "dbcat6n.txt", "dbcat7n.txt", "dbcat8n.txt", "dbcat9n.txt", "dbcat11n.txt",
                "dbdata.txt", "dbindex.txt", "dblistA.txt", "dbstrings.txt", "ttsios.txt", "dbuserquestions.txt"};
        for (String n : names) {
            assertTrue(n, new File(data, n).exists());
        }
        File marker = new File(data, "dbstrings.txt");
        // A second start must leave this changed file alone; reinstalling would overwrite "kept".
        Files.writeString(marker.toPath(), "kept");
        App.start();
        assertEquals("kept", Files.readString(marker.toPath()));
    }

    @Test
    public void animationsOffShowsTheNoAnimationPage() {
        // The system animator scale is set to zero.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // Both first-run steps are marked done, so the no-animation page is the only one shown.
        App.prefs().edit().putBoolean("agedone", true).putBoolean("veryfirst", true).commit();
        MainActivity m = App.start();
        TextView msg = m.findViewById(R.id.animMessage);
        assertTrue(msg.getText().toString().startsWith(m.getString(R.string.noanim).split("\n")[0]));
        App.tap(m.findViewById(R.id.dlgbg));
        // One tap on the background closes that page.
        assertEquals(0, ((ViewGroup) m.findViewById(R.id.alertHolder)).getChildCount());
    }
}
