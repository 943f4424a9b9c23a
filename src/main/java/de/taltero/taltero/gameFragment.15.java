package de.taltero.taltero;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Game screen fragment. One click handler serves the overlay pages, the pause, abort, step-back
 * and feedback alerts, the joker button and the dice buttons with ids 100 to 105.
 */
public class gameFragment extends Fragment implements View.OnClickListener {

    public RelativeLayout rlview;
    private int feedbackstep;
    private MainActivity caller;
    private boolean isTTT;
    public game aGame;
    private int typ;
    SharedPreferences pref;
    private float scale;
    private int buttondownid;
    private boolean buttondown;
    private boolean lastanswergood;
    final int[] catnames;


    @Override
    public void onClick(View view) {
        int id = view.getId();
        String knowledge;
        String url;

        switch (id) {

            case R.id.btn_id_wiki:

                // The shield must be added before the page fragment, which goes into the
                // wiki_holder_id layer that this call creates.
                boolean rot=addWikiShieldAndRotate();
                FragmentManager fragmentMan = getParentFragmentManager();
                FragmentTransaction fragTransaction = fragmentMan.beginTransaction();

                knowledge = aGame.currentQuestion.knowledge;
                Log.e("url ", knowledge);
                // Replaces every "http:" in the string, not only the scheme, so the page always
                // loads over https.
                if (knowledge.contains("http:"))
                {
                    knowledge = knowledge.replace("http:", "https:");
                    Log.e("URL ", knowledge);
                }
                // The listed characters stay as they are, so the URL structure and any existing
                // %xx escapes survive; a space, for example, becomes %20.
                String encodedString = Uri.encode(knowledge, "@#=*+-_.,:!?()/~'%");

                if (InternetCheck.isConnectedToWifi(caller) || InternetCheck.isConnectedToMobile(caller)) {
                    url = encodedString;
                }
                else {
                    // Without a connection the bundled offline page is shown instead of the
                    // question's link.
                    url = "file:///android_asset/NoInternet.html"; //no internet
                }

                wikiFragment wikiFrag = wikiFragment.newInstance(url, caller);
                wikiFrag.rotated=rot;
                fragTransaction.add(R.id.wiki_holder_id,wikiFrag);
                fragTransaction.commit();
                break;
            case R.id.btn_id_improve:
                boolean rotate=addWikiShieldAndRotate();
                FragmentManager frag = getParentFragmentManager();
                FragmentTransaction fragTransaction1 = frag.beginTransaction();
                String baseURL = "https://report.example/dbservice/index.php?Action=repTab";
                // The adder value is "Android:" plus maker and model with spaces turned into
                // underscores, e.g. "Google Pixel 7" gives "Android:Google_Pixel_7".
                String tUrl = String.format("%s&id=%s&adder=%s",baseURL,aGame.currentQuestion.ID,("Android:"+Build.MANUFACTURER+" "+Build.MODEL).replace(" ","_"));
                boolean rotateScreen=rotate;
                // On API 26 and later these three Samsung models never rotate the whole screen for
                // the report page. The page itself still gets the shield's rotation flag.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
                    if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                        if (Build.MODEL.equalsIgnoreCase("SM-G950F"))
                            rotateScreen=false;
                        if (Build.MODEL.equalsIgnoreCase("SM-G960F"))
                            rotateScreen=false;
                        if (Build.MODEL.equalsIgnoreCase("SM-G965F"))
                            rotateScreen=false;
                    }
                String urlString="file:///android_asset/NoInternet.html";

                if (InternetCheck.isConnectedToWifi(caller) || InternetCheck.isConnectedToMobile(caller)) {
                    urlString = tUrl;
                }
                else {
                    // The offline page is never shown with the whole screen rotated.
                    rotateScreen=false;
                }
                wikiFragment wikiFrag1 = wikiFragment.newInstance(urlString, caller);
                wikiFrag1.rotated=rotate;
                wikiFrag1.rotateWholeScreen=rotateScreen;
                fragTransaction1.add(R.id.wiki_holder_id,wikiFrag1);
                fragTransaction1.commit();
                break;
            case R.id.btn_id_next:
                // After a correct answer to a team question, jokers are handed out before the game
                // moves on.
                if (lastanswergood && aGame.currentQuestion.isteam)
                    giveJokers();
                else
                    goNext();
                break;
            case R.id.alertBtnHelp: {
                boolean rotate2=addWikiShieldAndRotate();
                FragmentManager fList = getParentFragmentManager();
                FragmentTransaction fragTransaction2 = fList.beginTransaction();
                String hurl="file:///android_asset/Help.html";
                wikiFragment wikiFrag2 = wikiFragment.newInstance(hurl,caller);
                wikiFrag2.rotated=rotate2;
                fragTransaction2.add(R.id.wiki_holder_id, wikiFrag2);
                fragTransaction2.commit();
                break;
            }
            case R.id.alertBtnSets: {
                FragmentManager fList = getParentFragmentManager();
                FragmentTransaction fragTransaction3 = fList.beginTransaction();

                // In buzzer mode outside TTT, the buzzing slot decides the orientation, not the
                // current slot. TTT never rotates.
                int theslot = aGame.getCurrentSlot();
                if (isTTT==false) {
                    if (aGame.buzzerMode != 0) {
                        theslot = aGame.buzzerActiveSlot;
                    }
                }
                boolean rot3=false;
                if (isTTT)
                    rot3=false;
                else
                    rot3=needsRotation(theslot);

                fragTransaction3.add(R.id.alertHolder, settingsFragment.newInstance(true,rot3));
                // Only the settings page goes on the back stack (name "set"), so Back closes it.
                // The page overlays are plain adds.
                fragTransaction3.addToBackStack("set").commit();
                break;
            }
            case R.id.alertBtnHome:
                showAbortAlert();
                break;
            case R.id.alertBtnStepback:
                showStepBackAlert();
                break;
            case R.id.alertBtnNext:
                hidePauseAlert();
                break;
            case R.id.stepbackYes:
                hideAbortAlert();
                hidePauseAlert();
                caller.speak("");
                endFragment();

                // Step back ends the game like abort, then also shows the resume alert.
                caller.showResumeGameAlert2(false);
                break;
            case R.id.stepbackNo:
                hideAbortAlert();
                break;
            case R.id.abortYes:
                hideAbortAlert();
                hidePauseAlert();
                caller.speak("");
                endFragment();
                break;
            case R.id.abortNo:
                hideAbortAlert();
                break;
            case R.id.bNo:
                TextView message = rlview.findViewById(R.id.feedbackMessage);
                // 111 matches no branch under bYes, so a later Yes does nothing.
                feedbackstep = 111;
                feedback.hideFeedbackAlert(rlview);
                endFragment();
                break;
            case R.id.bYes:
                TextView message2 = rlview.findViewById(R.id.feedbackMessage);
                if (feedbackstep == 0) {
                    //first step
                    message2.setText(R.string.feed_yes);
                    feedbackstep = 2;
                    // This break leaves the switch, so one click cannot run both step 0 and step
                    // 2. The next Yes then opens the store.
                    break;
                }
                if (feedbackstep == 1) {
                    //second step yes - feedback
                    feedback.hideFeedbackAlert(rlview);
                    endFragment();
                    caller.lauchFeedback(false,false);
                }
                if (feedbackstep == 2) {
                    //second step yes - play store
                    feedback.hideFeedbackAlert(rlview);
                    endFragment();
                    caller.launchMarket();
                }
                break;
            case R.id.joker_btn_id:
                useJoker();
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                buttondown=false;
                buttondownid=-1;
                // Clears the touch listeners of all six dice so no further drag starts.
                // DiceToCenter gets the index 0 to 5, e.g. id 103 gives 3.
                for (int i=0; i<6; i++)
                {
                    View ibutton = rlview.findViewById(i+100);
                    if (ibutton!= null)
                        ibutton.setOnTouchListener(null);
                }

                DiceToCenter(id-100,view);
                break;
            default:break;
        }
    }

    /**
     * Adds a full-screen holder layer for a page fragment and a black shield with a spinning wheel
     * to the root view. Returns true only for slots 0 and 1 outside TTT while the "rotate"
     * preference is on (default true).
     */
    private boolean addWikiShieldAndRotate() {
        RelativeLayout newLayer = new RelativeLayout(caller);
        newLayer.setId(R.id.wiki_holder_id);
        RelativeLayout.LayoutParams paramLayer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        ViewGroup thelay = (ViewGroup)rlview.getRootView();
        thelay.addView(newLayer,paramLayer);

        // Any earlier shield is removed first, so a lookup by wiki_bg_id, as in endFragment, finds
        // the current one.
        RelativeLayout old_shield = (RelativeLayout)thelay.findViewById(R.id.wiki_bg_id);
        if (old_shield!=null)
            thelay.removeView(old_shield);


        RelativeLayout shield = new RelativeLayout(caller);
        shield.setId(R.id.wiki_bg_id);
        shield.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams paramShield = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        thelay.addView(shield, paramShield);

        ImageView wheel = new ImageView(caller);
        // 70 dp wheel, converted to pixels by scale.
        RelativeLayout.LayoutParams paramWheel = new RelativeLayout.LayoutParams((int) (70f*scale),(int) (70f*scale));
        paramWheel.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramWheel.addRule(RelativeLayout.CENTER_VERTICAL);

        wheel.setImageResource(R.drawable.wheel80);
        wheel.setId(16666);
        shield.addView(wheel, paramWheel);
        rotateInfinite(wheel, 500);
        int slotr = aGame.getCurrentSlot();
        if (isTTT==false) {
            if (aGame.buzzerMode != 0) {
                slotr = aGame.buzzerActiveSlot;
            }
        }

        // Reads the pref field, so countdownDuration must have loaded it before this runs.
        return ((slotr < 2)&&(!isTTT)&&pref.getBoolean("rotate", true));
    }

    /**
     * Removes this fragment and stops keeping the screen on. Outside TTT it also drops the shield
     * and forces landscape again. TTT keeps its orientation.
     */
    public void endFragment() {
        FragmentManager fList = getParentFragmentManager();
        FragmentTransaction fragTransaction = fList.beginTransaction();
        fragTransaction.remove(this);
        fragTransaction.commit();
        caller.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (isTTT==false)
        {
            ViewGroup thelay = (ViewGroup)rlview.getRootView();
            RelativeLayout shield = (RelativeLayout)thelay.findViewById(R.id.wiki_bg_id);
            if (shield!=null)
                thelay.removeView(shield);
            caller.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    public void speakCatName(int id) {
        // id indexes catnames and must be within its length.
        caller.speak(caller.getString(catnames[id]));
    }

    /**
     * Also loads the preferences into the pref field that other methods read. Extra-time mode adds
     * 10000 in the unit of base, e.g. 20000 becomes 30000.
     */
    int countdownDuration(int base) {
        pref = caller.getSharedPreferences(caller.getString(R.string.prefs), Context.MODE_PRIVATE);
        int duration = base;
        if (pref.getBoolean("extratimemode", false))
            duration += 10000;
        return duration;
    }






    public void playBadFX() {
        // Each call creates a new player at half volume, and it is released once playback ends.
        MediaPlayer mediaPlayer2 = MediaPlayer.create(caller, R.raw.bad);
        mediaPlayer2.setVolume(0.5f, 0.5f);
        mediaPlayer2.setOnCompletionListener(mp -> {
            mp.reset();
            mp.release();
        });

        mediaPlayer2.start();

    }

    public void playGoodFX() {
        MediaPlayer mediaPlayer = MediaPlayer.create(caller, R.raw.good);
        mediaPlayer.setVolume(0.5f, 0.5f);
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.reset();
            mp.release();
        });

        mediaPlayer.start();
    }




    /**
     * Overlays a prompt with one round button for each player named in the comma-separated list of
     * indexes into aGame.players.
     */
    public void drawPlayerSelectScreen() {
        String playersString = aGame.getAllPlayersString();
        Log.e("players possible",playersString);
        String plays[] = playersString.split(",");
        ImageView fogImhage = new ImageView(caller);
        fogImhage.setBackgroundColor(getResources().getColor(R.color.awdarkeralpha));
        RelativeLayout.LayoutParams paramFog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

        // The empty handler makes the fog take every tap, so views beneath it cannot be reached.
        fogImhage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nothing
            }
        });
        rlview.addView(fogImhage,paramFog);
        RelativeLayout scrollback = new RelativeLayout(caller);
        scrollback.setBackgroundColor(getResources().getColor(R.color.awback));
        scrollback.setPadding(9,9,9,9);
        RelativeLayout.LayoutParams scrollparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollparams.addRule(RelativeLayout.CENTER_VERTICAL);
        scrollparams.setMargins(19,9,19,9);
        rlview.addView(scrollback,scrollparams);

        TextView message2 = new TextView(caller);
        message2.setBackgroundColor(Color.TRANSPARENT);
        String someText= getString(R.string.promt_cardnextplayer);
        caller.speak(someText);
        float theSize=32f * scale;
        message2.setTextColor(Color.WHITE);
        message2.setBackgroundColor(Color.TRANSPARENT);
        message2.setTextSize(TypedValue.COMPLEX_UNIT_PX, theSize);
        message2.setGravity(Gravity.CENTER);
        Typeface myTypeface = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        message2.setTypeface(myTypeface);
        message2.setText(someText);
        // R.id.space serves as the anchor that places the player row below the prompt.
        message2.setId(R.id.space);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageParams.setMargins(9, 9, 9, 9);
        scrollback.addView(message2,messageParams);

        LinearLayout lilay = new LinearLayout(caller);
        lilay.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams lileyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lileyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lileyParams.addRule(RelativeLayout.BELOW,R.id.space);
        scrollback.addView(lilay,lileyParams);

        for (int i=0;i<plays.length;i++)
        {
            // Empty entries are skipped, e.g. "0,2," gives players 0 and 2. Every other entry must
            // parse as an integer within the bounds of players.
            if (plays[i].length()>0) {
                final int playernum = Integer.parseInt(plays[i]);
                String playername = aGame.players[playernum].name;
                int playerslot = aGame.players[playernum].slot;
                int playercolor = aGame.getColorForSlot(playerslot);

                float pHeight = 150 * scale;
                float pWidth = 150 * scale;

                MyArcView playerView = new MyArcView(caller,null);
                playerView.setColors(playercolor, Color.BLACK);
                int arcsize = 0;
                playerView.numlights = arcsize;
                playerView.setAlpha(1.0f);
                Bitmap aBitmap = BitmapCategory.ovalBitmapWithName(playername, pHeight, pHeight, Color.WHITE, Color.BLACK, caller);
                playerView.setPlayerImage(aBitmap);

                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams((int) (pHeight), (int)pWidth);
                lilay.addView(playerView,viewParams);
                playerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("playernum",""+playernum);
                        // Choosing a player sets it current and passes typ minus one to
                        // questionOut.
                        aGame.currentPlayer=playernum;
                        questionOut(typ-1);
                    }
                });
            }
        }
    }



}
