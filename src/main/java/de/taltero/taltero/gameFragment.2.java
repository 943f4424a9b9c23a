package de.taltero.taltero;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;

public class gameFragment extends Fragment implements View.OnClickListener {

    private float scale;
    public RelativeLayout rlview;
    private int height,width;

    private MainActivity caller;

    public game aGame;

    SharedPreferences pref;

    /**
     * Indexed by category id, in parallel with catcolors.
     */
    final int catids[];

    final int catcolors[];


    private TextView messageView;
    private TextView messageTopView;
    /**
     * Each entry has the form "catid:name" and is indexed by board position minus one.
     */
    private String[] boardarray;

    private String catname;

    private wordPuzzle puzzle;

    private boolean hideImage;

    private Bitmap buzzerFiltered;

    private boolean isTTT;

    private void showDiceResult(int diceresult){
        initVars();
        boolean threeroundsendmode = pref.getBoolean("threeroundsendmode", true);

        // The stored position always advances cumulatively. Only the board lookup switches to the
        // one-round position when threeroundsendmode is off.
        int currentPos = aGame.getCurrentPos() + diceresult;
        int newPos = aGame.getCurrentPos() + diceresult;
        if(!threeroundsendmode){
            newPos = aGame.getCurrentPosForOneRound() + diceresult;
        }

        aGame.setCurrentPos(currentPos);

        // Board entries are "catid:name" and positions are 1-based, so newPos must lie in
        // 1..boardarray.length. The lookup uses the unwrapped position, so the array has to cover
        // positions past 44 as well.
        String[] strings = boardarray[newPos-1].split(":");

        int catid = Integer.parseInt(strings[0]);
        aGame.currentCat = catid;
        // Category -1 marks the finish field. The saved game is dropped, and the method returns
        // before any figure is placed or question requested.
        if(catid == -1){
            Logger.deleteSavedGame(caller);

            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                if(diceresult == 1){
                    messageIn(String.format(getString(R.string.diceSetEnd1Team),diceresult));
                }else{
                    messageIn(String.format(getString(R.string.diceSetEndXTeam),diceresult));

                }
            }else{
                if(diceresult == 1){
                    messageIn(String.format(getString(R.string.diceSetEnd1),diceresult));
                }else{
                    messageIn(String.format(getString(R.string.diceSetEndX),diceresult));

                }
            }



            String sayText;
            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                String oFName = aGame.getDisplayName(aGame.currentPlayer);
                sayText = String.format(getString(R.string.diceThreeRoundsTeam),oFName);
            }else{
                String oFName = aGame.getCurrentName();
                sayText = String.format(getString(R.string.diceThreeRounds),oFName);
            }

