/*
 * Hosts the landscape start screen of a German quiz game: it wires the menu buttons, runs the
 * start-up flow (data install, data download check, saved-game prompt, age screen, first-run tips)
 * and launches each game mode by adding fragments or inflated overlays to the shared alertHolder
 * container. Several methods decide what to show by whether alertHolder has children, so overlays
 * and fragments share that one container. Shared state lives in the "prefs" SharedPreferences file
 * (news count, tip index, first-run and board flags). A small background sender reports installs
 * and feedback over HTTPS. A TextToSpeech engine reads game text aloud after makeSpeakable
 * rewrites numbers, dates and arithmetic into spoken German.
 */
package de.taltero.taltero;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as click and touch listener on every menu button in onCreate, and on overlay buttons
 * as they are inflated; onClick dispatches on the view id.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, Serializable {

    /**
     * Base of the feedback endpoint; silentFeedbackThread appends "index.php" to it.
     */
    private static final String DATA_BASE_URL = "https://trivia-host.example/dbservice/";
    /**
     * True while a finger is down on one of the guarded buttons; onResume clears it so a press
     * that never ended cannot block the menu.
     */
    public boolean buttondown;
    /**
     * Id of the view that set buttondown; only an ACTION_UP on this same id releases the guard.
     */
    public int buttondownid;
    public TextToSpeech tts;
    public gameFragment gf;
    public specialsFragment sf;
    /**
     * Game mode chosen by the last menu tap: 1 board, 2 online, 3 cards with buzzer, 4 party;
     * startPlayers and hideDownloadAlert read it after an alert or register screen closes.
     */
    public int gametyp;
    public Downloader downloader;
    MyArcView av;
    /**
     * Step counter for the first-run message sequence, advanced by taps on the dialog background.
     */
    private int firststep;
    /**
     * Set only in the TTS init callback on success; speak and onDestroy rely on it to know the
     * engine is usable.
     */
    private boolean ttsinited = false;
    /**
     * Chooses in onCreate whether the three card buttons are wired or the cards button is hidden.
     */
    private boolean cards = true;
    /**
     * Lets only one guarded button be pressed at a time: returning false passes the event on so
     * the button still clicks, while returning true on a second ACTION_DOWN consumes it so that
     * button never sees the press.
     */
    View.OnTouchListener ButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (MainActivity.this.buttondown) return true;
                    MainActivity.this.buttondown = true;
                    MainActivity.this.buttondownid = v.getId();
                    return false;
                }
                // A release on a different view leaves the guard set, so the first pressed button
                // keeps ownership until its own release.
                case MotionEvent.ACTION_UP:
                    if (v.getId() == MainActivity.this.buttondownid) {
                        MainActivity.this.buttondown = false;
                        MainActivity.this.buttondownid = 0;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                default:
                    return false;
            }
        }
    };

    /**
     * Builds the menu, installs bundled data when the Downloader says so, logs the first launch
     * once, and starts a news download only on a fresh start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes through the override below, which also switches the rotation animation to a jump
        // cut.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        LayoutTransition lt = new LayoutTransition();
        lt.setDuration(200);
        ViewGroup v = findViewById(R.id.alertHolder);
        v.setLayoutTransition(lt);
        buttondown = false;
        ImageButton i;
        i = findViewById(R.id.btnImpressum);
        i.setOnClickListener(this);
        i.setOnTouchListener(ButtonTouchListener);
        i = findViewById(R.id.btnHelp);
        i.setOnClickListener(this);
        i.setOnTouchListener(ButtonTouchListener);
        i = findViewById(R.id.btnEdit);
        i.setOnClickListener(this);
        i.setOnTouchListener(ButtonTouchListener);
        i = findViewById(R.id.btnPad);
        i.setOnClickListener(this);
        i.setOnTouchListener(ButtonTouchListener);
        i = findViewById(R.id.btnSet);
        i.setOnClickListener(this);
        i.setOnTouchListener(ButtonTouchListener);
        i = findViewById(R.id.boardButton);
        i.setOnClickListener(this);
        i.setOnTouchListener(ButtonTouchListener);
        i = findViewById(R.id.onlineButton);
        i.setOnClickListener(this);
        i.setOnTouchListener(ButtonTouchListener);
        // In the else branch the cards button is hidden and given the spacer's layout params so it
        // keeps that slot's size and the row stays aligned.
        if (cards) {
            i = findViewById(R.id.cardsButton);
            i.setOnClickListener(this);
            i.setOnTouchListener(ButtonTouchListener);
            i = findViewById(R.id.cardsbuzzer);
            i.setOnClickListener(this);
            i.setOnTouchListener(ButtonTouchListener);
            i = findViewById(R.id.cardsone);
            i.setOnClickListener(this);
            i.setOnTouchListener(ButtonTouchListener);
        } else {
            i = findViewById(R.id.cardsButton);
            i.setVisibility(View.INVISIBLE);
            View w = findViewById(R.id.space);
            i.setLayoutParams(w.getLayoutParams());
        }
        i = findViewById(R.id.btnNews);
        i.setOnClickListener(this);
        i.setOnTouchListener(ButtonTouchListener);
        i = findViewById(R.id.btnKennstDu);
        i.setOnClickListener(this);
        i.setOnTouchListener(ButtonTouchListener);
        // The Downloader is kept in a field because onClick, onResume and hideRegisterAlertAndGo
        // ask it whether data must be downloaded.
        this.downloader = new Downloader(this);
        // On a fresh install the "feedback" flag is reset to false before the bundled data is
        // installed.
        if (this.downloader.isInstallNeeded()) {
            Log.e("install", "needed");
            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("feedback", false);
            e.commit();
            this.downloader.installData();
        }

        // Sends the install ping only the first time; logInstalled records the key so later
        // launches skip it.
        logInstalled("init");

        FullScreencall();
        // A non-null bundle means the activity is being recreated, so the news download is skipped
        // and only logged.
        if (savedInstanceState != null) {
            Log.e("savedstate", "" + savedInstanceState.toString());
            if (savedInstanceState.containsKey("android:fragments")) {
                Log.e("savedstate", "KILL");
            }
        } else {
            Log.e("savedstate", "completely new");
            News.downloadNews(this);
        }
    }

    /**
     * Shuts the speech engine down only when its init succeeded.
     */
    @Override
    protected void onDestroy() {
        // Don't forget to shutdown!
        Log.e("onDestroy", "main");
        super.onDestroy();
        if (ttsinited) {
            if (tts != null) {
                tts.shutdown();
            }
        }
    }

    /**
     * The start-up flow runs only when alertHolder is empty, so returning to a running game or
     * open overlay does not stack prompts on top of it.
     */
    protected void onResume() {
        super.onResume();
        Log.e("isAnimationEnabled", "" + isAnimationEnabled());
        RelativeLayout l = findViewById(R.id.alertHolder);
        Log.e("getChildCount", "" + l.getChildCount());
        buttondown = false;
        if (l.getChildCount() == 0) {
            if (downloader == null) downloader = new Downloader(this);
            // The download check runs only with a Wi-Fi or mobile connection.
            if (InternetCheck.isConnectedToWifi(this) || InternetCheck.isConnectedToMobile(this)) {
                this.downloader.checkDownloadNeeded();
            }
            // A saved game takes priority; otherwise the age screen appears until "agedone" is
            // stored, and after that the first-run messages or the animation warning.
            if (Logger.checkForSavedGame(this)) {
                Log.e("resume", "game");
                this.showResumeGameAlert(Logger.getSavedType(this));
            } else {
                SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
                Boolean agedone = prefs.getBoolean("agedone", false);
                if (!agedone) {
                    registerBoard.showAgeScreen(this);
                } else {
                    this.showFirstMessage();
                }
            }
            setNewsNum();
            // Re-reads the news count every 2 s for 20 s, about ten ticks, so a change to
            // "newnews" in that window shows on the badge.
            new CountDownTimer(20000, 2000) {

                public void onTick(long millisUntilFinished) {
                    Runnable updateResults = () -> setNewsNum();
                    runOnUiThread(updateResults);
                }

                public void onFinish() {
                }
            }.start();
        }
    }

    /**
     * Shows the unread-news badge from the "newnews" preference; returns early when the layout has
     * no badge view.
     */
    public void setNewsNum() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        int newnews = prefs.getInt("newnews", 0);
        ImageButton numview = findViewById(R.id.btnNewsNum);
        if (numview == null) {
            Log.e("numview", "is null");
            return;
        }
        // Example: 0 hides the badge by making it fully transparent, 1 and 2 use their own images,
        // and 5 (or any other value, negative too) falls to the third image.
        switch (newnews) {
            case 0:
                numview.setAlpha(0.0f);
                break;
            case 1:
                numview.setAlpha(1.0f);
                numview.setImageResource(R.drawable.btnnum_1);
                break;
            case 2:
                numview.setAlpha(1.0f);
                numview.setImageResource(R.drawable.btnnum_2);
                break;

            default:
                numview.setAlpha(1.0f);
                numview.setImageResource(R.drawable.btnnum_3);
                break;
        }
    }

    /**
     * Sets the window rotation animation to a jump cut on API 18 and above before passing the
     * orientation to the framework.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        Log.e("setRequestedOrientation", "override");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Window w = getWindow();
            WindowManager.LayoutParams winParams = w.getAttributes();
            winParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
            w.setAttributes(winParams);
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Unlike the override above, the window attributes are written back on every API level; only
     * the rotation mode is restricted to API 18 and above.
     */
    public void setRotationAnimation(int animMode) {
        Window w = getWindow();
        WindowManager.LayoutParams winParams = w.getAttributes();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            winParams.rotationAnimation = animMode;
        }
        w.setAttributes(winParams);
    }

    /**
     * Sends a one-time GET ping per key: the flag is stored before the request, so a failed
     * request is not retried on a later call.
     */
    public void logInstalled(String key) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        Boolean wasCalled = prefs.getBoolean(key, false);
        // Any key already stored as true ends the call, which makes "init" and "board" each report
        // once per app data.
        if (wasCalled) return;
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, true);
        e.commit();
        final Context con = getApplicationContext();
        Thread thread = new Thread() {
            @Override
            public void run() {
                //param d=device, v=version, s=system
                String sys = Build.VERSION.RELEASE;
                // Screens under 7 inches count as phones, everything else as tablets.
                String devname = (DeviceDimensionsHelper.screenInInch(con) < 7.0) ? "Android_Phone" : "Android_Tablet";
                String param;
                // Keys other than "init" add the b=b parameter, which is how the board report
                // reaches the same endpoint.
                if (key.equalsIgnoreCase("init")) {
                    param = "?d=%1$s&v=%2$s&s=%3$s";
                } else {
                    param = "?d=%1$s&v=%2$s&s=%3$s&b=b";
                }
                // Fills d with the device class, v with the OS release string and s with
                // "Android", as the inline comment names them.
                String reqparam = String.format(param, devname, sys, "Android");
                try {
                    String link = "https://trivia-host.example/dbservice/loginstalled.php" + reqparam;
                    URL url = new URL(link);
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("GET");

                    conn.connect();
                    // Reading the response code is what sends the request; the body is never read
                    // and only the code is logged.
                    int response = conn.getResponseCode();
                    Log.e("responsecode", key + response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Hides the system bars by API level: WindowInsetsController on API 30+, the legacy View.GONE
     * call on API 15 to 18, immersive sticky flags on 19 to 29, and nothing below 15.
     */
    public void FullScreencall() {
        // With setDecorFitsSystemWindows(false) the layout extends under the bars; swiping shows
        // them temporarily and they hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // for new api versions.
            Log.e("Fullscreen", "SDK30");
            final WindowInsetsController insetsController;
            final Window window = getWindow();

            window.setDecorFitsSystemWindows(false);

            insetsController = window.getInsetsController();

            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.ime());
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else if (Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT >= 15) { //ver 4
            // Passes the View.GONE constant as the system UI visibility value on these older
            // versions.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // Immersive sticky keeps the bars hidden and brings them back only briefly after a
            // swipe; the layout flags keep the content size fixed while they appear.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Opens this app's store page through the market URI; without an app that handles it, a toast
     * appears instead.
     */
    public void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the feedback POST on its own thread because Android forbids network calls on the main
     * thread; any exception is only printed.
     */
    public void silentFeedback(final boolean myParty, final boolean bewertung) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    silentFeedbackThread(myParty, bewertung);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Posts a form-encoded "silent" feedback row with device class and OS release; the feedback
     * and e-mail fields are sent empty.
     */
    public void silentFeedbackThread(final boolean myParty, final boolean bewertung) {
        try {
            String link = DATA_BASE_URL + "index.php";
            URL url = new URL(link);
            String sys = Build.VERSION.RELEASE;
            String modus = (DeviceDimensionsHelper.screenInInch(this) < 7.0) ? "Phone" : "Tablet";
            String screen = "";
            // Only party feedback fills the Screen field, e.g. "Party ja Board nein", URL-encoded;
            // otherwise it stays empty.
            if (myParty) {
                String param = "Party %s Board %s";
                SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
                String board = prefs.getBoolean("board", false) ? "ja" : "nein";
                String feedbackText = String.format(param, bewertung ? "ja" : "nein", board);

                screen = URLEncoder.encode(feedbackText, "UTF-8");
            }
            // The parameter values besides Screen are not URL-encoded, so they are concatenated as
            // is.
            String urlParameters = "Action=feedbackTab&System=Android&Model=" + modus +
                    "&Version=" + sys +
                    "&Screen=" + screen +
                    "&AddedBy=Tablet" +
                    "&Feedback=" +
                    "&EMail=" +
                    "&Feedback1=silent" +
                    "&submit=Senden";

            // Content-Length is the UTF-8 byte count of the body, matching the bytes written
            // below.
            byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
            int postDataLength = postData.length;

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(postDataLength));
            conn.setDoInput(true);
            conn.setDoOutput(true);

            Log.e("urlParameters", "" + urlParameters);
            // getOutputStream opens the connection itself, so the later connect() call has no
            // further effect.
            OutputStream wr = conn.getOutputStream();
            wr.write(postData);
            wr.close();

            conn.connect();
            int response = conn.getResponseCode();
            Log.e("response", "" + response);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills an HTML feedback template from the assets with system, OS release, device class and
     * screen size, then shows it in a wikiFragment over the menu.
     */
    public void lauchFeedback(final boolean myParty, final boolean bewertung) {
        String sys = Build.VERSION.RELEASE;
        String modus = (DeviceDimensionsHelper.screenInInch(this) < 7.0) ? "Phone" : "Tablet";
        float w = DeviceDimensionsHelper.getDisplayWidth(this);
        float h = DeviceDimensionsHelper.getDisplayHeight(this);
        // Example: a 1920 by 1080 display gives "1920 x 1080"; in party mode this is replaced by
        // the party text.
        String screen = String.format(Locale.GERMAN, "%d x %d", (int) w, (int) h);
        String data;
        // Party feedback uses its own template and puts the rating and board answer into the
        // Screen placeholder instead of the size.
        if (myParty) {
            String param = "Party %s Board %s";
            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
            String board = prefs.getBoolean("board", false) ? "ja" : "nein";
            String feedbackText = String.format(param, bewertung ? "ja" : "nein", board);
            screen = feedbackText;
            data = LoadStringRes("feedback_party.htm", this);
        } else {
            data = LoadStringRes("feedback.htm", this);
        }
        // The placeholders are regex patterns with escaped percent signs; each replaceAll swaps
        // every occurrence in the template.
        data = data.replaceAll("_\\%System\\%_", "Android");
        data = data.replaceAll("_\\%Version\\%_", sys);
        data = data.replaceAll("_\\%Model\\%_", modus);
        data = data.replaceAll("_\\%Screen\\%_", screen);
        String host = null;
        if (InternetCheck.isConnectedToWifi(this)) {
            host = data;
        } else if (InternetCheck.isConnectedToMobile(this)) {
            host = data;
        } else {
            host = data;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.alertHolder, wikiFragment.newInstance(host, this));
        ft.addToBackStack("add").commit();
        // Makes the shield gradient transparent and non-clickable so it does not cover the
        // feedback page.
        setShieldAlpha(0.0f);
    }

    /**
     * Opens the bundled help page at its party section, on the same back-stack tag as the normal
     * help.
     */
    public void showPartyHelp() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String host = "file:///android_asset/Help.html#party";
        ft.add(R.id.alertHolder, wikiFragment.newInstance(host, this));
        ft.addToBackStack("hlp").commit();
    }

    /**
     * Shows the order page online when Wi-Fi or mobile data is up, otherwise the bundled offline
     * page.
     */
    public void showOrderInfo() {
        String host = "";
        if (InternetCheck.isConnectedToWifi(this)) {
            host = "https://trivia-host.example/bestellinfo.php?Action=a";
        } else if (InternetCheck.isConnectedToMobile(this)) {
            host = "https://trivia-host.example/bestellinfo.php?Action=a";
        } else {
            host = "file:///android_asset/NoInternet.html";
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.alertHolder, wikiFragment.newInstance(host, this));
        ft.addToBackStack("add").commit();
        setShieldAlpha(0.0f);
    }

    /**
     * Central click handler for menu buttons and for buttons in inflated alerts; ids not listed
     * fall to default and do nothing.
     */
    public void onClick(View v) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        FragmentManager fm;
        FragmentTransaction ft;
        switch (v.getId()) {
            // gametyp is set before any alert so the register or download screen can continue with
            // the right mode when it closes.
            case R.id.boardButton: {
                gametyp = 1;
                // Without the "board" flag the player first has to choose or register a board;
                // hideRegisterAlertAndGo continues from there.
                if (!prefs.getBoolean("board", false)) {
                    registerBoard.showChooseBoard(this);
                } else {
                    if (this.downloader.isDownloadNeeded()) {
                        this.showDownloadAlert();
                    } else {
                        this.startPlayers(gametyp);
                    }
                }
                break;
            }
            // Each game button shows the download alert when new data is pending; otherwise it
            // opens the player screen for its mode.
            case R.id.onlineButton: {
                gametyp = 2;
                if (this.downloader.isDownloadNeeded()) {
                    this.showDownloadAlert();
                } else {
                    this.startPlayers(gametyp);
                }
                break;
            }
            // Party mode discards any saved game and starts with the first party screen instead of
            // the player list.
            case R.id.cardsButton: {
                gametyp = 4;
                if (this.downloader.isDownloadNeeded()) {
                    this.showDownloadAlert();
                } else {
                    // Deleted before the party screen opens.
                    Logger.deleteSavedGame(this);
                    registerBoard.showParty1(this);
                }
                break;
            }
            // Both card choices hide the extra cards panel whichever branch ran.
            case R.id.cardsbuzzer: {
                gametyp = 3;
                if (this.downloader.isDownloadNeeded()) {
                    this.showDownloadAlert();
                } else {
                    this.startPlayers(gametyp);
                }
                findViewById(R.id.morecardsbg).setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.cardsone: {
                gametyp = 4;
                if (this.downloader.isDownloadNeeded()) {
                    this.showDownloadAlert();
                } else {
                    this.startPlayers(gametyp);
                }
                findViewById(R.id.morecardsbg).setVisibility(View.INVISIBLE);
                break;
            }
            // The specials fragment is kept in sf so other code can reach it while it is shown.
            case R.id.btnPad: {
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.add(R.id.alertHolder, sf = specialsFragment.newInstance());
                ft.addToBackStack("pad").commit();
                break;
            }
            case R.id.btnImpressum: {
                this.showImpressum();
                break;
            }
            case R.id.btnSet: {
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.add(R.id.alertHolder, settingsFragment.newInstance(false, false));
                ft.addToBackStack("set").commit();
                break;
            }
            // The add-question page opens only after the legal notice was confirmed; until then
            // the local pre-add page is shown, and without a connection the offline page replaces
            // either.
            case R.id.btnEdit: {
                String adder = "Android_"+Build.VERSION.RELEASE;
                String host ="https://trivia-host.example/dbservice/index.php?Action=addTab&adder="+adder;
                if (!prefs.getBoolean("legalconfirmed", false)) {
                    host = "file:///android_asset/preAdd.htm";
                }
                // The empty branches leave host unchanged when Wi-Fi or mobile data is available.
                if (InternetCheck.isConnectedToWifi(this)) {
                } else if (InternetCheck.isConnectedToMobile(this)) {
                } else {
                    host = "file:///android_asset/NoInternet.html";
                }
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.add(R.id.alertHolder, wikiFragment.newInstance(host, this));
                ft.addToBackStack("add").commit();
                break;
            }
            case R.id.btnNews: {
                this.showNews();
                break;
            }
            // Tries the store app first by restricting the intent to its package.
            case R.id.btnKennstDu: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=de.kennstduspiel.kennstdu"));
                intent.setPackage("com.android.vending");
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Without the store app, the store page opens inside a wikiFragment instead.
                    String host = "https://play.google.com/store/apps/details?id=de.kennstduspiel.kennstdu&gl=DE";
                    fm = getSupportFragmentManager();
                    ft = fm.beginTransaction();
                    ft.add(R.id.alertHolder, wikiFragment.newInstance(host, this));
                    ft.addToBackStack("imp").commit();
                }
                break;
            }
            case R.id.btnHelp: {
                String host = "file:///android_asset/Help.html";
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.add(R.id.alertHolder, wikiFragment.newInstance(host, this));
                ft.addToBackStack("hlp").commit();
                break;
            }
            // Cancel in the download alert skips the download but still continues into the chosen
            // mode, see hideDownloadAlert.
            case R.id.alertBtnCancel: {
                this.hideDownloadAlert();
                break;
            }
            case R.id.alertBtnOK: {
                this.progressDownloadAlert();
                break;
            }
            case R.id.newsBtnOK: {
                this.hideNews();
                break;
            }
            // Speech is initialised here so the engine has time to start before the game screen
            // opens; the second dialog then lists the saved game's details.
            case R.id.bContinueGame: {
                this.initTTS();
                this.showResumeGameAlert2(true);
                break;
            }
            case R.id.bDeleteGame:
            case R.id.bDeleteGame2: {
                Logger.deleteSavedGame(this);
                this.hideResumeGameAlert();
                break;
            }
            // Rebuilds the game from the saved JSON; if that gives null, only the dialog is closed
            // and the saved file stays.
            case R.id.bLoadGame: {
                JSONObject json = Logger.readSavedGame(this);
                game g = game.newInstanceFromJSON(this, json);
                if (g != null) {
                    this.initTTS();
                    g.initPlayersFromJSON(json);
                    fm = getSupportFragmentManager();
                    ft = fm.beginTransaction();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    this.hideResumeGameAlert();
                    this.setShieldAlpha(1.0f);
                    // A saved "party" game opens the game fragment in mode 4, any other type in
                    // mode 1.
                    ft.add(R.id.alertHolder, gameFragment.newInstance(g, (json.optString("type", "").equalsIgnoreCase("party")) ? 4 : 1));
                    ft.addToBackStack("game").commit();
                } else {
                    this.hideResumeGameAlert();
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Maps the mode number to the action string the players fragment expects; an unknown number
     * leaves the action empty.
     */
    private void startPlayers(int gametyp) {
        this.initTTS();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String action = "";
        switch (gametyp) {
            case 1:
                action = "board";
                break;
            case 2:
                action = "ttt";
                break;
            case 3:
                action = "cards";
                break;
            case 4:
                action = "partyGame";
                break;
        }
        ft.add(R.id.alertHolder, playersFragment.newInstance(action));
        // A commit after the activity state was saved throws IllegalStateException; it is caught
        // and printed, so the player screen just does not open.
        try {
            ft.addToBackStack("players").commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the download alert into a progress view: buttons and second message hidden, arc shown,
     * one tip from the assets shown, then the downloads start with the arc as progress view.
     */
    public void progressDownloadAlert() {
        // The screen is kept on during the download; hideDownloadAlert clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RelativeLayout l = findViewById(R.id.alertHolder);
        ImageButton ok = l.findViewById(R.id.alertBtnOK);
        ok.setVisibility(View.INVISIBLE);
        ImageButton cancel = l.findViewById(R.id.alertBtnCancel);
        cancel.setVisibility(View.INVISIBLE);
        TextView message2 = l.findViewById(R.id.alertMessage2);
        message2.setVisibility(View.INVISIBLE);
        TextView message = l.findViewById(R.id.alertMessage);
        message.setText(R.string.dl_title);
        MyArcView arc = l.findViewById(R.id.alertArc);
        arc.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        // The stored tip index may exceed a shortened tip file, so it is wrapped to 0 before use.
        int index = prefs.getInt("tipindex", 0);
        String tipps = LoadStringRes("tippsundtricks.txt", this);
        String tippsarray[] = tipps.split("\n");
        if (index >= tippsarray.length) index = 0;
        Typeface roboto = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
        TextView tipstext = l.findViewById(R.id.alertTips);
        String myTipps = "Tipps und Tricks\n" + tippsarray[index];
        Spannable tipps2Show = new SpannableString(myTipps);
        // 16 is the length of "Tipps und Tricks", so only the heading is bold and the newline and
        // tip stay regular.
        tipps2Show.setSpan(new StyleSpan(Typeface.BOLD), 0, 16, 0);  // Span to make text bold
        tipstext.setText(tipps2Show, TextView.BufferType.SPANNABLE);
        tipstext.setTypeface(roboto);
        // Example: with 3 tips and a stored index of 2, tip 2 is shown and 0 is stored, so tips
        // rotate across downloads.
        index = index + 1;
        if (index >= tippsarray.length) {
            index = 0;
        }
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("tipindex", index);
        e.commit();
        Downloader.startDownloads(arc);
    }

    /**
     * Called when the register screen closes: sends the one-time board report if a board is
     * available, clears alertHolder, then shows the download alert or the player screen.
     */
    public void hideRegisterAlertAndGo(boolean availableBoard) {
        this.FullScreencall();
        RelativeLayout l = findViewById(R.id.alertHolder);
        if (availableBoard) {
            logInstalled("board");
        }
        l.removeAllViews();
        if (this.downloader.isDownloadNeeded()) {
            this.showDownloadAlert();
        } else {
            this.startPlayers(gametyp);
        }
    }

    /**
     * Continues party mode after its first screen without another download check.
     */
    public void hidePartyAlertAndGo() {
        RelativeLayout l = findViewById(R.id.alertHolder);
        l.removeAllViews();
        this.startPlayers(gametyp);
    }

    public void hideNews() {
        RelativeLayout l = findViewById(R.id.alertHolder);
        l.removeAllViews();
    }

    /**
     * Fills the news overlay from the JSON array in "mynews" and resets the unread count, so
     * setNewsNum hides the badge on its next run.
     */
    public void showNews() {
        RelativeLayout l = findViewById(R.id.alertHolder);
        l.removeAllViews();
        View news = getLayoutInflater().inflate(R.layout.news, null);
        ImageButton b = news.findViewById(R.id.newsBtnOK);
        b.setOnClickListener(this);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        // Stored text that is not valid JSON becomes an empty array, so all four rows are hidden.
        String mynews = prefs.getString("mynews", "[]");
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("newnews", 0);
        e.commit();
        JSONArray ar;
        try {
            ar = new JSONArray(mynews);
        } catch (JSONException e1) {
            e1.printStackTrace();
            ar = new JSONArray();
        }
        int textid[] = {R.id.news_text1, R.id.news_text2, R.id.news_text3, R.id.news_text4};
        int thumbid[] = {R.id.news_thumb1, R.id.news_thumb2, R.id.news_thumb3, R.id.news_thumb4};
        int dateid[] = {R.id.news_date1, R.id.news_date2, R.id.news_date3, R.id.news_date4};
        int rowid[] = {R.id.row_news1, R.id.row_news2, R.id.row_news3, R.id.row_news4};
        // The layout has four fixed rows; extra news entries are ignored and missing ones are made
        // transparent.
        for (int i = 0; i < 4; i++) {
            if (i < ar.length()) {
                try {
                    JSONObject row = ar.getJSONObject(i);
                    String myText = row.optString("Text", "");
                    TextView t = news.findViewById(textid[i]);
                    t.setText(myText);
                    String myTitel = row.optString("Titel", "");
                    String myDate = "";
                    // Datum is an eight-digit number split 4-2-2, e.g. 12345678 gives
                    // "1234-56-78"; missing or non-positive values give an empty date.
                    int mydate = row.optInt("Datum", -1);
                    // A positive value must have at least eight digits; shorter ones make
                    // substring throw StringIndexOutOfBoundsException, which the JSONException
                    // catch below does not handle.
                    if (mydate > 0) {
                        String ostext = String.valueOf(mydate);
                        myDate = ostext.substring(0, 4) + "-" + ostext.substring(4, 6) + "-" + ostext.substring(6, 8);
                    }
                    // Text,Titel,Datum,Bild(aw,kd_in_aw,alert,info)
                    t = news.findViewById(dateid[i]);
                    t.setText(myDate + "\n" + myTitel);
                    ImageView im = news.findViewById(thumbid[i]);
                    // Only the four known Bild values set an image; any other value keeps the
                    // layout's default thumbnail.
                    String thumb = row.optString("Bild", "");
                    if (thumb.equals("aw")) {
                        im.setImageResource(R.drawable.res_news_aw);
                    }
                    if (thumb.equals("kd_in_aw")) {
                        im.setImageResource(R.drawable.res_news_kd);
                    }
                    if (thumb.equals("alert")) {
                        im.setImageResource(R.drawable.res_news_alert);
                    }
                    if (thumb.equals("info")) {
                        im.setImageResource(R.drawable.res_news_info);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                news.findViewById(rowid[i]).setAlpha(0.0f);
            }
        }
        l.addView(news);
    }

    /**
     * Renders the legal text from the assets line by line, using blank lines to find headings.
     */
    private void showImpressum() {
        RelativeLayout l = findViewById(R.id.alertHolder);
        l.removeAllViews();
        View news = getLayoutInflater().inflate(R.layout.impressum_n, null);
        String datei = "impressum_und_datenschutzerklaerung_in_der_app.txt";
        TextView tv = news.findViewById(R.id.news_text5);
        String textwithbreaks[] = LoadStringRes(datei, this).split("\n");
        SpannableStringBuilder text = new SpannableStringBuilder();
        String s;
        // Counts consecutive blank lines; a run of two or more makes the following lines bold
        // white until the next non-empty line is styled.
        int leercount = 0;
        for (int i = 0; i < textwithbreaks.length; i++) {
            String normalstring = textwithbreaks[i];
            String vglstring = normalstring.trim();
            s = normalstring + "\n";
            if (vglstring.length() == 0) leercount++;
            Spannable st = new SpannableString(s);
            // Example for "A", "", "", "B", "C": A and the first blank are gray, the second blank
            // and B are bold white, and C is gray again because B reset the count.
            if (leercount > 1) {
                st.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                st.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                st.setSpan(new StyleSpan(Typeface.NORMAL), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                st.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.append(st);
            if (vglstring.length() != 0) leercount = 0;
        }
        tv.setText(text);
        ImageButton b = news.findViewById(R.id.newsBtnOK);
        b.setOnClickListener(this);
        l.addView(news);
    }

    public void hideResumeGameAlert() {
        RelativeLayout l = findViewById(R.id.alertHolder);
        l.removeAllViews();
    }

    /**
     * Replaces alertHolder's content with the resume prompt; inflating with the holder as root
     * attaches the view and returns the holder, so the lookups search it.
     */
    public void showResumeGameAlert(String type) {
        RelativeLayout l = findViewById(R.id.alertHolder);
        l.removeAllViews();
        View ask = getLayoutInflater().inflate(R.layout.ask_game, l);
        // Party saves show the party logo; other types keep the layout's logo.
        if (type.equalsIgnoreCase("party")) {
            ImageView logo = ask.findViewById(R.id.imageRealBoard);
            logo.setImageResource(R.drawable.logo_party);
        }
        Button endbutton = ask.findViewById(R.id.bDeleteGame);
        endbutton.setOnClickListener(this);
        Button go = ask.findViewById(R.id.bContinueGame);
        go.setOnClickListener(this);
    }

    /**
     * Adds the saved-game details on top of what alertHolder already shows, without clearing it.
     */
    public void showResumeGameAlert2(boolean ask_delete) {
        RelativeLayout l = findViewById(R.id.alertHolder);
        View ask = getLayoutInflater().inflate(R.layout.ask_game2, l);
        JSONObject json = Logger.readSavedGame(this);
        Log.e("json", (json != null) ? json.toString() : "not read");
        // Games saved without a type are treated as board games.
        String type = json.optString("type", "board");
        Button endbutton = ask.findViewById(R.id.bDeleteGame2);
        // Passing false hides the delete button, leaving only the load button.
        if (ask_delete) {
            endbutton.setOnClickListener(this);
        } else {
            endbutton.setVisibility(View.INVISIBLE);
        }
        Button go = ask.findViewById(R.id.bLoadGame);
        go.setOnClickListener(this);
        //	player
        TextView playerTextView = ask.findViewById(R.id.player_hl_name);
        playerTextView.setText(Logger.getSavedNames(json));
        TextView posTextView = ask.findViewById(R.id.player_hl_pos);
        if (type.equalsIgnoreCase("party")) {
            posTextView.setText("");
        } else {
            posTextView.setText(Logger.getSavedPos(json));
        }
        //	color config
        int colors[] = {
                this.getResources().getColor(R.color.cat2),
                this.getResources().getColor(R.color.cat3),
                this.getResources().getColor(R.color.cat4),
                this.getResources().getColor(R.color.cat5),
                this.getResources().getColor(R.color.cat6),
                this.getResources().getColor(R.color.cat7),
                this.getResources().getColor(R.color.cat8),
                this.getResources().getColor(R.color.cat9),
                this.getResources().getColor(R.color.cat11)
        };
        //	color
        TextView cupsTextView = ask.findViewById(R.id.player_hl_cups);
        // The nine category colours are passed in order for the cups text.
        cupsTextView.setText(Logger.getSavedCups(json, colors));
    }



    /**
     * Cancel path of the download alert: clears keep-screen-on and alertHolder, then continues
     * into party setup for mode 4 or the player screen for any other mode.
     */
    public void hideDownloadAlert() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RelativeLayout l = findViewById(R.id.alertHolder);
        l.removeAllViews();
        if (gametyp == 4) {
            registerBoard.showParty1(this);
        } else {
            this.startPlayers(gametyp);
        }
    }

    /**
     * Adds the download offer on top of alertHolder; OK and Cancel both route to onClick.
     */
    public void showDownloadAlert() {
        Typeface roboto = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf");
        RelativeLayout l = findViewById(R.id.alertHolder);
        View alert = getLayoutInflater().inflate(R.layout.alert_view, null);
        TextView tv = alert.findViewById(R.id.alertMessage);
        tv.setTypeface(roboto);
        tv.setText(R.string.dl_avail);
        TextView tv2 = alert.findViewById(R.id.alertMessage2);
        tv2.setText(R.string.dl_avail2);
        tv2.setTypeface(roboto);
        ImageButton button = alert.findViewById(R.id.alertBtnCancel);
        button.setOnClickListener(this);
        button = alert.findViewById(R.id.alertBtnOK);
        button.setOnClickListener(this);
        l.addView(alert);
    }

    /**
     * Shows a hint only when the animator duration scale is zero; tapping the dialog background
     * clears alertHolder.
     */
    private void showNoAnimationAlert() {
        if (this.isAnimationEnabled()) return;

        RelativeLayout l = findViewById(R.id.alertHolder);
        View alert = getLayoutInflater().inflate(R.layout.alert_view_noanim, null);
        l.addView(alert);
        Typeface roboto = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
        TextView tv = alert.findViewById(R.id.animMessage);
        tv.setTypeface(roboto);
        tv.setText(firstLineBold(getString(R.string.noanim)));
        alert.findViewById(R.id.dlgbg).setOnClickListener(v -> {
            l.removeAllViews();
        });
    }

    // show Alert for first messages
    public void showFirstMessage() {
        // Runs only until "veryfirst" is stored; after that, each call just checks the animation
        // setting.
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        if (prefs.contains("veryfirst")) {
            // very first was shown - check anim
            showNoAnimationAlert();
            return;
        }
        Typeface roboto = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
        RelativeLayout l = findViewById(R.id.alertHolder);
        View alert = getLayoutInflater().inflate(R.layout.alert_view_first, null);
        final TextView tv = alert.findViewById(R.id.firstMessage);
        tv.setTypeface(roboto);
        tv.setText(firstLineBold(getString(R.string.first1)));
        l.addView(alert);
        // Starts at 1 for the first text; each tap on the background shows the next step.
        firststep = 1;
        alert.findViewById(R.id.dlgbg).setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  // Steps 2 and 3 use firstLineBold, so those strings
                                                                  // need a newline; 4 and 5 are set as plain text, and
                                                                  // the tap after step 5 stores the flag and closes
                                                                  // the sequence.
                                                                  firststep = firststep + 1;
                                                                  switch (firststep) {
                                                                      case 2:
                                                                          String s1 = getString(R.string.first2);
                                                                          tv.setText(firstLineBold(s1));
                                                                          break;
                                                                      case 3:
                                                                          String s2 = getString(R.string.first3);
                                                                          tv.setText(firstLineBold(s2));
                                                                          break;
                                                                      case 4:
                                                                          tv.setText(R.string.first4);
                                                                          break;
                                                                      case 5:
                                                                          tv.setText(R.string.first5);
                                                                          break;
                                                                      // apply writes the flag asynchronously, so the
                                                                      // sequence is not shown again on later visits.
                                                                      default:
                                                                          SharedPreferences.Editor e = prefs.edit();
                                                                          e.putBoolean("veryfirst", true);
                                                                          e.apply();
                                                                          RelativeLayout l = findViewById(R.id.alertHolder);
                                                                          l.removeAllViews();
                                                                          showNoAnimationAlert();
                                                                  }
                                                              }
                                                          }
        );
    }

    /**
     * Colours the whole string white and bolds the text before its first newline.
     */
    public SpannableString firstLineBold(String s) {
        int indexAt = s.indexOf("\n");
        SpannableString marked = new SpannableString(s);
        marked.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The string must contain a newline; without one indexOf gives -1 and setSpan rejects that
        // end.
        marked.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, indexAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return marked;
    }

    /**
     * Shows or hides the shield gradient; it is clickable only while visible, so a transparent
     * shield never catches touches meant for views under it.
     */
    public void setShieldAlpha(float alpha) {
        View shield = findViewById(R.id.shieldGradient);
        if (shield != null) {
            shield.setClickable(alpha > 0);
            shield.setAlpha(alpha);
        }
    }

    /**
     * Creates the speech engine only when "speakmode" is on (on by default) and no engine has
     * finished init yet.
     */
    public void initTTS() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        if (prefs.getBoolean("speakmode", true)) {
            if (ttsinited) return;
            // The application context keeps the engine from holding on to this activity.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.SUCCESS) {
                        Log.d("TTS", "init error: " + status);
                    } else {
                        tts.setLanguage(Locale.GERMAN);
                        // Set only here, after a successful init with German as the language;
                        // until this callback arrives ttsinited stays false.
                        ttsinited = true;
                        Log.d("TTS", "inited: " + status);
                    }
                }
            });
        }
    }

    /**
     * Speaks text split at "|" into separate utterances; the first flushes whatever is playing and
     * the rest are queued.
     */
    public void speak(String text) {
        // If speech is not ready yet, init is started and this text is dropped rather than queued.
        if (!ttsinited) {
            initTTS();
            return;
        }
        SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs), MODE_PRIVATE);
        if (prefs.getBoolean("speakmode", true)) {
            // En dashes become ":" so makeSpeakable can read them, e.g. as "geteilt durch" in
            // arithmetic.
            text = text.replaceAll("\u2013", ":");
            String[] values = text.split("\\|");
            HashMap<String, String> map = null;
            String[] mylines = "".split("\n");
            text = makeSpeakable(values[0], mylines);
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
            if (values.length > 1) {
                for (int i = 1; i < values.length; i++) {
                    // Example: "A|B" speaks A after flushing the queue, then 100 ms of silence,
                    // then B.
                    tts.playSilence(100, TextToSpeech.QUEUE_ADD, map);
                    text = makeSpeakable(values[i], mylines);
                    tts.speak(text, TextToSpeech.QUEUE_ADD, map);
                }
            }
        }
    }

    /**
     * Rewrites text for German speech in a fixed order of passes: arithmetic, dates with and
     * without a preceding "m ", year ranges and four-digit years, day numbers before month names,
     * "ca.", the pattern and substitute pairs from aktlines, then any remaining hyphens.
     */
    private String makeSpeakable(String source, String[] aktlines) {
        String sout = source;
        // An "=" after the first character marks an arithmetic line, which is converted and
        // returned at once, skipping all other passes. Example: "3x4=12" becomes "3 mal 4 ist
        // gleich 12". Every "x", including letters in words, is replaced too.
        if (sout.indexOf("=") > 0) {
            return sout.replaceAll("=", " ist gleich ").replaceAll("x", " mal ").replaceAll("\\:", " geteilt durch ").replaceAll("\\+", " plus ").replaceAll("\\-", " minus ");
        }
        // Dates after a word ending in "m" get dative ordinals. Example: "am 1.3.1234" matches "m
        // 1.3.1234" and becomes "am ersten dritten 1234", and the year pass later turns that into
        // "12 hundert 34".
        if (sout.length() > 7 && sout.indexOf(".") > 0) {
            Pattern pattern0;
            Matcher matcher0;
            String segment0 = "";
            pattern0 = Pattern.compile("[m]\\s\\d\\d?[.]\\d\\d?[.]\\d\\d\\d\\d");
            matcher0 = pattern0.matcher(sout);
            if (matcher0.find()) {
                segment0 = sout.substring(matcher0.start(), matcher0.end());
                String stages[] = segment0.split("\\.");
                String processingDate = "m ";
                // Only day and month are converted; stages[2] is the year and is put back
                // unchanged.
                for (int i = 0; i <= 1; i++) {
                    // Only the day part carries the "m " prefix; removing it lets parseInt read
                    // the number.
                    stages[i] = stages[i].replaceAll("m\\s", "");
                    switch (Integer.parseInt(stages[i])) {
                        case 1:
                            processingDate += "ersten ";
                            break;
                        case 3:
                            processingDate += "dritten ";
                            break;
                        case 11:
                            processingDate += "elften ";
                            break;
                        case 12:
                            processingDate += "zwölften ";
                            break;

                        // Other values get a digit with suffix: up to 19 "ten" (e.g. "5ten"),
                        // above 19 "sten" (e.g. "21sten").
                        default:
                            if (Integer.parseInt(stages[i]) <= 19) {
                                processingDate += stages[i] + "ten ";
                            } else {
                                processingDate += stages[i] + "sten ";
                            }
                    }
                }
                // replaceFirst swaps only the first matching date; a second date in the same text
                // is not handled by this pass.
                segment0 = matcher0.replaceFirst(processingDate + stages[2]);
                sout = segment0;
                matcher0.reset(sout);
            }
        }

        // Dates without a preceding "m " get nominative ordinals. Example: "2.7.1234" gives "2ter
        // 7ter 1234", and numbers above 19 get "s ter". Dates from the pass above no longer match
        // because their dots are gone.
        if (sout.length() > 7 && sout.indexOf(".") > 0) {
            Pattern pattern0;
            Matcher matcher0;
            String segment0 = "";
            pattern0 = Pattern.compile("\\d\\d?[.]\\d\\d?[.]\\d\\d\\d\\d");
            matcher0 = pattern0.matcher(sout);
            if (matcher0.find()) {
                segment0 = sout.substring(matcher0.start(), matcher0.end());
                String stages[] = segment0.split("\\.");
                String processingDate = "";
                for (int i = 0; i <= 1; i++) {
                    switch (Integer.parseInt(stages[i])) {
                        case 1:
                            processingDate += "erster ";
                            break;
                        case 3:
                            processingDate += "dritter ";
                            break;
                        case 11:
                            processingDate += "elfter ";
                            break;
                        case 12:
                            processingDate += "zwölfter ";
                            break;

                        default:
                            if (Integer.parseInt(stages[i]) <= 19) {
                                processingDate += stages[i] + "ter ";
                            } else {
                                processingDate += stages[i] + "s ter ";
                            }
                    }
                }
                segment0 = matcher0.replaceFirst(processingDate + stages[2]);
                sout = segment0;
                matcher0.reset(sout);
            }
        }

        // Only when the text ends in a year range from 1100–1999 to 1000–2999, with "-" or " - ",
        // is every hyphen in the text read as "bis".
        if (sout.length() > 9 && sout.matches(".*[1][1-9][0-9][0-9]( - |-)[1-2][0-9][0-9][0-9]")) {
            sout = sout.replaceAll("\\-", " bis ");
        }
        // Each year from 1100 to 1999 is read as hundreds. Example: "1805" becomes "18 hundert 5"
        // and "1900" becomes "19 hundert " after both zeros are removed.
        if (sout.length() > 3) {
            Pattern pattern0;
            Matcher matcher0;
            String segment0 = "";
            pattern0 = Pattern.compile("[1][1-9][0-9][0-9]");
            matcher0 = pattern0.matcher(sout);
            while (matcher0.find()) {
                segment0 = sout.substring(matcher0.start(), matcher0.end());
                String stages[] = {segment0.substring(0, 2),
                        segment0.substring(2, 4)};
                // Runs twice to drop up to two leading zeros of the last two digits.
                if (stages[1].startsWith("0")) {
                    stages[1] = stages[1].replaceFirst("0", "");
                }
                if (stages[1].startsWith("0")) {
                    stages[1] = stages[1].replaceFirst("0", "");
                }
                // The replaced text contains spaces, so a later find cannot match it again;
                // resetting the matcher on the new string lets the loop reach the next year.
                segment0 = matcher0.replaceFirst(stages[0] + " hundert " + stages[1]);
                sout = segment0;
                matcher0.reset(sout);
            }
        }

        // This pass gives the dative form after an "m " word; the next pass gives the nominative
        // form. Two-digit numbers are replaced before one-digit ones, so "21." is consumed before
        // "1." could take its last digit.
        if (sout.length() > 8 && sout.indexOf(".") > 0 && sout.indexOf("m ") > 0) {
            // The pattern matches a day number before a month name. Whenever it finds a match, every
            // day number followed by a dot anywhere in the text is rewritten, not only the one next
            // to the month name.
            Matcher m = Pattern.compile("[m]\\s\\d\\d?[.]\\s(Ja|Fe|Mä|Ap|Ma|Ju|Au|Se|Ok|No|De)").matcher(sout);
            if (m.find()) {
                sout = sout.replaceAll("31\\.", " einunddreißigsten ");
                sout = sout.replaceAll("30\\.", " dreißigsten ");
                sout = sout.replaceAll("29\\.", " neunundzwanzigsten ");
                sout = sout.replaceAll("28\\.", " achtundzwanzigsten ");
                sout = sout.replaceAll("27\\.", " siebenundzwanzigsten ");
                sout = sout.replaceAll("26\\.", " sechsundzwanzigsten ");
                sout = sout.replaceAll("25\\.", " fünfundzwanzigsten ");
                sout = sout.replaceAll("24\\.", " vierundzwanzigsten ");
                sout = sout.replaceAll("23\\.", " dreiundzwanzigsten ");
                sout = sout.replaceAll("22\\.", " zweiundzwanzigsten ");
                sout = sout.replaceAll("21\\.", " einundzwanzigsten ");
                sout = sout.replaceAll("20\\.", " zwanzigsten ");
                sout = sout.replaceAll("19\\.", " neunzehnten ");
                sout = sout.replaceAll("18\\.", " achtzehnten ");
                sout = sout.replaceAll("17\\.", " siebzehnten ");
                sout = sout.replaceAll("16\\.", " sechzehnten ");
                sout = sout.replaceAll("15\\.", " fünfzehnten ");
                sout = sout.replaceAll("14\\.", " vierzehnten ");
                sout = sout.replaceAll("13\\.", " dreizehnten ");
                sout = sout.replaceAll("12\\.", " zwölften ");
                sout = sout.replaceAll("11\\.", " elften ");
                sout = sout.replaceAll("10\\.", " zehnten ");
                sout = sout.replaceAll("09\\.", " neunten ");
                sout = sout.replaceAll("08\\.", " achten ");
                sout = sout.replaceAll("07\\.", " siebenten ");
                sout = sout.replaceAll("06\\.", " sechsten ");
                sout = sout.replaceAll("05\\.", " fünften ");
                sout = sout.replaceAll("04\\.", " vierten ");
                sout = sout.replaceAll("03\\.", " dritten ");
                sout = sout.replaceAll("02\\.", " zweiten ");
                sout = sout.replaceAll("01\\.", " ersten ");
                sout = sout.replaceAll("9\\.", " neunten ");
                sout = sout.replaceAll("8\\.", " achten ");
                sout = sout.replaceAll("7\\.", " siebenten ");
                sout = sout.replaceAll("6\\.", " sechsten ");
                sout = sout.replaceAll("5\\.", " fünften ");
                sout = sout.replaceAll("4\\.", " vierten ");
                sout = sout.replaceAll("3\\.", " dritten ");
                sout = sout.replaceAll("2\\.", " zweiten ");
                sout = sout.replaceAll("1\\.", " ersten ");
            }
        }
        // Same replacement as above, in the nominative, when a day number with a dot stands before
        // a month abbreviation.
        if (sout.length() > 8 && sout.indexOf(".") > 0) {
            if (Pattern.compile("\\d\\d?[.]\\s(Ja|Fe|Mä|Ap|Ma|Ju|Au|Se|Ok|No|De)").matcher(sout).find()) {
                sout = sout.replaceAll("31\\.", " einunddreißigster ");
                sout = sout.replaceAll("30\\.", " dreißigster ");
                sout = sout.replaceAll("29\\.", " neunundzwanzigster ");
                sout = sout.replaceAll("28\\.", " achtundzwanzigster ");
                sout = sout.replaceAll("27\\.", " siebenundzwanzigster ");
                sout = sout.replaceAll("26\\.", " sechsundzwanzigster ");
                sout = sout.replaceAll("25\\.", " fünfundzwanzigster ");
                sout = sout.replaceAll("24\\.", " vierundzwanzigster ");
                sout = sout.replaceAll("23\\.", " dreiundzwanzigster ");
                sout = sout.replaceAll("22\\.", " zweiundzwanzigster ");
                sout = sout.replaceAll("21\\.", " einundzwanzigster ");
                sout = sout.replaceAll("20\\.", " zwanzigster ");
                sout = sout.replaceAll("19\\.", " neunzehnter ");
                sout = sout.replaceAll("18\\.", " achtzehnter ");
                sout = sout.replaceAll("17\\.", " siebzehnter ");
                sout = sout.replaceAll("16\\.", " sechzehnter ");
                sout = sout.replaceAll("15\\.", " fünfzehnter ");
                sout = sout.replaceAll("14\\.", " vierzehnter ");
                sout = sout.replaceAll("13\\.", " dreizehnter ");
                sout = sout.replaceAll("12\\.", " zwölfter ");
                sout = sout.replaceAll("11\\.", " elfter ");
                sout = sout.replaceAll("10\\.", " zehnter ");
                sout = sout.replaceAll("09\\.", " neunter ");
                sout = sout.replaceAll("08\\.", " achter ");
                sout = sout.replaceAll("07\\.", " siebenter ");
                sout = sout.replaceAll("06\\.", " sechster ");
                sout = sout.replaceAll("05\\.", " fünfter ");
                sout = sout.replaceAll("04\\.", " vierter ");
                sout = sout.replaceAll("03\\.", " dritter ");
                sout = sout.replaceAll("02\\.", " zweiter ");
                sout = sout.replaceAll("01\\.", " erster ");
                sout = sout.replaceAll("9\\.", " neunter ");
                sout = sout.replaceAll("8\\.", " achter ");
                sout = sout.replaceAll("7\\.", " siebenter ");
                sout = sout.replaceAll("6\\.", " sechster ");
                sout = sout.replaceAll("5\\.", " fünfter ");
                sout = sout.replaceAll("4\\.", " vierter ");
                sout = sout.replaceAll("3\\.", " dritter ");
                sout = sout.replaceAll("2\\.", " zweiter ");
                sout = sout.replaceAll("1\\.", " erster ");
            }
        }


        // "ca." in either case is read as "zirka".
        if (sout.contains("Ca.") || sout.contains("ca.")) {
            sout = sout.replaceAll("Ca\\.", " zirka ");
            sout = sout.replaceAll("ca\\.", " zirka ");
        }

        // replacement pairs: pattern followed by its substitute
        int mincount = aktlines.length;
        // Steps two entries at a time; a trailing entry with no substitute is skipped by the i + 1
        // check.
        int i = 0;
        while (i < mincount) {
            // A pattern longer than the text is skipped.
            if (sout.length() >= aktlines[i].length()) {
                if (i + 1 < mincount) {
                    // Entries are regex patterns; an invalid one throws, which is printed, and the
                    // remaining pairs still run.
                    try {
                        sout = sout.replaceAll(aktlines[i], aktlines[i + 1]);

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
            i = i + 2;
        }
        // Any hyphen left after the passes above is spoken as a pause instead of "minus".
        sout = sout.replaceAll("\\-", " ");
        return sout;
    }

    // liest eine Textdatei aus den Assets
    private static String LoadStringRes(String datei, Activity act) {
        // Returns null when the asset cannot be opened or read.
        String text = null;
        AssetManager am = act.getAssets();
        InputStream is;
        try {
            is = am.open(datei);
            // The buffer size comes from available() and the stream is read with one read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Bytes are decoded with the platform default charset.
            text = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Reports whether system animations run, from the global animator duration scale.
     */
    public boolean isAnimationEnabled() {
        // Stays at 1.0 below API 17 or when the setting is missing, so animations then count as
        // enabled.
        float scale = 1.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                scale = android.provider.Settings.Global.getFloat(this.getApplicationContext().getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE);
                Log.e("anim scale", "" + scale);
            } catch (android.provider.Settings.SettingNotFoundException exc) {
                exc.printStackTrace();
            }
        }
        // Only a scale of zero or below counts as disabled; any positive scale, even a slowed one,
        // returns true.
        return scale>0;
    }

}
