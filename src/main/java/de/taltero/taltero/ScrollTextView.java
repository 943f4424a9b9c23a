package de.taltero.taltero;

import android.content.Context;
import android.text.Layout;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A one-line ticker: the (spanned) text scrolls from right to left across a given width, then
 * starts again, until the view is removed. The view itself is scrolled, so colour and style spans
 * are kept.
 *
 * <p>Use it like a TextView (typeface, size, text), add it to its parent, then call
 * {@link #startScrollForWidth(int)} with the width to scroll across. The width is passed in because
 * the view is not laid out yet at that moment.
 */
public class ScrollTextView extends TextView {

    /** Time the text takes to cross the given width once, in ms. */
    private static final float MS_PER_WIDTH = 9000f;

    private Scroller scroller;
    private int scrollWidth;

    public ScrollTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
    }

    /**
     * Starts the endless scroll: the text enters at the right edge of a field {@code width} px wide
     * and leaves at the left edge, then comes in again from the right.
     */
    public void startScrollForWidth(int width) {
        scrollWidth = width;
        if (scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(scroller);
        }
        startPass();
    }

    private void startPass() {
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(getText(), getPaint()))
                + getCompoundPaddingLeft() + getCompoundPaddingRight();
        int distance = scrollWidth + textWidth;
        int duration = Math.max(1, (int) (distance * MS_PER_WIDTH / scrollWidth));
        scroller.startScroll(-scrollWidth, 0, distance, 0, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller != null && scroller.isFinished()) {
            startPass();
        }
    }
}