            String sayText2 = "";
            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                if(diceresult==1){
                    sayText2+=getString(R.string.diceSpeakSet1Team);
                }else{
                    sayText2+=String.format(getString(R.string.diceSpeakSetXTeam),diceresult);
                }
            }else{
                if(diceresult==1){
                    sayText2+=getString(R.string.diceSpeakSet1);
                }else{
                    sayText2+=String.format(getString(R.string.diceSpeakSetX),diceresult);
                }
            }

            messageTopIn(sayText);
            // Both speech parts go to speak as one string joined by "|", the same separator the
            // normal branch uses.
            sayText2+="|"+sayText;
            caller.speak(sayText2);



            // On the finish field the next tap opens the winner screen for the current player
            // instead of a question.
            rlview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showTaltero(aGame.currentPlayer);

                        return true;
                    }
                    return false;
                }
            });
            return;
        }

        catname = strings[1];
        boolean isspecial = aGame.checkForSpecial(newPos,catid);
        String sayText = "";
        if(isspecial) {
            String cattext = aGame.buzzerPromt;
            messageTopIn(cattext);
            sayText+=cattext+"|";
            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                if(diceresult==1){
                    sayText+=getString(R.string.diceSpeakSet1Team);
                }else{
                    sayText+=String.format(getString(R.string.diceSpeakSetXTeam),diceresult);
                }
            }else{
                if(diceresult==1){
                    sayText+=getString(R.string.diceSpeakSet1);
                }else{
                    sayText+=String.format(getString(R.string.diceSpeakSetX),diceresult);
                }
            }
        }else {
            String cattext = strings[1];
            messageTopIn(cattext);
            sayText+=cattext+"|";
            if(aGame.isTeamPlayer(aGame.currentPlayer)){
                if(diceresult==1){
                    sayText+=getString(R.string.diceSpeakSet1Team);
                }else{
                    sayText+=String.format(getString(R.string.diceSpeakSetXTeam),diceresult);
                }
            }else{
                if(diceresult==1){
                    sayText+=getString(R.string.diceSpeakSet1);
                }else{
                    sayText+=String.format(getString(R.string.diceSpeakSetX),diceresult);
                }
            }
        }
        caller.speak(sayText);
        // Wraps to 1..44 for display only, never to 0: 44 stays 44, 45 becomes 1, 88 becomes 44.
        if(newPos%44 == 0){
            newPos = 44;
        }else{
            newPos = newPos%44;
        }

        if(aGame.isTeamPlayer(aGame.currentPlayer)){
            if(diceresult==1){
                messageIn(String.format(getString(R.string.diceSet1Team),diceresult,newPos));
            }else{
                messageIn(String.format(getString(R.string.diceSetXTeam),diceresult,newPos));
            }
        }else{
            if(diceresult==1){
                messageIn(String.format(getString(R.string.diceSet1),diceresult,newPos));
            }else{
                messageIn(String.format(getString(R.string.diceSetX),diceresult,newPos));
            }
        }

        rlview.setOnTouchListener(null);
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundColor(Color.TRANSPARENT);
        Bitmap bm = BitmapCategory.getFromAsset(String.format(Locale.GERMAN,"figur/figur%d.png",aGame.getCurrentSlot()),caller);
        imageView.setImageBitmap(bm);


        float left = (width/2f+(70*scale));
        float top = (height/2f-(70*scale));

        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams((int)(200*scale),(int)(300*scale));
        lparams.leftMargin = (int)left;
        lparams.topMargin = (int)top;

        rlview.addView(imageView,lparams);

        boolean noGames = false;
        // With 0 games are always suppressed. With 1 they are suppressed except on category 9. Any
        // other value leaves games allowed.
        int dogamesfreq = pref.getInt("dogamesfrequency",1);
        switch (dogamesfreq){
            case 0: noGames=true;break;
            case 1: noGames=catid!=9;break;
        }
        Log.e("nogames",""+noGames);

        final boolean ng = noGames;

        final int catid2 = catid;
        // The question fetch runs about 10 ms later on the view's handler, after this method has
        // set up the figure and touch listener. getHandler() is null until rlview is attached, so
        // this needs an attached view.
        rlview.getHandler().postDelayed(
                () -> {
                    // In buzzer mode games are never suppressed and mode 2 is passed. Otherwise
                    // the preference-derived flag and mode 0 apply.
                    if(aGame.buzzerMode==0) {
                        aGame.getQuestionForCat(catid2, ng,false,isTTT,0);
                    }else{
                        aGame.getQuestionForCat(catid2,false,false,isTTT,2);
                    }
                }, 10);

        rlview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCenterCat();
                    return true;
                }
                return false;
            }
        });

    }


    private void messageInit(){
        float textsize = 36 * scale;
        messageView = new TextView(caller);
        messageView.setTextColor(Color.WHITE);
        messageView.setBackgroundColor(Color.TRANSPARENT);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rparams.leftMargin = 0;
        rparams.topMargin = height-48-(int)(textsize);
        rlview.addView(messageView,rparams);
    }

    private void messageTopInit(){
        float textsize = 36 * scale;
        messageTopView = new TextView(caller);
        messageTopView.setTextColor(Color.WHITE);
        messageTopView.setBackgroundColor(Color.TRANSPARENT);
        messageTopView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        messageTopView.setGravity(Gravity.CENTER_HORIZONTAL);
        // A strip half the screen wide starting at a quarter, so it is centred: width 1920 gives
        // 960 px at x = 480.
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(width/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rparams.leftMargin = width/4;
        rparams.topMargin = 48;
        rlview.addView(messageTopView,rparams);
    }

    private void messageIn(String message){


        float textSize = messageView.getTextSize();
        messageView.setText(message);
        Typeface typeface = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        messageView.setTypeface(typeface);
        // Measuring with the same typeface and size as the view keeps the computed centre in line
        // with what is drawn.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        float width = paint.measureText(message);

        if(caller.isAnimationEnabled()) {
            // The local width (text width) shadows the field, so this.width is the screen width.
            // The text is centred: screen 1920, text 600 gives x = 660. The animation starts fully
            // off the left edge.
            ObjectAnimator animator = ObjectAnimator.ofFloat(messageView, "x", -width - 20, this.width / 2.0f - width / 2);
            animator.setDuration(800);
            animator.setInterpolator(new BounceInterpolator());
            animator.start();
        }else{
            messageView.setX(this.width / 2.0f - width / 2);
        }
    }

    private void messageTopIn(String message){
        messageTopView.setText(message);
        // Alpha is reset before the fade so each message fades in again. Without animation it must
        // be set back to 1, or the text stays invisible.
        messageTopView.setAlpha(0.0f);
        // Messages longer than 60 characters drop from 36 to 30 scaled px so they fit the
        // half-width strip.
        if(message.length()>60){
            messageTopView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        }else {
            messageTopView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        }
        Typeface typeface = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        messageTopView.setTypeface(typeface);

        if(caller.isAnimationEnabled()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(messageTopView, "alpha", 0.0f, 1.0f);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }else{
            messageTopView.setAlpha(1.0f);
        }
    }



    private void addMirroredQuestion(ArrayList<Integer> allanswers){
        if(aGame.currentQuestion.isgame)return;
        if(!pref.getBoolean("mirror",false))return;
        if(!aGame.haveOppositePlayers())return;
        // The layout grid is width/16 by height/12. The panel spans 15 by 2.4 cells from (0.5,
        // 9.6), so its bottom edge meets the screen bottom.
        double fourth = (double)width/16d;
        double sixth = (double)height/12d;
        RelativeLayout relativeLayout = new RelativeLayout(caller);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int)(fourth*15),(int)(sixth*2.4));
        rp.leftMargin = (int)(fourth*0.5);
        rp.topMargin = (int)(sixth*9.6);

        relativeLayout.setBackgroundColor(getResources().getColor(R.color.awdarker));
        relativeLayout.setId(33431);

        rlview.addView(relativeLayout,rp);

        // The question text is copied from view 33433, so that view must already be in rlview.
        TextView questionview = rlview.findViewById(33433);
        String qandinsertedanswers = questionview.getText().toString();

        TextView qTextView = new TextView(caller);
        // The text shrinks 0.04 px per character: 100 characters give 24 × scale. It reaches zero
        // at 700 characters.
        float textsize = (28 - (qandinsertedanswers.length()*4/100.0f))*scale;
        qTextView.setTextColor(Color.WHITE);
        qTextView.setBackgroundColor(Color.TRANSPARENT);
        qTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        Typeface typeface = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        qTextView.setTypeface(typeface);
        qTextView.setText(qandinsertedanswers);
        qTextView.setId(R.id.mirror_q);
        RelativeLayout.LayoutParams rplayout = new RelativeLayout.LayoutParams((int)(fourth*12.5),RelativeLayout.LayoutParams.WRAP_CONTENT);
        rplayout.topMargin = 2;
        rplayout.leftMargin = (int)textsize;
        relativeLayout.addView(qTextView,rplayout);

        // mirrored copy for the players on the opposite side
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(relativeLayout, "rotation", 180.0f);
        // A zero duration applies the 180° rotation at once, turning the whole panel and its
        // children.
        animator1.setDuration(0);
        animator1.start();

        int answertextcolor = getResources().getColor(R.color.awyellow);
        for(int i = 0;i<allanswers.size();i++){
            int leftMargin;
            // Two columns: even answers sit at the left inset, odd ones at 6.5 grid cells.
            if(i % 2 == 0) {
                leftMargin = (int) textsize;
            }else{
                leftMargin = (int)(fourth*6.5);
            }
            RelativeLayout currentRL = new RelativeLayout(caller);
            RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlparams.leftMargin = leftMargin;
            if(i==0){
                currentRL.setId(R.id.mirror_a1);
            }
            // The first two answers go under the question and later ones under the first answer.
            // Only index 0 gets the mirror_a1 id.
            if(i<=1){
                rlparams.addRule(RelativeLayout.BELOW,R.id.mirror_q);
            }else{
                rlparams.addRule(RelativeLayout.BELOW,R.id.mirror_a1);
            }

            relativeLayout.addView(currentRL,rlparams);

            SpannableStringBuilder SS = new SpannableStringBuilder();

            String currentAnswer = "";
            // Values 1 to 4 pick answers a1 to a4. Any other value leaves the answer empty.
            switch (allanswers.get(i)){
                case 1:currentAnswer = aGame.currentQuestion.a1;break;
                case 2:currentAnswer = aGame.currentQuestion.a2;break;
                case 3:currentAnswer = aGame.currentQuestion.a3;break;
                case 4:currentAnswer = aGame.currentQuestion.a4;break;
            }
            String namebuchstabe = "";
            int iconid = 0;
            // The row index, not the answer number, chooses the A to D button icon for rows 0 to
            // 3.
            switch (i) {
                case 0:
                    namebuchstabe = " ";
                    iconid = R.drawable.btna_up_sm;
                    break;
                case 1:
                    namebuchstabe = " ";
                    iconid = R.drawable.btnb_up_sm;
                    break;
                case 2:
                    namebuchstabe = " ";
                    iconid = R.drawable.btnc_up_sm;
                    break;
                case 3:
                    namebuchstabe = " ";
                    iconid = R.drawable.btnd_up_sm;
                    break;
            }
            SpannableString spannableStringAW = new SpannableString(namebuchstabe);
            spannableStringAW.setSpan(new ForegroundColorSpan(answertextcolor), 0, namebuchstabe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringAW.setSpan(new StyleSpan(Typeface.BOLD), 0, namebuchstabe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SS.append(spannableStringAW);
            SpannableString spannableStringA = new SpannableString(currentAnswer);
            spannableStringA.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, currentAnswer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringA.setSpan(new StyleSpan(Typeface.NORMAL), 0, currentAnswer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SS.append(spannableStringA);
            TextView textView = new TextView(caller);


            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
            textView.setTypeface(typeface);
            textView.setText(SS);
            RelativeLayout.LayoutParams rlayoutp = new RelativeLayout.LayoutParams((int)(width/2),RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
            // The text is offset by the icon's side length (textsize × 1.1, floored) so it starts
            // right of the square icon.
            rlayoutp.leftMargin = (int)Math.floor(textsize*1.1f);

            currentRL.addView(textView,rlayoutp);

            ImageView button = new ImageView(caller);
            Bitmap bt = BitmapFactory.decodeResource(getResources(), iconid);
            button.setImageBitmap(BitmapCategory.scaleBM(bt, (float)Math.floor(textsize * 1.1f), (float)Math.floor(textsize * 1.1f)));

            rlayoutp = new RelativeLayout.LayoutParams((int)Math.floor(textsize*1.1f),(int)Math.floor(textsize*1.1f));
            rlayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
            currentRL.addView(button,rlayoutp);
        }

    }

    private void addBG(){
        double fourth = (double)width/16d;
        double sixth = (double)height/12d;

        // Cleared here so the question image fades in when addMainImageBG runs afterwards.
        hideImage = false;

        RelativeLayout bgm = new RelativeLayout(caller);

            bgm.setBackgroundColor(getResources().getColor(R.color.awdarkeralpha));

        bgm.setId(R.id.main_bg_id);

        RelativeLayout.LayoutParams rplayout = new RelativeLayout.LayoutParams((int)(fourth*15),(int)(sixth*8));
        rplayout.leftMargin = (int)(fourth*0.5);
        rplayout.topMargin = (int)(sixth*2.5);
        rplayout.topMargin = (int)(sixth*2.4);
        // Inserted at index 0 so the backdrop stays behind every other child. It spans 15 by 8
        // grid cells.
        rlview.addView(bgm,0,rplayout);
    }

    private void addMainImageBG(){
        double fourth = (double)width/16d;
        double sixth = (double)height/12d;


        float Y = 3f;
        // Screens of 3:2 or narrower, such as 4:3 at 1.33, move the image down to row 3.5. 16:9 at
        // 1.78 keeps row 3.
        float ratio = width/(float)height;
        if(ratio<=1.5f){
            Y = 3.5f;
        }

        ImageView imagemscat;

        double additionalXMargin = 0;
        // Matrix games shift the image 2.2 cells right and drop any existing 333 view. The reuse
        // branch below never sets the matrix bitmap, so the view has to be rebuilt.
        if(aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame){
            additionalXMargin = fourth*2.2;
            ImageView catImageView = rlview.findViewById(333);
            if(catImageView!=null){
                rlview.removeView(catImageView);
            }
        }


        if(((imagemscat = rlview.findViewById(333)))==null) {
            imagemscat = new ImageView(getActivity());
            // catcolors and catids are indexed by currentCat, which must lie within both arrays.
            imagemscat.setBackgroundColor(getResources().getColor(catcolors[aGame.currentCat]));
            imagemscat.setId(333);
            RelativeLayout.LayoutParams rplayout = new RelativeLayout.LayoutParams((int) (400 * scale), (int) (400 * scale));
            rplayout.leftMargin = (int) (fourth*1+additionalXMargin);
            rplayout.topMargin = (int) (sixth * Y);

            if (aGame.currentQuestion.isgame || aGame.currentQuestion.isteam) {
                if(aGame.currentQuestion.isgame && aGame.currentQuestion.ismatrixgame){
                    imagemscat.setImageBitmap(puzzle.getMatrixBitmap(caller,false));
                    imagemscat.setBackgroundColor(getResources().getColor(R.color.awdarker));
                }else {
                    imagemscat.setImageResource(R.drawable.catgames);
                }
            } else {
                imagemscat.setImageResource(catids[aGame.currentCat]);
            }

            rlview.addView(imagemscat, rplayout);
        }else{
            if (aGame.currentQuestion.isgame || aGame.currentQuestion.isteam) {
                imagemscat.setImageResource(R.drawable.catgames);
            } else {
                imagemscat.setImageResource(catids[aGame.currentCat]);
            }
        }


        if(aGame.currentQuestion.image.length()>0){
            ImageView imagem = rlview.findViewById(53434);
            if(imagem == null) {
                imagem = new ImageView(caller);

                imagem.setBackgroundColor(getResources().getColor(catcolors[aGame.currentCat]));

                // Starts transparent. If hideImage is set it stays hidden, because only the fade
                // below makes it visible.
                imagem.setAlpha(0.0f);

                // A filtered buzzer bitmap takes priority over the question's asset image.
                if(buzzerFiltered!=null){
                    imagem.setImageBitmap(buzzerFiltered);
                }else {
                    imagem.setImageBitmap(BitmapCategory.getGameImage(aGame.currentQuestion.image, caller));
                }

                imagem.setId(53434);

                RelativeLayout.LayoutParams rplayout = new RelativeLayout.LayoutParams((int) (390 * scale), (int) (390 * scale));
                // 390 px inset by 5 scaled px, so the image sits framed inside the 400 px category
                // square.
                rplayout.leftMargin = (int) (fourth * 1 + 5 * scale);
                rplayout.topMargin = (int) (sixth * Y + 5 * scale);

                int indexofmainimagebg = rlview.indexOfChild(imagemscat);

                // Added right after the category square so it draws on top of it and below later
                // views.
                rlview.addView(imagem, indexofmainimagebg + 1, rplayout);
            }else{
                if(buzzerFiltered!=null){
                    imagem.setImageBitmap(buzzerFiltered);
                }else {
                    imagem.setImageBitmap(BitmapCategory.getGameImage(aGame.currentQuestion.image, caller));
                }
            }
            if(!hideImage) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(imagem, "alpha", 0.0f, 1.0f);
                animator1.setDuration(500);
                animator1.start();
            }
        }else{
            // A question without an image removes any image left from the previous question.
            ImageView imagem = rlview.findViewById(53434);
            if(imagem != null){
                    rlview.removeView(imagem);
            }
        }
    }

}
