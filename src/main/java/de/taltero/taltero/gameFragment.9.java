package de.taltero.taltero;

import alt.android.myCountDownTimer;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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
import java.util.ArrayList;

/**
 * Game screen fragment. It lays out a question, its answer rows and the team mini-game panel on a
 * grid of 16 columns by 12 rows of the screen size.
 */
public class gameFragment extends Fragment implements View.OnClickListener
{
    private MainActivity caller;

    public RelativeLayout rlview;

    public game aGame;
    private int width,height;
    private float scale;
    private myCountDownTimer waitTimer;


    SharedPreferences pref;

    /**
     * Rewrites the current question in place into plural team wording. a3 and a4 change at every
     * match; question changes only at the first match of each verb. Running it twice changes
     * nothing more, since the replaced phrases no longer occur.
     */
    private void PluralTeam() {
        String q=aGame.currentQuestion.a3;
        q=q.replace("summe ich","summen wir");
        q=q.replace("pfeife ich","pfeifen wir");
        q=q.replace("male ich","malen wir");
        q=q.replace("stelle ich","stellen wir");
        q=q.replace("bin ich","sind wir");
        q=q.replace("beschreibe ich","beschreiben wir");
        aGame.currentQuestion.a3 =q;

        String q2=aGame.currentQuestion.a4;
        q2=q2.replace("Du hast","Ihr habt");
        q2=q2.replace("darfst nur Du","dürft nur Ihr");
        q2=q2.replace("darfst Du","dürft Ihr");
        q2=q2.replace("Deine","Eure");
        aGame.currentQuestion.a4=q2;

        String q3 = aGame.currentQuestion.question;
        q3=q3.replaceFirst("Stelle ","Stellt ");
        q3=q3.replaceFirst("Male ","Malt ");
        q3=q3.replaceFirst("Beschreibe ","Beschreibt ");
        q3=q3.replaceFirst("Imitiere ","Imitiert ");
        q3=q3.replaceFirst("Summe ","Summt ");
        q3=q3.replaceFirst("Pfeife ","Pfeift ");
        aGame.currentQuestion.question=q3;
    }

    private void miniTeam() {
        // Drops the previous screen's touch handler and timer so neither can move the game on
        // while this panel is shown.
        rlview.setOnTouchListener(null);
        waitTimer.cancel();
        // Grid unit sizes. With width 1600 and height 1200, w=100 and h=100, so the panel starts
        // at x=650, y=300 and is 850 by 440.
        double w=(1.0*width)/16.0;
        double h=(1.0*height)/12.0;



        addBG();
        addMainImageBG();
        addQuestionView();
        final int ydiff=(int)(3.0*h);
        final int xdiff=(int)(6.5*w);

        final int t_width=(int)(8.5*w);
        final int t_height=(int)(4.4*h);

        String q=aGame.currentQuestion.question;

        // The teamsub branches are mutually exclusive. Each one replaces the question text and
        // picks the help file. teamsub 9 has no help file, so it gets no help button.
        if (aGame.currentQuestion.teamsub==6) {
            q="Auf die Plätze! Fertig! Los! - Jetzt wird`s sportlich.";
        }
        String actiontype="";
        String filename="";

        if (aGame.currentQuestion.teamsub == 5) {
            // helpfilename
            actiontype = "Beschreiben";    filename="mini-teamspiel_beschreiben.txt";
            q = "Beschreiben – Sei kreativ! Deine Mitspieler raten.";

        }
        if (aGame.currentQuestion.teamsub == 2) {
            // helpfilename
            actiontype = "Malen";    filename="mini-teamspiel_malen.txt";
            q = "Malen – Sei kreativ! Deine Mitspieler raten.";
        }
        if (aGame.currentQuestion.teamsub == 4) {
            // helpfilename
            actiontype = "Pantomime";    filename="mini-teamspiel_pantomime.txt";
            q = "Pantomime – Sei kreativ! Deine Mitspieler raten.";
        }

        if (aGame.currentQuestion.teamsub == 3) {
               // helpfilename
            actiontype = "Imitieren";    filename="mini-teamspiel_imitieren.txt";
            q = "Imitieren – Sei kreativ! Deine Mitspieler raten.";

        }

        if (aGame.currentQuestion.teamsub == 9) {
            // helpfilename
            actiontype = "Singen";    filename="";
            q = "Singen – Sei kreativ! Deine Mitspieler raten.";
        }

        if (aGame.currentQuestion.teamsub == 10) {
            // helpfilename
            actiontype = "Summen";    filename="mini-teamspiel_summen.txt";
            q = "Summen – Sei kreativ! Deine Mitspieler raten.";
        }
        if (aGame.currentQuestion.teamsub == 11) {
            // helpfilename
            actiontype = "Pfeifen";    filename="mini-teamspiel_pfeifen.txt";
            q = "Pfeifen – Sei kreativ! Deine Mitspieler raten.";
        }
        // q was read before PluralTeam, so only these two swaps reach it. a1 is read afterwards
        // and gets the plural a4.
        if (aGame.isTeamPlayer(aGame.currentPlayer)) {
            q=q.replace("Deine ","Eure ");
            q=q.replace("Sei ","Seid ");
            PluralTeam();
        }

        TextView tvQuestion=rlview.findViewById(33433);
        tvQuestion.setText(q);
        RelativeLayout.LayoutParams lpQuestion=new RelativeLayout.LayoutParams(t_width,t_height);
        lpQuestion.leftMargin=xdiff;
        lpQuestion.topMargin=ydiff;


        final TextView tv = new TextView(caller);
        // The regex escapes the colon. Only the first ": " becomes a blank line.
        String a1=aGame.currentQuestion.a4.replaceFirst("\\: ","\n\n");
        if (actiontype.length()>0) {
            a1=a1.replaceFirst(actiontype,"Spielanleitung");
        }
        // paintmode defaults to true, so the paper note shows only when it is stored as false.
        if ((aGame.currentQuestion.teamsub == 2) && !pref.getBoolean("paintmode",true)) {
            a1+="\n\nBitte Papier und Stift bereitlegen!";
        }

        tv.setText(a1);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (28.0f * scale));
        tv.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // draw question

