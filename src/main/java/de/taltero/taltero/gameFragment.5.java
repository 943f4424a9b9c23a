package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Fragment that runs the mini games on rlview. Each miniGame method clears the touch listener and
 * cancels waitTimer first, so the waiting phase cannot fire while a mini game is on screen.
 */
public class gameFragment
        extends
          Fragment
        implements
          View.OnClickListener
{
    private MainActivity caller;

    private myCountDownTimer waitTimer;
    public myCountDownTimer gameTimer;

    MediaPlayer mptick;
    MediaPlayer mpclock;
    public RelativeLayout rlview;
    private int height;
    private int width;
    private float scale;
    private sortGame mySortGame;

    private revealImage myRevealImage;
    private puzzleGame myPuzzleGame;

    /**
     * Set right after a mini game's gameTimer is started.
     */
    long startmillis;

public game aGame;

    //-----------------------------------------------------------------
    // Salat
    //-----------------------------------------------------------------

    private void miniGameSalat2()
    {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        // The screen is split into a 16 by 12 grid. At width 1600, rw is 100, so btndelta is 110,
        // btnSize is 80 and xstart is 1035.
        double rw = (double)width/16.0;
        double rh = (double)height/12.0;

        addBG();

        TextView tv = rlview.findViewById(33433);
        tv.setText(aGame.currentQuestion.question);

        caller.speak(aGame.currentQuestion.question);

        List<String> clist = new ArrayList<>();

        // One button per character of the upper-cased answer. Duplicate letters give separate
        // buttons with equal text.
        String n = aGame.currentQuestion.a1.toUpperCase();
        int sl = n.length();

        for (int i = 0; i < sl; i++)
        {
            clist.add(n.substring(i,i+1));
        }

        final List<String> fragment = clist;

        // Hilfsliste zum mischen
        ArrayList<Integer> jx = new ArrayList<>();
        for(int i = 0; i < sl; i++)
            jx.add(i);

        // Mischen
        Random rand = new Random();
        // Swaps slot 0 with a random slot 24 times, so only slot 0 is ever swapped directly and
        // every other element moves through it.
        for(int i = 0; i < 24; i++)
        {
            int swap = rand.nextInt(n.length()); // choose an index to swap with
            int tmp = jx.get(swap);
            jx.set(swap,jx.get(0));
            jx.set(0,tmp);
        }
        Log.e("frag", jx.toString());
        // If the first two tiles already show the answer's first two letters, they are pushed one
        // slot on. The comparison is by letter, so repeated letters count as a match. This reads
        // jx.get(2), so a1 needs at least three characters.
        if (fragment.get(jx.get(0)).equalsIgnoreCase(fragment.get(0)))
        {
            int tmp = jx.get(0);
            jx.set(0,jx.get(1));
            jx.set(1,tmp);
        }
        if (fragment.get(jx.get(1)).equalsIgnoreCase(fragment.get(1)))
        {
            int tmp = jx.get(1);
            jx.set(1,jx.get(2));
            jx.set(2,tmp);
        }
        Log.e("frag", jx.toString());

        final double btndelta = rw*1.1;
        final double btnSize = rw*0.8;
        final double rowdelta = rh*1.5;
        final double xstart = (rw*10.75)-btnSize/2 ;
        // Row 0 of the letter buttons is aligned with the top of view 333.
        final double ystart = rlview.findViewById(333).getTop();

        Typeface tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Black.ttf");
        // For example, scale 0.8 gives 34.4 px and scale 1.5 gives 55.5 px.
        float fontsize = scale * (scale < 1 ? 43f : 37f);

        // Layout
        final TextView tvname = new TextView(caller);
        tvname.setBackgroundResource(R.color.BLACK_A88);
        tvname.setTag(601);
        tvname.setTypeface(tf);
        tvname.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        tvname.setGravity(Gravity.CENTER);
        tvname.setTextColor(getResources().getColor(R.color.WHITE));

        RelativeLayout.LayoutParams lp;
        // The built word is six buttons wide and sits two rows below the letters. tvsolved sits
        // one row lower, invisible until a wrong answer shows the solution there.
        lp = new RelativeLayout.LayoutParams((int)(btnSize*6),(int)btnSize);
        lp.leftMargin = (int)(xstart-btnSize*2.5);
        lp.topMargin = (int)(ystart+rowdelta*2);
        rlview.addView(tvname,lp);

        final TextView tvsolved = new TextView(caller);
        tvsolved.setBackgroundResource(R.color.BLACK_A88);
        tvsolved.setTag(602);
        tvsolved.setTypeface(tf);
        tvsolved.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        tvsolved.setGravity(Gravity.CENTER);
        tvsolved.setTextColor(getResources().getColor(R.color.WHITE));
        tvsolved.setAlpha((float)0);
        lp = new RelativeLayout.LayoutParams((int)(btnSize*6),(int)btnSize);
        lp.leftMargin = (int)(xstart-btnSize*2.5);
        lp.topMargin = (int)(ystart+rowdelta*3);
        rlview.addView(tvsolved,lp);

        final ImageButton ibr = new ImageButton(caller);
        ibr.setBackgroundColor(Color.TRANSPARENT);
        ibr.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ibr.setImageResource(R.drawable.btnrecycle);
        ibr.setAlpha((float)1);
        ibr.setPadding(2,2,2,2);
        final TextView tvname0 = tvname;
        // Resets the word and re-enables every letter button. Tags are 900 plus the original
        // letter index, so tags 900 to 900+size-1 cover all buttons whatever the shuffle.
        ibr.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                tvname0.setText("");
                for (int i = 0; i < fragment.size(); i++)
                {
                    Button b = rlview.findViewWithTag(i+900);
                    b.setEnabled(true);
                    b.setTextColor(getResources().getColor(R.color.awyellow));
                }
            }
        });
        lp = new RelativeLayout.LayoutParams((int)btnSize,(int)btnSize);
        // Places the button right of the word box with half a button gap. With the numbers above,
        // the box starts at 835 and this button at 1355.
        lp.leftMargin = (int)(xstart-btnSize*2.5+btnSize*6.5);
        lp.topMargin = (int)(ystart+rowdelta*2);
        rlview.addView(ibr,lp);

        // Round progressbar
        final MyArcView marc = (MyArcView)rlview.findViewById(6666);
        // offsets that center the first row (up to 5 buttons) and the second row
        final double hh0 = fragment.size()<=5 ? (fragment.size()-1)/2.0 : 2;
        // With 8 letters, hh1 is 1, so the three buttons of row two are centered on xstart, like
        // row one. Past 10 letters, row two keeps growing to the right.
        final double hh1 = fragment.size()<=5 ? 2 : (fragment.size()-6)/2.0;

        for (int i = 0; i < fragment.size(); i++)
        {
            Button btn = new Button(caller);
            final int x = jx.get(i);
            // The tag holds the original index, not the shuffled slot, which is what the reset and
            // timeout loops rely on.
            btn.setTag(x+900);
            btn.setBackgroundResource(R.drawable.shapebtn_game);
            btn.setText(fragment.get(x));
            btn.setTypeface(tf);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            btn.setTextColor(getResources().getColor(R.color.awyellow));
            lp = new RelativeLayout.LayoutParams((int)btnSize,(int)btnSize);
            if (i < 5)
            {
                lp.leftMargin = (int)(xstart + i*btndelta-hh0*btndelta);
                lp.topMargin = (int)ystart;
            }

            else
            {
                lp.leftMargin = (int)(xstart + (i-5)*btndelta-hh1*btndelta);
                lp.topMargin = (int)(ystart+rowdelta);
            }
            rlview.addView(btn,lp);
            final TextView tvname1 = tvname;
            final TextView tvsolved1 = tvsolved;
            btn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v)
                {
                    btn.setEnabled(false);
                    btn.setTextColor(getResources().getColor(R.color.WHITE));
                    String n = aGame.currentQuestion.a1.toUpperCase();
                    // Button text is already upper case, so t builds up in the same case as n.
                    String t = tvname1.getText().toString()+btn.getText().toString();
                    tvname1.setText(t);

                    // The answer is judged only once the word is as long as the answer. Reset is
                    // then disabled and the game timer stopped, so no later click or timeout can
                    // change it.
                    if (n.length() == t.length())
                    {
                        ibr.setEnabled(false);
                        killGameTimer();
                        if (n.equalsIgnoreCase(t))
                        {
                            tvname1.setBackgroundResource(R.color.awgreen);
                            answerQuestion(true,-1);
                            marc.setLED(true);
                        }
                        else
                            {
                            tvname1.setBackgroundResource(R.color.awred);
                            tvsolved1.setText(n);
                            tvsolved1.setAlpha((float)1);
                            answerQuestion(false,-1);
                            marc.setLED(false);
                            blink(tvsolved1);
                        }
                    }
                }
            });

            final int totalTimeCountInMilliseconds = countdownDuration(30*1000);
            // Stops any earlier gameTimer before a new one is assigned, so only one timer keeps
            // running.
            killGameTimer();
            final MyArcView marc1 = marc;
            gameTimer = new myCountDownTimer(totalTimeCountInMilliseconds, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // r is the elapsed fraction. With 30000 ms in total and 7000 ms left, r is
                    // about 0.77, so the tick sound plays over the last quarter.
                    float r = (float)(totalTimeCountInMilliseconds - millisUntilFinished)/totalTimeCountInMilliseconds;
                    marc1.setProgress(r);
                    if (r >= 0.75)
                        mptick.start();
                }
                @Override
                public void onFinish()
                {
                    ibr.setEnabled(false);
                    marc1.setProgress(1);
                    mpclock.setVolume(0.5f,0.5f);
                    mpclock.start();
                    ibr.setEnabled(false);
                    killGameTimer();
                    String n = aGame.currentQuestion.a1.toUpperCase();
                    // On timeout, a full-length word is still judged. A shorter one counts as
                    // wrong and shows the solution.
                    if (n.length() == tvname1.getText().toString().length())
                    {
                        if (n.equalsIgnoreCase(tvname1.getText().toString()))
                        {
                            tvname1.setBackgroundResource(R.color.awgreen);
                            answerQuestion(true,-1);
                            marc1.setLED(true);
                        }
                        else
                        {
                            tvname1.setBackgroundResource(R.color.awred);
                            tvsolved1.setText(n);
                            tvsolved1.setAlpha((float)1);
                            answerQuestion(false,-1);
                            marc1.setLED(false);
                            blink(tvsolved1);
                        }
                    }
                    else
                    {
                        tvname1.setBackgroundResource(R.color.awred);
                        tvsolved1.setText(n);
                        tvsolved1.setAlpha((float)1);
                        answerQuestion(false,-1);
                        marc1.setLED(false);
                        blink(tvsolved1);
                    }
                    // Locks all letter buttons after the timeout so the word cannot be changed.
                    for (int i = 0; i < fragment.size(); i++)
                    {
                        Button b = rlview.findViewWithTag(i+900);
                        b.setEnabled(false);
                        b.setTextColor(getResources().getColor(R.color.WHITE));
                    }

                    answerQuestion(false,-1);
                    marc1.setLED(false);
                }
            }.start();
            startmillis = System.currentTimeMillis();
        }
    }

    //-----------------------------------------------------------------
    private void miniGamePuzzleGame()
    {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        addBG();
        addQuestionView();
        addPlayerView();

        // question as tts
        caller.speak(aGame.currentQuestion.question);

        View v2 = rlview.findViewById(333);
        if (v2 != null)
            v2.setAlpha((float)0);

        View v3 = rlview.findViewById(53434);
        if (v3 != null)
        {
            rlview.removeView(v3);
        }

        myPuzzleGame = puzzleGame.newInstance();
        myPuzzleGame.draw(this);

        inGameNextButton();

        MyArcView marc = (MyArcView)rlview.findViewById(6666);

        // The puzzle gets twice the 30 second base of the other timed games.
        final int totalTimeCountInMilliseconds = countdownDuration(60*1000);
        final MyArcView marc1 = marc;

        gameTimer = new myCountDownTimer(totalTimeCountInMilliseconds, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                float r = (float)(totalTimeCountInMilliseconds - millisUntilFinished)/totalTimeCountInMilliseconds;
                marc1.setProgress(r);
                if (r >= 0.75)
                    mptick.start();
            }
            @Override
            public void onFinish()
            {
                marc1.setProgress(1);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                // Whether the puzzle counts as solved is taken from puzzleGame.finish when time
                // runs out.
                boolean good = myPuzzleGame.finish();
                answerQuestion(good, -1);
                marc1.setLED(good);
            }
        }.start();
        startmillis = System.currentTimeMillis();

    }

    //-----------------------------------------------------------------

    private void miniGameRevealImage()
    {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        addBG();
        addQuestionView();
        addPlayerView();

        ArrayList<Integer> jx = new ArrayList<Integer>();

        // Only non-empty answers take part. jx holds their numbers 1 to 4.
        if (!aGame.currentQuestion.a1.isEmpty())
            jx.add(1);
        if (!aGame.currentQuestion.a2.isEmpty())
            jx.add(2);
        if (!aGame.currentQuestion.a3.isEmpty())
            jx.add(3);
        if (!aGame.currentQuestion.a4.isEmpty())
            jx.add(4);
        // Each pass moves a random entry to the end of the list, which shuffles the order.
        for(int i = 0; i < 12; i++)
        {
            int x = new Random().nextInt(jx.size());
            int a = jx.get(x);
            jx.remove(x);
            jx.add(a);
        }
        final ArrayList<Integer> fjx = jx;

        addAnswers(fjx);
        // Slot of answer a1 in the shuffled order that addAnswers received. It is -1 if a1 is
        // empty.
        int rightone=jx.indexOf(1); // stimmt dadurch mit der position überein!


        View v2 = rlview.findViewById(333);
        if (v2 != null)
            v2.setAlpha((float)0);

        View v3 = rlview.findViewById(53434);
        if (v3 != null)
        {
            rlview.removeView(v3);
        }

        myRevealImage = revealImage.newInstance();
        myRevealImage.draw(this);

        MyArcView marc = (MyArcView)rlview.findViewById(6666);

        final int totalTimeCountInMilliseconds = countdownDuration(30*1000);
        final MyArcView marc1 = marc;
        final int rightone1=rightone;
        gameTimer = new myCountDownTimer(totalTimeCountInMilliseconds, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                float r = (float)(totalTimeCountInMilliseconds - millisUntilFinished)/totalTimeCountInMilliseconds;
                marc1.setProgress(r);
                if (r >= 0.75)
                    mptick.start();
            }
            @Override
            public void onFinish()
            {
                marc1.setProgress(1);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                // On timeout the whole image is revealed and the answer counts as wrong, with the
                // a1 slot passed along.
                myRevealImage.showAll();
                answerQuestion(false,rightone1);
                marc1.setLED(false);
            }
        }.start();
        startmillis = System.currentTimeMillis();

    }

    //-----------------------------------------------------------------
    private void miniGameSorting()
    {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        addBG();
        addQuestionView();
        addPlayerView();

        View v2 = rlview.findViewById(333);
        if (v2 != null)
            v2.setAlpha((float)0);

        View v3 = rlview.findViewById(53434);
        if (v3 != null)
        {
            rlview.removeView(v3);
        }

        // Unlike the other mini games, no gameTimer is started here.
        mySortGame = sortGame.newInstance();
        mySortGame.draw(this);

    }

}
