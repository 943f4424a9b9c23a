package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import java.util.Random;

/**
 * Fragment that builds each mini game directly on rlview. Each game adds its views, starts
 * gameTimer to drive the arc view (id 6666) and reports the result through answerQuestion or
 * matchStickEnd, from either the next button or the timer running out.
 */
public class gameFragment extends Fragment implements OnClickListener {

    public game aGame;
    public RelativeLayout rlview;

    public myCountDownTimer gameTimer;
    private myCountDownTimer waitTimer;
    private float scale;
    SharedPreferences pref;
    private int width, height;
    private MainActivity caller;

    MediaPlayer mptick;
    MediaPlayer mpclock;
    private String gamePrompt;

    private leftOrRight leftRight;
    private puzzleGame myPuzzleGame;
    private boolean hideImage;
    long startmillis;

    private void miniGameLeftOrRight() {
        // The touch listener is cleared so that touches on rlview do not reach the previous
        // screen's handler while the mini game runs.
        rlview.setOnTouchListener(null);

        double side = this.width / 16.0;
        double top = this.height / 12.0;

        // The wait countdown is stopped before this game's own gameTimer replaces it.
        waitTimer.cancel();
        this.addBG();
        this.addQuestionView();
        this.addPlayerView();
        FrameLayout matchHolder = new FrameLayout(caller);
        matchHolder.setId(R.id.match_holder_id);
        LayoutParams paramsFL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlview.addView(matchHolder, paramsFL);
        String pic1 = this.aGame.currentQuestion.a3;
        String pic2 = this.aGame.currentQuestion.a4;
        String qText = this.aGame.currentQuestion.question;

        leftRight = leftOrRight.newInstance();
        leftRight.addAnswers(this);
        final MyArcView av = ((MyArcView) rlview.findViewById(6666));
        av.bringToFront();
        View mainImageBG = rlview.findViewById(333);
        // The main image background may be absent here, so it is only hidden when it is found.
        if (mainImageBG != null) {
            mainImageBG.setAlpha(0.0f);
        }
        View drawView = rlview.findViewById(53434);
        if (drawView != null) rlview.removeView(drawView);
        // The spoken prompt fills the gameleftright format with the question text and the two
        // answer labels a3 and a4.
        String speak = String.format(getString(R.string.gameleftright), qText, pic1, pic2);
        caller.speak(speak);
        int btnsizenext = (int) (1.5 * top);


        final ImageButton btnnext = new ImageButton(caller);

        LayoutParams paramsnext = new LayoutParams(btnsizenext, btnsizenext);

        // The screen is treated as a 16 x 12 grid, and the button's right edge sits at 15.5 cells
        // and its bottom edge at 12 cells. On a 1600 x 1200 view a cell is 100 x 100, the button
        // is 150 px, and the margins are 1400 and 1050.
        paramsnext.leftMargin = (int) (side * 15.5) - btnsizenext;
        paramsnext.topMargin = (int) (top * 12) - btnsizenext;

        btnnext.setBackgroundColor(Color.TRANSPARENT);
        btnnext.setScaleType(ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        btnnext.setAlpha(1.0f);
        btnnext.setPadding(2, 2, 2, 2);

        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlview.removeView(btnnext);

                // The button is removed before the result is evaluated, so a second tap cannot
                // submit the answer again.
                final boolean finishgame = leftRight.finishGame();
                answerQuestion(finishgame, -1);
                MyArcView av = ((MyArcView) rlview.findViewById(6666));
                av.setLED(finishgame);
            }

        });

        rlview.addView(btnnext, paramsnext);

        // Create CountDownTimer for arc diagramm
        int dur = this.countdownDuration(30000);
        gameTimer = new myCountDownTimer(dur, 1000) {
            public void onTick(long millisUntilFinished) {
                // Elapsed fraction of the countdown. With dur 30000 and 7500 ms left, progress is
                // 0.75, so the tick sound starts at that point.
                float my_progress = (float) (dur - millisUntilFinished) / dur;

                av.setProgress(my_progress);

                // Ticks come once per second, so the tick sound plays on every tick in the last
                // quarter of the time.
                if (my_progress >= 0.75)
                    mptick.start();

            }

            public void onFinish() {
                av.setProgress(1);
                mpclock.setVolume(0.5f, 0.5f);
                mpclock.start();
                rlview.removeView(btnnext);
                // The timeout path finishes the game the same way as the next button does.
                final boolean finishgame = leftRight.finishGame();
                answerQuestion(finishgame, -1);

                MyArcView av = ((MyArcView) rlview.findViewById(6666));
                av.setLED(finishgame);
            }
        }.start();
        // startmillis is taken right after the timer starts, so it marks when the game began for
        // this question.
        startmillis = System.currentTimeMillis();
    }

    private void inGameNextButton() {
        // Sizes come from rlview's current size rather than the stored width and height, so this
        // only gives a usable position once rlview has been laid out.
        float width = rlview.getWidth() / 16.0f;
        float height = rlview.getHeight() / 12.0f;

        int btnsize = (int) (1.5 * height);


        final ImageButton btnnext = new ImageButton(caller);

        LayoutParams params = new LayoutParams(btnsize, btnsize);

        params.leftMargin = (int) (width * 15.5) - btnsize;
        params.topMargin = (int) (height * 12) - btnsize;

        btnnext.setBackgroundColor(Color.TRANSPARENT);
        btnnext.setScaleType(ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        btnnext.setAlpha(1.0f);
        btnnext.setPadding(2, 2, 2, 2);

        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlview.removeView(btnnext);
                final boolean finishgame;
                // Only gamesub 33 (puzzle) and 19 (left/right) are evaluated. Any other subtype
                // counts as not finished. myPuzzleGame or leftRight must already exist for the
                // matching subtype.
                switch (aGame.currentQuestion.gamesub) {
                    case 33:
                        finishgame = myPuzzleGame.finish();
                        break;
                    case 19:
                        finishgame = leftRight.finishGame();
                        break;
                    default:
                        finishgame = false;
                }
                answerQuestion(finishgame, -1);
                MyArcView av = ((MyArcView) rlview.findViewById(6666));
                av.setLED(finishgame);
            }

        });

        rlview.addView(btnnext, params);
    }

    private void miniGamePusher() {
        rlview.setOnTouchListener(null);

        double side = this.width / 16.0;
        double top = this.height / 12.0;

        waitTimer.cancel();

        this.addBG();
        this.addQuestionView();
        this.addPlayerView();
        // hideImage is true only for this one addMainImageBG call. It is reset straight away, so
        // later calls see false.
        hideImage = true;
        this.addMainImageBG();
        hideImage = false;
        FrameLayout matchHolder = new FrameLayout(caller);
        matchHolder.setId(R.id.match_holder_id);
        LayoutParams paramsFL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The holder is attached to rlview before the transaction that adds pushPuzzle into
        // R.id.match_holder_id is committed.
        rlview.addView(matchHolder, paramsFL);

        FragmentTransaction fts = this.getParentFragmentManager().beginTransaction();
        final pushPuzzle pusher = pushPuzzle.newInstance(this.aGame.currentQuestion.image);
        fts.add(R.id.match_holder_id, pusher);
        fts.commit();

        final MyArcView av = ((MyArcView) rlview.findViewById(6666));
        av.bringToFront();
        View mainImageBG = rlview.findViewById(333);
        // Unlike in miniGameLeftOrRight, this lookup has no null check, so the view with id 333
        // must exist after addMainImageBG.
        mainImageBG.setAlpha(0.0f);
        View drawView = rlview.findViewById(53434);
        rlview.removeView(drawView);

        caller.speak(this.aGame.currentQuestion.question);
        int btnsizenext = (int) (1.5 * top);

        ImageButton btnclear = new ImageButton(caller);
        final ImageButton btnnext = new ImageButton(caller);

        LayoutParams paramsnext = new LayoutParams(btnsizenext,
                btnsizenext);

        paramsnext.leftMargin = (int) (side * 15.5) - btnsizenext;
        paramsnext.topMargin = (int) (top * 12) - btnsizenext;

        btnnext.setBackgroundColor(Color.TRANSPARENT);
        btnnext.setScaleType(ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        btnnext.setAlpha(1.0f);
        btnnext.setPadding(2, 2, 2, 2);

        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlview.removeView(btnnext);

                final boolean finishgame = pusher.finishGame();

                // On success only the finished image is shown, with a 0 argument. On failure the
                // player's state and the solved state are both passed, with 1000 here and 500 on
                // timeout.
                if (finishgame) {
                    Bitmap bitmap = pusher.getBitmapForState(true);
                    addMatchResultImages(bitmap, null, 0);

                } else {

                    Bitmap bitmap1 = pusher.getBitmapForState(false);
                    Bitmap bitmap2 = pusher.getBitmapForState(true);
                    addMatchResultImages(bitmap1, bitmap2, 1000);
                }

                // The holder is made invisible before the puzzle fragment is removed and the
                // result images take over.
                matchHolder.setAlpha(0.0f);
                FragmentTransaction fts = getParentFragmentManager().beginTransaction();


                fts.remove(pusher);
                fts.commit();

                View mainImageBG = rlview.findViewById(333);
                // The main image was hidden when the game started and is made visible again here.
                mainImageBG.setAlpha(1.0f);

                matchStickEnd(finishgame);
            }

        });

        rlview.addView(btnnext, paramsnext);

        // Create CountDownTimer for arc diagramm
        int dur = this.countdownDuration(60000);
        gameTimer = new myCountDownTimer(dur, 1000) {
            public void onTick(long millisUntilFinished) {
                float my_progress = (float) (dur - millisUntilFinished) / dur;

                av.setProgress(my_progress);

                if (my_progress >= 0.75)
                    mptick.start();

            }

            public void onFinish() {
                av.setProgress(1);
                mpclock.setVolume(0.5f, 0.5f);
                mpclock.start();

                rlview.removeView(btnclear);
                rlview.removeView(btnnext);

                final boolean finishgame = pusher.finishGame();

                if (finishgame) {
                    Bitmap bitmap = pusher.getBitmapForState(true);
                    addMatchResultImages(bitmap, null, 0);
                } else {
                    Bitmap bitmap1 = pusher.getBitmapForState(false);
                    Bitmap bitmap2 = pusher.getBitmapForState(true);
                    addMatchResultImages(bitmap1, bitmap2, 500);
                }

                FragmentTransaction fts = getParentFragmentManager().beginTransaction();
                fts.remove(pusher);
                fts.commit();
                matchStickEnd(finishgame);
            }
        }.start();

        startmillis = System.currentTimeMillis();
    }

    private void miniGameMatchStick() {

        double width = this.width / 16.0;
        double height = this.height / 12.0;

        final FrameLayout matchHolder = new FrameLayout(caller);
        matchHolder.setId(R.id.match_holder_id);
        LayoutParams paramsFL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlview.addView(matchHolder, paramsFL);
        // The question holds variants separated by ';' and one is picked at random. Text without
        // ';' gives a single element, so nextInt(1) always picks index 0.
        String[] streichView = this.aGame.currentQuestion.question.split(";");

        Random r = new Random();
        int Result = r.nextInt(streichView.length);

        FragmentTransaction fts = getParentFragmentManager().beginTransaction();
        final MatchStick matchStick = MatchStick.newInstance(caller, streichView[Result]);
        fts.add(R.id.match_holder_id, matchStick);
        fts.commit();

        int btnsize = (int) (1.5 * height);

        ImageButton btnclear = new ImageButton(caller);
        final ImageButton btnnext = new ImageButton(caller);

        LayoutParams paramsnext = new LayoutParams(btnsize,
                btnsize);

        paramsnext.leftMargin = (int) (width * 15.5) - btnsize;
        paramsnext.topMargin = (int) (height * 12) - btnsize;

        btnnext.setBackgroundColor(Color.TRANSPARENT);
        btnnext.setScaleType(ScaleType.FIT_CENTER);
        btnnext.setImageResource(R.drawable.btnnext);
        btnnext.setId(R.id.next_match_btn_id);
        // An alpha of 0 only makes the button invisible. Android still delivers taps to it.
        btnnext.setAlpha(0.0f);
        btnnext.setPadding(2, 2, 2, 2);

        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rlview.removeView(btnnext);
                rlview.removeView(btnclear);

                final boolean finishgame = matchStick.checkResult();
                if (finishgame) {
                    Bitmap bitmap = matchStick.getBitmap();
                    addMatchResultImages(bitmap, null, 0);

                } else {
                    // On a wrong answer, a1 is overwritten with matchStick's right string before
                    // the result images are added.
                    aGame.currentQuestion.a1 = matchStick.getRightString();
                    Bitmap bitmap1 = matchStick.getBitmapForState(false);
                    Bitmap bitmap2 = matchStick.getBitmapForState(true);
                    addMatchResultImages(bitmap1, bitmap2, 500);
                }

                matchHolder.setAlpha(0.0f);
                FragmentTransaction fts = getParentFragmentManager().beginTransaction();

                fts.remove(matchStick);
                fts.commit();

                matchStickEnd(finishgame);
            }

        });

        rlview.addView(btnnext, paramsnext);

        LayoutParams paramsclear = new LayoutParams(btnsize,
                btnsize);

        // The clear button sits half a cell from the left edge, in the same row as the next
        // button.
        paramsclear.leftMargin = (int) (width * 0.5);
        paramsclear.topMargin = paramsnext.topMargin;

        btnclear.setBackgroundColor(Color.TRANSPARENT);
        btnclear.setScaleType(ScaleType.FIT_CENTER);
        btnclear.setImageResource(R.drawable.btnrecycle);
        btnclear.setId(R.id.clear_match_btn_id);
        btnclear.setAlpha(0.0f);
        btnclear.setPadding(2, 2, 2, 2);

        btnclear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing only resets the matchStick board. The timer keeps running.
                matchStick.recycle();
            }

        });

        rlview.addView(btnclear, paramsclear);

        final MyArcView av = ((MyArcView) rlview.findViewById(6666));
        av.bringToFront();

        // Create CountDownTimer for arc diagramm
        int dur = this.countdownDuration(60000);
        gameTimer = new myCountDownTimer(dur, 1000) {
            public void onTick(long millisUntilFinished) {
                float my_progress = (float) (dur - millisUntilFinished) / dur;

                av.setProgress(my_progress);

                if (my_progress >= 0.75)
                    mptick.start();

            }

            public void onFinish() {
                av.setProgress(1);
                mpclock.setVolume(0.5f, 0.5f);
                mpclock.start();

                rlview.removeView(btnclear);
                rlview.removeView(btnnext);

                final boolean finishgame = matchStick.checkResult();

                if (finishgame) {
                    Bitmap bitmap = matchStick.getBitmap();
                    addMatchResultImages(bitmap, null, 0);
                } else {
                    Bitmap bitmap1 = matchStick.getBitmapForState(false);
                    Bitmap bitmap2 = matchStick.getBitmapForState(true);
                    addMatchResultImages(bitmap1, bitmap2, 500);
                }

                FragmentTransaction fts = getParentFragmentManager().beginTransaction();
                fts.remove(matchStick);
                fts.commit();
                matchStickEnd(finishgame);
            }
        }.start();

        startmillis = System.currentTimeMillis();
    }

    private void miniTeam2() {
        double width = this.width / 16.0;
        double height = this.height / 12.0;

        // The prompt area is 8.5 cells wide, starts 6.5 cells from the left and starts 3 cells
        // down.
        int top = (int) (3 * height);
        int side = (int) (6.5 * width);
        int buttonwidth = (int) (8.5 * width);

        final TextView tvExpl = (TextView) rlview.findViewById(33433);
        tvExpl.setText(this.aGame.currentQuestion.question);
        this.blinkQuestion(tvExpl);

        RelativeLayout.LayoutParams paramsExpl = new RelativeLayout.LayoutParams(
                buttonwidth, (int) (height * 4.4));

        final TextView tv = new TextView(caller);
        tv.setText(this.aGame.currentQuestion.a3);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
        Typeface fontFace = Typeface.createFromAsset(
                caller.getAssets(), "fonts/Roboto-Bold.ttf");
        tv.setTypeface(fontFace);

        // The text width is measured so the prompt can be centred in the 8.5-cell area. With a 100
        // px cell, buttonwidth is 850, and a 450 px text gives 200 + 650 = 850. Text wider than
        // 850 px moves the prompt left of side.
        int neededwidth = (int) tv.getPaint().measureText(tv.getText().toString());
        paramsExpl.leftMargin = (buttonwidth - neededwidth) / 2 + side;
        paramsExpl.topMargin = top;
        rlview.addView(tv, paramsExpl);
        gamePrompt = this.aGame.currentQuestion.a3;
        ImageButton start = new ImageButton(caller);
        // setBackground needs API 16, so older devices fall back to a plain colour.
        if (Build.VERSION.SDK_INT > 15)
            start.setBackground(this.getResources().getDrawable(R.drawable.startbtn));
        else
            start.setBackgroundColor(this.getResources().getColor(R.color.awyellow));

        start.setScaleType(ScaleType.FIT_XY);
        start.setImageResource(R.drawable.startbm);
        int btnwidth = (int) (240 * scale);
        int btnheight = (int) (180 * scale);
        LayoutParams paramsbtn = new LayoutParams(
                btnwidth,
                btnheight);
        paramsbtn.leftMargin = side + (buttonwidth - btnwidth) / 2;
        // The start button's bottom edge sits 400 * scale below the top of the prompt area.
        paramsbtn.topMargin = top + (int) (400 * scale) - btnheight;

        rlview.addView(start, paramsbtn);

        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                caller.speak(aGame.currentQuestion.a3);
                // Only team questions with teamsub 2 can go to the painting game, which is chosen
                // unless the "paintmode" preference is false (default true). All other questions
                // go to miniGame2.
                if (aGame.currentQuestion.isteam && aGame.currentQuestion.teamsub == 2) {
                    rlview.removeView(start);
                    rlview.removeView(tv);
                    if (pref.getBoolean("paintmode", true))
                        miniGameMalen();
                    else
                        miniGame2();
                } else {
                    rlview.removeView(tv);
                    rlview.removeView(start);

                    miniGame2();
                }

            }
        });
    }

    /**
     * Rewrites German singular instructions to plural forms in place on the shared
     * currentQuestion, but only when the current player is a team player. replaceFirst changes
     * only the first match, while replace changes every occurrence.
     */
    private void PluralGame() {
        if (!this.aGame.isTeamPlayer(this.aGame.currentPlayer)) return;
        int sb = this.aGame.currentQuestion.gamesub;


        if (sb == 33)
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.question.replaceFirst("Platziere ", "Platziert ");
        // replaceFirst reads its first argument as a regular expression. These patterns are plain
        // words with no special characters.
        if ((sb == 31) || (sb == 30))
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.question.
                    replaceFirst("Berühre ", "Berührt ").
                    replaceFirst("Sortiere ", "Sortiert ").
                    replaceFirst("Ordne ", "Ordnet ");
        // Subtype 9 is handled again further down. Both blocks run, and this one runs first.
        if (sb == 9) {
            this.aGame.currentQuestion.a3 = this.aGame.currentQuestion.a3.replaceFirst("Finde ", "Findet ").
                    replace("erfährst Du ", "erfahrt Ihr ");
        }
        if (sb == 12) {
            this.aGame.currentQuestion.a3 = this.aGame.currentQuestion.a3.replaceFirst("Finde ", "Findet ").
                    replaceFirst("Nenne ", "Nennt ").
                    replace("erfährst Du ", "erfahrt Ihr ").
                    replace("begründe Deine ", "begründet Eure ").
                    replace("gelöst hast", "gelöst habt");
        }
        if (sb == 13) {
            // "Deine " is replaced before "Du ". Neither pattern contains the other, so the order
            // does not change the result.
            this.aGame.currentQuestion.a3 = this.
                    aGame.currentQuestion.a3.replaceFirst("Nenne ", "Nennt ").
                    replace("Deine ", "Eure ").
                    replace("Du ", "Ihr ").
                    replace("gelöst hast", "gelöst habt");
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.
                    question.replaceFirst("Nenne ", "Nennt ");
        }
        if (sb == 14) {
            this.aGame.currentQuestion.a3 = this.
                    aGame.currentQuestion.a3.replaceFirst("Nenne ", "Nennt ").
                    replace("Deine ", "Eure ").
                    replace("Du ", "Ihr ").
                    replace("hast", "habt");
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.
                    question.replaceFirst("Nenne ", "Nennt ");
        }
        if (sb == 19) {
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.question.replaceFirst("Ordne ", "Ordnet ");
        }
        if (sb == 10) {
            this.aGame.currentQuestion.a3 = this.
                    aGame.currentQuestion.a3.replaceFirst("Merke Dir ", "Merkt Euch ");
        }
        if (sb == 9) {
            this.aGame.currentQuestion.a3 = this.
                    aGame.currentQuestion.a3.replaceFirst("Nenne ", "Nennt ").
                    replaceFirst("erfährst Du ", "erfahrst Ihr ");
        }
        if (sb == 20) {
            this.aGame.currentQuestion.question = this.aGame.currentQuestion.
                    question.replaceFirst("Löse ", "Löst ");
        }
        if (sb == 11) {
            this.aGame.currentQuestion.a3 =
                    this.aGame.currentQuestion.a3.replaceFirst("Nenne ", "Nennt ").
                            replaceFirst("erfährst Du ", "erfahrt Ihr ").
                            replace("Deine ", "Eure ").
                            replace("Du ", "Ihr ").
                            replace("gelöst hast", "gelöst habt");
        }
        if (sb == 28) {
            this.aGame.currentQuestion.a3 =
                    this.aGame.currentQuestion.a3.replaceFirst("Berühre ", "Berührt ");
        }
    }

}