        rlview.addView(tv, lpQuestion);
        addPlayerView();
        String a="";
        if (!isPartyGame()) a=a1;
        // Party games speak only q. The part after "|" is then empty.
        caller.speak(q+"|"+a);

        boolean hashelp=filename.length()>0;

        // Copied into a local so the click listener can capture it.
        String thefn=filename;
        final boolean hashelp2= hashelp;

        final int it_width=(int)(75 * scale);
        final int it_height=(int)(75 * scale);

        final ImageButton help=new ImageButton(caller);
        help.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        help.setPadding(2,2,2,2);
        help.setImageResource(R.drawable.btnhelp);
        help.setBackgroundColor(Color.TRANSPARENT);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("help","clicked");
                showGameHelp(thefn);
            }
        });
        if (hashelp) {
            RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(it_width,it_height);
            // With help shown, the two buttons sit as a centred pair. With t_width 850 and
            // it_width 75, start is at xdiff+312 and help at xdiff+462. Their bottom edges are
            // 400*scale below ydiff.
            lp2.leftMargin=xdiff+(t_width-it_width)/2+it_width;
            lp2.topMargin=ydiff+(int)(400.0f*scale)-it_height;
            rlview.addView(help,lp2);
        }

        final ImageButton start=new ImageButton(caller);
        start.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        start.setPadding(2,2,2,2);
        start.setImageResource(R.drawable.btnnext);
        start.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams lp3=new RelativeLayout.LayoutParams(it_width,it_height);
        lp3.leftMargin=xdiff+(t_width-it_width)/2-(hashelp2?it_width:0);
        lp3.topMargin=ydiff+(int)(400.0f*scale)-it_height;
        rlview.addView(start,lp3);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caller.speak("");
                rlview.removeView(tv);
                rlview.removeView(start);
                // The help button is only removed if it was added.
                if (hashelp2) rlview.removeView(help);
                miniTeam2();
            }
        });

    }



    /**
     * Each entry in anslist names an answer field from 1 to 4; 1 is the correct one (tag "r"). The
     * list position picks the row, its IDs (5000+i row, 6000+i text, 9000+i icon) and the
     * btnids/btnreds/btngreens entry.
     */
    private void addAnswers(ArrayList<Integer> anslist)
    {
        int i,max,ydiff;
        int leftMargin;
        RelativeLayout rl;
        boolean ismatrixgame;
        ImageView btn;
        TextView tv;
        RelativeLayout.LayoutParams lp;
        double w=(1.0*width)/16.0;
        double h=(1.0*height)/12.0;
        ismatrixgame=aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame;
        boolean matchgame=aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub==32;
        // Matrix games shift the rows right by 3w and narrow them by the same amount.
        double wdiff=(ismatrixgame?w*3.0:0.0);

        ydiff=(int)(3.0*h);
        leftMargin=(int)(6.5*w+wdiff);

        int a_width=(int)(8.5*w-wdiff);
        final int a_height=(int)(1.4*h);
        final int a_separator=(int)(1.7*h);
        max=anslist.size();

        // Match games size the rows in h units so their right edge stays at 13.5w.
        if (matchgame) {
            a_width=(int)(6.0*h);
            ydiff=(int)(3.5*h);
            leftMargin=(int)(13.5*w-6.0*h);
        }

        // Centres short lists vertically. With h=100 the separator is 170. Two answers start 170
        // lower, three start 85 lower.
        int lo=0;
        if (anslist.size()==2) lo+=(a_separator);
        if (anslist.size()==3) lo+=(a_separator/2);

        ydiff+=lo;
        // Position of the correct answer, or -1 if anslist has no 1. Both touch handlers pass it
        // on.
        int correctidx=anslist.indexOf(1);
        MyArcView myarcview=(MyArcView)rlview.findViewById(6666);

        for (i=0;i<max;i++)
        {
            final int rightans=correctidx;
            final MyArcView av=myarcview;
            rl=new RelativeLayout(caller);
            lp=new RelativeLayout.LayoutParams(a_width,a_height);
            lp.leftMargin=leftMargin;
            lp.topMargin=ydiff;

            rl.setBackgroundColor(getResources().getColor(R.color.BLACK_A33));
            rl.setId(5000+i);
            rlview.addView(rl,lp);

                   tv=new TextView(caller);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin=a_height+12;
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setId(6000+i);
            tv.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf"));
            float mytsize=scale*((30.0f)-(float)((tv.getText().length()*4)/100.0f));
            // On screens scaled below 1, the text gets one extra pixel.
            if (scale<1.0f)
                mytsize+=1.0f;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mytsize);
            if (matchgame || (aGame.currentQuestion.isgame && aGame.currentQuestion.gamesub==16)) {
                tv.setGravity(Gravity.CENTER);
                lp.leftMargin=0;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ( mytsize*(matchgame?1.1f:1.3f)));
            }
            if (aGame.currentQuestion.ismatrixgame && (aGame.currentQuestion.gamesub != 16)) {

                ImageView img=new ImageView(caller);
                // the answer text below is laid out with these image params as well
                lp=new RelativeLayout.LayoutParams(a_height-8,a_height-8);
                lp.leftMargin= leftMargin +4+(a_width-a_height)/2;
                lp.topMargin= ydiff+4;

                img.setBackgroundColor(Color.TRANSPARENT);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setId(9000+i);
                String ansf="";
                // The field is blanked after its image file name is read, so the text set below
                // shows " " instead of the name.
                switch (anslist.get(i)) {
                    case 1: ansf=aGame.currentQuestion.a1;aGame.currentQuestion.a1=" ";break;
                    case 2: ansf=aGame.currentQuestion.a2;aGame.currentQuestion.a2=" ";break;
                    case 3: ansf=aGame.currentQuestion.a3;aGame.currentQuestion.a3=" ";break;
                    case 4: ansf=aGame.currentQuestion.a4;aGame.currentQuestion.a4=" ";break;
                }
                img.setImageBitmap(BitmapCategory.getFromAsset(ansf,caller));
                rlview.addView(img,lp);
            }

            switch (anslist.get(i)) {
                case 1: tv.setText(aGame.currentQuestion.a1);rl.setTag("r");break;
                case 2: tv.setText(aGame.currentQuestion.a2);rl.setTag("w");break;
                case 3: tv.setText(aGame.currentQuestion.a3);rl.setTag("w");break;
                case 4: tv.setText(aGame.currentQuestion.a4);rl.setTag("w");break;
                default:tv.setText("");
            }
            rl.addView(tv, lp);
            if (!ismatrixgame && !matchgame) {
                btn=new ImageView(caller);
                lp=new RelativeLayout.LayoutParams(a_height-8,a_height-8);
                lp.leftMargin= leftMargin +4;
                lp.topMargin= ydiff+4;
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setScaleType(ImageView.ScaleType.FIT_XY);
                btn.setId(9000+i);
                // Needs at least as many entries as there are answers.
                btn.setImageResource(btnids[i]);
                rlview.addView(btn,lp);
            }
            ydiff+=a_separator;

            final int pos2=i;

            if (anslist.get(i)==1) {
                rl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent me) {
                        // Only the initial press counts. Other events are left unhandled.
                        if (me.getAction()!=MotionEvent.ACTION_DOWN)
                            return false;
                        view.setBackgroundColor(Color.rgb(0, 119, 0));
                        ImageView iv=(ImageView)rlview.findViewById(9000+pos2);
                        // Match games add no icon at 9000+i, hence the null check.
                        if (!aGame.currentQuestion.ismatrixgame && iv!=null)
                                iv.setImageResource(btngreens[pos2]);
                        answerQuestion(true,rightans);
                        av.setLED(true);
                        return true;

                    }
                });


            } else {
                rl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent me) {
                        if (me.getAction()!=MotionEvent.ACTION_DOWN) return false;
                        view.setBackgroundColor(Color.rgb(119, 0, 0));
                        ImageView iv=(ImageView)rlview.findViewById(9000+pos2);
                        if (!aGame.currentQuestion.ismatrixgame && iv!=null)
                            iv.setImageResource(btnreds[pos2]);
                        answerQuestion(false,rightans);
                        av.setLED(false);
                        return true;
                    }
                });
            }
        }
    }


    /**
     * Icon resources per answer position: normal, wrong (red) and correct (green).
     */
    final int btnids[];
    final int btnreds[];
    final int btngreens[];


}
