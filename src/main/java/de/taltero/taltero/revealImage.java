/*
 * Runs an image-reveal round inside gameFragment's rlview. draw lays a 5x5 grid of card-back tiles
 * over the current question's image and crops the matching piece for each tile. Touching a tile
 * flips it in two rotation halves, and the back is swapped for the piece at the midpoint. The
 * round allows 3 turns, or 4 when the randomly chosen turn-back mode is on; in that mode the
 * oldest open tile flips shut after each new flip. showAll flips every remaining tile and stops
 * further turns. The static lists values and images hold opened tags and pieces and are cleared on
 * each draw.
 */
package de.taltero.taltero;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class revealImage {

    private gameFragment mgf;
    /**
     * Tags of opened tiles, as strings, in opening order. The list is static, so it is shared by
     * every instance.
     */
    private static final ArrayList<String> values = new ArrayList<>();
    /**
     * Cropped pieces, where index i belongs to the tile tagged 30000+i.
     */
    private static final ArrayList<Bitmap> images = new ArrayList<>();
    private Bitmap back;
    /**
     * Tag of the tile opened before the latest one. It stays 0 until a second tile is opened, and
     * turnBack uses it only as a guard.
     */
    long turner;
    private MainActivity caller;
    private long lastopen;
    boolean doturnback = false;
    int turns;
    int maxturns;
    /**
     * Tiles per grid row and column; draw sets it to 5.
     */
    int size = 3;
    /**
     * Set to false by showAll, which blocks any further touches from opening tiles.
     */
    boolean canturn = false;

    public static revealImage newInstance(){

        return new revealImage();
    }

    public void draw(gameFragment gf){

        float height = gf.rlview.getHeight();
        float w = gf.rlview.getWidth()/16.0f;
        float h = height/12.0f;
        // factor scales text against a 768-pixel-high reference. w and h divide the view into a 16
        // by 12 grid used for margins.
        float factor = height/768.0f;
        values.clear();
        images.clear();
        mgf = gf;

        Random random = new Random();
        // nextInt(2) returns 0 or 1, so each round picks turn-back mode with even odds.
        int rand = random.nextInt(2);
        if(rand==1){
            doturnback = true;
        }
        else {
            doturnback = false;
        }
        size = 5;
        lastopen = 0;
        maxturns = doturnback ? 4 : 3;
        turns = 0;
        canturn = true;

        if(caller==null) {
            caller = (MainActivity) gf.getActivity();
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int)(2.5 * w);
        lp.topMargin = (int)(2.5 * h);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView text = new TextView(caller);
        text.setBackgroundColor(Color.TRANSPARENT);
        String sentence =caller.getString(R.string.reaveal_first);
        sentence = String.format(sentence, maxturns);

        // Team players get the plural wording, with the same turn count filled in.
        if(gf.aGame.isTeamPlayer(gf.aGame.currentPlayer)){
            sentence =caller.getString(R.string.reaveal_first_pl);
            sentence = String.format(sentence, maxturns);
        }

        float ftextsize = 24*factor;
        // Below the reference height the font gets 3 extra pixels. For example, height 576 gives
        // factor 0.75 and 18+3 = 21 px.
        if (factor < 1.0f) {
            ftextsize = ftextsize + 3.0f;
        }
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ftextsize );
        text.setGravity(Gravity.CENTER);
       text.setTypeface(Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Regular.ttf"));
        text.setText(sentence);
        // Tag 2000 lets showTurns find this text view again.
        text.setTag(2000);
        gf.rlview.addView(text,lp);
        // The question text is spoken before the instructions.
        sentence = gf.aGame.currentQuestion.question+sentence;
        caller.speak(sentence);


        // The grid frame is a square 6h on each side; at height 768, h is 64 and the frame is 384
        // px.
        RelativeLayout.LayoutParams lp1= new RelativeLayout.LayoutParams( (int)(6*h)
                  , (int)(6*h) );
        lp1.leftMargin =  lp.leftMargin;
        lp1.topMargin =  (int)(3.5 * h);
        View box = new View(caller);
        box.setBackgroundColor(caller.getResources().getColor(R.color.awdarker));
        gf.rlview.addView(box,lp1);

        // Tile edge is the frame edge over size, rounded up. With h = 64, 384/5 = 76.8, which
        // becomes 77.
        int maxpx =(int) Math.ceil((6*h/size));
        Bitmap image = BitmapCategory.getGameImage(gf.aGame.currentQuestion.image,caller);
        back = BitmapFactory.decodeResource(gf.getResources(),R.drawable.cardbackside);
        // The back bitmap is scaled to twice the tile size; FIT_XY later fits it to the tile.
        back = BitmapCategory.scaleBM(back, 2.0f*maxpx,2.0f*maxpx);
        ImageView tile;

        // Source-pixel edge of each piece, taken from the image width and used for both axes.
        // Integer division drops the remainder, so a 503-pixel-wide image gives 100.
        int pxsize =(int) Math.ceil(image.getWidth()/size);
        int count = 0;
        for(int i=0; i<size;i++){
            for(int j=0;j<size;j++){
                lp = new RelativeLayout.LayoutParams( maxpx, maxpx );
                lp.leftMargin =  lp1.leftMargin + (j * maxpx) ;
                lp.topMargin =  lp1.topMargin + (i * maxpx) ;
                tile = new ImageView(caller);
                tile.setBackgroundColor(caller.getResources().getColor(R.color.awdarker));
                // Tag and id are both 30000+count, and count runs row by row from 0 to 24.
                // turnBack looks tiles up by id, while showAll and the touch handler use the tag.
                tile.setTag(30000+count);
                tile.setId(30000+count);
                tile.setScaleType(ImageView.ScaleType.FIT_XY);
                tile.setImageBitmap(back);
                gf.rlview.addView(tile,lp);

                // The piece comes from column j, row i of the source and is scaled to the tile
                // size.
                Bitmap im = croppedPiece(image,maxpx, maxpx, new Rect( j*pxsize,  i*pxsize,
                        j*pxsize+pxsize,  i * pxsize + pxsize ) );
                images.add(im);
                tile.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        int i = (Integer) v.getTag();
                        String val = v.getTag().toString();

                        if(i>=30000 && i<=30025){

                            if(turns<maxturns) {
                                // A tile counts only while turns remain, turning is allowed and
                                // its tag is not already in values. turner keeps the previously
                                // opened tag; turnBack acts only once it is set.
                                if (canturn && !values.contains(val)) {
                                    values.add(val);
                                    turner = lastopen;
                                    lastopen = i;
                                    turns++;
                                    showTurns();
                                    animate(v, 0f, 90f);
                                }
                            }
                        }

                        // Returning false leaves the event unconsumed. Repeated touches on one
                        // tile are kept from counting again by the values check above.
                        return false;
                    }
                });
                count ++;
            }
        }
    }

    private void animate(View v, float a, float end) {
        // First half of the flip: rotate from 0 to 90 degrees, where the tile is edge-on. Then the
        // bitmap is swapped, and animate2 finishes from 270 to 360 so the face seems to keep
        // turning.
        ObjectAnimator movement = ObjectAnimator.ofFloat(v, View.ROTATION_X, a, end);
        movement.setDuration(250);

        movement.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {


                // The tag minus 30000 gives the index into images.
                int c = ((Integer)v.getTag()) - 30000;

                ((ImageView)v).setImageBitmap(images.get(c));
                animate2(v, 270f, 360f);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

         movement.start();


    }

    private void animate2(View v, float a, float end) {
        ObjectAnimator movement = ObjectAnimator.ofFloat(v, View.ROTATION_X, a, end);
        movement.setDuration(250);

        movement.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Turn-back starts only after the opening flip has fully finished.
                if(doturnback){
                    turnBack();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        movement.start();


    }

    private void turnBack(){
        // Nothing closes after the first opened tile: turner is still 0 and values holds a single
        // tag.
        if(turner == 0){
            return;
        }
        if(values.size() < 2){
            return;
        }
        // The earliest tile still open is closed, not turner, which a tile opened during this flip
        // has already moved on. The newest tile stays open.
        String s = values.get(0);
        // Removing the tag lets that tile be opened again while turns remain.
        values.remove(s);
        // The tag string doubles as the view id, because each tile was given the same tag and id.
        View v = mgf.rlview.findViewById(Integer.parseInt(s));

        animateBack(v, 0f, 90f);
    }

    /**
     * Mirrors animate but swaps in the card back. animateBack2 has no listener, so the closing
     * chain ends there.
     */
    private void animateBack(View v, float a, float end) {
        ObjectAnimator movement = ObjectAnimator.ofFloat(v, View.ROTATION_X, a, end);
        movement.setDuration(250);

        movement.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((ImageView)v).setImageBitmap(back);
                animateBack2(v, 270f, 360f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        movement.start();
    }

    private void animateBack2(View v, float a, float end) {
        ObjectAnimator movement = ObjectAnimator.ofFloat(v, View.ROTATION_X, a, end);
        movement.setDuration(250);

        movement.start();


    }

    /**
     * Refreshes the tag-2000 text with turns used out of maxturns.
     */
    private void showTurns(){
        TextView tt = mgf.rlview.findViewWithTag(2000);
        String sentence =caller.getString(R.string.reveal_turns);
        sentence = String.format(sentence, turns, maxturns);
        tt.setText(sentence);

    }

    public void showAll() {
        // Only the first call acts, because it clears canturn; later calls return at once.
        if(!canturn){
            return;
        }
        canturn = false;
        ImageView v;
        for(int i=0;i<size*size;i++){
            int c = i+30000;

            String val = Integer.valueOf(c).toString();
            // Tiles already open are skipped. Every closed tile runs the same two-stage flip that
            // a touch uses.
            if(!values.contains(val)){
                v = mgf.rlview.findViewWithTag(c);
                animate(v, 0f, 90f);
            }
        }
    }

    /**
     * Draws the rect region of the source into a new ARGB bitmap of width by height. With a null
     * source, the blank new bitmap is returned.
     */
    private Bitmap croppedPiece(Bitmap bitmap,int width,int height,Rect rect) {

        Bitmap _croppedBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);

        RectF targetRect = new RectF(0, 0, width, height);

        if (bitmap != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas cavas = new Canvas(_croppedBitmap);
            cavas.drawBitmap(bitmap, rect, targetRect, paint);

        }
        return _croppedBitmap;
    }

}
