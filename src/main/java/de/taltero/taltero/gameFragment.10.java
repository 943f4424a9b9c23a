package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Random;

public class gameFragment extends Fragment implements View.OnClickListener {


    public RelativeLayout rlview;


    private MainActivity caller;

    private int width;
    private int height;

    MediaPlayer mptick;
    MediaPlayer mpclock;
    public game aGame;
    private wordPuzzle puzzle;


    private Bitmap buzzerBig;
    private Bitmap buzzerFiltered;

    private float scale;

    final String[] letters;

    public myCountDownTimer gameTimer;
    private myCountDownTimer waitTimer;


    private boolean doSpeech;
    private int typ;

    private String[] boardarray;

    SharedPreferences pref;

    View.OnTouchListener ButtonTouchListener;

    long startmillis;

    //--------------------- hilfsfunktionen ---------------------------
    /**
     * Fragebildschirm aufbauen, Frage und Antworten zusammen sprechen und den Countdown starten
     */
    private void drawQuestion() {

        // The previous touch handler and waitTimer are stopped before the new screen is built, so
        // they cannot act on it.
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        initVars();

        // Layout uses a 16 × 12 grid. For example, a width of 1600 gives unitW = 100.
        double unitW = width / 16d;
        double unitH = height / 12d;

        addBG();

        int initPos = aGame.getCurrentPosForOneRound();
        boardarray[initPos - 1].split(":");


        addMainImageBG();
        addQuestionView();

        String textMix = aGame.currentQuestion.question + "";

        //playerView
        addPlayerView();
        //----------------


        MyArcView arc = (MyArcView) rlview.findViewById(6666);


        // Holds answer numbers 1 to 4, and only those whose text is non-empty. In game or team
        // questions that are not matrix games, only a1 and a2 are used and their order is kept.
        ArrayList<Integer> antworten = new ArrayList<Integer>();

        boolean doShuffle = true;
        if (aGame.buzzerMode != 0) { //BUZZERMODE
            doShuffle = true;
            if (aGame.currentQuestion.a1.length() > 0) {
                antworten.add(1);
            }
            if (aGame.currentQuestion.a2.length() > 0) {
                antworten.add(2);
            }
            if (aGame.currentQuestion.a3.length() > 0) {
                antworten.add(3);
            }
            if (aGame.currentQuestion.a4.length() > 0) {
                antworten.add(4);
            }
        } else {

            if (aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame){
                doShuffle = true;
                if (aGame.currentQuestion.a1.length() > 0){ antworten.add(1); }
                if (aGame.currentQuestion.a2.length() > 0){ antworten.add(2); }
                if (aGame.currentQuestion.a3.length() > 0){ antworten.add(3); }
                if (aGame.currentQuestion.a4.length() > 0){ antworten.add(4); }
            }else{
                if (aGame.currentQuestion.isgame || aGame.currentQuestion.isteam) {
                    doShuffle = false;

                    if (aGame.currentQuestion.a1.length() > 0) {
                        antworten.add(1);
                    }
                    if (aGame.currentQuestion.a2.length() > 0) {
                        antworten.add(2);
                    }
                } else {
                    doShuffle = true;

                    if (aGame.currentQuestion.a1.length() > 0) {
                        antworten.add(1);
                    }
                    if (aGame.currentQuestion.a2.length() > 0) {
                        antworten.add(2);
                    }
                    if (aGame.currentQuestion.a3.length() > 0) {
                        antworten.add(3);
                    }
                    if (aGame.currentQuestion.a4.length() > 0) {
                        antworten.add(4);
                    }
                }
            }
        }



        //richtig vor falsch, ja vor nein
        int ri = antworten.size();

        // For a two-answer question, "Richtig" is always placed before "Falsch" and "Ja" before
        // "Nein", ignoring case, and shuffling is turned off. When the pair is stored reversed,
        // the two slots are swapped so the positive answer still comes first.
        if (ri == 2) {
            if (aGame.currentQuestion.a1.equalsIgnoreCase("Richtig")) {
                if (aGame.currentQuestion.a2.equalsIgnoreCase("Falsch")) {
                    doShuffle = false;
                }
            }
            if (aGame.currentQuestion.a2.equalsIgnoreCase("Richtig")) {
                if (aGame.currentQuestion.a1.equalsIgnoreCase("Falsch")) {
                    antworten.set(0, 2);
                    antworten.set(1, 1);
                    doShuffle = false;
                }
            }
            if (aGame.currentQuestion.a1.equalsIgnoreCase("Ja")) {
                if (aGame.currentQuestion.a2.equalsIgnoreCase("Nein")) {
                    doShuffle = false;
                }
            }
            if (aGame.currentQuestion.a2.equalsIgnoreCase("Ja")) {
                if (aGame.currentQuestion.a1.equalsIgnoreCase("Nein")) {
                    antworten.set(0, 2);
                    antworten.set(1, 1);
                    doShuffle = false;
                }
            }
        }



        // Each pass moves a random entry to the end, 19 times in all. An empty list would make
        // nextInt(0) throw, so at least one answer must have text whenever doShuffle is still true
        // here.
        if (doShuffle) {
            //mischen etliche male
            Random rand = new Random();
            for (int i = 0; i < 19; i++) {

                int randomIndex = rand.nextInt(antworten.size()); //0-3
                Integer wert = antworten.get(randomIndex);
                antworten.remove(randomIndex);
                antworten.add(wert);
            }

        }


        // Both calls get the same list, so the answers on screen and in the mirrored copy appear
        // in the same order.
        addAnswers(antworten);
        addMirroredQuestion(antworten);


        // Builds the text to speak: the question, then for each answer letters[ai] and the
        // answer's text, with "|oder|" placed before the last one. For two answers this gives
        // question + letters[0] + text1 + "|oder|" + letters[1] + text2. In matrix games each
        // answer is only prefixed with "|". letters needs at least as many entries as there are
        // answers, up to 4.
        for (int ai = 0; ai < antworten.size(); ai++) {

            if (aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame) {

                textMix = textMix + "|";
            } else {

                if (ai == antworten.size() - 1) {
                    textMix = textMix + "|" + "oder" + "|";
                }
                textMix = textMix + letters[ai];

            }

            // The text is read back from views with ids 6000 + position, so addAnswers must
            // already have created them in this order. A missing id makes tv null.
            int t = 6000 + ai;

            TextView tv = rlview.findViewById(t);
            String uvtv = tv.getText() + "";
            textMix = textMix + uvtv;


        }
        //------------------------------------

        doSpeech = pref.getBoolean("speakmode", true);
        if (doSpeech) {
            final String finalTextMix = textMix;
            // Speech is posted 10 ms later rather than run inline. getHandler is only non-null
            // while rlview is attached.
            rlview.getHandler().postDelayed(() -> caller.speak(finalTextMix), 10);

        }

        float volu = 0.5f;

        mptick.setVolume(volu, volu);  //volume zwischen 0 und 1
        // This is the display position where answer 1 ended up after ordering and shuffling. The
        // timeout path hands it to answerQuestion.
        final int rightone = antworten.indexOf(1);

        final int di = countdownDuration(30000);

        //gibt nur im bestimmten Gamemodus einen countdown
        if (typ == 1 || typ == 2 || typ == 3 || typ == 4) {
            // A countdown is created only for typ 1 to 4 and ticks once per second. p is the
            // elapsed fraction, so with di = 30000 and 7000 ms left, p ≈ 0.77, and the tick sound
            // plays from 75 % onward. When the timer finishes, the arc is set to full and the
            // question is answered with false.
            gameTimer = new myCountDownTimer(di, 1000) {

                public void onTick(long millisUntilFinished) {
                    float p = (di - millisUntilFinished) / ((float) di);
                    arc.setProgress(p);

                    if (p >= 0.75) {
                        mptick.start();
                    }
                }

                public void onFinish() {
                    arc.setProgress(1f);
                    mpclock.setVolume(0.5f, 0.5f);  //volume zwischen 0 und 1
                    mpclock.start();

                    answerQuestion(false, rightone);
                }
            }.start();


        }


        int jo = aGame.getJokers();
        // The joker appears only while jokers remain and there are more than two answers. The icon
        // shows 1, 2, or the third image for 3 or more.
        if (jo > 0 && antworten.size() > 2) {
            int btnsize = (int) (150f * scale);
            RelativeLayout jokerHolder = new RelativeLayout(caller);
            jokerHolder.setBackgroundColor(Color.TRANSPARENT);
            jokerHolder.setId(R.id.joker_holder_id);

            RelativeLayout.LayoutParams jParams = new RelativeLayout.LayoutParams(btnsize, btnsize);
            // The holder's right edge sits at 2 units and its bottom edge at the bottom of the
            // screen.
            jParams.leftMargin = (int) (2 * unitW - btnsize);
            jParams.topMargin = ((int) (12 * unitH)) - btnsize;
            rlview.addView(jokerHolder, jParams);

            int jres = 0;
            switch (jo) {
                case 1:
                    jres = R.drawable.joker1;
                    break;
                case 2:
                    jres = R.drawable.joker2;
                    break;
                default:
                    jres = R.drawable.joker3;
                    break;
            }


            ImageButton jokerButton = new ImageButton(caller);
            RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(-1, -1);
            bparams.leftMargin = 0;
            bparams.topMargin = 0;
            jokerButton.setBackgroundColor(Color.TRANSPARENT);
            jokerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            jokerButton.setImageResource(jres);
            jokerButton.setId(R.id.joker_btn_id);
            jokerButton.setPadding(2, 2, 2, 2);
            jokerButton.setOnClickListener(this);
            jokerHolder.addView(jokerButton, bparams);

            int irr = btnsize / 3;
            ImageButton jokerCount = new ImageButton(caller);
            bparams = new RelativeLayout.LayoutParams(irr, irr);
            bparams.leftMargin = 2;
            bparams.topMargin = 12;


            jokerCount.setPadding(0, 0, 0, 0);
            jokerCount.setBackgroundColor(Color.TRANSPARENT);

            jokerCount.setScaleType(ImageView.ScaleType.FIT_XY);
            jokerCount.setImageBitmap(BitmapCategory.ovalBitmapWithNumber("" + jo, btnsize / 3f, btnsize / 3f, Color.WHITE, Color.RED, caller));
            jokerHolder.addView(jokerCount, bparams);


            if (caller.isAnimationEnabled()) {
                // Slides the holder up from the bottom edge until 1/8 of its height still hangs
                // below. With height 150 this is 150/8 = 18, so y = 12·unitH − 132. The branch
                // without animation sets the same final y after 121 ms.
                ObjectAnimator jokmani = ObjectAnimator.ofFloat(jokerHolder, "y", new float[]{(float) unitH * 12f, (float) ((12d * unitH) - (float) jParams.height + (float) ((int) (float) jParams.height / 8))});
                jokmani.start();
            } else {
                final RelativeLayout jh = jokerHolder;

                jokerHolder.getHandler().postDelayed(() -> jh.setY((float) ((12d * unitH) - (float) jParams.height + (float) ((int) (float) jParams.height / 8))), 121);
            }

        }

        startmillis = System.currentTimeMillis();

    }


