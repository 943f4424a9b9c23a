package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Random;

public class gameFragment extends Fragment implements View.OnClickListener {
    private MainActivity caller;
    private int width=0;
    private int height=0;
    private float scale;

    long startmillis;
    public game aGame;
    public myCountDownTimer gameTimer;
    private myCountDownTimer waitTimer;

    public RelativeLayout rlview;

    MediaPlayer mpclock;
    MediaPlayer mptick;

    /**
     * Word-catcher round. Answers scroll across the screen in an endless row. Tapping every word
     * from a1 wins the round. Tapping any other word, or running out of time, loses it.
     */
    private void miniGameWordCatcher(){
        rlview.setOnTouchListener(null);
        waitTimer.cancel();

        double gridwidth = ((double)width)/16.0d;
        double gridheight = ((double)height)/12.0d;

        addBG();
        addQuestionView();
        addPlayerView();

        MyArcView av = (MyArcView)rlview.findViewById(6666);
        View spc = rlview.findViewById(333);
        if(spc!=null)
            spc.setAlpha(0.0f);

        View tmp = rlview.findViewById(53434);
        if(tmp!=null)
            rlview.removeView(tmp);

        String question = aGame.currentQuestion.question;
        TextView tvques = (TextView)rlview.findViewById(33433);
        tvques.setText(question);
        caller.speak(question);

        // split always returns at least one element, so answers is never empty and nextInt below
        // always gets a positive bound.
        String[] goods = aGame.currentQuestion.a1.split(",");
        String[] bads = aGame.currentQuestion.a2.split(",");

        ArrayList<String> answers = new ArrayList<String>();
        ArrayList<String> goodlist = new ArrayList<String>();
        ArrayList<Integer> goodviews = new ArrayList<Integer>();

        for(int i=0; i < goods.length;i++){
            String tmpstr = goods[i].trim();
            answers.add(tmpstr);
            goodlist.add(tmpstr);
        }

        for(int i=0;i<bads.length;i++){
            String tmpstr = bads[i].trim();
            answers.add(tmpstr);
        }

        Random rand = new Random();
        // Each pass swaps a random slot with slot 0.
        for(int i=0;i<24;i++) {
            int tmpi = rand.nextInt(answers.size());
            String tmpstr = answers.get(tmpi);
            answers.set(tmpi, answers.get(0));
            answers.set(0, tmpstr);
        }

        double buttonwidth = 3.3d*gridwidth;
        double buttonheight = 1.5d*gridheight;
        double delta = 3.5d;
        double q2playin = 1.9;
        Typeface tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Black.ttf");

        float fs = 34.0f * scale;

        // Bg hinter dynamischen Text
        RelativeLayout rl2 = (RelativeLayout)rlview.findViewById(R.id.main_bg_id);

        // One white target slot per good word, tagged 950+i. All of them start past the right
        // screen edge (leftMargin >= width) and slide in only when the round ends.
        for(int i=0;i<goods.length;i++) {
            TextView tmptv = new TextView(caller);
            tmptv.setBackgroundResource(R.color.WHITE);

            tmptv.setTag(950+i);

            tmptv.setTypeface(tf);
            tmptv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
            tmptv.setGravity(Gravity.CENTER);
            tmptv.setTextColor(getResources().getColor(R.color.BLACK));
            tmptv.setText("");

            RelativeLayout.LayoutParams buttonLP;
            buttonLP = new RelativeLayout.LayoutParams((int)buttonwidth, (int)buttonheight);
            buttonLP.leftMargin = (int)((double)width+((double)(i+1))*(delta*gridwidth));
            buttonLP.topMargin = (int)(delta*gridheight+2.0*q2playin*gridheight);

            rlview.addView(tmptv, buttonLP);
        }

        // Each answer is placed twice: the second half repeats the first. Tags 900+i stay below
        // the 950 target tags only while there are at most 25 answers.
        for(int i=0;i<(answers.size()*2);i++){
            TextView tmptv = new TextView(caller);

            tmptv.setBackgroundResource(R.color.awyellow);
            tmptv.setTag(900+i);
            tmptv.setAlpha(0.0f);

            tmptv.setTypeface(tf);;
            tmptv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fs);
            tmptv.setGravity(Gravity.CENTER);
            tmptv.setTextColor(getResources().getColor(R.color.BLACK));
            int tmpindex = i;
            if(i>=answers.size()) tmpindex = i-answers.size();
            tmptv.setText(answers.get(tmpindex));
            // Both copies of a good word are recorded in ascending order, so the first half of
            // goodviews holds the first-copy indices.
            if(goodlist.contains(answers.get(tmpindex))){
                goodviews.add(i);
            }

            RelativeLayout.LayoutParams buttonLP;
            buttonLP = new RelativeLayout.LayoutParams((int)buttonwidth, (int)buttonheight);
            // i=0 sits flush with the right edge and the others lie further left, mostly off
            // screen. With width 1600, gridwidth is 100 and the step is 350, so i=0 is at 1270 and
            // i=1 at 920.
            buttonLP.leftMargin = (int)(16.0d*gridwidth - buttonwidth - ((double)i)*(delta*gridwidth));
            buttonLP.topMargin = (int)(3*gridheight+q2playin*gridheight - 2.4*gridheight);

            rl2.addView(tmptv, buttonLP);

            // Each view travels answers.size() steps in 10 s and then restarts. Copy i+size starts
            // exactly where copy i does after a full cycle, so the row looks seamless.
            ObjectAnimator text1Animator = ObjectAnimator.ofFloat(tmptv,"x", buttonLP.leftMargin, (float)(buttonLP.leftMargin +answers.size()*(gridwidth*delta)));
            text1Animator.setRepeatCount(ObjectAnimator.INFINITE);
            text1Animator.setInterpolator(new LinearInterpolator());
            text1Animator.setDuration(10000).start();

            tmptv.setTag(R.id.animationTag, text1Animator);
            ObjectAnimator.ofFloat(tmptv, "alpha", 1.0f).setDuration(1000).start();

            tmptv.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Detach first so each view can answer only once.
                    v.setOnTouchListener(null);
                    int tmpTag = Integer.parseInt(v.getTag().toString());
                    // Finds the twin copy of the tapped word. With 5 answers, tag 902 maps to 907
                    // and 907 maps back to 902.
                    tmpTag = 900+(tmpTag-900+answers.size())%(answers.size()*2); // rechenkram um Antwort zu finden...
                    TextView tmptv = (TextView)rlview.findViewWithTag(tmpTag);
                    tmptv.setOnTouchListener(null);
                    int white = caller.getResources().getColor(R.color.WHITE);
                    tmptv.setTextColor(white);
                    ((TextView)v).setTextColor(white);
                    String tmpstr = ((TextView)v).getText().toString();
                    boolean addcorrect=false;
                    if(goodlist.contains(tmpstr)){
                        tmptv.setBackgroundResource(R.color.answergood);
                        v.setBackgroundResource(R.color.answergood);
                        // remove drops one occurrence. The round is won once goodlist runs empty.
                        goodlist.remove(tmpstr);
                        playGoodFX();
                        Log.e("goods", goodlist.toString());
                        if(goodlist.size()==0) {
                            av.setLED(true);
                            answerQuestion(true, -1); // Punktzahl call
                            addcorrect = true;
                        }
                    } else {
                        tmptv.setBackgroundResource(R.color.answerbad);
                        v.setBackgroundResource(R.color.answerbad);
                        playBadFX();
                        av.setLED(false);
                        answerQuestion(false, -1); // Punktzahl call
                        addcorrect = true;
                    }
                    // Any result ends the round: all movers stop, fade to 0.7 and stop reacting to
                    // touch.
                    if(addcorrect){
                        for(int j=0;j<answers.size()*2;j++){
                            View tmpview = rlview.findViewWithTag(900+j);
                            tmpview.setOnTouchListener(null);
                            ObjectAnimator ta = (ObjectAnimator)tmpview.getTag(R.id.animationTag);
                            ta.cancel();
                            ObjectAnimator.ofFloat(tmpview, "alpha",  0.7f).start();
                        }
                        // goodviews.size()/2 is the number of good entries, and entry j is
                        // revealed in slot 950+j.
                        for(int j=0;j<goodviews.size()/2;j++){
                            int ii = (int)goodviews.get(j);
                            TextView tmpgood = (TextView)rlview.findViewWithTag(900+ii);
                            TextView tmptgood = (TextView)rlview.findViewWithTag(950+j);
                            String goodstr = tmpgood.getText().toString();
                            tmptgood.setText(tmpgood.getText());
                            if(!goodlist.contains(goodstr)){
                                tmptgood.setBackgroundResource(R.color.answergood);
                                tmptgood.setTextColor(white);
                            }
                            // width/2 equals 8 gridwidth, so slot j lands at gridwidth*(1+3.5j).
                            // With gridwidth 100 that is 100, 450, 800.
                            ObjectAnimator animntaxt1Animator = ObjectAnimator.ofFloat(tmptgood,"x", (float)((((double)j)*(delta*gridwidth))+(width/2)-2.0*delta*gridwidth));
                            animntaxt1Animator.setStartDelay(100*j);
                            animntaxt1Animator.setDuration(1000).start();
                        }
                    }
                    // The event is left unconsumed.
                    return false;
                }
            });
        }

        TextView amountview = new TextView(caller);
        TextView bonuy = new TextView(caller);
        amountview.setBackgroundResource(R.color.awyellow);
        bonuy.setBackgroundResource(R.color.awyellow);

        double gap = 9.0d;
        RelativeLayout.LayoutParams amountLP;
        RelativeLayout.LayoutParams bonuyLP;
        // Yellow bars 9 px wide and 18 px taller than the row, centred on it, at the left edge and
        // at 15 grid columns.
        amountLP = new RelativeLayout.LayoutParams((int)Math.ceil(gap), (int)(buttonheight+2*gap));
        amountLP.leftMargin = 0;
        amountLP.topMargin = (int)(3*gridheight+q2playin*gridheight - 2.4*gridheight-gap);

        rl2.addView(amountview, amountLP);

        bonuyLP = new RelativeLayout.LayoutParams((int)Math.ceil(gap), (int)(buttonheight+2*gap));
        bonuyLP.leftMargin = (int)(15.0d*gridwidth-gap);
        bonuyLP.topMargin = amountLP.topMargin;

        rl2.addView(bonuy, bonuyLP);

        int dur = countdownDuration(30000);

        gameTimer = new myCountDownTimer(dur, 1000) {
            public void onTick(long millisUntilFinished) {
                // Elapsed fraction of the countdown. With dur 30000 and 6000 left it is 0.8, so
                // the tick sound plays on every tick from 75 % on.
                float ff = (float)(dur-millisUntilFinished)/(float)dur;
                av.setProgress(ff);
                if(ff>=0.75f) mptick.start();
            }
            public void onFinish() {
                av.setProgress(1);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                // Running out of time is scored as a wrong answer.
                answerQuestion(false, -1); // Punktzahl call
                av.setLED(false);
                for(int j=0;j<answers.size()*2;j++){
                    View tmpview = rlview.findViewWithTag(900+j);
                    tmpview.setOnTouchListener(null);
                    ObjectAnimator ta = (ObjectAnimator)tmpview.getTag(R.id.animationTag);
                    ta.cancel();
                    ObjectAnimator.ofFloat(tmpview, "alpha",  0.7f).start();
                }
                for(int j=0;j<goodviews.size()/2;j++){
                    int ii = (int)goodviews.get(j);
                    TextView tmpgood = (TextView)rlview.findViewWithTag(900+ii);
                    TextView tmptgood = (TextView)rlview.findViewWithTag(950+j);
                    String tmpstr = tmpgood.getText().toString();
                    tmptgood.setText(tmpgood.getText());
                    // Words already caught turn awgreen; missed ones stay white.
                    if(!goodlist.contains(tmpstr)){
                        tmptgood.setBackgroundResource(R.color.awgreen);
                    }
                    ObjectAnimator animntaxt1Animator = ObjectAnimator.ofFloat(tmptgood,"x", (float)((((double)j)*(delta*gridwidth))+(width/2)-2.0*delta*gridwidth));
                    animntaxt1Animator.setStartDelay(100*j);
                    animntaxt1Animator.setDuration(1000).start();
                }
            }
        }.start();
        // Taken after the timer has started.
        startmillis = System.currentTimeMillis(); // Zeit ab der die spiel z versendende Zeit zaehlt
    }
}
