/*
 * Opens the main menu with one player and checks where each menu button leads. Help, order,
 * own-question and store pages are checked by the URL the shown web fragment last loaded, outside
 * links by the intent the activity started, and other results by the shared preferences. web
 * asserts that the shown fragment is the web page fragment, close taps its close button, and
 * offline drops the active network so that pages fall back to the local no-internet asset.
 */
package de.taltero.taltero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The pages and dialogs reached from the main menu: imprint, help, order, store links, own questions, board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PagesTest {

    @Test
    public void imprintShowsTheAssetTextWithBoldHeadings() throws Exception {
        MainActivity m = App.menu("Anna", 30, 1);
        App.tap(m.findViewById(R.id.btnImpressum));
        TextView tv = m.findViewById(R.id.news_text5);
        String text;
        // The expected text is the asset file itself, read as UTF-8 and compared after trimming.
        try (InputStream in = m.getAssets().open("impressum_und_datenschutzerklaerung_in_der_app.txt")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(text.trim(), tv.getText().toString().trim());
        Spanned s = (Spanned) tv.getText();
        // One heading and one body line are looked up, and the style span on each one's first
        // character is checked: bold for the heading, normal for the body.
        int head = s.toString().indexOf("Herausgeber");
        int plain = s.toString().indexOf("Taltero Spieleverlag");
        assertEquals(android.graphics.Typeface.BOLD, s.getSpans(head, head + 1, StyleSpan.class)[0].getStyle());
        assertEquals(android.graphics.Typeface.NORMAL, s.getSpans(plain, plain + 1, StyleSpan.class)[0].getStyle());
        App.tap(m.findViewById(R.id.newsBtnOK));
        // OK removes the text view from the hierarchy.
        assertNull(m.findViewById(R.id.news_text5));
    }

    @Test
    public void helpPageOpensAndCloses() {
        MainActivity m = App.menu("Anna", 30, 1);
        App.tap(m.findViewById(R.id.btnHelp));
        assertEquals("file:///android_asset/Help.html", shadowOf(web(m)).getLastLoadedUrl());
        Fragment help = App.shown(m);
        App.tap(help.getView().findViewById(R.id.closeBtn));
        assertFalse(help.isAdded());
    }

    @Test
    public void orderInfoOnlineThenOfflinePages() {
        MainActivity m = App.menu("Anna", 30, 1);
        App.tap(m.findViewById(R.id.btnPad));
        App.tap(m.findViewById(R.id.buttonOrder));
        // While online, the order button loads the order info page from the web host.
        assertEquals("https://trivia-host.example/bestellinfo.php?Action=a", shadowOf(web(m)).getLastLoadedUrl());
        App.tap(App.shown(m).getView().findViewById(R.id.closeBtn));
        // With no active network, the same button loads the local fallback page, and so does the
        // own-question button once the dialog is closed with OK.
        offline();
        App.tap(m.findViewById(R.id.buttonOrder));
        assertEquals("file:///android_asset/NoInternet.html", shadowOf(web(m)).getLastLoadedUrl());
        close(m);
        App.tap(m.findViewById(R.id.specialBtnOK));
        App.tap(m.findViewById(R.id.btnEdit));
        assertEquals("file:///android_asset/NoInternet.html", shadowOf(web(m)).getLastLoadedUrl());
    }

    @Test
    public void otherAppOpensTheStoreOrFallsBackToTheWebPage() {
        MainActivity m = App.menu("Anna", 30, 1);
        App.tap(m.findViewById(R.id.btnKennstDu));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals("com.android.vending", i.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=de.kennstduspiel.kennstdu", i.getDataString());
        // Without a store app the page opens inside the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        App.tap(m.findViewById(R.id.btnKennstDu));
        assertEquals("https://play.google.com/store/apps/details?id=de.kennstduspiel.kennstdu&gl=DE",
                shadowOf(web(m)).getLastLoadedUrl());
    }

    @Test
    public void ratingIsOfferedOnlyToOlderOwners() {
        MainActivity m = App.menu("Anna", 30, 1);
        App.tap(m.findViewById(R.id.btnPad));
        App.tap(m.findViewById(R.id.buttonRate));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=de.taltero.taltero", i.getDataString());
        App.tap(m.findViewById(R.id.specialBtnOK));

        // An owner born ten years before the current year is too young, so the rate button stays
        // hidden when the dialog opens again.
        App.prefs().edit().putInt("ownerage", Calendar.getInstance().get(Calendar.YEAR) - 10).commit();
        App.tap(m.findViewById(R.id.btnPad));
        assertEquals(View.INVISIBLE, m.findViewById(R.id.buttonRate).getVisibility());
    }

    @Test
    public void ownQuestionNeedsTheLegalPageThenCountsSubmittedAndConfirmedIds() throws Exception {
        MainActivity m = App.menu("Anna", 30, 1);
        App.tap(m.findViewById(R.id.btnEdit));
        WebView w = web(m);
        assertEquals("file:///android_asset/preAdd.htm", shadowOf(w).getLastLoadedUrl());
        // The "Einverstanden" link of preAdd.htm.
        assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w,
                "https://trivia-host.example/dbservice/index.php?Action=addTab&adder=Android&agreed=1"));
        // The agree link is left to the web view to load, and following it stores the legal
        // confirmation; the next tap then opens the form directly.
        assertTrue(App.prefs().getBoolean("legalconfirmed", false));
        close(m);

        // The form; after sending, its page is titled with the new id. One id is in the question set, one not.
        for (String id : new String[] {"1211", "999999"}) {
            App.tap(m.findViewById(R.id.btnEdit));
            w = web(m);
            // Each form URL carries the adder prefix; closing the page records the id read from
            // its title.
            assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("https://trivia-host.example/dbservice/index.php?Action=addTab&adder=Android_"));
            // The page after sending is titled with the id; Robolectric takes the title from this field.
            ReflectionHelpers.setField(shadowOf(w), "originalUrl", "Taltero ID:" + id);
            close(m);
        }
        // Both ids are kept, in order, as a JSON array.
        assertEquals("[\"1211\",\"999999\"]", App.prefs().getString("submitted", ""));

        // A game start checks the ids against the question set.
        App.tap(m.findViewById(R.id.onlineButton));
        // An online game is started with the player on seat 0; 3 s of clock let the check run,
        // which confirms 1211 and removes it, leaving only 999999 submitted.
        App.seat(m, 0);
        App.tap(m.findViewById(R.id.plNext));
        App.run(3000);
        assertEquals(1, App.prefs().getInt("confirmed", 0));
        assertEquals("[\"999999\"]", App.prefs().getString("submitted", ""));
    }

    @Test
    public void boardCodeIsCheckedAndRemembered() {
        MainActivity m = App.menu("Anna", 30, 1);
        App.tap(m.findViewById(R.id.boardButton));
        App.tap(m.findViewById(R.id.bRealBoard));
        EditText code = m.findViewById(R.id.editCode);
        View ok = m.findViewById(R.id.bOKCode);
        // OK starts disabled while the code field is empty.
        assertFalse(ok.isEnabled());
        code.setText("1610");
        App.tap(ok);
        // Code 1610 is rejected: the field is cleared, OK is disabled again and no board is
        // stored; 1601 is then accepted and the players screen follows.
        assertEquals("", code.getText().toString());
        assertFalse(ok.isEnabled());
        assertFalse(App.prefs().getBoolean("board", false));
        code.setText("1601");
        App.tap(ok);
        assertTrue(App.prefs().getBoolean("board", false));
        assertTrue(App.shown(m) instanceof playersFragment);
    }

    @Test
    public void partyHintBoardHelpAndGo() {
        MainActivity m = App.menu("Anna", 30, 1);
        App.tap(m.findViewById(R.id.cardsButton));
        App.tap(m.findViewById(R.id.bOK));
        // OK on the party hint closes it.
        assertNull(m.findViewById(R.id.bOK));
        App.tap(m.findViewById(R.id.bNoBoard));
        App.tap(m.findViewById(R.id.bOKP));
        App.tap(m.findViewById(R.id.bHelp));
        // Help opens the help page at its party anchor; Play then opens the players screen with
        // game type 4.
        assertEquals("file:///android_asset/Help.html#party", shadowOf(web(m)).getLastLoadedUrl());
        close(m);
        App.tap(m.findViewById(R.id.bPlay));
        Fragment f = App.shown(m);
        assertTrue(f instanceof playersFragment);
        assertEquals(4, m.gametyp);
    }

    private static WebView web(MainActivity m) {
        // Fails unless the shown fragment is wikiFragment, then returns its web view.
        Fragment f = App.shown(m);
        assertTrue(f instanceof wikiFragment);
        return f.getView().findViewById(R.id.webView);
    }

    private static void close(MainActivity m) {
        App.tap(App.shown(m).getView().findViewById(R.id.closeBtn));
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