    /**
     * The fade repeats without end, and no reference to the animator is kept, so it stops only
     * when the view goes away.
     */
    private void blink(View view) {
        rlview.getHandler().postDelayed(() -> {
            ObjectAnimator fadeAnim =ObjectAnimator.ofFloat(view, "alpha", 1f, 0.6f);
            fadeAnim.setRepeatCount(ValueAnimator.INFINITE);
            fadeAnim.setRepeatMode(ValueAnimator.REVERSE);
            fadeAnim.setDuration(500);
            fadeAnim.start();
        }, 10);
    }

    /**
     * Three reverse repeats make four 200 ms passes, 800 ms in total, ending back at alpha 1.
     */
    private void blinkQuestion(View view) {

        ObjectAnimator fadeAnim =ObjectAnimator.ofFloat(view, "alpha", 1f,.2f);


        fadeAnim.setRepeatCount(3);

        fadeAnim.setRepeatMode(ValueAnimator.REVERSE);

        fadeAnim.setDuration(200);
        fadeAnim.start();
    }

    private void showNextImprove() {
        double unitW = width / 16d;
        double unitH = height / 12d;

        View menu = rlview.findViewById(R.id.joker_holder_id);
        if (menu != null) {
            menu.setVisibility(View.GONE);
            menu.setClickable(false);
        }


        View mirroredQuestion = rlview.findViewById(33431);
        if (mirroredQuestion != null) {
            mirroredQuestion.setVisibility(View.GONE);
        }

        View cpd = rlview.findViewById(R.id.user_banner_id);
        if (cpd != null) {
            cpd.setVisibility(View.INVISIBLE);
        }


        if (aGame.currentQuestion.copyright.length() > 0) {


            boolean moveright = false;
            if (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub == 32)
                moveright = true;

            RelativeLayout cpdHolder = new RelativeLayout(caller);

            RelativeLayout.LayoutParams cpdParams = new RelativeLayout.LayoutParams((int) (14d * unitW), (int) (40f * scale));
            double mal1 = 1d;
            if (moveright) mal1 = 2.5d;
            cpdParams.leftMargin = (int) (mal1 * unitW);

            cpdParams.topMargin = (int) (scale * 420f + 3d * unitH);

            // On screens with an aspect ratio of 1.5 or less, the line sits at 9.6 units instead
            // of below the fixed 420·scale offset.
            if ((float) width / (float) height <= 1.5f) {
                cpdParams.topMargin = (int) (9.6d * unitH);
            }
            if (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub == 33) {
                // For gamesub 33 the line is centred on a block 7·unitH wide. With unitW 100 and
                // unitH 100 this gives (1600 − 700) / 2 = 450.
                cpdParams.leftMargin = (int) ((16d * unitW - 7d * unitH) / 2d);
            }

            cpdHolder.setBackgroundColor(Color.TRANSPARENT);
            cpdHolder.setId(R.id.copyright_holder_id);
            rlview.addView(cpdHolder, cpdParams);
            TextView cpdTV = new TextView(caller);
            RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(-2, -1);


            cpdTV.setTextColor(Color.WHITE);
            cpdTV.setTextSize(0, 18f * scale);
            cpdTV.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Regular.ttf"));
            cpdTV.setLines(1);
            cpdTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            cpdTV.setHorizontallyScrolling(true);
            cpdTV.setHorizontalFadingEdgeEnabled(true);
            cpdTV.setSingleLine(true);
            cpdTV.setSelected(true);
            cpdTV.setId(R.id.copyright_text_id);
            cpdTV.setGravity(Gravity.CENTER_VERTICAL);
            cpdTV.setBackgroundColor(Color.TRANSPARENT);
            cpdTV.setText("Copyright:  " + aGame.currentQuestion.copyright);
            cpdHolder.addView(cpdTV, tparams);
        }

        //toNext


        int btnsize = (int) (1.5d * unitH);


        ImageButton toNextBtn = new ImageButton(caller);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnsize, btnsize);
        params.leftMargin = ((int) (15.5d * unitW)) - btnsize;
        params.topMargin = ((int) (12d * unitH)) - btnsize;
        toNextBtn.setBackgroundColor(Color.TRANSPARENT);
        toNextBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        toNextBtn.setImageResource(R.drawable.btnnext);
        toNextBtn.setId(R.id.btn_id_next);
        toNextBtn.setPadding(2, 2, 2, 2);
        toNextBtn.setOnClickListener(this);
        toNextBtn.setOnTouchListener(ButtonTouchListener);
        rlview.addView(toNextBtn, params);


