/*
 * Lets the user draw with a finger on a view. Touch events build a Path that is smoothed with
 * quadratic segments. When the finger lifts, the path is painted into an offscreen bitmap sized in
 * onSizeChanged. onDraw paints the background colour, then that bitmap, then the stroke still in
 * progress. recycle clears the drawing, and getImage hands out the bitmap, which holds only
 * strokes on a transparent base because the background is never drawn into it.
 */
package de.taltero.taltero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleDrawingView extends View {

    private int paintColor = Color.WHITE;
    private int bgColor;
    // defines paint and canvas
    private Paint mPaint;
    private Paint mBitmapPaint;
    // stroke
    private final float stroke;
    // Bitmap
    private Bitmap mBitmap;

    private Canvas mCanvas;
    private Path mPath;

    private float mX, mY;
    /**
     * In pixels. A move smaller than this on both axes is ignored, which keeps jitter out of the
     * path.
     */
    private static final float TOUCH_TOLERANCE = 4;

    public SimpleDrawingView(Context context, AttributeSet attrs){
				super(context, attrs);
				setFocusable(true);
				setFocusableInTouchMode(true);
        bgColor = this.getResources().getColor(R.color.awdarker);
				setBackgroundColor(this.getResources().getColor(R.color.awdarker));
        stroke = DeviceDimensionsHelper.convertDpToPixel(5,context);
        setupPaint();
				mPath = new Path();

    }

    // setup initial color and stroke
    private void setupPaint() {

			mPaint = new Paint();
			mPaint.setColor(paintColor);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(stroke);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);

			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

			// A new blank bitmap is made on every size change, so anything drawn before is
			// discarded.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
			canvas.drawColor(bgColor);
			canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
    }

    private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
    }

    private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);

			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The last point becomes the control point and the curve ends at the midpoint. For
				// example, from (0,0) to (10,0) the curve ends at (5,0), which smooths corners.
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
			}
    }

    private void touch_up() {
			// Closes the gap from the last midpoint to the last accepted point before the stroke
			// is committed.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
    }

    @Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touch_start(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touch_move(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					touch_up();
					invalidate();
					break;
			}
			// Consuming every event, including ACTION_DOWN, is what keeps the later move and up
			// events coming to this view.
			return true;
		}

		public void recycle() {
					mPath.reset();
					// Needs a laid-out view, because a zero width or height makes createBitmap
					// throw.
					mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
					mCanvas = new Canvas(mBitmap);
					postInvalidate();
			}

		/**
		 * Returns the live bitmap, which later strokes keep drawing into until recycle or a size
		 * change replaces the field.
		 */
		public Bitmap getImage() {
				return mBitmap;
		}

}
