/*
 * Builds a sorting mini-game on the game fragment's RelativeLayout. Up to four answers from two
 * comma-separated lists are shuffled into rows, and each row is a draggable black container that
 * slides sideways between a left label and a right label taken from the current question.
 * makeAnswers must run first, because it fills answers and resets solutions, which the touch
 * handlers and finishGame read by row index. Each drop records whether the row's placement matches
 * the list its answer came from, and finishGame then locks touch, recolours every row and reports
 * whether all four are right.
 */
package de.taltero.taltero;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class leftOrRight {

    private RelativeLayout rlview;
    /**
     * Container ids start here: row i gets id mindrag + i, and its glossy ImageView gets mindrag +
     * i + 1000, which finishGame looks up as 2000 + i.
     */
    private final int mindrag = 1000;
    private final int maxdrag = mindrag + 3;
    /**
     * Each entry is "1|text" for an answer taken from a1 or "0|text" for one taken from a2; the
     * prefix is the truth flag read back on drop.
     */
    private List<String> answers;
    private MainActivity caller;
    private int width,height;
    /**
     * One slot per row: -1 while the answer sits in the middle, 1 when it lies on the side that
     * matches its prefix, 0 when it lies on the other side.
     */
    private List<Integer> solutions;
    /**
     * Set true by addAnswers and false by finishGame; while false, the touch listener swallows
     * events without moving anything.
     */
    private boolean cantouch;

    public leftOrRight() {
    }

    public static leftOrRight newInstance() {
        return new leftOrRight();
    }

    /**
     * Merges both answer lists into one tagged list, cuts it down to four by removing random
     * entries, shuffles it, and resets solutions for a new round.
     */
    private void makeAnswers(gameFragment gf)
    {
         String a1 = gf.aGame.currentQuestion.a1;
         String a2 = gf.aGame.currentQuestion.a2;
         Random randy = new Random();

         // Pieces that are blank after trimming, for example from "a,,b" or a trailing comma, are
         // dropped below.
         String[] lra1 = a1.split(",");
         String[] lra2 = a2.split(",");
         answers = new ArrayList<String>(lra1.length + lra2.length);
         for(int i = 0; i < lra1.length;i++)
         {
           String adda1 = lra1[i].trim();
           if(adda1.length() > 0) answers.add("1|"+adda1);
         }
         for(int i = 0; i < lra2.length;i++)
         {
            String adda2 = lra2[i].trim();
            if(adda2.length() > 0)  answers.add("0|"+adda2);
         }
         while(answers.size() > 4) answers.remove(randy.nextInt(answers.size()));
         // Forty swaps of slot 0 with a random slot mix the order so that a1 and a2 entries do not
         // stay grouped; a draw of n1 == 0 is a no-op swap.
         for(int i = 0; i < 40;i++)
         {
             int n1 = randy.nextInt(answers.size());
             String zw = answers.get(0);
             String zw1 = answers.get(n1);
             answers.set(n1,zw);
             answers.set(0,zw1);

         }
         // addAnswers reads entries 0 to 3, so the two lists together must yield at least four
         // non-empty answers; every row starts undecided.
         solutions = new ArrayList<Integer>(4);
         for(int i = 0; i < 4;i++) solutions.add(-1);
        Log.e("answers",answers.toString());
    }
    /**
     * Reads the container's current size, so rlview must already be laid out; a zero width or
     * height collapses every position computed below.
     */
    public void addAnswers(gameFragment gf)
    {
        width = gf.rlview.getWidth();
        height = gf.rlview.getHeight();

        makeAnswers(gf);
        cantouch = true;
        int screenHeight = height;
        // Layout uses a grid of width/16 columns and height/12 rows, with sizes scaled by sfy =
        // height/768; on a 1600 x 768 view a column is 100 px, a row is 64 px and sfy is 1.
        float sfy = screenHeight/768.0f;
        float ivbrickSpacingH = screenHeight/12.0f;
        float ivbricksSpacingW = width/16.0f;

        int layerheight = (int) (sfy * 46);


        caller = (MainActivity) gf.getActivity();
        rlview = gf.rlview;
        // Each label and each answer container is 2*cutLeftRight wide, which is five columns or
        // 500 px in the example; lrb2 and lrb1 are label centres, so the left label spans 110..610
        // and the right one 990..1490.
        float cutLeftRight = ivbricksSpacingW*5/2;
        float lrb1 = 15*ivbricksSpacingW - cutLeftRight - 10;
        float lrb2 = 1*ivbricksSpacingW + cutLeftRight + 10;

        // a3 labels the left side and a4 the right; the lists a1 and a2 only decide which side is
        // correct for each answer.
        String act1 = gf.aGame.currentQuestion.a3;
        String act2 = gf.aGame.currentQuestion.a4;

        Typeface tf = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Bold.ttf");
        int larger = Math.max(act1.length(),act2.length()); // the larger length is used in both sides to buffer
        int sizeTextDiff = 0;

        RelativeLayout layer2left = new RelativeLayout(caller);
        layer2left.setBackgroundColor(0);
        RelativeLayout.LayoutParams rll2params = new RelativeLayout.LayoutParams((int)(cutLeftRight*2),layerheight);
        rll2params.leftMargin = (int)(lrb2-cutLeftRight);
        // Both labels sit on one line above the rows: with 64 px rows and sfy 1 the top is 3.8*64
        // - 18 = 225.
        rll2params.topMargin = (int)(3.8*ivbrickSpacingH-18*sfy);
        rlview.addView(layer2left, rll2params);


            TextView tview = new TextView(caller);
            tview.setText(act1);
            tview.setTextColor(Color.WHITE);
            tview.setBackgroundColor(0);

            // Text shrinks by 0.04 px per character before scaling, so a 50-character label gives
            // 28 - 2 = 26 times sfy, and screens with sfy below 1 get 4 px back; the right label
            // reuses this size so both sides match.
            float ts = sfy*(28f-((long)larger*4)/100f);
            if (sfy < 1) ts += 4;
            tview.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts);
            tview.setTypeface(tf);
            tview.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.topMargin = 0;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layer2left.addView(tview, params);



        RelativeLayout layer2right = new RelativeLayout(caller);
        layer2right.setBackgroundColor(0);
        RelativeLayout.LayoutParams rll2rightparams = new RelativeLayout.LayoutParams((int)(cutLeftRight*2),layerheight);
        rll2rightparams.leftMargin = (int)(lrb1-cutLeftRight);
        rll2rightparams.topMargin = (int)(3.8*ivbrickSpacingH-18*sfy);
        rlview.addView(layer2right, rll2rightparams);


            TextView tview2 = new TextView(caller);
            tview2.setText(act2);
            tview2.setTextColor(Color.WHITE);
            tview2.setBackgroundColor(0);

            tview2.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts);
            tview2.setTypeface(tf);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.leftMargin = 0;
            params2.topMargin = 0;
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layer2right.addView(tview2, params2);

        //answers

        for(int i = 0; i < 4;i++ ) {
            ImageView iv;
            int sizeTextDiffSmall = 4;
            // ll is this row's container id, used for the id lookups and by the touch handler to
            // recover the row.
            int ll = mindrag + i;
            float pii = i;




            RelativeLayout layer1;
            int pad = 20;
            iv = new ImageView(caller);
            // The lane is the full-width track behind a row: 14 columns minus a 20 px pad,
            // starting half a pad after column 1.
            RelativeLayout.LayoutParams llparams = new RelativeLayout.LayoutParams((int) (ivbricksSpacingW * 14 - pad), (int) (72 * sfy));
            llparams.leftMargin = (int) (ivbricksSpacingW + pad/2);
            // Rows are one grid row plus 18*sfy apart; with 64 px rows and sfy 1, row 0 starts at
            // 5.3*64 - 36 = 303 and row 1 at 385, leaving 10 px between rows that are 72 px high.
            llparams.topMargin = (int) ((5.30f + pii + sizeTextDiff) * ivbrickSpacingH + pii * 18 * sfy - 36 * sfy);

            iv.setBackgroundColor(caller.getResources().getColor(R.color.awdarkeralpha));
            iv.setImageBitmap(laneImage((int) (ivbricksSpacingW * 14 - pad), (int) (72 * sfy)));

            rlview.addView(iv, llparams);


            layer1 = new RelativeLayout(caller);

            layer1.setBackgroundColor(Color.BLACK);

                layer1.setId(ll);

            RelativeLayout.LayoutParams rll1params = new RelativeLayout.LayoutParams((int)(cutLeftRight*2),(int) (72 * sfy));
            // The container starts centred, eight columns minus half its width, which is 550 in
            // the 1600 px example and equals fmidle there.
            rll1params.leftMargin = (int)(ivbricksSpacingW*8-cutLeftRight);
            rll1params.topMargin = llparams.topMargin;
            rlview.addView(layer1, rll1params);

            iv = new ImageView(caller);
            iv.setImageBitmap(glossyImage((int)(cutLeftRight*2),(int) (72 * sfy),caller.getResources().getColor(R.color.awdarkeralpha)));
            // finishGame finds this image by id 2000 + i to recolour the row.
            iv.setId(ll+1000);
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams((int)(cutLeftRight*2),(int) (72 * sfy));
            lparams.leftMargin = 0;
            lparams.topMargin = 0;
            layer1.addView(iv, lparams);

            TextView tview1 = new TextView(caller);
            // Only the text after the pipe is shown; the flag stays hidden.
            String answer = answers.get(i).split("\\|")[1];
            ts = sfy * (28f - ((long) answer.length() * 4) / 100f);
            if (sfy < 1) ts += sizeTextDiffSmall;

            tview1.setText(answer);
            tview1.setTextColor(Color.WHITE);
            tview1.setBackgroundColor(0);
            tview1.setGravity(Gravity.CENTER);
            tview1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
            tview1.setTypeface(tf);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.leftMargin = 0;
            params1.topMargin = 0;
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            layer1.addView(tview1, params1);

            // fmidle is the undecided resting x, and flr1 and flr2 are the x values that place the
            // container exactly over the left or right label.
            final float fmidle = width/2-((cutLeftRight*2)/2);
            // drag bounds: the answer slides between the left and the right label
            final float flr1 = lrb2-cutLeftRight;
            final float flr2 = lrb1-cutLeftRight;
            layer1.setOnTouchListener(new
                                          View.OnTouchListener() {
                                              float dX;
                                              float dY;
                                              float nx;
                                              float ny;
                                              float eX;
                                              float eY;
                                              float oldX;
                                              float oldY;

                                              @Override
                                              public boolean onTouch(View v, MotionEvent event) {
                                                  // Checked on every event, so turning the layout
                                                  // mid-drag switches the coordinate mapping at once.
                                                  boolean rot = gf.rlview.getRotation() != 0.0f;

                                                  if (!cantouch) return true;
                                                  int ll = v.getId();
                                                  if (ll < mindrag && ll > maxdrag) return true;
                                                  // a rotated layout mirrors the touch coordinates
                                                  if (rot) {
                                                      eX = width - event.getRawX();
                                                      eY = height - event.getRawY();
                                                  }else{
                                                      eX = event.getRawX();
                                                      eY = event.getRawY();
                                                  }

                                                  switch (event.getActionMasked()) {
                                                      case MotionEvent.ACTION_DOWN:
                                                          // The grab offset between the view's x and the
                                                          // finger stops the container from jumping under the
                                                          // finger; oldY pins the row so vertical finger
                                                          // movement is ignored.
                                                          oldX = v.getX();
                                                          oldY = v.getY();
                                                          dX = v.getX() - eX;
                                                          dY = v.getY() - eY;
                                                          break;

                                                      case MotionEvent.ACTION_MOVE:
                                                          // Only x follows the finger, clamped so the
                                                          // container never leaves the stretch between the two
                                                          // labels; duration 0 moves it immediately.
                                                          nx = eX + dX;
                                                          if (nx < flr1) nx = flr1;
                                                          if (nx > flr2) nx = flr2;
                                                          v.animate()
                                                                  .x(nx)
                                                                  .y(oldY)
                                                                  .setDuration(0)
                                                                  .start();
                                                          break;
                                                      case MotionEvent.ACTION_UP:
                                                          // Container ids are mindrag+row, so this gives the row
                                                          // index 0..3.
                                                          int row = v.getId() - mindrag;

                                                          // The flag is read from answers by row, so it
                                                          // belongs to the answer shown in this container.
                                                          String correct = answers.get(row).split("\\|")[0];
                                                          int ic = Integer.parseInt(correct);

                                                          // Snap rule: within a twentieth of the container
                                                          // width from the centre (25 px for 500 px) the row
                                                          // goes back to undecided; otherwise it snaps fully
                                                          // to the side its x lies on.
                                                          if (Math.abs(v.getX() - fmidle) < v.getWidth() / 20) {
                                                              solutions.set(row, -1);
                                                              v.animate()
                                                                      .x(fmidle)
                                                                      .y(oldY)
                                                                      .setDuration(5)
                                                                      .start();
                                                          } else if (v.getX() < fmidle) {
                                                              // Left side: the solution equals the prefix, so an
                                                              // a1 answer (prefix 1) scores 1 here.
                                                              solutions.set(row, ic);
                                                              v.animate()
                                                                      .x(flr1)
                                                                      .y(oldY)
                                                                      .setDuration(5)
                                                                      .start();
                                                          } else {
                                                              // Right side inverts the prefix: an a2 answer
                                                              // (prefix 0) placed here scores 1, and an a1 answer
                                                              // scores 0.
                                                              solutions.set(row, ic == 1 ? 0 : 1);

                                                              v.animate()
                                                                      .x(flr2)
                                                                      .y(oldY)
                                                                      .setDuration(5)
                                                                      .start();
                                                          }
                                                          break;
                                                  }
                                                  return true;
                                              }
                                          }

            );
        }
    }
    /**
     * Only rows whose solution is 1 count; undecided rows (-1) are treated like wrong ones, so the
     * result is true only when every row sits on its matching side.
     */
    public boolean finishGame()
    {
        // correct answers get the good color, all others the bad one
        cantouch = false;

        int badColor = caller.getResources().getColor(R.color.answerbad);
        int goodColor = caller.getResources().getColor(R.color.answergood);
        int correctAnswers = 0;

        for(int i = 0; i < 4;i++)
        {
           int c =  solutions.get(i);
           // The glossy image is redrawn at its measured size in the result colour, replacing the
           // neutral colour from addAnswers.
           ImageView iv = rlview.findViewById(2000+i);
           if( c == 1)
           {
               iv.setImageBitmap(glossyImage(iv.getWidth(),iv.getHeight(),goodColor));
               correctAnswers++;
           }
           else iv.setImageBitmap(glossyImage(iv.getWidth(),iv.getHeight(),badColor));
        }
        return (correctAnswers == 4);
    }
    /**
     * Draws a transparent bitmap with a one-pixel frame that is dark on top and left and light on
     * bottom and right, so the lane looks recessed while the view's background colour shows
     * through the middle.
     */
    private Bitmap laneImage(int bx,int by)
    {
        Bitmap b = Bitmap.createBitmap(bx,by, Bitmap.Config.ARGB_8888);
        RectF block = new RectF(0.5f,0.5f,(bx-1),(by-1));
        Paint pb = new Paint(Paint.ANTI_ALIAS_FLAG);
        pb.setStrokeWidth(1.0f);
        pb.setColor(caller.getResources().getColor(R.color.BLACK));
        Canvas cb = new Canvas(b);
        cb.drawLine(0,0,bx,0,pb);
        cb.drawLine(0,0,0,by,pb);
        pb.setColor(caller.getResources().getColor(R.color.WHITE_A));
        cb.drawLine(0,by,bx,by,pb);
        cb.drawLine(bx,by,bx,0,pb);

        return b;
    }
    /**
     * Fills the bitmap with the given colour and frames it the opposite way to laneImage, light
     * top-left and dark bottom-right, for a raised look; then draws the glossy1.png asset
     * stretched into the inner rectangle.
     */
    private Bitmap glossyImage(int bx,int by,int color)
    {
        Bitmap b = Bitmap.createBitmap(bx,by, Bitmap.Config.ARGB_8888);
        RectF block = new RectF(0.5f,0.5f,(bx-1),(by-1));
        Canvas cb = new Canvas(b);
        Paint pb = new Paint(Paint.ANTI_ALIAS_FLAG);
        pb.setColor(color);
        cb.drawRect(0,0,bx,by,pb);
        pb.setStrokeWidth(1.0f);
        pb.setColor(caller.getResources().getColor(R.color.WHITE_A));
        cb.drawLine(0,0,bx,0,pb);
        cb.drawLine(0,0,0,by,pb);
        pb.setColor(caller.getResources().getColor(R.color.BLACK));
        cb.drawLine(0,by,bx,by,pb);
        cb.drawLine(bx,by,bx,0,pb);
        // Alpha 50 of 255 makes the overlay asset draw faintly over the fill.
        pb.setAlpha(50);
        Bitmap b2 = BitmapCategory.getFromAsset("glossy1.png",caller);
        Rect rs = new Rect(0,0,b2.getWidth(),b2.getHeight());
        cb.drawBitmap(b2,rs,block,pb);
        return b;
    }

}