        ImageButton improveBtn = new ImageButton(caller);
        params = new RelativeLayout.LayoutParams(btnsize, btnsize);
        params.leftMargin = (int) (0.5d * unitW);
        params.topMargin = (int) (12d * unitH) - btnsize;
        improveBtn.setBackgroundColor(Color.TRANSPARENT);
        improveBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        improveBtn.setImageResource(R.drawable.btnimprove);
        improveBtn.setId(R.id.btn_id_improve);
        improveBtn.setPadding(2, 2, 2, 2);

        // For gamesub 6 and 23 the improve button stays in the layout, but it is invisible and
        // cannot be clicked.
        if (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub == 6) {
            improveBtn.setEnabled(false);
            improveBtn.setAlpha(0);

        } else if (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub == 23) {
            improveBtn.setEnabled(false);
            improveBtn.setAlpha(0);

        } else {
            improveBtn.setOnClickListener(this);
            improveBtn.setOnTouchListener(ButtonTouchListener);

        }
        rlview.addView(improveBtn, params);


        ImageButton wikiButton = new ImageButton(caller);
        params = new RelativeLayout.LayoutParams(btnsize, btnsize);
        params.leftMargin = (int) (8d * unitW - ((double) btnsize) / 2d);
        params.topMargin = (int) (12d * unitH) - btnsize;
        wikiButton.setBackgroundColor(Color.TRANSPARENT);
        wikiButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        wikiButton.setImageResource(R.drawable.btninfo);
        wikiButton.setId(R.id.btn_id_wiki);
        wikiButton.setPadding(2, 2, 2, 2);
        rlview.addView(wikiButton, params);
        // The info button only works when the question has knowledge text. Otherwise it is
        // invisible and disabled.
        if (aGame.currentQuestion.knowledge.length() > 0) {
            wikiButton.setOnClickListener(this);
            wikiButton.setOnTouchListener(ButtonTouchListener);
        } else {
            wikiButton.setEnabled(false);
            wikiButton.setAlpha(0);

        }


