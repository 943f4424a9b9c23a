package de.taltero.taltero;

import alt.android.myCountDownTimer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that runs the turn flow on rlview: it announces the next player, waits for a question
 * and opens the matching screen or mini-game, and hands out jokers and cups after a round.
 */
public class gameFragment extends Fragment implements View.OnClickListener {
    //region variables
    //Constants
    final int[] catcolors;
    final int[] catnames;

    //class variables
    public game aGame;


    private TextView messageView;



    public RelativeLayout rlview;
    private MainActivity caller;
    SharedPreferences pref;
    private float avX;
    private float avY;

    private int typ;
    private long partyTyp;
    private int width;
    private int height;
    private String otherPromt;
    private wordPuzzle puzzle;
    private boolean isTTT;
    private leftOrRight leftRight;
    private revealImage myRevealImage;
    private float scale;
    private ArrayList<String> buzzerAnswers;
    private boolean lastanswergood;
    private Bitmap buzzerFiltered, buzzerBig;
    //endregion

    private void prepareNextPlayer() {
        rlview.setOnTouchListener(null);
        rlview.removeAllViews();
        rlview.setX(0);
        rotateViewForSlot(rlview, aGame.getCurrentSlot());

        messageInit();
        String txt = String.format(getString(R.string.nextPlayerIs), aGame.getDisplayName(aGame.currentPlayer));
        messageIn(txt);
        caller.speak(txt);

        final MyArcView picture = new MyArcView(caller, null);
        RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams((int) (400 * scale), (int) (400 * scale));
        picture.setColors(aGame.getColorForSlot(aGame.getCurrentSlot()), Color.BLACK);
        // With the pivot at the top-left corner, scaling keeps the top-left point fixed, so x/y
        // stay the picture's top-left position before and after shrinking.
        picture.setPivotX(0);
        picture.setPivotY(0);
        // Centres the 400*scale picture; for example width 1920 at scale 1 gives a left margin of
        // (1920 - 400) / 2 = 760.
        lParams2.leftMargin = (int) (width - 400 * scale) / 2;
        lParams2.topMargin = (int) (height - 400 * scale) / 2;
        picture.setPlayerImage(getPlayerBitmap(aGame.currentPlayer));
        picture.setId(6666);
        rlview.addView(picture, lParams2);
        if (caller.isAnimationEnabled()) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(picture, "x", avX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(picture, "y", avY);
            // 0.55 * 400 = 220, the same end size the non-animated path sets with 220f / 400f and
            // the size of the player circles in giveJokers.
            ObjectAnimator animatorSX = ObjectAnimator.ofFloat(picture, "scaleX", 0.55f);
            ObjectAnimator animatorSY = ObjectAnimator.ofFloat(picture, "scaleY", 0.55f);


            long msDelay = 1000;
            animatorX.setStartDelay(msDelay);
            animatorY.setStartDelay(msDelay);
            animatorSX.setStartDelay(msDelay);
            animatorSY.setStartDelay(msDelay);
            // The listener sits on animatorX only. All four animators share the same delay and
            // none sets a duration, so its end also marks the end of the whole move.
            animatorX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rlview.removeView(messageView);
                    // Sets the end position directly so the final layout does not depend on where
                    // the animation stopped.
                    picture.setX(avX);
                    picture.setY(avY);
                    if (typ == 1) {
                        drawDice(false);
                    } else {
                        drawCatScreen();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorX.start();
            animatorY.start();
            animatorSX.start();
            animatorSY.start();
        } else {
            // getHandler() returns null for a view that is not attached, so this path needs rlview
            // to be on screen.
            picture.getHandler().postDelayed(() -> {
                rlview.removeView(messageView);
                picture.setScaleX(220f / 400f);
                picture.setScaleY(220f / 400f);
                picture.setX(avX);
                picture.setY(avY);
                if (typ == 1) {
                    drawDice(false);
                } else {
                    drawCatScreen();
                }
            }, 1000);
        }
    }

    private void goNext() {
        // Everything after a buzzer or card round (typ 3 or 4) goes through showCardsPokal; the
        // flags depend on partyTyp and on whether the last answer was good.
        caller.FullScreencall();
        aGame.fetching = false;
        int targetCup = 3;
        if (typ == 3 || typ == 4) {
            if (lastanswergood) {
                if (partyTyp == 98) {
                    // If the buzzer player already holds this category's cup, a joker is given
                    // instead.
                    if (aGame.hasPlayerCupForCat(aGame.buzzerActivePlayer, aGame.currentCat)) {
                        Log.e("buzzer", "give joker");
                        aGame.addAJokerForPlayer(aGame.buzzerActivePlayer);
                        showCardsPokal(true, true, false);

                    } else {
                        showCardsPokal(true, false, false);
                    }

                } else if (partyTyp == 97) {
                    showCardsPokal(true, false, true);
                } else {
                    showCardsPokal(true, false, false);
                }
            } else {
                if (partyTyp == 97) {
                    showCardsPokal(true, false, true);
                } else if (partyTyp == 98) {
                    showCardsPokal(true, true, false);
                } else {
                    questionOut(0);
                }
            }
        } else {
            buzzerAnswers = new ArrayList<>();
            if (isTTT) {
                questionOut(1);
            } else {
                // Clears the previous mini-game objects so a new round never reuses them.
                leftRight = null;
                myRevealImage = null;
                // Three correct answers win a cup, or two when quickcupmode is on (its default).
                if (pref.getBoolean("quickcupmode",true)) targetCup=2;
                if (isNormalGame()) {
                    // Cup counts 0 and 9 are handled separately: 0 repeats questionOut(0), and 9
                    // draws the dice after a good answer.
                    int i = aGame.getCurrentCup();
                    if (targetCup == i) {
                        if (aGame.currentQuestion.gamesub == 27) {
                            // Views tagged 900 to 909, which gamesub 27 leaves on the board, are
                            // removed before the cup is shown.
                            for (int k = 0; k < 10; k++) {
                                View v = rlview.findViewWithTag(900 + k);
                                if (v != null) {
                                    rlview.removeView(v);
                                }
                            }
                        }


                        aGame.setCupGiven();
                        showPokal(true, -1);
                    } else {
                        if (i == 0) questionOut(0);
                        else if (i == 9) {
                            if (lastanswergood) {
                                cleanViewKeepAV();
                                drawDice(true);
                            } else {
                                questionOut(0);
                            }
                        } else {
                            rlview.removeAllViews();
                            // dogamesfrequency 0 allows mini-games, 1 allows them except in
                            // category 9, and any other value disallows them.
                            int dog = pref.getInt("dogamesfrequency", 1);
                            boolean gameallowed=false;
                            if (dog == 0) {
                                gameallowed = true;
                            } else if (dog == 1 & aGame.currentCat == 9) {
                                gameallowed = false;
                            } else {
                                gameallowed = dog == 1;
                            }

                            if (aGame.buzzerMode == 0) {
                                aGame.getQuestionForCat(aGame.currentCat, gameallowed, false, isTTT, 0);
                            } else {
                                aGame.getQuestionForCat(aGame.currentCat, gameallowed, false, isTTT, 0);
                            }


                            waitForQuestion();
                        }
                    }
                } else {
                    String content = "";
                    for (int i = 0; i < 4; i++) {
                        content += aGame.buzzerCups[i] + ", ";
                    }
                    // The winner is the first of the four buzzer seats whose cup count equals
                    // targetCup. buzzerCups and buzzerPlayers must hold at least four entries, and
                    // -1 means nobody has won yet.
                    int winner = -1;
                    for (int i = 0; i < 4; i++) {
                        if (aGame.buzzerCups[i] == targetCup) {
                            winner = aGame.buzzerPlayers[i];
                            break;
                        }
                    }
                    if (winner == -1) {
                        int dog = pref.getInt("dogamesfrequency", 1);
                        boolean gameallowed=false;
                        if (dog == 0) {
                            gameallowed = false;
                        } else if (dog == 1 & aGame.currentCat == 9) {
                            gameallowed = false;
                        } else {
                            gameallowed = false;
                        }
                        aGame.getQuestionForCat(aGame.currentCat, gameallowed, false, isTTT, 2);
                        waitForQuestion();
                    } else {
                        drawFight(true);
                    }
                }
            }
        }
    }
    private void waitForQuestion() {
        // Clears the previous question's buzzer bitmaps before polling for a new one.
        buzzerFiltered = null;
        buzzerBig = null;
        // Cancels any earlier poll so only one timer dispatches a question.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        // Polls every 50 ms for up to 6 s. When the question is loaded, the flag is reset so the
        // screen is built only once per load.
        waitTimer = new myCountDownTimer(6000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (aGame.currentQuestion.loaded) {
                    aGame.currentQuestion.loaded = false;
                    waitTimer.pause();
                    // Builds the screen through rlview's handler, so rlview must be attached.
                    rlview.getHandler().postDelayed(() -> {
                        // Any buzzerMode other than 0 goes to the fight screen, whatever kind of
                        // question was loaded.
                        if (aGame.buzzerMode != 0) {
                            drawFight(false);
                        } else {
                            if (aGame.currentQuestion.isteam) {
                                miniTeam();
                            } else if (aGame.currentQuestion.isgame) {
                                // PluralGame runs before every mini-game, the word search
                                // included.
                                PluralGame();

                                if (aGame.currentQuestion.ismatrixgame) {
                                    // initWordSearch must run before drawQuestion because it
                                    // overwrites a1 to a4 with the puzzle answers.
                                    initWordSearch();
                                    drawQuestion();
                                } else {
                                    if (aGame.currentQuestion.gamesub == 20) {
                                        miniGamePusher();

                                    } else if (aGame.currentQuestion.gamesub == 19) {
                                        miniGameLeftOrRight();

                                    } else if (aGame.currentQuestion.gamesub == 25) {
                                        miniGame4Images();

                                    } else if (aGame.currentQuestion.gamesub == 30) {
                                        miniGameWordCatcher();
                                    } else if (aGame.currentQuestion.gamesub == 31) {
                                        miniGameSorting();
                                    } else if (aGame.currentQuestion.gamesub == 32) {
                                        miniGameRevealImage();
                                    } else if (aGame.currentQuestion.gamesub == 33) {
                                        miniGamePuzzleGame();
                                    } else {
                                        miniGame();

                                    }
                                }

                            } else {
                                if (aGame.buzzerMode == 0) {
                                    drawQuestion();
                                }
                            }
                        }
                    }, 10);
                } else {
                    Log.e("wait", "" + millisUntilFinished);
                    // If nothing has loaded with under 200 ms left, a dummy question is marked
                    // loaded so a later tick can still open it.
                    if (millisUntilFinished < 200) {
                        aGame.getDummyQuestion();
                        aGame.currentQuestion.loaded = true;
                    }
                }
            }

            @Override
            public void onFinish() {


            }

        }.start();
    }
    private myCountDownTimer waitTimer;

