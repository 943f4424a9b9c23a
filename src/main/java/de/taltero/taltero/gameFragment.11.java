package de.taltero.taltero;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * fragment class when the game is running
 */
public class gameFragment extends Fragment implements View.OnClickListener {
    long startmillis;
    public RelativeLayout rlview;
    public game aGame;
    private MainActivity caller;
    private String[] boardarray;
    // these are the categories we have which are shown in the middle
    final int catids[];

    final int catcolors[];
    private ArrayList<String> buzzerAnswers;
    private int width;
    private int height;
    private boolean doSpeech;
    private boolean isTTT;
    private MediaPlayer mpfanfare;
    private revealImage myRevealImage;
    private boolean lastanswergood;
    private int typ;
    private float scale;
    private gameTTT tttGame;
    private sortGame mySortGame;
    SharedPreferences pref;

    public void answerQuestion(boolean iscorrect, int clickedKey) {
        final boolean correct = iscorrect;
        final int id = clickedKey;
        final long ms = System.currentTimeMillis() - startmillis;
        int tmp = 30000;
        long totalTime = countdownDuration(tmp);
        // istot is true when fewer than 10 ms of the countdown remained, which treats the answer
        // as a timeout and drops the verdict phrase below.
        final boolean istot = ((totalTime - ms) < 10);

        if (myRevealImage != null) {
            myRevealImage.showAll();
        }


        if (doSpeech) caller.tts.stop();
        killGameTimer();

        lastanswergood = correct;
        //buzzer: show the given answers behind the question
        if (buzzerAnswers.size() > 0) {
            // Only the part of the question before the first "#" is kept, and buzzer answers
            // follow it separated by two spaces.
            String qq[] = aGame.currentQuestion.question.split("#");
            StringBuilder sb = new StringBuilder(qq[0]);
            for (int i = 0; i < buzzerAnswers.size(); i++) {
                sb.append("  ");
                sb.append(buzzerAnswers.get(i));
            }
            TextView tw = rlview.findViewById(33433);
            tw.setText(sb.toString());
        }

        //disable touch on the answer buttons
        for (int a = 0; a < 4; a++) {
            View v = rlview.findViewById(5000 + a);
            if (v != null) {
                v.setOnTouchListener(null);
            }
        }
        int sid = (correct) ? R.raw.good : R.raw.bad;

        MediaPlayer mPlayer = MediaPlayer.create(caller, sid);
        mPlayer.setVolume(0.5f, 0.5f);
        // Each player is released when it finishes, so every call creates a new one.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer m) {
                m.reset();
                m.release();
            }
        });
        mPlayer.start();

        // In buzzer mode the logged answer belongs to the player who buzzed, not to the player
        // whose turn it is.
        int myplayer = aGame.getCurrentIndex();
        if (!isNormalGame()) {
            myplayer = aGame.getIndex(aGame.buzzerActivePlayer);
        }
        // Cup limit is 2 in quick cup mode, otherwise 3.
        int maxcups = (pref.getBoolean("quickcupmode", true)) ? 2 : 3;

        if (!correct) {
            // A negative id means there is no button to mark. Otherwise the button at that index
            // is tinted green and blinks.
            if (id >= 0) {
                View okButton = rlview.findViewById(id + 5000);
                if (okButton != null) {
                    okButton.setBackgroundColor(0xFF007700);
                    blink(okButton);
                }
            }
            Logger.logAnswer(caller, false, ms, myplayer);
            aGame.logAnswer(false, ms);

            if (isNormalGame()) {
                //normales game
                aGame.autoAge(-1);
                aGame.setCurrentCup(false);
            } else {
                //buzzermodus

                if (aGame.getCurrentSlot() != aGame.buzzerActiveSlot) {
                    //der Spieler am aktuellen Platz bekommt einen Cup
                    for (int i = 0; i < 4; i++) {
                        if (aGame.buzzerPlayers[i] != -1 && i == aGame.getCurrentSlot()) {
                            // Cups are capped at maxcups; with quick mode on (the default) a
                            // player at 2 cups stays at 2.
                            aGame.buzzerCups[i] = Math.min(maxcups, aGame.buzzerCups[i] + 1);
                            break;
                        }
                    }
                } else {
                    //alle anderen Mitspieler bekommen einen Cup
                    for (int i = 0; i < 4; i++) {
                        if (aGame.buzzerPlayers[i] != -1) {
                            if (i != aGame.buzzerActiveSlot) {
                                aGame.buzzerCups[i] = Math.min(maxcups, aGame.buzzerCups[i] + 1);
                            }
                        }
                    }
                }
            }

        } else {
            Logger.logAnswer(caller, true, ms, myplayer);
            aGame.logAnswer(true, ms);
            if (isNormalGame()) {
                //normales game
                aGame.setCurrentCup(true);
                // A correct answer ages by 0.333 in tic-tac-toe and 0.5 otherwise, against -1 for
                // a wrong one.
                aGame.autoAge((isTTT) ? 0.333f : 0.5f);
            } else {
                //buzzermodus
                aGame.buzzerCups[aGame.buzzerActiveSlot] = Math.min(maxcups, aGame.buzzerCups[aGame.buzzerActiveSlot] + 1);
            }
        }
        showNextImprove();
        String ttss = "";
        if (!aGame.currentQuestion.isgame) {
            ttss = aGame.currentQuestion.a1;

            //true false ?
            boolean istruefalse = false;
            // Questions whose answer is "Richtig" or "Falsch", in any case, append the answer
            // format for both outcomes.
            if (ttss.equalsIgnoreCase("Richtig") || (ttss.equalsIgnoreCase("Falsch"))) {
                istruefalse = true;
            }
            Random r = new Random();
            int si = r.nextInt(3);
            String say = "";
            switch (si) {
                case 1:
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad1);
                    break;
                case 2:
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad2);
                    break;
                case 3:
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad3);
                    break;
                default:
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad3);
                    break;
            }
            if (istot) {
                say = "";
            }
            if (istruefalse) {
                say += "  " + String.format(caller.getString(R.string.final_tail_fmt), ttss);
            } else {
                if (!correct) {
                    say += " " + String.format(caller.getString(R.string.final_right_is), ttss);
                } else {
                    // A correct ordinary answer is spoken as the answer text alone.
                    say = ttss;
                }
            }
            caller.speak(say);
        } else {
            //mini game answer
            TextView okbutton = rlview.findViewById(6000 + id);
            String myanswer = "";
            if (okbutton != null) {
                myanswer = okbutton.getText().toString();
            }
            Log.e("answer", myanswer);
            String say = "";
            if (!aGame.currentQuestion.isteam) {
                int sub = aGame.currentQuestion.gamesub;
                say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_game);

                // These gamesub checks run in sequence, so a later match overrides the default
                // phrase.
                if (sub == 25) {
                    say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_wrong);
                }
                if (sub == 27) {
                    say = (correct) ? aGame.currentQuestion.a1 : String.format(caller.getString(R.string.final_bad_game_fmt), aGame.currentQuestion.a1);
                }
                if (sub == 16) {
                    say = (correct) ? myanswer : String.format(caller.getString(R.string.final_bad_game_fmt), myanswer);
                }
                if (sub == 12 || sub == 9 || sub == 10) {
                    // An a1 containing "Super" falls back to the generic phrase instead of reading
                    // a1.
                    if (aGame.currentQuestion.a1.contains("Super")) {
                        say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_game);
                    } else {
                        say = (correct) ? aGame.currentQuestion.a1 : String.format(caller.getString(R.string.final_bad_game_fmt), aGame.currentQuestion.a1);
                    }
                }
                if (sub == 28) {
                    if (aGame.currentQuestion.question.contains("lphabe")) {
                        say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_game);
                    } else {
                        say = (correct) ? aGame.currentQuestion.a1 : String.format(caller.getString(R.string.final_bad_game_fmt), aGame.currentQuestion.a1);
                    }
                }

            } else {
                say = (correct) ? caller.getString(R.string.final_good) : caller.getString(R.string.final_bad_game);
            }

            caller.speak(say);
        }
    }

    private void buzzerSound() {
        MediaPlayer mPlayer = MediaPlayer.create(caller, R.raw.buzzer);
        mPlayer.setVolume(0.5f, 0.5f);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer m) {
                m.reset();
                m.release();
            }
        });
        mPlayer.start();
    }

    private void cleanViewKeepAV() {
        //wir entfernen alle views und fügen wenn möglich arcview wieder rein
        MyArcView v = (MyArcView) rlview.findViewById(6666);
        if (v != null) {
            ViewGroup.LayoutParams ls = v.getLayoutParams();
            rlview.removeAllViews();
            v.setProgress(0);
            v.numlights = 0;
            rlview.addView(v, ls);
        } else {
            rlview.removeAllViews();
        }
    }

    private void cleanViewKeepTTTField() {
        // The tic-tac-toe field, tagged "ttt", is kept the same way.
        View vAv = rlview.findViewWithTag("ttt");
        if (vAv != null) {
            ViewGroup.LayoutParams ls = vAv.getLayoutParams();

            rlview.removeAllViews();
            rlview.addView(vAv, ls);
        } else {
            rlview.removeAllViews();
        }
    }

    public void setCenterCat() {
        rlview.setOnTouchListener(null);
        int mycat = aGame.currentCat;
        int mypos = aGame.getCurrentPos();
        // The setting defaults to true. When it is off, the position within a single round is
        // used.
        if (!pref.getBoolean("threeroundsendmode", true)) {
            mypos = aGame.getCurrentPosForOneRound();
        }
        int abgmycat = 0;
        if (isTTT) {
            //speicher rlview und remove -->> add
            cleanViewKeepTTTField();
            abgmycat = getResources().getColor(catcolors[mycat]);
        } else {
            cleanViewKeepAV();
            // Board entries are colon-separated with the colour at index 2, and mypos is 1-based.
            // Categories above 1 take their colour from catcolors instead.
            abgmycat = Color.parseColor(boardarray[mypos - 1].split(":")[2]);
            if (mycat > 1) {
                abgmycat = getResources().getColor(catcolors[mycat]);
            }
        }
        ImageView mycatImg = new ImageView(getActivity());
        mycatImg.setBackgroundColor(abgmycat);
        mycatImg.setId(333);
        mycatImg.setAlpha(0);
        mycatImg.setScaleType(ImageView.ScaleType.FIT_XY);

        // A 400-unit square centred on screen: with width 1920 and scale 2, startw is 800 and sx
        // is 560.
        final int startw = (int) (400 * scale);
        final float sx = (width / 2f - 200 * scale);
        final float sy = (height / 2f - 200 * scale);
        mycatImg.setImageResource(catids[mycat]);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(startw, startw);
        rl.leftMargin = (int) (sx);
        rl.topMargin = (int) (sy);

        // The category image is only added while typ is below 3.
        if (typ < 3) {
            rlview.addView(mycatImg, 0, rl);
        }

        final View iv = mycatImg;
        rlview.getHandler().postDelayed(new Runnable() {
            public void run() {
                float fax = (float) (width) / 16f;
                float fay = (float) (height) / 12f;


                ObjectAnimator o = null;
                ObjectAnimator p;
                // Only with buzzerMode 0 does the image slide from the centre to x = width/16 and
                // y = 3 or 3.5 times height/12. At 1920x1080 the ratio is 1.78, so it lands at
                // 120, 270.
                if (aGame.buzzerMode == 0) {
                    ObjectAnimator a = ObjectAnimator.ofFloat(iv, "alpha", 0, 1);
                    a.setDuration(10);
                    a.start();
                    float facty = (((float) width / (float) height) <= 1.5f) ? 3.5f : 3f;
                    o = ObjectAnimator.ofFloat(iv, "x", sx, fax * 1f);
                    p = ObjectAnimator.ofFloat(iv, "y", sy, facty * fay);
                    o.setDuration(500);
                    p.setDuration(500);
                } else {
                    p = ObjectAnimator.ofFloat(iv, "alpha", 0, 1);
                }
                // The listener sits on p because p exists in both branches. Its start fades the
                // tic-tac-toe field and its end starts the question.
                p.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        View vttt = rlview.findViewWithTag("ttt");
                        fadeout(vttt, 10);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        waitForQuestion();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                if (o != null) {
                    o.start();
                }
                p.start();
            }
        }, 10);


    }


    /////////////////////////////////////////////////////////
    private void DiceToCenter(int result, View v) {
        caller.FullScreencall();
        // rr turns the 0-based result into the 1-based face passed to showDiceResult.
        final int rr = result + 1;
        rlview.setOnTouchListener(null);
        Log.e("DiceToCenter", rr + " ");
        float sx = 0f, sy = 0f, asx, asy, imgw;
        imgw = 220;
        // A die wider than 220 units is treated as 360 units and scaled by 1. A smaller one gets
        // factor 360/220, about 1.64, and a half-size offset of 90*scale.
        if (v.getWidth() / scale > 220) {
            imgw = 360;
            sx = sy = 180 * scale;
        } else {
            sx = sy = 180 * scale / 2f;
        }

        // The die is renamed to id 1000 and made unclickable so it cannot be rolled again.
        v.setId(1000);
        v.setOnClickListener(null);
        v.setClickable(false);


        if (caller.isAnimationEnabled()) {
            Log.e("DiceToCenter", "0");
            asx = width / 2f - sx;
            asy = height / 2f - sy;
            float factor = 360 / imgw;
            ObjectAnimator o = ObjectAnimator.ofFloat(v, "scaleX", factor);
            ObjectAnimator p = ObjectAnimator.ofFloat(v, "scaleY", factor);
            ObjectAnimator q = ObjectAnimator.ofFloat(v, "x", asx);
            ObjectAnimator r = ObjectAnimator.ofFloat(v, "y", asy);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(o, p, q, r);
            set.start();
            // Only o carries the listener, so showDiceResult runs once when that animator of the
            // set ends.
            o.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animator) {
                    showDiceResult(rr);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            Log.e("DiceToCenter", "1");
            final float fimg = imgw;
            final float fsxy = sx;
            // With animations off, the final scale and position are applied at once after 150 ms.
            v.getHandler().postDelayed(() -> {
                Log.e("DiceToCenter", "2");
                float factor = 360 / fimg;
                v.setScaleX(factor);
                v.setScaleY(factor);
                v.setX(width / 2f - fsxy);
                v.setY(height / 2f - fsxy);
                showDiceResult(rr);
            }, 150);

        }

        // The other dice, ids 100 to 105, are hidden and removed from layout.
        for (int i = 0; i < 6; i++) {
            View vv = caller.findViewById(i + 100);
            if (vv != null) {
                vv.setAlpha(0);
                vv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the whole asset into one string and returns null when opening or reading fails.
     */
    private static String LoadStringRes(String strFile, Activity ctx) {
        AssetManager am = ctx.getAssets();
        String x = null;
        try {
            InputStream is = am.open(strFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            x = new String(buffer);
        } catch (IOException e) {

            e.printStackTrace();
        }
        return x;
    }


    /**
     * Wrong answers are tagged "w". One of them, picked at random, stays clickable and the rest
     * are dimmed. With a3 and a4 both filled, clickable_id is 1 or 2, and the counter matches it
     * against the order the "w" buttons are found.
     */
    private void useJoker() {
        aGame.removeAJoker();
        int totalaws = 0;
        if (aGame.currentQuestion.a3.length() > 0) totalaws++;
        if (aGame.currentQuestion.a4.length() > 0) totalaws++;
        int clickable_id = new Random().nextInt(totalaws) + 1;

        //all wrong answers except one are disabled
        int clickcounter = 0;
        for (int i = 0; i < 4; i++) {
            View v = rlview.findViewById(5000 + i);
            // Every answer button found here must carry a tag, since getTag() is dereferenced.
            if (v != null && v.getTag().equals("w")) {
                clickcounter++;
                if (clickcounter != clickable_id) {
                    v.setClickable(false);
                    v.setOnTouchListener(null);
                    v.setAlpha(0.5f);
                    // The overlay at 9000 + i is dimmed together with its button.
                    View myx = rlview.findViewById(9000 + i);
                    if (myx != null) {
                        myx.setAlpha(0.5f);
                    }
                }
            }
        }
        View vJoker = rlview.findViewById(R.id.joker_holder_id);
        if (vJoker != null) {
            vJoker.setVisibility(View.GONE);
            vJoker.setClickable(false);
        }
    }

    private void questionOut(final int next) {
        mySortGame = null;
        // next == 1000 shows the card jokers instead of sliding the view out.
        if (next == 1000) {
            cardsAskJokers();
            return;
        }

        // Slides the view off to the right. Case 0 advances the player, case 1 reports
        // lastanswergood to the tic-tac-toe game, and cases 2 and 3 reset x to 0 before preparing
        // the next player.
        ObjectAnimator o = ObjectAnimator.ofFloat(rlview, "x", width);
        o.start();
        final int nn = next;
        o.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                switch (nn) {
                    case 0:
                        aGame.nextPlayer();
                        prepareNextPlayer();
                        break;
                    case 1:
                        rlview.removeAllViews();
                        rlview.setX(0);
                        tttGame.setAnswer(lastanswergood);
                        break;
                    case 2:
                    case 3:
                        rlview.removeAllViews();
                        rlview.setX(0);
                        prepareNextPlayer();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


    }

    private void showCardsJoker(final int mode) {
        //call during card phase
        ImageView v = new ImageView(caller);
        v.setBackgroundColor(getResources().getColor(R.color.awdarker));
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(-1, -1);
        rlview.addView(v, ll);

        //jingle
        mpfanfare.setVolume(0.5f, 0.5f);
        mpfanfare.start();

        //Sonne
        ImageView vSun = new ImageView(caller);
        // The rotating star is a square of screen height, scaled from 0 to 2.3.
        RelativeLayout.LayoutParams lls = new RelativeLayout.LayoutParams(height, height);
        vSun.setImageResource(R.drawable.star);
        vSun.setScaleType(ImageView.ScaleType.FIT_XY);
        vSun.setAlpha(0.1f);
        lls.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        rlview.addView(vSun, lls);
        ObjectAnimator o = ObjectAnimator.ofFloat(vSun, "scaleX", 0, (float) 2.3);
        o.start();
        o = ObjectAnimator.ofFloat(vSun, "scaleY", 0, (float) 2.3);
        o.start();
        rotateInfinite(vSun, 5000);

        //img
        ImageView card = new ImageView(caller);
        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(-2, -2);

        // Modes other than 0, 1 and 2 fall back to the red card.
        switch (mode) {
            case 0:
                card.setImageResource(R.drawable.jokerfifty);
                break;
            case 1:
                card.setImageResource(R.drawable.btna_red);
                break;
            case 2:
                card.setImageResource(R.drawable.jokergames);
                break;
            default:
                card.setImageResource(R.drawable.btna_red);
                break;
        }

        blp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        blp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlview.addView(card, blp);
        // A touch anywhere dismisses the joker card, advances the player and leaves with typ - 1.
        rlview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rlview.removeAllViews();
                caller.speak("");
                aGame.nextPlayer();
                questionOut(typ - 1);
                return false;
            }
        });
    }

    /**
     * Collects display names of occupied buzzer slots except withoutplayer. Resetting cups and
     * granting jokers are side effects on those same players. Two names give "A ||| B", three give
     * "A, B ||| C", and any other count gives "".
     */
    private String getKommaList(int withoutplayer, boolean resetcups, boolean giveameJoker) {
        List lo = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            if (aGame.buzzerPlayers[i] != -1 && aGame.buzzerPlayers[i] != withoutplayer) {
                if (resetcups) {
                    aGame.setACupForPlayer(aGame.buzzerPlayers[i], 0);
                }
                if (giveameJoker) {
                    aGame.addAJokerForPlayer(aGame.buzzerPlayers[i]);
                }
                lo.add(aGame.getDisplayName(aGame.buzzerPlayers[i]));
            }
        }
        String ss = "";
        switch (lo.size()) {
            case 1:
                ss = (String) lo.get(0);
                break;
            case 2:
                ss = lo.get(0) + " ||| " + lo.get(1);
                break;
            case 3:
                ss = lo.get(0) + ", " + lo.get(1) + " ||| " + lo.get(2);
                break;
        }
        Log.e("komma", ss);
        return ss;
    }


}
