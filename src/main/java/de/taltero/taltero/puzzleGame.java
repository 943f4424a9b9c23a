/*
 * Builds a 4x4 jigsaw in a gameFragment's layout and lets the player drag pieces onto the board.
 * draw adds an invisible frame view tagged 40000, a board view whose bounds become bgRect, and
 * sixteen ImageViews tagged 30000 plus their index, each cut from the scaled game image by a mask
 * and outline asset taken from one of two preset tables. Each piece's target position is stored in
 * endX and endY. showPieces, posted after a short delay, fades the pieces in at shuffled places
 * around the board. Drag listeners snap a piece onto its target when it is released close enough
 * and record its tag string in the static goods list; finish reads goods to judge success, then
 * places every piece and pulses the frame.
 */
package de.taltero.taltero;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Puzzlespiel mit 4x4 Teilen, die per Drag an ihre Position gezogen werden
 */
public class puzzleGame {

    private gameFragment mgf;
    private Rect bgRect;
    private int size = 4;

    /**
     * Asset numbers for the sixteen cells in row-major order; each number names a mask and an
     * outline file and, minus one, indexes shapes.
     */
    private int matrix41[] = {4, 20, 43, 42, 9, 31, 39, 24, 15, 27, 63, 33, 11, 62, 35, 56};
    private int matrix42[] = {1, 46, 21, 18, 13, 51, 64, 25, 6, 61, 52, 48, 11, 53, 26, 56};
    private int matrix43[] = {2, 44, 43, 42, 10, 30, 40, 24, 9, 39, 31, 34, 14, 38, 29, 23};
    /**
     * Indexed by piece index 0 to 15 and read back by the drop test and by finish.
     */
    private float endX[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private float endY[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // Form je Puzzleteil (Index = Teilnummer - 1), bestimmt den Versatz
    private int[] shapes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            3, 3, 3, 3, 3, 3, 3, 3, 3
    };
    /**
     * Static, so it is shared by every instance; draw clears it before a new board is built.
     */
    private static final ArrayList<String> goods = new ArrayList<>();

    /**
     * Game Umgebung initialisieren
     */
    public static puzzleGame newInstance() {
        return new puzzleGame();
    }

    /**
     * Puzzle aufbauen und Teile einblenden
     * @param caller Fragment, in dessen Layout das Puzzle gezeichnet wird
     */
    @SuppressLint("ClickableViewAccessibility")
    public void draw(final gameFragment caller) {
        float realheight = caller.rlview.getHeight();
        float realwidth = caller.rlview.getWidth();
        // Example: a 1600x1200 layout gives steps = 100, bordersize = 700, left = (1600 - 700) / 2
        // = 450 and top = 250.
        float steps = realheight / 12.0f;

        goods.clear();
        mgf = caller;

        MainActivity mg = (MainActivity) caller.getActivity();

        // Spielfeld direkt ohne Rahmen - quadratisch
        // 1. im Rahmen sind die Bilder
        float bordersize = 7 * steps;
        // 1. Abstandsrahmen = Bild + Raum - alles quadratisch für ein Quadrat
        int dist = (int) DeviceDimensionsHelper.convertDpToPixel(4,mg);
        // The outer frame is larger than the board by dist on every side so it shows as a margin
        // around the board when finish makes it visible.
        RelativeLayout.LayoutParams lpEdges = new RelativeLayout.LayoutParams((int)bordersize + 2*dist, (int)bordersize + 2*dist);

        // Zentriert links-top
        int left = (int)( (realwidth/16.0f*16.0f - bordersize) / 2);
        int top = (int) (2.5 * steps);

        // äusseren Rahmen zunächst unsichtbar einblenden, darin liegen später die Bilder
        lpEdges.leftMargin = left - dist;
        lpEdges.topMargin = top - dist;

        RelativeLayout rl = new RelativeLayout(mg);
        rl.setBackgroundColor(mg.getResources().getColor(R.color.awred));
        rl.setAlpha(0);
        rl.setTag(40000);
        mgf.rlview.addView(rl, lpEdges);

        // Spielfeldrahmen einblenden
        lpEdges = new RelativeLayout.LayoutParams((int) bordersize, (int) bordersize);

        lpEdges.leftMargin = left;
        lpEdges.topMargin = top;

        rl = new RelativeLayout(mg);

        rl.setBackgroundColor(mg.getResources().getColor(R.color.BLACK));
        rl.setBackgroundResource(R.drawable.shape_bg_border_sharp);

        mgf.rlview.addView(rl, lpEdges);
        // Board bounds in the layout's coordinates; the drop test in the touch listener checks
        // positions against this rectangle.
        bgRect = new Rect(lpEdges.leftMargin, lpEdges.topMargin, lpEdges.leftMargin + (int) bordersize, lpEdges.topMargin + (int) bordersize);

        // Bitmap im Rahmen einblenden
        Bitmap bfit = BitmapCategory.scaleBM(BitmapCategory.getGameImage(caller.aGame.currentQuestion.image,mg), bordersize, bordersize);

        // Neue Werte auswählen
        size = 4;
        Random rnd = new Random();
        rnd.nextInt(2);
        int otype = rnd.nextInt(2);
        // Scalefaktor
        float scale = bordersize / size / 187.0f;
        int[] theGame = matrix43;

        switch (otype) {
            case 0:
                theGame = matrix41;
                break;
            case 1:
                theGame = matrix42;
                break;
        }
        int idx = 0;
        for (int i = 0; i < size; i++) {
            for (int n = 0; n < size; n++) {
                // The path resolves to puzzle/pzN.PNG for the mask and puzzle/poN.PNG for the
                // outline, with N the asset number.
                int p = theGame[idx];
                // Parcial ergibt das Mask
                Bitmap parcial = BitmapCategory.getFromAsset(String.format("puzzle%s%d.PNG", "/pz", p),mg);
                // Out ergibt die Umrandung
                Bitmap parout = BitmapCategory.colorizeBM(BitmapCategory.getFromAsset(String.format("puzzle%s%d.PNG", "/po", p),mg), Color.WHITE);
                // Grösse des Teils
                float w = parcial.getWidth() * scale;
                float h = parcial.getHeight() * scale;
                // Standardabstand der Teile
                float shift = 187 * scale;

                // Shape bestimmt das Offset
                int shape = shapes[p - 1];
                lpEdges = new RelativeLayout.LayoutParams((int) Math.ceil(w), (int) Math.ceil(h));
                float ofy = 0;
                ofy += (shape == 3 || shape == 2) ? 63.0f * scale : 0;
                float ofx = 0;
                // Example with scale 0.936: a shape-3 piece at row 1, column 2 gets ofx = ofy of
                // about 58.97, so its left margin is ceil(350 - 58.97) = 292 plus left, and
                // getPiece cuts the image from that same offset.
                ofx += (shape == 3 || shape == 1) ? 63.0f * scale : 0;

                // Positionieren Abstand zum Rand + Set on Image
                lpEdges.leftMargin = (int) Math.ceil(n * shift - ofx) + left;
                lpEdges.topMargin = (int) Math.ceil(i * shift - ofy) + top;

                Bitmap partial = getPiece(bfit, parcial, parout, (int) w, (int) h, (int) Math.ceil(n * shift - ofx), (int) Math.ceil(i * shift - ofy));
                final ImageView ivWork = new ImageView(mg);

                ivWork.setImageBitmap(partial);
                ivWork.setScaleType(ImageView.ScaleType.FIT_XY);
                // Index ist Tag on View
                ivWork.setTag(30000 + idx);
                ivWork.setAlpha(0.0f);
                // Endposition abspeichern
                endX[idx] = lpEdges.leftMargin + ivWork.getWidth() / 2;
                endY[idx] = lpEdges.topMargin + ivWork.getHeight() / 2;

                // Bild einblenden
                caller.rlview.addView(ivWork, lpEdges);
                // Puzzleteile einblenden
                showPieces();
                idx++;

                ivWork.setOnTouchListener(new View.OnTouchListener() {
                    // With a rotated layout, raw screen coordinates are mirrored against the
                    // layout size so drag movement follows the finger.
                    boolean rotated = caller.rlview.getRotation() != 0;
                    float dX, dY, nx = 0, ny = 0;
                    int dragTag = -1;
                    float eX, eY;
                    String dragStr;
                    TextView q = caller.rlview.findViewById(gameFragment.questionViewID);
                    @Override
                    public boolean onTouch(View vew, MotionEvent event) {
                        // Korrigieren x,y wenn orientiation
                        if (rotated) {
                            eX = realwidth - event.getRawX();
                            eY = realheight - event.getRawY();
                        } else {
                            eX = event.getRawX();
                            eY = event.getRawY();
                        }
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                dragTag = (int) vew.getTag();
                                dragStr = vew.getTag().toString();
                                // Teil bereits abgelegt
                                if (goods.contains(dragStr)) {
                                    return true;
                                }
                                // (0, 0) acts as an unset marker: the start position is recorded
                                // on the first grab only and is where a misplaced piece is sent
                                // back.
                                if (nx == 0 && ny == 0) {
                                    nx = vew.getX();
                                    ny = vew.getY();
                                }
                                // The offset between the piece corner and the finger is kept so
                                // the piece does not jump to the touch point while moving.
                                dX = vew.getX() - eX;
                                dY = vew.getY() - eY;
                                caller.rlview.removeView(vew);
                                // Removing and re-adding the view makes it the last child, so it
                                // is drawn above every other piece while dragged.
                                caller.rlview.addView(vew);

                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (!goods.contains(dragStr)) {
                                    // Positions are clamped so the whole piece stays inside the
                                    // layout.
                                    float newX = Math.max(0, Math.min(eX + dX, realwidth - vew.getWidth()));
                                    float newY = Math.max(0, Math.min(eY + dY, realheight - vew.getHeight()));
                                    vew.animate().x(newX).y(newY).setDuration(0).start();
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // Tile - wohin gehört es
                                if (!goods.contains(dragStr)) {
                                    // A point one third into the piece decides whether it was
                                    // dropped on the board; a piece 200 pixels wide must end
                                    // within 66 pixels of its target on each axis to snap.
                                    int drmwidth = vew.getWidth() / 3;
                                    int drmheight = vew.getHeight() / 3;
                                    int rawx = (int) vew.getX();
                                    int rawy = (int) vew.getY();

                                    // Wenn auf einem der Rahmen
                                    if (bgRect.contains(rawx + drmwidth, rawy + drmheight)) {
                                        int idx = dragTag - 30000;
                                        int targetX = (int) endX[idx];
                                        int targetY = (int) endY[idx];

                                        // Treffer
                                        if ((Math.abs(targetX - rawx) < drmwidth) && (Math.abs(targetY - rawy) < drmheight)) {
                                            goods.add(dragStr);
                                            vew.animate().x(targetX).y(targetY).setDuration(1).start();
                                        } else { // Falsche Position: zurück an alte Position
                                            vew.animate().x((int) nx).y((int) ny).setDuration(100).start();
                                        }
                                    }
                                }
                                break;
                        }

                        // Consuming every event, including ACTION_DOWN, keeps the move and up
                        // events coming to this listener.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Alle Teile gemischt neben dem Spielfeld einblenden
     */
    public void showPieces() {
        mgf.rlview.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float steps = mgf.rlview.getHeight() / 12.0f;
                // Here steps is height / 12 and stepx is width / 16.
                float stepx = mgf.rlview.getWidth() / 16.0f;
                Random rnd = new Random();
                // Liste mit x Werten
                ArrayList<Integer> array = new ArrayList<>();
                for (int i = 0; i < size * size; i++)
                    array.add(i);
                // Werte gut durchmischen
                for (int j = 0; j < size * size; j++) {
                    int random = rnd.nextInt(array.size());
                    int temp = array.get(random);
                    array.set(random, array.get(0));
                    array.set(0, temp);
                }
                // Startwerte für x, y links + top
                int x, y;
                x = 10;
                y = (int) (9.5 * steps);
                int width = 0;
                // Shuffled pieces 0 to 6 go in a row below the board from x = 10, each placed
                // after the previous width plus 20; piece 7 sits right of the board at 2 steps;
                // pieces 8 and 9 go left at 6.5 steps, 10 and 11 left at 4 steps, 12 and 13 right
                // at 4 steps, and 14 and 15 right at 6.5 steps.
                for (int i = 0; i < array.size(); i++) {
                    View vswitch = mgf.rlview.findViewWithTag(array.get(i) + 30000);
                    x += width;
                    width = vswitch.getWidth() + 20;
                    vswitch.animate().alpha(1).x(x).y(y - 5).setDuration(500).start();
                    // Each case sets the start of the piece after index i; case 6 keeps width, so
                    // piece 7 is placed one piece width past the new x.
                    switch (i) {
                        case 6:
                            y = (int) (2.0f * steps);
                            x = (int) (3.9 * steps  + 8*stepx) + 40;
                            break;
                        case 7:
                            x = 40;
                            y = (int) (6.5 * steps);
                            width = 0;
                            break;
                        case 9:
                            x = 40;
                            y = (int) (4.0f * steps);
                            width = 0;
                            break;
                        case 11:
                            x = (int) (3.9 * steps + 8 * stepx) + 40;
                            y = (int) (4.0f * steps );
                            width = 0;
                            break;
                        case 13:
                            x = (int) (3.9 * steps + 8 * stepx) + 40;
                            y = (int) (6.5 * steps );
                            width = 0;
                            break;
                    }
                }
            }
        }, 10);
    }


    /**
     * Teilbild erzeugen
     *
     * @param source  bild
     * @param mask    pixel
     * @param overlay pixels
     * @param w       breite
     * @param h       höhe
     * @param dw      offset
     * @param dh      offset
     * @return Partial
     */
    Bitmap getPiece(Bitmap source, Bitmap mask, Bitmap overlay, int w, int h, int dw, int dh) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The source is shifted so the point (dw, dh) lands on the origin, giving the part of the
        // image under this piece.
        mCanvas.drawBitmap(source, -dw, -dh, null);
        Rect dstRect = new Rect(0, 0, w, h);
        Rect srcRect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        // DST_IN keeps the image pixels only where the mask, stretched to w by h, is opaque,
        // cutting out the piece shape.
        mCanvas.drawBitmap(mask, srcRect, dstRect, mPaint);
        mPaint.setXfermode(null);
        mPaint.setAlpha(64);
        // With the transfer mode cleared, the outline is blended on top at alpha 64 of 255 as a
        // faint edge.
        mCanvas.drawBitmap(overlay, srcRect, dstRect, mPaint);
        return result;
    }

    /**
     * Spiel beenden: alle Teile an ihre Endposition setzen
     *
     * @return true wenn alle Teile richtig abgelegt wurden
     */
    public boolean finish() {
        // Success is decided before the loop below adds every remaining tag to goods.
        boolean good = (goods.size() == size * size);

        for (int i = 0; i < size * size; i++) {
            // The string matches the Integer tag's toString, which is how the touch listener
            // records dropped pieces.
            String name = String.format("%d", i + 30000);
            if (!goods.contains(name)) {
                goods.add(name);
            }
            View v = mgf.rlview.findViewWithTag(i + 30000);
            // Removing the listeners stops any further dragging once the game is over.
            v.setOnTouchListener(null);
            v.animate().x(endX[i]).y(endY[i]).setDuration(500).start();
        }
        View rl = mgf.rlview.findViewWithTag(40000);
        // Rahmen bei Erfolg grün
        if (good)
            rl.setBackgroundColor(mgf.getResources().getColor(R.color.awgreen));

        // The frame pulses between fully opaque and 60 percent alpha without end, green on success
        // and otherwise keeping its first colour.
        ObjectAnimator popOut = ObjectAnimator.ofFloat(rl, "alpha", 1.0f, 0.6f);
        popOut.setRepeatCount(ObjectAnimator.INFINITE);
        popOut.setRepeatMode(ObjectAnimator.REVERSE);
        popOut.setDuration(500);
        popOut.start();

        return good;
    }
}
