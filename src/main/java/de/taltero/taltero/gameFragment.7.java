package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;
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
 * Fragment that runs the timed quiz rounds. Each round builds its views in rlview and finds them
 * again by fixed ids and tags, so those ids and tags must not be reused by other views in the
 * layout.
 */
public class gameFragment extends Fragment implements View.OnClickListener {

    private MainActivity caller;
    public RelativeLayout rlview;
    private myCountDownTimer waitTimer;
    public game aGame;
    private int width, height;
    private float scale;
    long startmillis;
    MediaPlayer mptick, mpclock;

    public myCountDownTimer gameTimer;

    private void miniGame2of8Fragments() {
        // Detaches the touch listener and cancels waitTimer so neither can fire while this round
        // runs.
        rlview.setOnTouchListener(null);
        waitTimer.cancel();
        final double cellwidth = (double) width / 16.0;
        final double cellheight = (double) height / 12.0;

        addBG();
        addQuestionView();

        View irritation = rlview.findViewById(333);
        if(irritation!=null)
            irritation.setAlpha(0f);

        View theView=rlview.findViewById(53434);
        if(theView!=null)
            rlview.removeView(theView);//aber nur wenn vorhanden

        TextView question=(TextView)rlview.findViewById(33433);
        // Expects a TextView with id 33433 to be present in rlview. Otherwise the cast result is
        // null.
        question.setText(aGame.currentQuestion.question);

        caller.speak(aGame.currentQuestion.question);

        List<String> fragments=new ArrayList<String>();
        String allfrag=aGame.currentQuestion.a1.toUpperCase();
        // The first half takes the extra letter when the length is odd. For example, "PARIS"
        // (length 5) gives (int)(2.5+0.5)=3, which splits it into "PAR" and "IS". An empty answer
        // gives two empty fragments.
        String fragment1a=allfrag.substring(0,(int)(allfrag.length()/2.0+0.5));
        String fragment1b=allfrag.substring((int)(allfrag.length()/2.0+0.5));
        fragments.add(fragment1a);fragments.add(fragment1b);
        allfrag=aGame.currentQuestion.a2.toUpperCase();
        String fragment2a=allfrag.substring(0,(int)(allfrag.length()/2.0+0.5));
        String fragment2b=allfrag.substring((int)(allfrag.length()/2.0+0.5));
        fragments.add(fragment2a);fragments.add(fragment2b);
        allfrag=aGame.currentQuestion.a3.toUpperCase();
        String fragment3a=allfrag.substring(0,(int)(allfrag.length()/2.0+0.5));
        String fragment3b=allfrag.substring((int)(allfrag.length()/2.0+0.5));
        fragments.add(fragment3a);fragments.add(fragment3b);
        allfrag=aGame.currentQuestion.a4.toUpperCase();
        String fragment4a=allfrag.substring(0,(int)(allfrag.length()/2.0+0.5));
        String fragment4b=allfrag.substring((int)(allfrag.length()/2.0+0.5));
        fragments.add(fragment4a);fragments.add(fragment4b);

        //jetzt noch permutieren...
        List<Integer> perm=new ArrayList<Integer>();
        for (int i=0;i<8;i++) perm.add(Integer.valueOf(i));

        Random myrand=new Random();
        // 24 rounds of swapping a random slot with slot 0. This shuffles the screen order of the
        // eight fragments.
        for(int i=0;i<8*3;i++) {
            int idx1=myrand.nextInt(8);
            int val1=perm.get(idx1);
            int val2=perm.get(0);
            perm.set(idx1,val2);
            perm.set(0,val1);
        }

        double xoffset1=(double)(cellwidth*3.5);
        double yoffset=(double)(cellheight*1.5);
        double buttonwidth=(double)(cellwidth*3.0);
        double buttonheight=(double)(cellheight*1.0);
        double xc=(double)(cellwidth*8);
        double yc=(double)(cellheight*5.5);
        Typeface roboto_black= Typeface.createFromAsset(caller.getAssets(),  "fonts/Roboto-Black.ttf");
        float textsize=29f*scale;
        final TextView ansHL=new TextView(caller);
        ansHL.setBackgroundResource(R.color.BLACK_A88);
        ansHL.setTag(908);
        ansHL.setTypeface(roboto_black);
        ansHL.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        ansHL.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ansHL.setTextColor(getResources().getColor(R.color.WHITE));
        RelativeLayout.LayoutParams rlpll=new RelativeLayout.LayoutParams((int)buttonwidth,(int)buttonheight);
        rlpll.leftMargin=(int)((double)(xc-buttonwidth));
        // Rows sit at yc-yoffset and yc for the fragments, yc+yoffset for the answer boxes and
        // yc+2*yoffset for the revealed solution. With cellheight 100 these are 400, 550, 700 and
        // 850.
        rlpll.topMargin=(int)((double)(yc+yoffset));
        rlview.addView(ansHL,rlpll);
        final TextView ansHR=new TextView(caller);
        ansHR.setBackgroundResource(R.color.BLACK_A88);
        ansHR.setTag(909);
        ansHR.setTypeface(roboto_black);
        ansHR.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        ansHR.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ansHR.setTextColor(getResources().getColor(R.color.WHITE));
        RelativeLayout.LayoutParams rlprl=new RelativeLayout.LayoutParams((int)buttonwidth,(int)buttonheight);
        rlprl.leftMargin=(int)((double)(xc));
        rlprl.topMargin=(int)((double)(yc+yoffset));
        rlview.addView(ansHR,rlprl);

        final ImageButton btnclear=new ImageButton(caller);
        RelativeLayout.LayoutParams btnclearlp=new RelativeLayout.LayoutParams((int)buttonheight,(int)buttonheight);
        btnclearlp.leftMargin=(int)((double)(xc+buttonwidth+20f*scale));
        btnclearlp.topMargin=(int)((double)(yc+yoffset));
        btnclear.setBackgroundColor(0);
        btnclear.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnclear.setImageResource(R.drawable.btnrecycle);
        btnclear.setAlpha(1f);btnclear.setPadding(2,2,2,2);
        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ansHL.setText("");
                // Re-enables all eight tags 900..907. The cast fails unless every fragment button
                // is still present.
                for (int bidx=0;bidx<8;bidx++) {
                    Button ans=(Button)rlview.findViewWithTag(bidx+900);
                    ans.setEnabled(true);
                    ans.setTextColor(getResources().getColor(R.color.awyellow));
                }
            }
        });
        rlview.addView(btnclear,btnclearlp);

        for(int idx=0;idx<8;idx++) {
            Button answerfrag=new Button(caller);
            int fragidx=perm.get(idx);
            // The tag holds the fragment index, not the button's position. Tags 900 and 901
            // therefore always belong to the halves of a1, which the reveal animations below rely
            // on.
            answerfrag.setTag(900+fragidx);
            answerfrag.setBackgroundResource(R.drawable.shapebtn_game);
            answerfrag.setText(fragments.get(fragidx));
            answerfrag.setTypeface(roboto_black);
            answerfrag.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
            answerfrag.setTextColor(getResources().getColor(R.color.awyellow));
            RelativeLayout.LayoutParams rlpclp=new RelativeLayout.LayoutParams((int)buttonwidth,(int)buttonheight);
            if(idx<4) {
                // Four buttons per row, centred on xc. With cellwidth 100, xc is 800, xoffset1 is
                // 350 and buttonwidth is 300. The left margins are then 125, 475, 825 and 1175, so
                // the last button ends at 1475, which leaves equal 125 margins on both sides.
                rlpclp.leftMargin=(int)((double)(xc-xoffset1*1.5-buttonwidth/2.0+idx*xoffset1));
                rlpclp.topMargin=(int)((double)(yc-yoffset));
            } else {
                rlpclp.leftMargin=(int)((double)(xc-xoffset1*1.5-buttonwidth/2.0+(idx-4)*xoffset1));
                rlpclp.topMargin=(int)((double)(yc));
            }
            rlview.addView(answerfrag,rlpclp);
            answerfrag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the tapped button stops the same fragment from being picked twice.
                    // The first pick fills the left box and the second fills the right box, which
                    // ends input.
                    view.setEnabled(false);
                    answerfrag.setTextColor(getResources().getColor(R.color.WHITE));
                    if(ansHL.getText().length()==0) {
                        int ididx=Integer.parseInt(view.getTag().toString())-900;
                        ansHL.setText(fragments.get(ididx));
                        Log.e("frag","= "+fragments.get(ididx));
                    } else {
                        int ididx=Integer.parseInt(view.getTag().toString())-900;
                        ansHR.setText(fragments.get(ididx));

                        MyArcView av=(MyArcView)rlview.findViewById(6666);
                        for (int bidx=0;bidx<8;bidx++) {
                            Button ans=(Button)rlview.findViewWithTag(bidx+900);
                            ans.setEnabled(false);
                            ans.setTextColor(getResources().getColor(R.color.WHITE));
                        }
                        btnclear.setEnabled(false);

                        //könnte falsch sein
                        if(fragments.get(0).contentEquals(ansHL.getText()) && fragments.get(1).contentEquals(ansHR.getText())) {
                            ansHL.setBackgroundResource(R.color.awgreen);
                            ansHR.setBackgroundResource(R.color.awgreen);
                            av.setLED(true);
                            answerQuestion(true,-1);
                        } else {
                            ansHL.setBackgroundResource(R.color.awred);
                            ansHR.setBackgroundResource(R.color.awred);
                            av.setLED(false);
                            //zeigt nicht alle fehler
                            answerQuestion(false,-1);

                            // On a wrong answer the two correct halves slide below the answer
                            // boxes, so the player can see both pairs.
                            View theView=rlview.findViewWithTag(900);
                            ObjectAnimator moveX=ObjectAnimator.ofFloat(theView,"x",(int)((double)(xc-buttonwidth)));
                            ObjectAnimator moveY=ObjectAnimator.ofFloat(theView,"y",(int)((double)(yc+2.0*yoffset)));
                            View theView2=rlview.findViewWithTag(901);
                            ObjectAnimator movex2=ObjectAnimator.ofFloat(theView2,"x",(int)((double)(xc)));
                            ObjectAnimator movey2=ObjectAnimator.ofFloat(theView2,"y",(int)((double)(yc+2.0*yoffset)));
                            moveX.setDuration(1000).start();
                            moveY.setDuration(1000).start();
                            movex2.setDuration(1000).start();
                            movey2.setDuration(1000).start();
                        }
                    }
                }
            });
        }

        final MyArcView av=(MyArcView)rlview.findViewById(6666);
        int duration=countdownDuration(30000);
        gameTimer=new myCountDownTimer(duration, 1000) {
            @Override
            public void onTick(long l) {
                // Fraction of the time used. With a duration of 30000, ticking starts once l falls
                // to 7500 or below.
                float progress=(float)(duration-l)/duration;
                av.setProgress(progress);
                if (progress>=0.75) {
                    mptick.start();
                }
            }

            @Override
            public void onFinish() {
                btnclear.setEnabled(false);
                av.setProgress(1.0f);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                if(ansHL.getText().length()==0) {
                    ansHL.setBackgroundResource(R.color.TRANSPARENT);
                    ansHR.setBackgroundResource(R.color.TRANSPARENT);
                }else {
                    ansHL.setBackgroundResource(R.color.awred);
                    ansHR.setBackgroundResource(R.color.awred);
                }
                for (int bidx=0;bidx<8;bidx++) {
                    Button ans=(Button)rlview.findViewWithTag(bidx+900);
                    ans.setEnabled(false);
                    ans.setTextColor(getResources().getColor(R.color.WHITE));
                }
                answerQuestion(false,-1);
                av.setLED(false);
                // If nothing was picked, cnt 1 moves the solution into the empty answer row, whose
                // boxes were just made transparent. Otherwise cnt 2 places it below the red
                // attempt.
                int cnt=ansHL.getText().length()==0?1:2;

                View theView=rlview.findViewWithTag(900);
                ObjectAnimator moveX=ObjectAnimator.ofFloat(theView,"x",(int)((double)(xc-buttonwidth)));
                ObjectAnimator moveY=ObjectAnimator.ofFloat(theView,"y",(int)((double)(yc+cnt*yoffset)));
                View theView2=rlview.findViewWithTag(901);
                ObjectAnimator movex2=ObjectAnimator.ofFloat(theView2,"x",(int)((double)(xc)));
                ObjectAnimator movey2=ObjectAnimator.ofFloat(theView2,"y",(int)((double)(yc+cnt*yoffset)));
                moveX.setDuration(1000).start();
                moveY.setDuration(1000).start();
                movex2.setDuration(1000).start();
                movey2.setDuration(1000).start();

            }
        }.start();
        // The round start time is taken right after the countdown starts.
        startmillis=System.currentTimeMillis();
    }

    private void miniGame4Images() {
        rlview.setOnTouchListener(null);
        waitTimer.cancel();
        final double cellwidth = (double) width / 16.0;
        final double cellheight = (double) height / 12.0;

        addBG();
        addQuestionView();

        View irritation = rlview.findViewById(333);
        if(irritation!=null)
            irritation.setAlpha(0f);

        View theView=rlview.findViewById(53434);
        if(theView!=null)
            rlview.removeView(theView);//aber nur wenn vorhanden

        caller.speak(aGame.currentQuestion.question);

        String lettercode=aGame.currentQuestion.a1;
        int imgidx=0;
        // "a" through "d" (any case) select atlas image 0..3. Any other value falls back to 0.
        if(lettercode.equalsIgnoreCase("b")) imgidx=1;
        if(lettercode.equalsIgnoreCase("c")) imgidx=2;
        if(lettercode.equalsIgnoreCase("d")) imgidx=3;

        final int correctidx;

        List<Integer> perm=new ArrayList<Integer>();
        for (int i=0;i<4;i++) perm.add(Integer.valueOf(i));

        Random myrand=new Random();
        for(int i=0;i<4*3;i++) {
            int idx1=myrand.nextInt(4);
            int val1=perm.get(idx1);
            int val2=perm.get(0);
            perm.set(idx1,val2);
            perm.set(0,val1);
        }
        // correctidx is the screen position (tag 5000+position) that shows the correct image.
        // Unlike the fragment round, the tags here are positions.
        correctidx=perm.indexOf(imgidx);
        Bitmap bi=BitmapCategory.getGameImage(aGame.currentQuestion.image,caller);
        final Bitmap bg=BitmapCategory.toGrayscale(bi);
        double displayheight=(double)cellheight*8.0;
        // A step of 3.75 cells against a width of 3.65 cells leaves a 0.1-cell gap. With cellwidth
        // 100 the left margins are 55, 430, 805 and 1180, so the last image ends at 1545.
        double stepwidth=(double)cellwidth*3.75;
        double displaywidth=(double)cellwidth*3.65;

        double imageheight=(double)(bi.getHeight());
        double imagewidth=(double)(bi.getWidth());
        // The height is scaled by the aspect ratio of the whole bitmap bi.
        double ratio=imageheight/imagewidth;
        double stepheight=stepwidth*ratio;
        double imgheight=displaywidth*ratio;
        // Centres the strip inside an 8-cell band. With cellheight 100 and a 400x300 bitmap,
        // stepheight is 281.25, visiblespan is 259.375 and the top margin is about 519.
        double visiblespan=(displayheight-stepheight)/2.0;

        for(int imgidctr=0;imgidctr<4;imgidctr++) {
            final ImageButton btnimage=new ImageButton(caller);
            btnimage.setBackgroundColor(getResources().getColor(R.color.awdarkeralpha));

            Drawable unpressed=new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bi,perm.get(imgidctr),false,caller));
            Drawable pressed =new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bi,perm.get(imgidctr),true,caller));
            Drawable allstates=new StateListDrawable();
            ((StateListDrawable)allstates).addState(new int[]{android.R.attr.state_pressed},pressed);
            ((StateListDrawable)allstates).addState(StateSet.WILD_CARD,unpressed);
            // setBackground exists only from API 16. Older devices need setBackgroundDrawable.
            if(Build.VERSION.SDK_INT>15) btnimage.setBackground(allstates);
            else btnimage.setBackgroundDrawable(allstates);

            btnimage.setTag(5000+imgidctr);

            double arc=0.55;
            RelativeLayout.LayoutParams rlpbtn=new RelativeLayout.LayoutParams((int)displaywidth,(int)imgheight);
            rlpbtn.leftMargin=(int)((double)(imgidctr*stepwidth+arc*cellwidth));
            rlpbtn.topMargin=(int)((double)(2.6*cellheight+visiblespan));
            rlview.addView(btnimage,rlpbtn);
            final int currentidx=imgidctr;
            btnimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyArcView av=(MyArcView)rlview.findViewById(6666);
                    av.setLED(currentidx==correctidx);

                    answerQuestion(currentidx==correctidx,correctidx);

                    for (int bidx=0;bidx<4;bidx++) {
                        ImageButton btnimg=(ImageButton)rlview.findViewWithTag(bidx+5000);
                        btnimg.setEnabled(false);
                        btnimg.setClickable(false);
                        // After any tap all four buttons are locked. The correct one shows its
                        // unpressed colour image and blinks if the player chose wrong. The others
                        // get the grayscale sub-image from bg.
                        if(bidx==correctidx) {
                            if(currentidx!=correctidx) blink(btnimg);
                            Drawable normal=new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bi,perm.get(bidx),false,caller));
                            if(Build.VERSION.SDK_INT>15) btnimg.setBackground(normal);
                            else btnimg.setBackgroundDrawable(normal);
                        } else {
                            Drawable grayed=new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bg,perm.get(bidx),true,caller));
                            if(Build.VERSION.SDK_INT>15) btnimg.setBackground(grayed);
                            else btnimg.setBackgroundDrawable(grayed);
                        }
                    }
                }
            });
        }

        addPlayerView();

        final MyArcView av=(MyArcView)rlview.findViewById(6666);
        int duration=countdownDuration(30000);
        gameTimer=new myCountDownTimer(duration, 1000) {
            @Override
            public void onTick(long l) {
                float progress=(float)(duration-l)/duration;
                av.setProgress(progress);
                if (progress>=0.75) {
                    mptick.start();
                }
            }

            @Override
            public void onFinish() {
                av.setProgress(1.0f);
                mpclock.setVolume(0.5f,0.5f);
                mpclock.start();
                for (int bidx=0;bidx<4;bidx++) {
                    ImageButton btnimg=(ImageButton)rlview.findViewWithTag(bidx+5000);
                    btnimg.setEnabled(false);
                    btnimg.setClickable(false);
                    if(bidx==correctidx) {
                        blink(btnimg);
                    } else {
                        Drawable grayed=new BitmapDrawable(getResources(),BitmapCategory.getAtlasSubImage(bg,perm.get(bidx),true,caller));
                        if(Build.VERSION.SDK_INT>15) btnimg.setBackground(grayed);
                        else btnimg.setBackgroundDrawable(grayed);
                    }
                }
                // A timeout counts as a wrong answer and reveals correctidx by blinking it.
                answerQuestion(false,correctidx);
                av.setLED(false);
            }
        }.start();
        startmillis=System.currentTimeMillis();
    }

}
