package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.Random;

/**
 * Hosts the quiz mini-games. Layouts divide the screen into a 16 x 12 grid of cells and add views
 * to rlview. Fixed numeric ids (333, 6666, 33433, 53434, ...) are used to find views again.
 */
public class gameFragment extends Fragment implements View.OnClickListener {
    public game aGame;
    public RelativeLayout rlview;
    public myCountDownTimer gameTimer;
    MediaPlayer mpclock, mptick;
    private int width, height;
    private float scale;
    long startmillis;
    private myCountDownTimer waitTimer;

    private MainActivity caller;

    private int last5in50;
    private boolean lastanswergood;

    /**
     * Shows the rules text and a start button over the question view. The start button dispatches
     * on gamesub: 23 five-in-fifty, 6 match stick, 10 picture memory, 27 two-of-eight, 28 salad,
     * anything else miniGame2.
     */
    private void miniGame() {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();
        // Example: a 1600 x 1200 view gives cells of 100 x 100 px.
        double cellwidth = width / 16.;
        double cellheight = height / 12.;
        addBG();
        addQuestionView();
        addMainImageBG();
        int tm = (int)(cellheight * 3.);
        int lm = (int)(cellwidth * 6.5);
        int w = (int)(cellwidth * 8.5);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,(int)(cellheight * 4.4));
        lp.leftMargin = lm;
        lp.topMargin = tm;
        final TextView tv = new TextView(caller);
        if(aGame.currentQuestion.gamesub == 27) {
            // View 33433 only exists after addQuestionView above, so this must stay below that
            // call.
            TextView question = rlview.findViewById(33433);
            question.setText(R.string.game2of8Title);
            if(aGame.isTeamPlayer(aGame.currentPlayer)) {
                tv.setText(R.string.game2of8IntroTeam);
            } else {
                tv.setText(R.string.game2of8Intro);
            }
        } else {
            String intro = aGame.currentQuestion.a3;
            if (intro.contains(":")) {
                // Only a colon followed by a space is turned into a blank line. For example
                // "Regeln: Tippe" becomes "Regeln:\n\nTippe". A colon without a space leaves the
                // text unchanged.
                intro = intro.replaceFirst("\\: ", ":\n\n");
                tv.setText(intro);
            } else {
                tv.setText("Spielanleitung:\n\n" + intro);
            }
        }
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(0x00000000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 28);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTypeface( Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
        rlview.addView(tv,lp);
        final ImageButton btnclose = new ImageButton(caller);
        if(Build.VERSION.SDK_INT > 15) {
            btnclose.setBackground(getResources().getDrawable(R.drawable.startbtn));
        } else {
            btnclose.setBackgroundColor(getResources().getColor(R.color.awyellow));
        }
        btnclose.setScaleType(ImageView.ScaleType.FIT_XY);
        btnclose.setImageResource(R.drawable.startbm);
        int iw = (int)(240 * scale);
        int l = iw;
        int h = (int)(180 * scale);
        lp = new RelativeLayout.LayoutParams(l,h);
        // Centres the button in the text box. For example w = 850 and iw = 240 give a left offset
        // of 305.
        int left = (w - iw) / 2;
        lp.leftMargin = lm + left;
        // Places the button's bottom edge 400 * scale below the top of the text box.
        lp.topMargin = tm + (int)(400 * scale)-h;
        rlview.addView(btnclose,lp);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caller.speak("");
                rlview.removeView(tv);
                rlview.removeView(btnclose);
                if(aGame.currentQuestion.gamesub == 23) {
                    miniGame5in50();
                } else if(aGame.currentQuestion.gamesub == 6) {
                    miniGameMatchStick();
                } else if(aGame.currentQuestion.gamesub == 10) {
                    miniGameBildMerken();
                } else if(aGame.currentQuestion.gamesub == 27) {
                    miniGame2of8Fragments();
                } else if(aGame.currentQuestion.gamesub == 28) {
                    miniGameSalat2();
                } else {
                    miniGame2();
                }
            }
        });

        addPlayerView();
        // Read after the title may have been replaced for gamesub 27, so the spoken title matches
        // the shown one.
        TextView qtv = rlview.findViewById(33433);
        String text = qtv.getText().toString();
        if(aGame.currentQuestion.gamesub == 27) {
            if(aGame.isTeamPlayer(aGame.currentPlayer)) {
                caller.speak(text + "|" + getResources().getText(R.string.game2of8IntroTeam));
            } else {
                caller.speak(text + "|" + getResources().getText(R.string.game2of8Intro));
            }
        } else {
            caller.speak(text + "|" + aGame.currentQuestion.a3);
        }
    }


    /**
     * Reuses result view 53434 if it already exists. Otherwise it creates the view and inserts it
     * directly above background view 333. If 333 is absent, indexOfChild returns -1 and the image
     * goes to the bottom.
     */
    private void addResultImage(Bitmap image) {
        if(aGame.currentQuestion.isteam) {
            int teamsub = aGame.currentQuestion.teamsub;
        }
        ImageView resultView = rlview.findViewById(53434);
        if(resultView == null) {
            resultView = new ImageView(caller);
            double cellwidth = width / 16.;
            double cellheight = height / 12.;
            float cellfactor = 3f;
            // Screens of 1.5 or narrower (e.g. 4:3 = 1.33) start the image at row 3.5 instead of
            // 3.
            if((float)width / height <= 1.5f) {
                cellfactor = 3.5f;
            }
            resultView.setBackgroundColor(getResources().getColor(R.color.awdarker));
            resultView.setAlpha(1.f);
            resultView.setImageBitmap(image);
            resultView.setId(53434);
            int btnsize = (int)(380 * scale);
            RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(btnsize,btnsize);
            // Only the 10 is scaled. For example cellwidth 100 and scale 1 give 110.
            lpbtn.leftMargin = (int)(cellwidth+10 * scale);
            lpbtn.topMargin = (int)(cellfactor * cellheight + 10 * scale);
            View refview = rlview.findViewById(333);
            int index = rlview.indexOfChild(refview);
            rlview.addView(resultView, index + 1,lpbtn);
        } else {
            resultView.setImageBitmap(image);
        }
    }
    /**
     * The first image goes into view 53434. A second one, if given, is stacked above it as 53435.
     * Its alpha runs 0 to 1 and back, so a full cycle takes twice the duration.
     */
    private void addMatchResultImages(Bitmap image1, Bitmap image2,long duration) {
        double cellwidth = width / 16.;
        double cellheight = height / 12.;
        float cellfactor = 3f;

        ImageView resultView = rlview.findViewById(53434);
        if(resultView == null) {
            resultView = new ImageView(caller);
            resultView.setBackgroundColor(getResources().getColor(R.color.awdarker));
            cellfactor = 3f;
            if((float)width / height <= 1.5f) {
                cellfactor = 3.5f;
            }
            resultView.setAlpha(1.f);
            resultView.setImageBitmap(image1);
            resultView.setId(53434);
            int btnsize = (int)(380 * scale);
            RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(btnsize,btnsize);
            lpbtn.leftMargin = (int)(cellwidth+10 * scale);
            lpbtn.topMargin = (int)(cellfactor * cellheight + 10 * scale);
            View refview = rlview.findViewById(333);
            int index = rlview.indexOfChild(refview);
            rlview.addView(resultView, index + 1,lpbtn);
        } else {
            resultView.setImageBitmap(image1);
        }
        if(image2 != null) {
            resultView = new ImageView(caller);
            cellwidth = width / 16.;
            cellheight = height / 12.;
            cellfactor = 3f;
            if((float)width / height <= 1.5f) {
                cellfactor = 3.5f;
            }
            resultView.setBackgroundColor(getResources().getColor(R.color.awdarker));
            resultView.setAlpha(1.f);
            resultView.setImageBitmap(image2);
            resultView.setId(53435);
            int btnsize = (int)(380 * scale);
            RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(btnsize,btnsize);
            lpbtn.leftMargin = (int)(cellwidth+10 * scale);
            lpbtn.topMargin = (int)(cellfactor * cellheight + 10 * scale);
            View refview = rlview.findViewById(333);
            int index = rlview.indexOfChild(refview);
            // Index + 2 puts the second image above the first, which sits at index + 1.
            rlview.addView(resultView, index + 2,lpbtn);
            // second image fades in and out over the first one
            ObjectAnimator colorFade = ObjectAnimator.ofFloat(resultView, "alpha", 0.f, 1.f);
            colorFade.setRepeatCount(ObjectAnimator.INFINITE);
            colorFade.setRepeatMode(ObjectAnimator.REVERSE);
            colorFade.setDuration(duration);
            colorFade.start();
        }
    }

    private void miniGameMalen() {
        double cellwidth = width / 16.;
        double cellheight = height / 12.;
        final MyArcView timer = rlview.findViewById(6666);
        // The touch listener returns false. Being clickable lets the timer take the ACTION_DOWN,
        // so the matching ACTION_UP also reaches it and hides the question again.
        timer.setClickable(true);
        final RelativeLayout contentpanel = rlview.findViewById(33432);
        rlview.removeView(contentpanel);
        SimpleDrawingView sdr = new SimpleDrawingView(caller, null);
        RelativeLayout.LayoutParams lpsdr = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int index = rlview.indexOfChild(timer);
        // Inserted at the timer's index, so the drawing surface sits directly below the timer. The
        // timer stays on top and keeps getting touches.
        rlview.addView(sdr,index,lpsdr);

        addQuestionView();
        final TextView question = rlview.findViewById(33433);
        question.setAlpha(0.0f);
        question.setVisibility(View.INVISIBLE);
        // the question is only shown while the timer is held down
        timer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        question.setAlpha(1.0f);
                        question.setVisibility(View.VISIBLE);
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        question.setAlpha(0.0f);
                        question.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                return false;
            }
        });

        int size = (int)(cellheight * 1.5);
        final ImageButton btnrecycle = new ImageButton(caller);
        final ImageButton btnnext = new ImageButton(caller);
        lpsdr = new RelativeLayout.LayoutParams(size,size);
        // Right edge at 15.5 cells and bottom edge on the last grid row.
        lpsdr.leftMargin = (int)(cellwidth * 15.5) - size;
        lpsdr.topMargin = (int)(cellheight * 12.) - size;
        btnnext.setBackgroundColor(0x00000000);
        btnnext.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        btnnext.setPadding(2,2,2,2);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlview.removeView(sdr);
                rlview.removeView(btnnext);
                rlview.removeView(btnrecycle);
                addResultImage(sdr.getImage());
                miniGameEnd();
            }

        });
        rlview.addView(btnnext, lpsdr);
        lpsdr = new RelativeLayout.LayoutParams(size,size);
        lpsdr.leftMargin = (int)(cellwidth * 0.5);
        lpsdr.topMargin = (int)(cellheight * 12.) - size;
        btnrecycle.setBackgroundColor(0x00000000);
        btnrecycle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnrecycle.setImageResource(R.drawable.btnrecycle);
        btnrecycle.setId(R.id.clear_match_btn_id);
        btnrecycle.setPadding(2,2,2,2);
        btnrecycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sdr.recycle();
            }

        });
        rlview.addView(btnrecycle, lpsdr);

        final int duration = countdownDuration(30000);
        gameTimer = new myCountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Fraction of time elapsed. For example 30000 ms with 7000 left gives 0.77, which
                // is past 0.75, so the tick sound plays.
                float percent = (float)(duration - millisUntilFinished) / duration;
                timer.setProgress(percent);
                if(percent >= 0.75) {
                    mptick.start();
                }
            }

            @Override
            public void onFinish() {
                timer.setProgress(1.f);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                rlview.removeView(sdr);
                rlview.removeView(btnrecycle);
                rlview.removeView(btnnext);
                addResultImage(sdr.getImage());
                // A timeout ends through matchStickEnd(false). The next button ends through
                // miniGameEnd.
                matchStickEnd(false);
            }
        }.start();
        // Start time for duration measurement; taken after the countdown starts.
        startmillis = System.currentTimeMillis();
    }

    private void miniGame5in50() {
        View bgview = rlview.findViewById(333);
        if(bgview != null) {
            bgview.setAlpha(0.0f);
        }
        View main_bg_view = caller.findViewById(R.id.main_bg_id);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) main_bg_view.getLayoutParams();
        RelativeLayout rl = (RelativeLayout)caller.getLayoutInflater().inflate(R.layout.five_in_fifty, null);
        rl.setLayoutParams(rlp);
        // Index 1 keeps the inflated panel just above the bottom child of rlview.
        rlview.addView(rl,1,rlp);

        // Must be reset before the first draw, which reads it as the round index.
        last5in50 = 0;
        draw5in50();

        final MyArcView timer = rlview.findViewById(6666);
        // A fixed 50 s. Unlike the drawing game, it does not go through countdownDuration.
        final int duration = 50000;
        gameTimer = new myCountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                float percent = (float)(duration - millisUntilFinished) / duration;
                timer.setProgress(percent);
                if(percent >= 0.75) {
                    mptick.start();
                }
            }

            @Override
            public void onFinish() {
                timer.setProgress(1.f);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                timer.setLED(false);
                // On timeout, both answer buttons are disabled and dimmed, and the failure text is
                // shown.
                showNextImprove();
                caller.findViewById(R.id.button1).setEnabled(false);
                caller.findViewById(R.id.button2).setEnabled(false);
                caller.findViewById(R.id.button1).setAlpha(0.5f);
                caller.findViewById(R.id.button2).setAlpha(0.5f);
                TextView tv = caller.findViewById(R.id.finish);
                tv.setText(R.string.game5bad);
                tv.setVisibility(View.VISIBLE);
            }
        }.start();

        startmillis = System.currentTimeMillis();
    }

    private void draw5in50() {
        // The question, a1 and a2 each hold one "|"-separated entry per round. a1 holds the
        // correct answers and a2 the wrong ones. Each needs more than last5in50 entries, or the
        // lookup below throws.
        String[] split = aGame.currentQuestion.question.split("\\|");
        String[] split1 = aGame.currentQuestion.a1.split("\\|");
        String[] split2 = aGame.currentQuestion.a2.split("\\|");
        int[] numids = {R.id.number1,R.id.number2,R.id.number3,R.id.number4,R.id.number5};

        Log.e("good",aGame.currentQuestion.a1);
        float fsize = scale * 32;
        // Small scales get 4 px extra. For example scale 0.5 gives 16 + 4 = 20 px.
        if(scale < 1.0f) fsize += 4.0f;
        int green = getActivity().getResources().getColor(R.color.awgreen);
        int red = getActivity().getResources().getColor(R.color.awred);
        for(int i=0;i<5;i++) {
            TextView tv = caller.findViewById(numids[i]);
            // Rounds already answered are shown green.
            if(last5in50 > i) {
                tv.setTextColor(green);
            } else {
                tv.setTextColor(Color.WHITE);
            }
        }
        Typeface tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        TextView tvs = caller.findViewById(R.id.finish);
        tvs.setTypeface(tf);
        tvs.setVisibility(View.INVISIBLE);
        tvs.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize);

        final TextView tv = caller.findViewById(R.id.question);
        tv.setText(split[last5in50]);
        tv.setTypeface(tf);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize);

        // randomly place the correct answer on the left or the right
        Random r = new Random();
        // A value of 1 keeps the correct answer on button1 (left). A value of 0 swaps both the
        // text views and the button ids so it lands on button2.
        int random = r.nextInt(2);
        Log.e("random","" + random);
        int id1 = R.id.buttontxt1;
        int id2 = R.id.buttontxt2;
        if(random == 0) {
            id1 = R.id.buttontxt2;
            id2 = R.id.buttontxt1;
        }
        TextView tva = caller.findViewById(id1);
        tva.setTypeface(tf);
        tva.setText(split1[last5in50]);
        tva.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize);
        TextView tvb = caller.findViewById(id2);
        tvb.setTypeface(tf);
        tvb.setText(split2[last5in50]);
        tvb.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize);

        String speakstr;
        int btnid = R.id.button1;
        int wrongid = R.id.button2;
        if(random==0) {
            btnid = R.id.button2;
            wrongid = R.id.button1;
        }
        // Both check images are hidden again at the start of every round.
        caller.findViewById(R.id.buttoncheck1).setAlpha(0.f);
        caller.findViewById(R.id.buttoncheck2).setAlpha(0.f);
        // The spoken format always lists the left text first. So it takes a1 first when the
        // correct answer is on the left, otherwise a2 first.
        if(random == 1) {
            speakstr = String.format(getString(R.string.gameleftright),
                    split[last5in50],split1[last5in50],split2[last5in50]);
        } else {
            speakstr = String.format(getString(R.string.gameleftright),
                    split[last5in50],split2[last5in50],split1[last5in50]);
        }
        caller.speak(speakstr);
        caller.findViewById(R.id.button1).setEnabled(true);
        caller.findViewById(R.id.button2).setEnabled(true);
        ImageButton btn = caller.findViewById(btnid);
        // Listeners are reassigned every round because the correct side changes.
        // setOnClickListener replaces the previous round's listener.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caller.speak("");
                int id = R.id.buttoncheck1;
                if (view.getId() != R.id.button1) {
                    id = R.id.buttoncheck2;
                }
                final ImageView imgview = caller.findViewById(id);
                imgview.setAlpha(1.f);
                imgview.setImageResource(R.drawable.five1);
                TextView tv = caller.findViewById(numids[last5in50]);
                tv.setTextColor(green);
                // Both buttons are disabled at once, so a second tap during the 500 ms delay
                // cannot count the round twice.
                caller.findViewById(R.id.button1).setEnabled(false);
                caller.findViewById(R.id.button2).setEnabled(false);
                playGoodFX();
                last5in50++;

                if(last5in50 < 5) {
                    // The next round is drawn 500 ms later, so the check image and the green
                    // number stay visible briefly.
                    rlview.getHandler().postDelayed(() -> draw5in50(), 500);
                } else {
                    killGameTimer();
                    // Leaves the index at the last round rather than 5. finish5in50 uses it to
                    // pick a knowledge entry, and index 5 would be past the end of a five-entry
                    // list.
                    last5in50 = 4;
                    finish5in50(true);
                }
            }
        });
        ImageButton btnwrong = caller.findViewById(wrongid);
        btnwrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is stopped first, so its onFinish cannot also run after a wrong
                // answer.
                killGameTimer();
                caller.speak("");
                int id = R.id.buttoncheck1;
                if(view.getId() != R.id.button1) {
                    id = R.id.buttoncheck2;
                }
                final ImageView imgview = caller.findViewById(id);
                imgview.setAlpha(1.f);
                imgview.setImageResource(R.drawable.five0);
                TextView tv = caller.findViewById(numids[last5in50]);
                tv.setTextColor(red);
                caller.findViewById(R.id.button1).setEnabled(false);
                caller.findViewById(R.id.button2).setEnabled(false);
                finish5in50(false);
            }
        });
    }
    private void finish5in50(boolean result) {

        MyArcView timer = rlview.findViewById(6666);
        timer.setLED(result);

        long endtime = System.currentTimeMillis();
        // Measured from when the game started, so the logged duration covers all rounds played,
        // not just the last one.
        long duration = endtime - startmillis;
        lastanswergood = result;
        int widx = aGame.getCurrentIndex();
        Logger.logAnswer(caller, result, duration, widx);
        aGame.logAnswer(result,duration);
        aGame.setCurrentCup(result);

        TextView tv = caller.findViewById(R.id.finish);
        String speechstr;
        if(result) {
            speechstr = caller.getResources().getString(R.string.game5good);
            // A correct run raises the age by 0.333. A wrong answer lowers it by a full 1.0.
            aGame.autoAge(0.333f);
        } else {
            speechstr = caller.getResources().getString(R.string.game5bad);
            aGame.autoAge(-1.0f);
            playBadFX();
        }
        tv.setText(speechstr);
        tv.setVisibility(View.VISIBLE);
        caller.speak(speechstr);
        // With more than four entries, only the entry for the round reached is kept. The field is
        // overwritten with it. With four or fewer, the knowledge text is left as it is.
        String[] splitarr = aGame.currentQuestion.knowledge.split("\\|");
        if (splitarr.length > 4) {
            String searchstr = aGame.replaceWiki(splitarr[last5in50]);
            aGame.currentQuestion.knowledge = searchstr;
        }
        showNextImprove();
    }

}