        //pause button
        int psize = (int) (110f * scale);

        final ImageButton pauseButton = new ImageButton(caller);
        params = new RelativeLayout.LayoutParams(psize, psize);



        // If psize is larger than 2·unitH, this margin is negative and the button is partly off
        // screen.
        params.topMargin = (int) (2d * unitH) - psize;
        params.leftMargin = (int) (15.4d * unitW - ((double) psize) / 2d);
        pauseButton.setBackgroundColor(Color.TRANSPARENT);
        pauseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        pauseButton.setImageResource(R.drawable.aw_dots);
        pauseButton.setPadding(2, 2, 2, 2);
        rlview.addView(pauseButton, params);


        // onTouch runs for every touch event, not just once. showPauseAlert only builds its
        // overlay while none exists, so repeated calls add nothing. Returning false lets the event
        // continue.
        pauseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showPauseAlert();
                return false;
            }
        });


        MyArcView cdView = rlview.findViewById(6666);

        if (cdView != null) {
            cdView.setOnTouchListener((view, motionEvent) -> {
                showPauseAlert();
                return false;
            });

        }


        if (aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame) {

            Bitmap bi = puzzle.getMatrixBitmap(caller, true);
            ImageView iiv = rlview.findViewById(333);
            iiv.setImageBitmap(bi);

        }

        // The big buzzer image is shown once, then both bitmap fields are cleared so they can be
        // reclaimed.
        if (buzzerBig != null) {

            ImageView biv = rlview.findViewById(53434);
            if (biv != null) {
                biv.setImageBitmap(buzzerBig);
            }

            buzzerFiltered = null;
            buzzerBig = null;
        }

        System.gc();

    }

    /**
     * This uses the same id as the pause overlay, so only one of the two can be open at a time,
     * and hidePauseAlert removes whichever one is open. The layout i must contain bNo and bYes.
     */
    public void showFeedbackAlert(int i) {
        RelativeLayout ls = rlview.findViewById(R.id.view_id_feedback);
        if (ls == null) {


            RelativeLayout alertLayout = new RelativeLayout(caller);
            alertLayout.setId(R.id.view_id_feedback);
            RelativeLayout.LayoutParams ieseParams = new RelativeLayout.LayoutParams(-1, -1);
            rlview.addView(alertLayout, ieseParams);

            View view = caller.getLayoutInflater().inflate(i, null);

            Button ba = view.findViewById(R.id.bNo);
            ba.setOnClickListener(this);
            ba = view.findViewById(R.id.bYes);
            ba.setOnClickListener(this);
            rotateViewForSlot(alertLayout, 2);

            alertLayout.addView(view);
        }
    }


    public void hideAbortAlert() {


        // This assumes the abort or step-back overlay exists; if it does not, ls is null and the
        // next call throws. Both overlays share this id.
        RelativeLayout ls = rlview.findViewById(R.id.view_id_abort);
        ls.removeAllViews();

        rlview.removeView(ls);

    }

    public void showAbortAlert() {


        // The abort and step-back overlays share one id, so opening either one blocks the other.
        RelativeLayout ls = rlview.findViewById(R.id.view_id_abort);

        if (ls == null) {

            RelativeLayout alertLayout = new RelativeLayout(caller);

            alertLayout.setId(R.id.view_id_abort);

            RelativeLayout.LayoutParams ies2Params = new RelativeLayout.LayoutParams(-1, -1);
            rlview.addView(alertLayout, ies2Params);


            View temp = caller.getLayoutInflater().inflate(R.layout.abort_alert_view, alertLayout);

            Button na = temp.findViewById(R.id.abortNo);
            na.setOnClickListener(this);
            na = temp.findViewById(R.id.abortYes);
            na.setOnClickListener(this);
        }


    }

    public void showStepBackAlert() {


        RelativeLayout ls = rlview.findViewById(R.id.view_id_abort);

        if (ls == null) {

            RelativeLayout alertLayout = new RelativeLayout(caller);

            alertLayout.setId(R.id.view_id_abort);

            RelativeLayout.LayoutParams ies2Params = new RelativeLayout.LayoutParams(-1, -1);
            rlview.addView(alertLayout, ies2Params);


            View temp = caller.getLayoutInflater().inflate(R.layout.stepback_alert_view, alertLayout);

            Button na = temp.findViewById(R.id.stepbackNo);
            na.setOnClickListener(this);
            na = temp.findViewById(R.id.stepbackYes);
            na.setOnClickListener(this);
        }

    }


    public void showGameHelp(String str) {

        final View view = caller.getLayoutInflater().inflate(R.layout.game_help, null);
        RelativeLayout.LayoutParams ieseParams = new RelativeLayout.LayoutParams(-1, -1);
        rlview.addView(view, ieseParams);


        String a = LoadStringRes(str, caller);

        // For team players the help text is switched to plural wording. Only the listed phrases
        // are changed, and most of them only at their first occurrence.
        if (aGame.isTeamPlayer(aGame.currentPlayer)) {
            a = a.replaceFirst("Sei ", "Seid ");
            a = a.replaceFirst("Deine ", "Eure ");
            a = a.replace("er aktive Spieler ", "as aktive Team ");
            a = a.replaceFirst("darf nur er ", "darf nur das aktive Team ");


        }
        // The text must contain a newline, because index −1 would make setSpan throw. Text up to
        // that point is the title, shown bold at 1.25 times the body size, for example 30 px
        // against 24 px at scale 1.
        int index = a.indexOf("\n");


        float d = 24f * scale;
        SpannableString span = new SpannableString(a);
        span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, a.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan((int) d, false), 0, a.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(1), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan((int) (1.25d * ((double) d)), false), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView tv = view.findViewById(R.id.helpText);

        tv.setText(span);
        // Inter-word justification is only available from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tv.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }


        ImageButton btn = view.findViewById(R.id.closeBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlview.removeView(view);
            }
        });


    }


    public void hidePauseAlert() {
        RelativeLayout ls = rlview.findViewById(R.id.view_id_feedback);
        // This assumes the feedback or pause overlay is present; ls is null otherwise.
        ls.removeAllViews();

        rlview.removeView(ls);

    }


    public void showPauseAlert() {
        RelativeLayout ls = rlview.findViewById(R.id.view_id_feedback);
        if (ls == null) {
            RelativeLayout alertLayout = new RelativeLayout(caller);
            alertLayout.setId(R.id.view_id_feedback);
            RelativeLayout.LayoutParams ieseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlview.addView(alertLayout, ieseParams);

            View temp = caller.getLayoutInflater().inflate(R.layout.alert_view_pause, null);
            ImageButton ba2 = temp.findViewById(R.id.alertBtnHome);
            ba2.setOnClickListener(this);
            ba2 = temp.findViewById(R.id.alertBtnNext);
            ba2.setOnClickListener(this);
            ba2 = temp.findViewById(R.id.alertBtnHelp);
            ba2.setOnClickListener(this);
            ba2 = temp.findViewById(R.id.alertBtnSets);
            ba2.setOnClickListener(this);


            // Schritt zurück nur in den Modi 1 und 4
            ImageButton burner = temp.findViewById(R.id.alertBtnStepback);
            if (typ == 1 || typ == 4) {
                burner.setOnClickListener(this);

            } else {
                burner.setVisibility(View.INVISIBLE);
            }


            alertLayout.addView(temp);

        }

    }

    /**
     * This is true only once the next button has been added, which showNextImprove does.
     */
    private boolean canShowPause() {
        return rlview.findViewById(R.id.btn_id_next) != null;
    }

}
