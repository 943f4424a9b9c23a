/*
 * Runs a matchstick equation puzzle inside a fragment. The string given to newInstance holds a
 * problem and a solution separated by a comma. draw turns each character of one of them into a
 * column of draggable stick buttons, plus invisible slot buttons for the empty segments. A stick
 * dragged over a slot jumps onto it, and once one is dropped there every stick stops responding
 * and the two action buttons appear. checkResult reads each stick's position back into a segment
 * code per column, decodes the equation and evaluates it, while getBitmap and getBitmapForState
 * render the live board or a static picture; all of these share the layout fields, so their call
 * order matters.
 */
package de.taltero.taltero;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class MatchStick extends Fragment {
    /**
     * Size of the container in pixels, read once in onViewCreated. draw takes the column width
     * from width and the row height from height, and the rotated touch path mirrors the finger
     * through both.
     */
    private int width;

    private int height;
    /**
     * True when the container's parent has any non-zero rotation; each stick's touch handler then
     * mirrors raw coordinates instead of reading the board's screen position.
     */
    private boolean rotated;
    private RelativeLayout rlview;
    private ImageButton nextbtn;
    private ImageButton recyclebtn;
    /**
     * Horizontal step between character columns: 0.95 of the width shared evenly over the
     * characters, so 1000 px and five characters give 190 px.
     */
    private float stepx;
    /**
     * Y of the middle row. draw uses 0.55 of the height and drawOffline 0.5, and checkResult
     * compares stick centres with whichever was set last.
     */
    private float centerY;
    /**
     * Centre x of the column being built. draw and drawOffline start it at stepx minus halfSpacing
     * and add stepx after every character, so the segment helpers read it as their current column.
     */
    private float columnX;
    /**
     * Half of spacing, the offset of upright sticks from the column centre in both x and y; it
     * equals 0.375 of stepx.
     */
    private float halfSpacing;

    /**
     * Size factor, stepx divided by 200, so a 190 px column gives 0.95 and sticks of 75 by 133 px.
     */
    private float scalef;
    /**
     * Vertical distance from the middle row to the top and bottom horizontal sticks: 150 times
     * scalef, which is 0.75 of stepx.
     */
    private float spacing;
    /**
     * Number of stick buttons made by the last draw. Stick ids run from 10000 up to 10000 plus
     * this count minus one, and checkResult looks them up that way.
     */
    private int stickCount;
    /**
     * Number of invisible slot buttons, with ids from 20000; the touch handler scans exactly this
     * many.
     */
    private int targetCount;
    /**
     * Activity used as the Context for every button made here; set only by newInstance.
     */
    private MainActivity caller;
    /**
     * Problem and solution joined by a comma. The part before the comma is drawn and checked; the
     * part after is read when right is true and by getRightString, and both need the comma to be
     * present.
     */
    private String string;
    /**
     * Container passed to onCreateView; its parent must be a RelativeLayout holding the next and
     * clear buttons.
     */
    private ViewGroup thecontainer;

    /**
     * Stick image decoded by getBitmapForState; addStickOff draws from it, so it must be set
     * first.
     */
    private Bitmap stickbm;

    /**
     * Shared by every stick's touch handler. It becomes true once a stick has been dropped on a
     * slot, after which all further touches are swallowed until draw clears it.
     */
    private boolean snapped = false;

    public MatchStick() {
        // Required empty public constructor
    }

    /**
     * Both values go into plain fields, not into the fragment's arguments, so an instance made
     * with the empty constructor has a null caller and string; draw and addStick need both.
     */
    public static MatchStick newInstance(MainActivity caller, String string) {
        MatchStick fragment = new MatchStick();
        fragment.caller = caller;
        fragment.string = string;
        return fragment;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.match_game, container, false);
        // Kept so that onViewCreated can reach the buttons in its parent and read its size.
        thecontainer = container;
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlview = view.findViewById(R.id.match_game_holder);
        // The cast fails unless the container sits directly in a RelativeLayout. The next and
        // clear buttons are looked up there rather than in the inflated view.
        RelativeLayout parent = (RelativeLayout) thecontainer.getParent();
        nextbtn = parent.findViewById(R.id.next_match_btn_id);
        recyclebtn = parent.findViewById(R.id.clear_match_btn_id);
        Log.e("container","ID: "+thecontainer.getParent().toString());
        // Size is read only once, so the container must already be laid out; a zero width gives a
        // zero stepx and zero-sized sticks.
        width = thecontainer.getWidth();
        height = thecontainer.getHeight();
        rotated = parent.getRotation() != 0;
        // Shows the problem, the part before the comma.
        draw(false);
    }

    /**
     * Both buttons are enabled and fully opaque while snapped is true, and disabled and fully
     * transparent otherwise, so they only show after a stick has been dropped on a slot.
     */
    private void enaButtons(){
        nextbtn.setEnabled(snapped);
        recyclebtn.setEnabled(snapped);
        float alpha = snapped ? 1f : 0f;
        nextbtn.setAlpha(alpha);
        recyclebtn.setAlpha(alpha);
    }



    /**
     * Rebuilds the board for the problem or, when right is true, for the solution. Every digit
     * gets seven positions, each filled by either a stick or an invisible slot, so a stick can be
     * moved into any empty segment. Ids restart at 10000 and 20000 because both counters are
     * zeroed before the loop.
     */
    public void draw(boolean right) {
        String[] temp = string.split(",");
        String problem = right ? temp[1] : temp[0];
        // Old sticks and slots are removed, so the ids looked up later belong only to this board.
        rlview.removeAllViews();
        // A new board starts unsolved and hides the buttons again.
        snapped = false;
        enaButtons();
        // For a width of 1000 and the five characters 3+5=8: stepx is 190, scalef 0.95, spacing
        // 142.5, halfSpacing 71.25, and the first column centre 118.75.
        stepx = 0.95f * width / problem.length();
        scalef = stepx / 200f;
        spacing = scalef * 150f;
        halfSpacing = spacing / 2;
        columnX = stepx - halfSpacing;
        centerY = height * 0.55f;
        stickCount = 0;
        targetCount = 0;
        // A character outside the listed ones draws nothing but still takes up a column.
        for (int i = 0; i < problem.length(); i++) {
            char c = problem.charAt(i);
            switch (c) {
                // For a zero, the middle position is left empty as a slot.
                case '0':
                    diagonalTopLeft();
                    diagonalBottomLeft();
                    diagonalTopRight();
                    diagonalBottomRight();
                    stickTop();
                    targetMiddle();
                    stickBottom();
                    break;
                case '1':
                    targetTopLeft();
                    targetBottomLeft();
                    diagonalTopRight();
                    diagonalBottomRight();
                    targetTop();
                    targetMiddle();
                    targetBottom();
                    break;
                case '2':
                    targetTopLeft();
                    diagonalBottomLeft();
                    diagonalTopRight();
                    targetBottomRight();
                    stickTop();
                    stickMiddle();
                    stickBottom();
                    break;
                case '3':
                    targetTopLeft();
                    targetBottomLeft();
                    diagonalTopRight();
                    diagonalBottomRight();
                    stickTop();
                    stickMiddle();
                    stickBottom();
                    break;
                case '4':
                    diagonalTopLeft();
                    targetBottomLeft();
                    diagonalTopRight();
                    diagonalBottomRight();
                    targetTop();
                    stickMiddle();
                    targetBottom();
                    break;
                case '5':
                    diagonalTopLeft();
                    targetBottomLeft();
                    targetTopRight();
                    diagonalBottomRight();
                    stickTop();
                    stickMiddle();
                    stickBottom();
                    break;
                case '6':
                    diagonalTopLeft();
                    diagonalBottomLeft();
                    targetTopRight();
                    diagonalBottomRight();
                    stickTop();
                    stickMiddle();
                    stickBottom();
                    break;
                case '7':
                    targetTopLeft();
                    targetBottomLeft();
                    diagonalTopRight();
                    diagonalBottomRight();
                    stickTop();
                    targetMiddle();
                    targetBottom();
                    break;
                case '8':
                    diagonalTopLeft();
                    diagonalBottomLeft();
                    diagonalTopRight();
                    diagonalBottomRight();
                    stickTop();
                    stickMiddle();
                    stickBottom();
                    break;
                case '9':
                    diagonalTopLeft();
                    targetBottomLeft();
                    diagonalTopRight();
                    diagonalBottomRight();
                    stickTop();
                    stickMiddle();
                    stickBottom();
                    break;
                // The plus is a horizontal and an upright stick crossing at the column centre.
                case '+':
                    stickMiddle();
                    addStick(columnX, centerY, 0);
                    break;
                // The minus keeps an upright slot at the centre, so dropping a stick there turns
                // it into a plus.
                case '-':
                    stickMiddle();
                    addTarget(columnX, centerY, 0);
                    break;
                // Equals and times get no slots. The two equals sticks sit 20 times scalef above
                // and below the middle row.
                case '=':
                    addStick(columnX, centerY - scalef * 20f, 90);
                    addStick(columnX, centerY + scalef * 20f, 90);
                    break;
                case '*':
                    addStick(columnX, centerY, 45);
                    addStick(columnX, centerY, -45);
                    break;
            }
            columnX += stepx;
        }
    }




    /**
     * Adds one draggable stick whose centre lands on (x, y). It is sized from scalef with the same
     * constants as addTarget and addStickOff, so a stick dropped on a slot covers it exactly.
     */
    private void addStick(float x, float y, float rot) {
        int mywidth = (int) (scalef * 79.64444444444445);
        int myheight = (int) (scalef * 140.0);
        ImageButton but = new ImageButton(caller);
        but.setBackgroundColor(Color.TRANSPARENT);
        but.setRotation(rot);
        but.setPadding(0, 0, 0, 0);
        but.setImageResource(R.drawable.streichholz);
        but.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tag and id both hold the stick's index plus 10000; checkResult finds each stick again
        // through this id.
        but.setTag(stickCount + 10000);
        but.setId(stickCount + 10000);
        stickCount++;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mywidth, myheight);
        // Margins take half the size off, so the box centre is at (x, y); with x 118.75 and width
        // 75 the left margin is 81. Rotation turns the view about that centre, so a rotation of 90
        // gives a horizontal stick in the same place.
        params.leftMargin = (int) (x - mywidth / 2);
        params.topMargin = (int) (y - myheight / 2);
        rlview.addView(but, params);
        but.setOnTouchListener(new View.OnTouchListener() {

            // Per-stick drag state: the finger offset from the stick's corner, the start position
            // and rotation to return to, and the slot the stick would snap to.
            float dX,dY, eX, eY,oldX,oldY,oldrot;
            float nx, ny, nrot;
            boolean found =false;
            // Reused buffer for the board's position on screen.
            final int[] board = new int[2];

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Once any stick has snapped, every stick ignores touches; returning true still
                // consumes the event.
                if(snapped) return true;
                // Mirroring through width and height matches a parent turned by 180 degrees. Any
                // non-zero rotation takes this path. Otherwise the finger is read from the board's
                // corner on screen, so the slots' bounds within the board compare with it.
                if(rotated) {
                    eX = width - event.getRawX();
                    eY = height - event.getRawY();
                } else {
                    rlview.getLocationOnScreen(board);
                    eX = event.getRawX() - board[0];
                    eY = event.getRawY() - board[1];
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("down","tag "+view.getTag());
                        // The start pose is kept so that a drop outside a slot can restore it, and
                        // dX and dY keep the grab point under the finger while dragging.
                        oldX = view.getX();
                        oldY = view.getY();
                        dX = view.getX() - eX;
                        dY = view.getY() - eY;
                        oldrot = view.getRotation();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The hit test uses the finger, not the stick: the first slot whose layout
                        // box holds the finger wins. Layout boxes ignore rotation, so a horizontal
                        // slot is hit through an upright box around the same centre. found ends
                        // false when no slot holds the finger, and stays false when there are no
                        // slots.
                        for (int i = 0; i < targetCount; i++) {
                            View target = rlview.findViewById(i + 20000);
                            Rect bounds = new Rect(target.getLeft(),
                                    target.getTop(), target.getRight(), target.getBottom());
                            if (bounds.contains((int) eX, (int) eY)) {
                                found = true;
                                nx = target.getX();
                                ny = target.getY();
                                nrot = target.getRotation();
                                // Slots stay invisible whether or not they are hit.
                                target.setAlpha(0f);
                                break;
                            }
                            target.setAlpha(0f);
                            found = false;
                        }
                        // With zero duration, the stick jumps to the slot's position and rotation
                        // on each move. Slots have the stick's size, so the stick covers the slot
                        // exactly.
                        if (found) {
                            view.animate()
                                    .x(nx)
                                    .y(ny)
                                    .rotation(nrot)
                                    .setDuration(0)
                                    .start();
                        } else {
                            // Otherwise the stick follows the finger and keeps its start rotation.
                            view.animate()
                                    .x(eX + dX)
                                    .y(eY + dY)
                                    .setDuration(0)
                                    .rotation(oldrot)
                                    .start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The result of the last move decides the outcome. On a slot the stick
                        // stays and the board locks; off a slot it slides back to its start in 100
                        // ms.
                        snapped = found;
                        if(!snapped) {
                            view.animate()
                                    .x(oldX)
                                    .y(oldY)
                                    .setDuration(100)
                                    .rotation(oldrot)
                                    .start();
                        }
                        // Falls through to default, which returns true like every other action.
                        enaButtons();
                    default:
                        return true;
                }
                return true;
            }
        });
    }

    /**
     * Adds an empty slot: a yellow button of stick size, made fully transparent and given no touch
     * listener. It only serves as a drop target, found by id 20000 plus its index.
     */
    private void addTarget(float x, float y, float rot) {
        int mywidth = (int) (scalef * 79.64444444444445);
        int myheight = (int) (scalef * 140.0);
        ImageButton but = new ImageButton(caller);
        but.setBackgroundColor(Color.YELLOW);
        but.setRotation(rot);
        but.setAlpha(0f);
        but.setPadding(0, 0, 0, 0);
        but.setId(targetCount + 20000);
        targetCount++;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mywidth, myheight);
        params.leftMargin = (int) (x - mywidth / 2);
        params.topMargin = (int) (y - myheight / 2);
        rlview.addView(but, params);
    }

    /**
     * The stick and target helpers place the same seven positions at the current columnX. Top,
     * middle and bottom are horizontal at rotation 90; the four others are upright at rotation 0,
     * halfSpacing off the centre in both x and y.
     */
    private void stickTop() {
        addStick(columnX, centerY - spacing, 90);
    }

    private void stickMiddle() {
        addStick(columnX, centerY, 90);
    }

    private void stickBottom() {
        addStick(columnX, centerY + spacing, 90);
    }

    private void diagonalTopLeft() {
        addStick(columnX - halfSpacing, centerY - halfSpacing, 0);
    }

    private void diagonalBottomLeft() {
        addStick(columnX - halfSpacing, centerY + halfSpacing, 0);
    }

    private void diagonalTopRight() {
        addStick(columnX + halfSpacing, centerY - halfSpacing, 0);
    }

    private void diagonalBottomRight() {
        addStick(columnX + halfSpacing, centerY + halfSpacing, 0);
    }

    /**
     * Target helpers mirror the stick helpers position for position, so a slot always lines up
     * with where that segment's stick would be.
     */
    private void targetTop() {
        addTarget(columnX, centerY - spacing, 90);
    }

    private void targetMiddle() {
        addTarget(columnX, centerY, 90);
    }

    private void targetBottom() {
        addTarget(columnX, centerY + spacing, 90);
    }

    private void targetTopLeft() {
        addTarget(columnX - halfSpacing, centerY - halfSpacing, 0);
    }

    private void targetBottomLeft() {
        addTarget(columnX - halfSpacing, centerY + halfSpacing, 0);
    }

    private void targetTopRight() {
        addTarget(columnX + halfSpacing, centerY - halfSpacing, 0);
    }

    private void targetBottomRight() {
        addTarget(columnX + halfSpacing, centerY + halfSpacing, 0);
    }

    /**
     * Reads each stick's centre back from the board, adds a weight per segment to the column it
     * falls in, turns each column total into a character and evaluates the equation. It returns
     * true only when every column decodes and both sides are equal. It needs stepx, halfSpacing,
     * centerY and stickCount as draw set them, so drawOffline must not have run since the last
     * draw.
     */
    public boolean checkResult() {
        String[] temp = string.split(",");
        // Operator and equals positions come from the problem, so a column keeps its role whatever
        // sticks are moved into it.
        String problem = temp[0];
        columnX = stepx - halfSpacing;
        ArrayList<Integer> sums = new ArrayList<>(problem.length());
        int posop = -1;
        int poseq = -1;
        for (int i = 0; i < problem.length(); i++) {
            char c = problem.charAt(i);
            switch (c) {
                case '+':
                case '-':
                case '*':
                    // If several operators appear, the last one is kept.
                    posop = i;
                    break;
                case '=':
                    poseq = i;
                    break;
            }
            // One zero total per column.
            sums.add(0);
        }
        ArrayList<Integer> locationx1 = new ArrayList<>();
        ArrayList<Integer> locationx2 = new ArrayList<>();
        ArrayList<Integer> locationx3 = new ArrayList<>();
        for (int k = 0; k < problem.length(); k++) {
            // Three x positions per column, each divided by ten and rounded. locationx1 is the
            // column centre (columnX in draw), locationx2 the left upright at centre minus
            // halfSpacing, and locationx3 the right upright at centre plus halfSpacing. With
            // halfSpacing = 0.375 * stepx they fall at stepx * (k + 0.625), (k + 0.25) and (k +
            // 1), so no two slots share a position.
            locationx1.add((int) Math.round((stepx * (k + 1) - halfSpacing) / 10.0));
            locationx2.add((int) Math.round((stepx * (k + 1) - halfSpacing - halfSpacing) / 10.0));
            locationx3.add((int) Math.round(stepx * (k + 1) / 10.0));
        }
        for (int j = 0; j < stickCount; j++) {
            View stick = rlview.findViewById(j + 10000);
            if (stick.getId() >= 10000) {
                // rowMid is the row's centre line in tens of pixels. Sticks above it count as
                // upper and sticks below it as lower.
                int rowMid = Math.round(centerY / 10f);
                // Centres are compared in tens of pixels, rounded, so small fractional differences
                // in position do not matter; only a centre that rounds to rowMid counts as middle.
                int myMid = (int) Math.round((stick.getY() + stick.getHeight() / 2.0) / 10.0);
                {
                    // The same rounding applies to x; a stick whose centre matches none of the
                    // three lists adds nothing.
                    int myPos = (int) Math.round((stick.getX() + stick.getWidth() / 2.0) / 10.0);
                    int a = locationx1.indexOf(myPos);
                    // Centre slot of a column. Digit columns give 1 for the middle, 10 for the top
                    // and 100 for the bottom; the equals column gives 20 above and 200 below. The
                    // operator column weighs middle sticks by rotation: 300 for horizontal, 30 for
                    // upright, 50 for 45 and 500 for anything else.
                    if (a >= 0) {
                        int ca = sums.get(a);
                        if (myMid == rowMid) {
                            if (a == posop) {
                                int rota = (int) stick.getRotation();
                                switch (rota) {
                                    case 0:
                                        ca += 30;
                                        break;
                                    case 45:
                                        ca += 50;
                                        break;
                                    case 90:
                                        ca += 300;
                                        break;
                                    // A stick at -45 reads back as -45 and lands here, so the two
                                    // times sticks give 50 plus 500, which is 550.
                                    default:
                                        ca += 500;
                                        break;
                                }
                            } else {
                                ca += 1;
                            }
                        }
                        // Equals sticks sit 20 times scalef off the middle and round to a
                        // different row than rowMid, giving 20 plus 200, which is 220.
                        if (a == poseq) {
                            if (myMid < rowMid)
                                ca += 20;
                            if (myMid > rowMid) {
                                ca += 200;
                            }
                        } else {
                            if (myMid < rowMid)
                                ca += 10;
                            if (myMid > rowMid)
                                ca += 100;
                        }
                        sums.set(a, ca);
                    }
                    // Left upright slots: 1000 above the middle, 10000 at or below it.
                    a = locationx2.indexOf(myPos);
                    if (a >= 0) {
                        int ca = sums.get(a);
                        if (myMid < rowMid)
                            ca += 1000;
                        else
                            ca += 10000;
                        sums.set(a, ca);
                    }
                    // Right upright slots: 100000 above the middle, 1000000 at or below it.
                    a = locationx3.indexOf(myPos);
                    if (a >= 0) {
                        int ca = sums.get(a);
                        if (myMid < rowMid)
                            ca += 100000;
                        else
                            ca += 1000000;
                        sums.set(a, ca);
                    }
                }
            }
        }
        // Each decimal digit of a total marks one segment: units are the middle, tens the top,
        // hundreds the bottom, thousands the top left, ten thousands the bottom left, then the top
        // right and the bottom right. A 1 is top right plus bottom right, 1100000; a 2 is bottom
        // left, top right, top, middle and bottom, 110111. Any other total, including an empty
        // column, becomes a dot.
        String sol = "";
        for (int i = 0; i < sums.size(); i++) {
            switch (sums.get(i)) {
                case 1100000:
                    sol += 1;
                    break;
                case 110111:
                    sol += 2;
                    break;
                case 1100111:
                    sol += 3;
                    break;
                case 1100010:
                    sol += 7;
                    break;
                case 1101001:
                    sol += 4;
                    break;
                case 1001111:
                    sol += 5;
                    break;
                case 1011111:
                    sol += 6;
                    break;
                case 1111111:
                    sol += 8;
                    break;
                case 1101111:
                    sol += 9;
                    break;
                case 1111110:
                    sol += 0;
                    break;
                case 300:
                    sol += "-";
                    break;
                case 330:
                    sol += "+";
                    break;
                case 220:
                    sol += "=";
                    break;
                case 550:
                    sol += "*";
                    break;
                default:
                    sol += ".";
            }
        }
        Log.e("result", sol);
        boolean result = false;
        // A dot means some column is no valid character, and the result stays false.
        if (!sol.contains(".")) {
            // The text must contain an equals sign, since the part after it is parsed as the right
            // side. For 3+5=8, the left side splits at the plus into 3 and 5, giving 8, which
            // matches.
            String[] s = sol.split("\\=");
            result = true;
            int s1 = Integer.parseInt(s[1]);
            // The value -1 is what remains when the left side has no operator.
            int s2 = -1;
            if (s[0].contains("+")) {
                String[] mys = s[0].split("\\+");
                s2 = Integer.parseInt(mys[0]) + Integer.parseInt(mys[1]);
            }
            // Splitting on the minus needs no escape, unlike plus and star, which are regular
            // expression metacharacters.
            if (s[0].contains("-")) {
                String[] mys = s[0].split("-");
                s2 = Integer.parseInt(mys[0]) - Integer.parseInt(mys[1]);
            }
            if (s[0].contains("*")) {
                String[] mys = s[0].split("\\*");
                s2 = Integer.parseInt(mys[0]) * Integer.parseInt(mys[1]);
            }
            if (s2 != s1) {
                result = false;
            }
        }
        return result;
    }



    /**
     * Renders the live board, including any moved stick, onto a new bitmap of the board's size
     * after filling it with the dark background colour.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(rlview.getWidth(), rlview.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.awdarker));
        rlview.draw(canvas);
        return bitmap;
    }

    /**
     * Draws a static picture of the problem or the solution without touching the views. The stick
     * image is decoded first because addStickOff draws from stickbm. drawOffline overwrites the
     * layout fields and sets stickCount to zero, so checkResult reads no sticks afterwards until
     * draw runs again.
     */
    public Bitmap getBitmapForState(boolean right) {
        stickbm = BitmapFactory.decodeResource(this.getResources(), R.drawable.streichholz);
        Bitmap bitmap = Bitmap.createBitmap(rlview.getWidth(), rlview.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.awdarker));
        drawOffline(right,canvas);
        return bitmap;
    }

    /**
     * Needs a comma in string; otherwise indexing the second part throws.
     */
    public String getRightString(){
        String[] temp = string.split(",");
        return temp[1];
    }

    /**
     * Puts the problem back as first drawn, undoing a move and hiding the buttons.
     */
    public void recycle(){
        draw(false);
    }

    /**
     * Paints, straight onto the canvas, the same sticks that draw places for each character, but
     * with no slots. The row sits at half the height instead of 0.55, and the counters are zeroed
     * but never advanced here.
     */
    private void drawOffline(boolean right, Canvas cvas) {
        String[] temp = string.split(",");
        String problem = right ? temp[1] : temp[0];
        stepx =  0.95f * width / problem.length();
        scalef = stepx / 200f;
        spacing = scalef * 150f;
        halfSpacing = spacing / 2;
        columnX = stepx - halfSpacing;
        centerY = height * .5f;
        stickCount = 0;
        targetCount = 0;
        for (int i = 0; i < problem.length(); i++) {
            char c = problem.charAt(i);
            switch (c) {
                case '0':
                    addStickOff(cvas, columnX - halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX - halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX, centerY - spacing, 90);
                    addStickOff(cvas, columnX, centerY + spacing, 90);
                    break;
                case '1':
                    addStickOff(cvas, columnX + halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY + halfSpacing, 0);
                    break;
                case '2':
                    addStickOff(cvas, columnX - halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX, centerY - spacing, 90);
                    addStickOff(cvas, columnX, centerY, 90);
                    addStickOff(cvas, columnX, centerY + spacing, 90);
                    break;
                case '3':
                    addStickOff(cvas, columnX + halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX, centerY - spacing, 90);
                    addStickOff(cvas, columnX, centerY, 90);
                    addStickOff(cvas, columnX, centerY + spacing, 90);
                    break;
                case '4':
                    addStickOff(cvas, columnX - halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX, centerY, 90);
                    break;
                case '5':
                    addStickOff(cvas, columnX - halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX, centerY - spacing, 90);
                    addStickOff(cvas, columnX, centerY, 90);
                    addStickOff(cvas, columnX, centerY + spacing, 90);
                    break;
                case '6':
                    addStickOff(cvas, columnX - halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX - halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX, centerY - spacing, 90);
                    addStickOff(cvas, columnX, centerY, 90);
                    addStickOff(cvas, columnX, centerY + spacing, 90);
                    break;
                case '7':
                    addStickOff(cvas, columnX + halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX, centerY - spacing, 90);
                    break;
                case '8':
                    addStickOff(cvas, columnX - halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX - halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX, centerY - spacing, 90);
                    addStickOff(cvas, columnX, centerY, 90);
                    addStickOff(cvas, columnX, centerY + spacing, 90);
                    break;
                case '9':
                    addStickOff(cvas, columnX - halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY - halfSpacing, 0);
                    addStickOff(cvas, columnX + halfSpacing, centerY + halfSpacing, 0);
                    addStickOff(cvas, columnX, centerY - spacing, 90);
                    addStickOff(cvas, columnX, centerY, 90);
                    addStickOff(cvas, columnX, centerY + spacing, 90);
                    break;
                case '+':
                    addStickOff(cvas, columnX, centerY, 90);
                    addStickOff(cvas, columnX, centerY, 0);
                    break;
                case '-':
                    addStickOff(cvas, columnX, centerY, 90);
                    break;
                case '=':
                    addStickOff(cvas, columnX, centerY - scalef * 20f, 90);
                    addStickOff(cvas, columnX, centerY + scalef * 20f, 90);
                    break;
                case '*':
                    addStickOff(cvas, columnX, centerY, 45);
                    addStickOff(cvas, columnX, centerY, -45);
                    break;
            }
            columnX += stepx;
        }
    }

    /**
     * Builds the transform in four steps: scale the bitmap to fit the stick box of addStick
     * without distortion, move the box centre to the origin, rotate about it, then move it to (x,
     * y). The drawn stick is therefore centred like its button counterpart.
     */
    private void addStickOff(Canvas cvas, float x, float y, float rot) {
        Matrix mat = new Matrix();
        float mywidth = 79.64444444444445f * scalef;
        float myheight = 140f * scalef;
        float dx = mywidth / 2;
        float dy = myheight / 2;
        // These locals shadow the fragment's width and height and hold the bitmap's size.
        float width = stickbm.getWidth();
        float height = stickbm.getHeight();
        float ratioW = mywidth / width;
        float ratioH = myheight / height;
        // The smaller ratio keeps the whole image inside the box. For a 160 by 280 bitmap and a
        // scalef of 0.95, ratioW is about 0.473 and ratioH 0.475, so 0.473 is used.
        float ratio = (ratioW < ratioH) ? ratioW : ratioH;
        mat.postScale(ratio, ratio);
        mat.postTranslate(-dx, -dy);
        mat.postRotate(rot);
        mat.postTranslate(x, y);
        cvas.drawBitmap(stickbm, mat, null);
    }

}
