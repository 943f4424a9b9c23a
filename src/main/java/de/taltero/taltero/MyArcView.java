/*
 * Draws a round progress indicator as a View. The layers go from bottom to top: a background disc,
 * an optional player image, a translucent pie wedge for progress, an optional joker or cup image
 * clipped to the disc, a border ring, and up to three status lights along the bottom. Each setter
 * stores state and, apart from setColors and setLights, requests a redraw. onDraw reads only that
 * state. The lights are controlled together by the public numlights count, setLights, which fills
 * slots from a count, and setLED, which fills the next open slot.
 */
package de.taltero.taltero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class MyArcView extends View {
	private Paint paint =  new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintbg =  new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintarc =  new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintbm = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int colarc;
	private int colbg;
	private float progressdeg;
	private boolean doshowjoker;
	private boolean doshowcup;
	/**
	 * Number of lights drawn, set directly by callers; 0 hides them and values above 3 exceed
	 * lightsArray.
	 */
	public int numlights = 0;
	/**
	 * Per-light state as drawn: 1 is green, 0 is dark red, and anything else, including the unset
	 * -1, is yellow.
	 */
	private int[] lightsArray = {-1,-1,-1};


	private Bitmap joker = null;
	private Bitmap cup = null;
    public Bitmap playerimage = null;

    public MyArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgress(0); // init 0
        setShowJoker(false); // init false
        paint.setStyle(Style.STROKE);
		paintarc.setStrokeWidth(0);
		paintarc.setStyle(Style.FILL);
		paintbg.setStrokeWidth(0);
		paintbg.setStyle(Style.FILL);
		// The first colour is the border; the arc gets a translucent copy of it in setColors.
		setColors(getResources().getColor(R.color.awyellow), getResources().getColor(R.color.awback));
		paintbm.setFilterBitmap(true);
    }
    
    public void setProgress(float progress) {
    	// Maps a fraction to a sweep angle, so 0.25 gives 90 degrees and 1 gives a full circle.
    	this.progressdeg = 360 * progress;
    	postInvalidate();
    }

    public void setColors(int colborder, int colbg) {
    	this.colborder = colborder;
    	// Keeps the border's RGB at alpha 140 of 255, so the player image stays visible under the
    	// progress wedge.
    	colarc = Color.argb(140, Color.red(colborder), Color.green(colborder), Color.blue(colborder));
    	this.colbg = colbg;
    	paint.setColor(this.colborder);
		paintarc.setColor(this.colarc);
		paintbg.setColor(this.colbg);
    }
    
    public boolean getCupShown() {
    	return doshowcup;
    }
    
    public boolean getJokerShown() {
    	return doshowjoker;
    }

	private int colborder;

    /**
     * Joker and cup are mutually exclusive, so showing or hiding the joker always clears the cup
     * flag.
     */
    public void setShowJoker(boolean show) {
    	this.doshowjoker = show;
    	this.doshowcup = false;
    	// The bitmap is decoded on first need and cached for later calls.
    	if(doshowjoker && joker == null) {
    		try {
    			joker = BitmapFactory.decodeResource(getResources(), R.drawable.joker);
    			Log.d("joker", getWidth() + " " + getHeight());
    		} catch(Exception ee) {
    			ee.printStackTrace();
    			System.gc();
    			// After a failed decode it asks for garbage collection and tries again with the
    			// same argument.
    			setShowJoker(show); // recursive
    		}
    	}
    	postInvalidate();
    }

    public void setShowCup(boolean show, int level) {
		this.doshowjoker = false;
    	this.doshowcup = show;
    	if(doshowcup && cup == null) {
    		try {
    			cup = BitmapFactory.decodeResource(getResources(), R.drawable.cup0);
    			// Because cup is cached, level only takes effect on the first decode, and later
    			// calls reuse the coloured bitmap.
    			cup = BitmapCategory.colorizeBM(cup, level);
    			Log.d("joker", getWidth() + " " + getHeight());
    		} catch(Exception ee) {
    			ee.printStackTrace();
    			System.gc();
    			setShowCup(show, level); // recursive
    		}
    	}
    	postInvalidate();
    }

    public void setPlayerImage(Bitmap image) {
		playerimage = image;
    	postInvalidate();
	}

    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// The margin is one twentieth of the width. For a 200 px wide view, bord is 10, the centre
    	// x is 100 and the radius is 90.
    	final float ratio = 20;
    	final float bord = getWidth()/ratio;
    	float xpos = getWidth()/2f;
    	float ypos = getHeight()/2;
    	// The radius comes from the width alone, so the disc fits the oval only when the view is
    	// square.
    	float radius = xpos-bord;
    	canvas.drawCircle(xpos, ypos,
			radius, paintbg);
    	RectF oval = new RectF(bord, bord, getWidth() - bord, getHeight() - bord);
    	if (playerimage != null) {
    		canvas.drawBitmap(playerimage, null, oval, paintbm);
		}
    	paint.setStrokeWidth(bord);
    	// Angle 270 is 12 o'clock and the sweep runs clockwise. With useCenter set, the arc is
    	// filled as a pie wedge.
    	canvas.drawArc(oval, 270, progressdeg, true, paintarc);
    	if(doshowjoker) {
    		float jbord = radius/2 ;
        	// The image rectangle sits in the lower part of the disc. For 200x200 with radius 90,
        	// jbord is 45, giving left 45, top 90, right 155, bottom 191.
        	RectF ovalJoker = new RectF(jbord, jbord+jbord, getWidth()-jbord, getHeight()-jbord/5);
        	Path myPath = new Path();
        	myPath.addCircle(xpos, ypos, radius, Path.Direction.CCW) ;
    		// The image is drawn into an offscreen bitmap clipped to the disc path, so its corners
    		// never show outside the circle.
    		Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    		Canvas tempCanvas = new Canvas(bm);
    		tempCanvas.clipPath(myPath);
    		tempCanvas.drawBitmap(joker, null, ovalJoker, paintbm);
    		canvas.drawBitmap(bm, 0, 0, paintbm);
    	}
		if(doshowcup) {
			float jbord = radius/2 ;
			RectF ovalJoker = new RectF(jbord, jbord+jbord, getWidth()-jbord, getHeight()-jbord/5);
			Path myPath = new Path();
			myPath.addCircle(xpos, ypos, radius, Path.Direction.CCW) ;
			Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(bm);
			tempCanvas.clipPath(myPath);
			// The cupw image is decoded again on every draw and laid under the coloured cup.
			tempCanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cupw), null, ovalJoker, paintbm);
			tempCanvas.drawBitmap(cup, null, ovalJoker, paintbm);
			canvas.drawBitmap(bm, 0, 0, paintbm);
		}
		// The ring is drawn after the images so it covers their edges, using the stroke width bord
		// set above.
		canvas.drawCircle(xpos, ypos, radius, paint);
		if(numlights > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.FILL);
			paint.setStrokeWidth(0);
			Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint2.setStyle(Style.STROKE);
			paint2.setColor(Color.BLACK);
			paint.setStrokeWidth(getWidth()/200);
			for(int i=0; i<numlights; ++i) {
				switch(lightsArray[i]) {
					case 0:
						paint.setColor(Color.parseColor("#900000"));
						break;
					case 1:
						paint.setColor(Color.parseColor("#008000"));
						break;
					default:
						paint.setColor(Color.parseColor("#FFCC00"));
				}
				// For a width of 200, dr is 20, so the light circles have radius 10. With three
				// lights, centres fall at dx -22, 0 and 22.
				float dr = getWidth()/10;
				float dx = -dr*1.1f + i*dr*1.1f;
				if(numlights == 2) {
					// Two lights are centred as a pair at -11 and +11 for a width of 200, instead
					// of using the three-light positions.
					dx = i==0 ? -dr*0.55f: dr*0.55f;
				}
				canvas.drawCircle(xpos+dx, ypos+radius*0.89f, dr/2, paint);
				canvas.drawCircle(xpos+dx, ypos+radius*0.89f, dr/2, paint2);
			}
		}
    	try {
    		canvas.restore();
    	} catch(Exception ee) {}
    }

	/**
	 * Does not request a redraw, so the new states appear on the next draw.
	 */
	public void setLights(int correct) {
		// All lights reset to unset. A value of 9 or more marks all three correct; a smaller value
		// marks that many leading lights, at most three.
		for(int i=0; i<3; ++i) lightsArray[i] = -1;
		if(correct >= 9) {
			for(int i=0; i<3; ++i) lightsArray[i] = 1;
		} else {
			for(int i=0; i<correct && i<3; ++i) lightsArray[i] = 1;
		}
	}

	/**
	 * Among the first numlights slots, the first one not already 1 gets 1 or 0. A slot marked 0
	 * can therefore be overwritten, and if all are 1 nothing changes.
	 */
	public void setLED(boolean correct) {
		for(int i=0; i<numlights; ++i) {
			if(lightsArray[i] <= 0) {
				lightsArray[i] = correct? 1 : 0;
				break;
			}
		}
		postInvalidate();
	}
}
