/*
 * Runs a drag-and-sort question: the four comma-separated items of the question's a1 are the
 * target order, shown shuffled as draggable tiles in a left column that the player drops onto four
 * slots on the right. draw builds every view, gives each a tag from a fixed number range so later
 * code finds it by tag, and attaches a touch listener to each tile that keeps endSlots current.
 * enaNext enables the next button once every slot is filled. finish runs from that button or when
 * the countdown ends; it scores each slot against goods, locks the tiles and reveals the correct
 * order with blinking labels. The lists and colors are static, so all instances share them, and
 * draw clears and refills answers, goods, values and endSlots before use.
 */
package de.taltero.taltero;

import alt.android.myCountDownTimer;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class sortGame {

    /**
     * Shuffled copy of the items, in the order the tiles appear in the left column.
     */
    private static final ArrayList<String> answers = new ArrayList<>();
    /**
     * Items in their correct order; goods.get(i) is what slot i must receive.
     */
    private static final ArrayList<String> goods = new ArrayList<>();
    /**
     * Optional label for each item, read from a2 only when a2 has exactly four items; when filled,
     * it replaces the slot numbers and alternates with the answer in blink.
     */
    private static final ArrayList<String> values = new ArrayList<>();
    /**
     * Maps each slot index to the tag (30000+k) of the tile container dropped there, or to -1 when
     * the slot is empty.
     */
    private static final ArrayList<Integer> endSlots = new ArrayList<>();
    /**
     * Top margin of each left-column row, appended by draw as rows are laid out; read by container
     * tag minus 30000 to send a tile back home.
     */
    private static final ArrayList<Integer> oldYList = new ArrayList<>();
    /**
     * Loaded from resources in draw and shared with the touch listeners and finish.
     */
    static int lowcolor = 0;
    static int hicolor = 0;
    static int white = 0;
    static int green = 0;
    static int red = 0;
    static int gray = 0;
    static int clear = 0;
    private ImageButton nextbtn;
    /**
     * Left edge of the home column; every row uses the same value, so one field serves all tiles.
     */
    int oldX = 0;
    /**
     * Circled-number string resources used as slot labels when no values are given.
     */
    final int[] numids = new int[]{R.string.numcircle1, R.string.numcircle2, R.string.numcircle3, R.string.numcircle4};


    public static sortGame newInstance() {
        return new sortGame();
    }

    /**
     * Needs rlview already laid out, since all sizes come from its width and height. Also needs a1
     * to hold at least four comma-separated items, or split[i] throws.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void draw(final gameFragment fragment) {
        final MainActivity caller = (MainActivity) fragment.getActivity();
        TextView tv = fragment.rlview.findViewById(gameFragment.questionViewID);
        tv.setText(fragment.aGame.currentQuestion.question);
        caller.speak(tv.getText().toString());

        // Items are split on commas, and a semicolon inside an item then becomes a comma, so "1;5"
        // is shown as "1,5".
        String[] split = fragment.aGame.currentQuestion.a1.split(",");
        String[] split2 = fragment.aGame.currentQuestion.a2.split(",");
        answers.clear();
        goods.clear();
        endSlots.clear();
        values.clear();

        if (split2.length == 4) {
            for (int i = 0; i < 4; i++) {
                String value = split2[i].trim().replaceAll(";", ",");
                values.add(value);
            }
        }
        for (int i = 0; i < 4; i++) {
            String answer = split[i].trim().replaceAll(";", ",");
            answers.add(answer);
            goods.add(answer);
            endSlots.add(-1);
        }
        // Makes 24 swaps of position 0 with a random position; the result can still be the correct
        // order.
        Random random = new Random();
        for (int i = 0; i < 24; i++) {
            int randomIndex = random.nextInt(answers.size());
            String randomElement = answers.get(randomIndex);
            String temp = answers.get(0);
            answers.set(randomIndex, temp);
            answers.set(0, randomElement);
        }
        // Layout grid of 16 columns of width base and 12 rows of height baseHight; each tile is
        // 4.8 columns by 1.5 rows, with a 2 px gap between rows.
        final float displayHeightF = fragment.rlview.getHeight();
        final float displayWidthF = fragment.rlview.getWidth();
        final float base = displayWidthF / 16;
        float baseHight = displayHeightF / 12;
        double hbtnw = 4.8 * base;
        double hbtnh = 1.5 * baseHight;
        double space = 2;

        lowcolor = caller.getResources().getColor(R.color.BLACK_A88);
        hicolor = caller.getResources().getColor(R.color.awyellow);
        white = caller.getResources().getColor(R.color.WHITE);
        green = caller.getResources().getColor(R.color.answergood);
        red = caller.getResources().getColor(R.color.answerbad);
        gray = Color.GRAY;
        clear = caller.getResources().getColor(R.color.CLEAR);

        // starty is 10.4 rows. Row ii's top is starty - 4.5*(hbtnh+space) + ii*(hbtnh+space), so
        // row 0 starts at 10.4 - 6.75 = 3.65 rows minus 9 px, and each later row is 1.5 rows plus
        // 2 px lower.
        int starty = (int) ((8 * baseHight) + 2.4 * baseHight);

        // The next button must exist before enaNext is called inside the loop below.
        addNextBtn(fragment);

        Typeface roboto = Typeface.createFromAsset(caller.getAssets(), "fonts/Roboto-Black.ttf");
        // Text size scales with height: 36 px when the view is 768 px tall.
        float saosize = 36f * displayHeightF / 768f;

        for (int ii = 0; ii < 4; ii++) {
            int mTop = (int) (starty - 4.5 * (hbtnh + space) + ii * (hbtnh + space));
            // The home column ends 50 px left of the centre line, and the slots start 50 px right
            // of it.
            int mLeft = (int) ((8 * base) - hbtnw - 50);
            oldX = mLeft;
            oldYList.add(mTop);
            final RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams((int) hbtnw, (int) hbtnh);
            buttonLayoutParams.leftMargin = mLeft;
            buttonLayoutParams.topMargin = mTop;
            final RelativeLayout.LayoutParams answerLayoutParams = new RelativeLayout.LayoutParams((int) hbtnw, (int) hbtnh);
            answerLayoutParams.leftMargin = mLeft;
            answerLayoutParams.topMargin = mTop;
            final RelativeLayout.LayoutParams numLayoutParams = new RelativeLayout.LayoutParams((int) hbtnw, (int) hbtnh);
            numLayoutParams.leftMargin = (int) (8 * base + 50.0);
            numLayoutParams.topMargin = mTop;

            // Each row stacks these views by tag: a dark backdrop (400+ii), a transparent label
            // for the revealed answer (4000+ii), a slot on the right (40000+ii), and a draggable
            // container (30000+ii) holding the tile text (20000+ii) and a glossy overlay. finish
            // and the listener rely on these ranges.
            TextView square = new TextView(caller);
            square.setBackgroundColor(lowcolor);
            square.setTag(ii + 400);
            fragment.rlview.addView(square, buttonLayoutParams);

            TextView answerbtn = new TextView(caller);
            answerbtn.setTag(ii + 4000);
            answerbtn.setTextColor(white);
            answerbtn.setBackgroundColor(clear);
            answerbtn.setTypeface(roboto);
            answerbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, saosize);
            answerbtn.setGravity(Gravity.CENTER);
            fragment.rlview.addView(answerbtn, answerLayoutParams);

            TextView numbtn = new TextView(caller);
            numbtn.setBackgroundColor(lowcolor);
            numbtn.setTag(40000 + ii);
            numbtn.setTextColor(gray);
            numbtn.setTypeface(roboto);
            numbtn.setGravity(Gravity.CENTER);

            // Slots show the a2 values when there are four of them, and otherwise circled numbers
            // at 1.5 times the text size.
            if (values.size() == 4) {
                numbtn.setText(values.get(ii));
                numbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, saosize);
            } else {
                numbtn.setText(numids[ii]);
                numbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * saosize);
            }
            fragment.rlview.addView(numbtn, numLayoutParams);

            // The container shares the backdrop's layout params and is added after the backdrop
            // and label, so it covers them in its home row.
            RelativeLayout rl = new RelativeLayout(caller);
            rl.setTag(ii + 30000);
            fragment.rlview.addView(rl, buttonLayoutParams);

            TextView ansDrag = new TextView(caller);
            ansDrag.setBackgroundColor(caller.getResources().getColor(R.color.awback));
            ansDrag.setText(answers.get(ii));
            ansDrag.setTypeface(roboto);
            ansDrag.setTag(ii + 20000);
            ansDrag.setTextColor(hicolor);
            ansDrag.setTextSize(TypedValue.COMPLEX_UNIT_PX, saosize);
            ansDrag.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams llpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llpParams.leftMargin = 0;
            llpParams.topMargin = 0;
            rl.addView(ansDrag, llpParams);

            ImageView img = new ImageView(caller);
            img.setImageResource(R.drawable.glossy);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setAlpha(0.7f);
            rl.addView(img, llpParams);

            // Runs once per row while endSlots is still all -1, so the button starts disabled.
            enaNext();

            rl.setOnTouchListener(new View.OnTouchListener() {

                float dX;
                float dY;
                float nx;
                float ny;
                float eX;
                float eY;
                boolean found = false;
                // When rlview is rotated, raw touch coordinates are mirrored against its width and
                // height, as for a half turn.
                boolean rot = fragment.rlview.getRotation() != 0;
                int dragID = -1;
                int slotnum = -1;

                public boolean onTouch(View view, MotionEvent event) {
                    if (rot) {
                        eX = displayWidthF - event.getRawX();
                        eY = displayHeightF - event.getRawY();
                    } else {
                        eX = event.getRawX();
                        eY = event.getRawY();
                    }

                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // dragID is the container tag 30000+k; dX and dY keep the finger's
                            // offset from the tile's corner, so the tile does not jump under the
                            // finger.
                            dragID = (Integer) view.getTag();
                            dX = view.getX() - eX;
                            dY = view.getY() - eY;
                            // Removing and re-adding the view makes it rlview's last child, so it
                            // draws above the other views while dragged.
                            fragment.rlview.removeView(view);
                            fragment.rlview.addView(view);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Tests the finger point against each slot's bounds. A hovered slot is
                            // highlighted, and a different tile already in it is dimmed to 0.5;
                            // other slots return to the low color with their tiles at full alpha.
                            found = false;
                            for (int lay = 0; lay < 4; lay++) {
                                View slot = fragment.rlview.findViewWithTag(40000 + lay);
                                Rect hitRect = new Rect(slot.getLeft(), slot.getTop(), slot.getRight(), slot.getBottom());
                                if (hitRect.contains((int) eX, (int) eY)) {
                                    nx = slot.getX();
                                    ny = slot.getY();
                                    slotnum = lay;
                                    int occupant = endSlots.get(slotnum);
                                    if ((occupant >= 0) && (occupant != dragID))
                                        fragment.rlview.findViewWithTag(occupant).setAlpha(0.5f);
                                    slot.setBackgroundColor(hicolor);
                                    found = true;
                                } else {
                                    int occupant = endSlots.get(lay);
                                    if ((occupant >= 0) && (occupant != dragID))
                                        fragment.rlview.findViewWithTag(occupant).setAlpha(1f);
                                    slot.setBackgroundColor(lowcolor);
                                }
                            }
                            // A duration of 0 moves the tile at once to the finger position plus
                            // the offset.
                            view.animate().x(eX + dX).y(eY + dY).setDuration(0).start();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Clears the highlights; found, slotnum, nx and ny keep the result of
                            // the last move event.
                            for (int lay = 0; lay < 4; lay++) {
                                View slot = fragment.rlview.findViewWithTag(40000 + lay);
                                slot.setBackgroundColor(lowcolor);
                            }
                            // Dropped outside every slot: the tile slides back to its own row, and
                            // the slot it held, if any, is emptied.
                            if (!found) {
                                int mTop = oldYList.get(dragID - 30000);
                                view.animate().x(oldX).y(mTop).setDuration(100).start();
                                int oldPos = endSlots.indexOf(dragID);
                                if (oldPos >= 0)
                                    endSlots.set(oldPos, -1);
                            } else {
                                // Dropped on a slot: any different tile in it is sent home and its
                                // entry cleared, then the dragged tile's earlier entry is cleared,
                                // so a tile is in one slot at most. Example: tile 30002 in slot 1
                                // dropped on slot 3, which holds 30000, sends 30000 home and
                                // leaves slot 1 = -1 and slot 3 = 30002.
                                view.animate().x(nx).y(ny).setDuration(100).start();
                                int occupant = endSlots.get(slotnum);
                                if ((occupant >= 0) && (occupant != dragID)) {
                                    int mTop = oldYList.get(occupant - 30000);
                                    int oldPos = endSlots.indexOf(occupant);
                                    if (oldPos >= 0)
                                        endSlots.set(oldPos, -1);

                                    fragment.rlview.findViewWithTag(occupant).setAlpha(1f);
                                    fragment.rlview.findViewWithTag(occupant).animate().x(oldX).y(mTop).setDuration(100).start();
                                }
                                int oldPos = endSlots.indexOf(dragID);
                                if (oldPos >= 0)
                                    endSlots.set(oldPos, -1);
                                endSlots.set(slotnum, dragID);
                            }
                            Log.e("ends", endSlots.toString());
                            // Checks the next button again after every drop.
                            enaNext();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
        // Start timer for game task
        int duration = fragment.countdownDuration(30000);
        // Any earlier timer is cancelled first, so only this one reaches onFinish.
        fragment.killGameTimer();
        fragment.gameTimer = new myCountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {
                // Share of the time elapsed: with 30000 ms in total and 6000 left, percent is 0.8,
                // so the tick sound plays; from 75% on it restarts on every one-second tick.
                float percent = ((float) (duration - millisUntilFinished)) / duration;
                MyArcView arc = fragment.rlview.findViewById(fragment.arcViewID);
                arc.setProgress(percent);

                if (percent >= 0.75)
                    fragment.mptick.start();
            }

            // At timeout the arc fills, the clock sound plays and the board is scored as it
            // stands, with empty slots scoring nothing.
            public void onFinish() {
                MyArcView arc = fragment.rlview.findViewById(fragment.arcViewID);
                arc.setProgress(1f);
                fragment.mpclock.setVolume(0.5F, 0.5F);
                fragment.mpclock.start();
                finish(fragment);
            }
        }.start();
        fragment.startmillis = System.currentTimeMillis();
    }

    /**
     * Square button, 1.5 rows on a side, placed so its right edge is at 15.5 columns and its
     * bottom at the view's bottom edge; it starts disabled and scores the board when tapped.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addNextBtn(final gameFragment fragment) {
        float displayHeightF = fragment.rlview.getHeight();
        float displayWidthF = fragment.rlview.getWidth();
        float base = displayWidthF / 16;
        float baseHight = displayHeightF / 12;
        int bt = (int) (1.5 * baseHight);
        int mBottom = (int) (12 * baseHight);
        MainActivity caller = (MainActivity) fragment.getActivity();
        nextbtn = new ImageButton(caller);
        RelativeLayout.LayoutParams theLP = new RelativeLayout.LayoutParams(bt, bt);
        theLP.leftMargin = (int) (15.5 * base) - bt;
        theLP.topMargin = mBottom - bt;
        nextbtn.setBackgroundColor(Color.TRANSPARENT);
        nextbtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nextbtn.setImageResource(R.drawable.btnnext);
        nextbtn.setPadding(2, 2, 2, 2);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(fragment);
            }
        });
        nextbtn.setEnabled(false);
        fragment.rlview.addView(nextbtn, theLP);
    }

    /**
     * Enables the button only when no slot holds -1, and shows it at half alpha otherwise.
     */
    private void enaNext() {
        boolean noNeg = !endSlots.contains(-1);
        nextbtn.setEnabled(noNeg);
        nextbtn.setAlpha(noNeg ? 1f : 0.5f);
    }

    /**
     * For each filled slot, the container tag minus 10000 gives that tile's text view (30000+k
     * becomes 20000+k). Its text is compared with that slot's goods entry, ignoring case, and
     * colored green on a match and red otherwise.
     */
    private void finish(final gameFragment fragment) {
        Log.e("goods", goods.toString());
        int score = 0;
        for (int ii = 0; ii < endSlots.size(); ii++) {
            int num = endSlots.get(ii);
            if (num < 0)
                continue;
            TextView dropbtn = fragment.rlview.findViewWithTag(num - 10000);
            String text = dropbtn.getText().toString();
            if (text.equalsIgnoreCase(goods.get(ii))) {
                score++;
                dropbtn.setBackgroundColor(green);
            } else {
                dropbtn.setBackgroundColor(red);
            }
        }

        // Removing the touch listeners freezes the tiles once the board is scored.
        for (int ii = 0; ii < 4; ii++) {
            fragment.rlview.findViewWithTag(ii + 30000).setOnTouchListener(null);
        }
        MyArcView arc = fragment.rlview.findViewById(fragment.arcViewID);
        // Only all four correct counts as a right answer; in both cases the correct order is
        // written into the home-column labels and made to blink.
        if (score == 4) {
            fragment.answerQuestion(true, -1);
            arc.setLED(true);
            for (int ii = 0; ii < 4; ii++) {
                TextView answerbtn = fragment.rlview.findViewWithTag(ii + 4000);
                answerbtn.setText(goods.get(ii));
                answerbtn.setAlpha(0f);
                blink(fragment, answerbtn);
            }
        } else {
            fragment.answerQuestion(false, -1);
            arc.setLED(false);
            for (int ii = 0; ii < 4; ii++) {
                TextView answerbtn = fragment.rlview.findViewWithTag(ii + 4000);
                answerbtn.setText(goods.get(ii));
                answerbtn.setAlpha(0f);
                blink(fragment, answerbtn);
                // Tiles never placed in a slot still cover their home rows, so they are hidden to
                // show the revealed label beneath.
                if (!endSlots.contains(ii + 30000)) {
                    fragment.rlview.findViewWithTag(ii + 30000).setAlpha(0f);
                }
            }
        }
    }

    /**
     * After 100 ms, starts an endless fade (alpha 0 to 1 to 0 over 1500 ms, then reversed) on a
     * revealed label.
     */
    private void blink(final gameFragment fragment, final View target) {
        fragment.rlview.getHandler().postDelayed(() -> {
            ObjectAnimator anim = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f, 0f);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.setDuration(1500);
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // When values exist, each repeat swaps the label between the answer and its
                    // value, found through the tag 4000+ii; for example, goods "Mars" and value
                    // "4" alternate.
                    if (values.size() == 4) {
                        int ii = (Integer) target.getTag() - 4000;
                        String good = goods.get(ii);
                        String value = values.get(ii);
                        TextView tv = (TextView) target;
                        String text = tv.getText().toString();
                        if (text.equalsIgnoreCase(good))
                            tv.setText(value);
                        else
                            tv.setText(good);
                    }
                }
            });
        }, 100);
    }
}