    private void initWordSearch() {
        // a1 holds a comma-separated word list, and every space is removed first. For example
        // "Hund, Katze" becomes {"Hund", "Katze"}, so no word can contain a space.
        String s = aGame.currentQuestion.a1.replaceAll(" ", "");
        String[] words = s.split(",");
        puzzle = new wordPuzzle();
        puzzle.createPuzzle(words, aGame.currentQuestion.gamesub, aGame.currentQuestion.level, caller);
        // puzzle.answers must hold at least four entries.
        aGame.currentQuestion.a1 = puzzle.answers.get(0);
        aGame.currentQuestion.a2 = puzzle.answers.get(1);
        aGame.currentQuestion.a3 = puzzle.answers.get(2);
        aGame.currentQuestion.a4 = puzzle.answers.get(3);
    }

    //Jokers


    private void giveJokers() {
        rlview.removeAllViews();
        int slot = aGame.getCurrentSlot();
        // With rotation off, slot 2 is used, which selects the first corner layout. Slots 0 and 1
        // use the mirrored layout, with every corner swapped with the opposite one.
        if (!pref.getBoolean("rotate", true)) {
            slot = 2;
        }
        for (int i = 0; i < aGame.getNumPlayers(); i++) {
            int currSlot = aGame.getSlot(i);
            int color = aGame.getColorForSlot(currSlot);
            final boolean hasCup = aGame.hasPlayerCupForCat(i, aGame.currentCat);
            float x;//player x
            float y;//player y
            if (slot > 1) {
                switch (currSlot) {
                    default: {
                        x = 130 * scale;
                        y = 130 * scale;
                        break;
                    }
                    case 1: {
                        x = width - 130 * scale;
                        y = 130 * scale;
                        break;
                    }
                    case 2: {
                        x = width - 130 * scale;
                        y = height - 130 * scale;
                        break;
                    }
                    case 3: {
                        x = 130 * scale;
                        y = height - 130 * scale;

                    }
                }
            } else {
                switch (currSlot) {
                    default: {
                        x = width - 130 * scale;
                        y = height - 130 * scale;
                        break;
                    }
                    case 1: {
                        x = 130 * scale;
                        y = height - 130 * scale;
                        break;
                    }
                    case 2: {
                        x = 130 * scale;
                        y = 130 * scale;
                        break;
                    }
                    case 3: {
                        x = width - 130 * scale;
                        y = 130 * scale;

                    }
                }
            }
            // 220 / 2 is integer 110, so each 220*scale circle is centred on a point 130*scale in
            // from the corner. At scale 1 the margins are 130 - 110 = 20.
            float posX = x - scale * (220 / 2);
            float posY = y - scale * (220 / 2);
            final MyArcView view = new MyArcView(caller, null);
            view.setColors(color, Color.BLACK);
            // The current player is drawn half transparent, and the touch handler only acts at
            // alpha 1, so players cannot award themselves.
            if (i == aGame.currentPlayer) view.setAlpha(0.5f);
            else view.setAlpha(1);
            view.setTag(9000 + i);
            view.setPlayerImage(getPlayerBitmap(i));
            view.numlights = 0;
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int) (scale * 220), (int) (scale * 220));
            lParams.leftMargin = (int) posX;
            lParams.topMargin = (int) posY;
            rlview.addView(view, lParams);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (view.getAlpha() == 1) {
                        boolean res;
                        int soundid = R.raw.jin;
                        MyArcView mView = (MyArcView) view;
                        // Players who already own this category's cup, and every player when typ
                        // is at most 1, toggle a joker. Everyone else toggles a cup in the
                        // category colour. Switching on plays jin and switching off plays jout.
                        if (hasCup || typ <= 1) {
                            res = mView.getJokerShown();
                            mView.setShowJoker(!res);
                            if (res)
                                soundid = R.raw.jout;
                        } else {
                            res = mView.getCupShown();
                            mView.setShowCup(!res, getResources().getColor(catcolors[aGame.currentCat]));

                            if (res)
                                soundid = R.raw.jout;
                        }
                        // Each touch gets its own MediaPlayer, which is released when playback
                        // completes.
                        MediaPlayer mp = MediaPlayer.create(caller, soundid);
                        mp.setVolume(0.5F, 0.5F);
                        mp.setOnCompletionListener(mediaPlayer -> {
                            mediaPlayer.reset();
                            mediaPlayer.release();

                        });
                        mp.start();
                    }
                    // Returns false so the touch is not consumed.
                    return false;
                }
            });
        }
        TextView text = new TextView(caller);
        text.setBackgroundColor(Color.TRANSPARENT);
        final String s;
        if (isPartyGame()) {
            s = getString(R.string.promt_giveprices);
        } else
            s= getString(R.string.promt_givejokers);
        // For team players "Dir " becomes "Euch ". This only changes prompts that contain exactly
        // that text.
        final String promt = (aGame.isTeamPlayer(aGame.currentPlayer))? s.replace("Dir ","Euch "):s;
        caller.speak(promt);
        float size = 32 *scale;
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
        text.setText(promt);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lParams.addRule(RelativeLayout.CENTER_VERTICAL);

        rlview.addView(text, lParams);


        RelativeLayout mainContent = new RelativeLayout(caller);
        // The strip between the two bottom circles leaves 220*scale for each circle plus 35*scale
        // of gap on each side. At scale 1 and width 1920 it is 1920 - 510 = 1410 wide, starts at
        // 255, and its top lines up with the bottom circles at height - 240.
        float w = width - scale * 440 - 70 * scale;
        float h = scale * 220;
        mainContent.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams lParamsMove = new RelativeLayout.LayoutParams((int) w, (int) h);

        lParamsMove.leftMargin = (int) (220*scale + 35 * scale);
        lParamsMove.topMargin = (int) (height - 130 * scale - 220 * scale / 2);
        rlview.addView(mainContent, lParamsMove);



        int buttonsize=(int)(100*scale);

        final ImageButton button2move = new ImageButton(caller);
        RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(buttonsize, buttonsize);
        lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        button2move.setBackgroundColor(Color.TRANSPARENT);
        button2move.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button2move.setImageResource(R.drawable.btnnext);
        button2move.setId(R.id.next_match_btn_id);
        button2move.setPadding(2, 2, 2, 2);
        button2move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check all players
                List<String> winJokerList = new ArrayList<>();
                List<String> winCupList = new ArrayList<>();
                for (int i = 0; i < aGame.getNumPlayers(); i++) {
                    // The toggles are read from the views tagged 9000 + i, so this must happen
                    // before removeAllViews.
                    MyArcView view = (MyArcView) rlview.findViewWithTag(9000 + i);
                    if (view != null) {
                        boolean isTeam=aGame.isTeamPlayer(i);
                        // A player can win both a joker and a cup. Each award logs a helping hand,
                        // and for a team both member indexes are logged.
                        if (view.getJokerShown()) {
                            winJokerList.add(aGame.players[i].displayName);
                            aGame.addAJokerForPlayer(i);
                            aGame.logHelpingHand(i);
                            Logger.logHelpingHand(caller,aGame.getIndex(i));
                            if (isTeam){
                                Logger.logHelpingHand(caller,aGame.getSecondIndex(i));
                            }
                        }
                        if (view.getCupShown()) {
                            aGame.setCupGivenForPlayer(i);
                            winCupList.add(aGame.players[i].displayName);
                            aGame.logHelpingHand(i);
                            Logger.logHelpingHand(caller,aGame.getIndex(i));
                            if (isTeam){
                                Logger.logHelpingHand(caller,aGame.getSecondIndex(i));
                            }
                        }

                    }
                }
                rlview.removeAllViews();
                String s = "";
                caller.speak(s);
                s= getString(catnames[aGame.currentCat]);
                final String catname =s;
                int acount = winCupList.size();
                switch (acount) {
                    case 0: {
                        s = "";
                        break;
                    }
                    case 1: {
                        s = String.format(getString(R.string.promt_cardwinnercup1), winCupList.get(0),catname);
                        break;
                    }
                    default: {
                        String winners = "";
                        // Joins the names as "A, B und C", or "A und B" for two names. The default
                        // case only runs with two or more names, so the trailing ", " is always
                        // there to cut off.
                        for (int i = 0; i < winCupList.size() - 1; i++) {
                            winners += winCupList.get(i) + ", ";
                        }
                        winners = winners.substring(0, winners.length() - 2) + " und " + winCupList.get(winCupList.size() - 1);
                        s = String.format(getString(R.string.promt_cardwinnercupn), winners,catname);
                    }

                }
                // otherPromt holds the cup text, with the joker text added on a new line. It stays
                // empty when nobody won anything.
                otherPromt = s;
                acount = winJokerList.size();
                switch (acount) {
                    case 0: {
                        s = "";
                        break;
                    }
                    case 1: {
                        s = String.format(getString(R.string.promt_cardwinnerjoker1), winJokerList.get(0));
                        break;
                    }
                    default: {
                        String winners = "";
                        for (int i = 0; i < winJokerList.size() - 1; i++) {
                            winners += winJokerList.get(i) + ", ";
                        }
                        winners = winners.substring(0, winners.length() - 2) + " und " + winJokerList.get(winJokerList.size() - 1);
                        s = String.format(getString(R.string.promt_cardwinnerjokern), winners);
                    }

                }
                if (s.length() >0) {
                    if (otherPromt.length() == 0) {
                        otherPromt = s;
                    } else {
                        otherPromt = otherPromt + "\n" + s;
                    }
                }

                // goNext runs only after all awards have been recorded, so it sees the updated
                // cups and jokers.
                goNext();
            }

        });
        mainContent.addView(button2move, lParams2);
    }
}
