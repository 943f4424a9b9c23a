/*
 * Runs a 3x3 sliding-tile puzzle inside a fragment. After the view exists, onViewCreated reads the
 * container size, initMarix picks a start layout and preparePuzzle builds a black board plus nine
 * ImageViews whose ids are rootid plus the cell index, each showing a tile cut from the loaded
 * image after a white border is drawn around it. matrix maps each cell to the tile it shows, with
 * -1 for the empty cell whose index gap tracks. A touch on a tile next to the gap swaps the two,
 * draw re-renders every cell from matrix, and checkMatrix locks the board once cells 0 to 7 hold
 * tiles 0 to 7. finishGame and getBitmapForState let the host read the result without changing it.
 */
package de.taltero.taltero;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Random;

/**
 * Schiebepuzzle (3x3) als Fragment
 */
public class pushPuzzle extends Fragment {
    private RelativeLayout rlview;
    /**
     * Gates the tile listeners: false while preparePuzzle builds the board and again after
     * checkMatrix sees a solved board.
     */
    private boolean cantouch;

    private int size = 9;
    private int gap = 0; // position of empty piece
    /**
     * Cell index (row-major, 0 to 8) to tile index; tile k is the square cut from row k/3, column
     * k%3 of the image, and -1 marks the empty cell.
     */
    private int matrix[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int bgid = -3;
    private Bitmap theimage;
    private Bitmap images[] = new Bitmap[size];
    /**
     * Base view id: the tile view for cell i gets id rootid + i, and the touch handler subtracts
     * rootid to get the cell back.
     */
    private int rootid = 1000;
    private int width, height;
    private boolean rotated;
    private ViewGroup thecontainer;
    private Activity caller;
    private String thefilename;

    /**
     * thefilename is only assigned here, and preparePuzzle loads the image by that name, so the
     * fragment has to be created through this factory.
     */
    public static pushPuzzle newInstance(String filename) {
        pushPuzzle ppz = new pushPuzzle();
        ppz.thefilename = filename;
        return ppz;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myview = inflater.inflate(R.layout.push_game, container, false);

        // The container is kept because onViewCreated takes the board size from it and walks up to
        // its parent.
        thecontainer = container;
        return myview;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlview = view.findViewById(R.id.push_game_holder);
        RelativeLayout gg = (RelativeLayout) thecontainer.getParent();
        Log.e("container", "ID: " + thecontainer.getParent().toString());

        // Width and Height
        width = thecontainer.getWidth();
        height = thecontainer.getHeight();
        // Orientation has rotated
        rotated = ((View) thecontainer.getParent()).getRotation() != 0;
        // initMarix has to run before preparePuzzle, whose draw call reads matrix to choose which
        // tile each view shows.
        initMarix();
        preparePuzzle();
        draw(false);
    }

    /**
     * Matrix für Puzzlespiel initialisieren
     */
    private void initMarix() {

        Random rnd = new Random();
        // Values 0 to 7 pick one of the strings below; 8 matches no case and keeps the default
        // string.
        int type = rnd.nextInt(9);
        String matr = "6, 2, 4, 7, 1, 3, 5, 0, -1";
        switch (type) {
            case 0:
                matr = "1, 5, 6, 4, 0, 2, 3, 7, -1";
                break;
            case 1:
                matr = "4, 1, 5, 0, 7, 6, 3, 2, -1";
                break;
            case 2:
                matr = "4, 7, 1, 3, 0, 5, 2, 6, -1";
                break;
            case 3:
                matr = "4, 7, 1, 2, 3, 0, 6, 5, -1";
                break;
            case 4:
                matr = "4, 3, 7, 5, 1, 0, 2, 6, -1";
                break;
            case 5:
                matr = "4, 1, 3, 2, 5, 7, 6, 0, -1";
                break;
            case 6:
                matr = "4, 5, 1, 0, 6, 3, 2, 7, -1";
                break;
            case 7:
                matr = "6, 4, 1, 5, 7, 2, 0, 3, -1";
                break;

        }
        // Each string lists tiles 0 to 7 once and ends with -1, so the empty cell is always the
        // last one, which gap = 8 below relies on.
        String mr[] = matr.split(",");
        for (int i = 0; i < size; i++) {
            int val = Integer.parseInt(mr[i].trim());
            matrix[i] = val;
        }
        gap = 8;
    }

    private void preparePuzzle() {

        cantouch = false;
        if (caller == null) caller = this.getActivity();

        // Quadratgrösse berechnen
        float stepx = width / 16.0f;
        // The container is split into 16 columns and 12 rows; the board is 8 rows tall and centred
        // horizontally.
        float stepy = height / 12.0f;
        // Spielfeld - quadratisch

        int boardsize = (int) Math.floor(8 * stepy);

        // Example with a 1600x1200 container: stepx = stepy = 100, boardsize = 800, left = 800 -
        // 400 = 400, top = 250 and tilesize = 266.
        int left = (int) (8 * stepx - boardsize / 2);
        int top = (int) (2.5 * stepy);

        RelativeLayout.LayoutParams lpEdges = new RelativeLayout.LayoutParams(boardsize, boardsize);
        lpEdges.leftMargin = left;
        lpEdges.topMargin = top;

        // Spielfeld initialisieren
        View initialField = new View(caller);
        initialField.setBackgroundColor(Color.BLACK);
        initialField.setId(bgid);
        rlview.addView(initialField, lpEdges);


        int tilesize = boardsize / 3;
        theimage = BitmapCategory.getGameImage(thefilename, caller);
        // If the image cannot be loaded, only the black board is added, cantouch stays false and
        // draw skips its work because theimage is null.
        if (theimage == null) return;
        theimage = borderedImage(theimage);

        // One third of the bordered image's width is used for both the width and the height of
        // each source square.
        int isize = theimage.getWidth() / 3;

        int idx = 0;
        RelativeLayout.LayoutParams lpImage;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                lpImage = new RelativeLayout.LayoutParams(tilesize, tilesize);
                ImageView imgPiece = new ImageView(caller);
                imgPiece.setBackgroundColor(Color.DKGRAY);
                imgPiece.setScaleType(ImageView.ScaleType.FIT_XY);
                imgPiece.setId(rootid + idx);

                lpImage.leftMargin = x * tilesize + left;
                lpImage.topMargin = y * tilesize + top;
                // Quadrat aus dem BMP ermitteln
                Rect srcR = new Rect(x * isize, y * isize, x * isize + isize, y * isize + isize);
                images[idx] = croppedPiece(theimage, tilesize, tilesize, srcR);

                imgPiece.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Spiel (Bild verschieben) gesperrt?
                        if (!cantouch) return false;
                        // Index in Matrix aus ID berechnen
                        int tap = view.getId() - rootid;

                        int row = tap / 3;
                        int col = tap % 3;

                        // check for around
                        boolean ok = false;
                        // The column and row guards stop wrap-around across rows: cell 2 and cell
                        // 3 are consecutive but col < 2 fails for cell 2, so they are never
                        // treated as neighbours.
                        if (col > 0) ok = (tap - 1 == gap) ? true : ok;
                        if (col < 2) ok = (tap + 1 == gap) ? true : ok;
                        if (row > 0) ok = (tap - 3 == gap) ? true : ok;
                        if (row < 2) ok = (tap + 3 == gap) ? true : ok;

                        // Example: gap = 8 and a tap on cell 5 (row 1, column 2) passes the row <
                        // 2 check since 5 + 3 == 8; tile matrix[5] moves to cell 8 and cell 5
                        // becomes the gap.
                        if (ok) {
                            // Swap und vormerken - nur wenn möglich
                            int position = matrix[tap];
                            matrix[tap] = -1;
                            matrix[gap] = position;
                            gap = tap;
                            draw(false);
                            checkMatrix();
                        }
                        // No action type is checked, so every event the view receives counts as a
                        // tap; returning false leaves the event unconsumed.
                        return false;
                    }
                });
                idx++;
                rlview.addView(imgPiece, lpImage);
            }
        }
        draw(false);
        // Jetzt ist das Spiel offen
        cantouch = true;
    }

    /**
     * prüfe ob Gewonnen
     */
    private void checkMatrix() {
        boolean bingo = true;
        // Only cells 0 to 7 are compared; on success cell 8 gets tile 8 so the last corner tile
        // becomes visible, and touches are locked.
        for (int i = 0; i < 8; i++) {
            bingo = (matrix[i] == i) ? bingo : false;
        }
        if (bingo) {
            matrix[8] = 8;
            cantouch = false;
            draw(false);
        }
    }

    /**
     * Puzzle (ImageViews) aktualisieren
     */
    private void draw(boolean action) {
        // With action true nothing is redrawn, nor without an image, when there are no tiles.
        if (!action && theimage != null) {
            for (int x = 0; x < size; x++) {
                ImageView ivwork = rlview.findViewById(rootid + x);
                int idx = matrix[x];
                // Wenn nicht -1 dann Element anzeigen
                if (idx < 0) {
                    // Empty cells stay in the layout but are made invisible through alpha instead
                    // of being removed.
                    ivwork.setAlpha(0);
                } else {
                    ivwork.setImageBitmap(images[idx]);
                    ivwork.setAlpha(255);
                }
            }
        }
    }

    /**
     * prüft ob richtig ist ohne zu zeigen
     *
     * @return true or false
     */
    public boolean finishGame() {
        // Same test as checkMatrix, but it stops at the first mismatch and changes neither matrix
        // nor cantouch.
        boolean ok = true;
        for (int n = 0; n < 8; n++) {
            ok = (matrix[n] == n) ? ok : false;
            if (!ok) break;
        }
        return ok;
    }


    /**
     * Image umrahmen
     *
     * @param isource bild zum einrahmen
     * @return bordered
     */
    Bitmap borderedImage(Bitmap isource) {
        int border = 12;

        // Example: a 600x600 source gives a 624x624 bitmap with the source drawn at (12, 12).
        int bmwidth = 2 * border + isource.getWidth();
        int bmheight = 2 * border + isource.getHeight();
        Bitmap bborder = Bitmap.createBitmap(bmwidth, bmheight, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas paintcanvas = new Canvas(bborder);
        // Zuerst das Source BM einblenden
        paintcanvas.drawBitmap(isource, border, border, paint);
        // Paint devices initialisieren
        paint.setColor(getResources().getColor(R.color.WHITE));
        Path mPath = new Path();
        mPath.addRect(0, 0, bmwidth, bmheight, Path.Direction.CCW);
        // A stroke is centred on the path, so a 24-pixel stroke along the outer edge puts 12
        // pixels inside the bitmap, covering exactly the border band around the source.
        paint.setStrokeWidth(2 * border);
        paint.setStyle(Paint.Style.STROKE);
        paintcanvas.drawPath(mPath, paint);
        return bborder;
    }

    /**
     * Ausschnitt aus Bild erzeugen
     *
     * @param bmsource bild aus dem gekappt wird
     * @param tileWidth breite
     * @param tileHeight hoehe
     * @param source rectangle
     * @return eine Kachel (Tile)
     */
    private Bitmap croppedPiece(Bitmap bmsource, int tileWidth, int tileHeight, Rect source) {
        // The source square is scaled into the tile size; with a null source the tile is returned
        // blank and transparent.
        Bitmap bmpPiece = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
        RectF destRectF = new RectF(0.0F, 0.0F, tileWidth, tileHeight);
        if (bmsource != null) {
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas mCanvas = new Canvas(bmpPiece);
            mCanvas.drawBitmap(bmsource, source, destRectF, mPaint);
        }
        return bmpPiece;
    }

    /**
     * Gewinnerfoto als Bitmap bereitstellen entweder Original oder aktuelles Picture
     *
     * @param theory true für das Original, false für den aktuellen Stand
     * @return the photograph as a Bitmap
     */
    public Bitmap getBitmapForState(boolean theory) {

        // Gewinnerfoto
        if (theory || theimage == null) {
            // Returns the bordered image, not the unframed source; null when it could not be
            // loaded.
            return theimage;
        }

        // Quadratgrösse berechnen
        float stepy = height / 12.0f;
        // Spielfeld - quadratisch
        int boardsize = (int) Math.floor(8 * stepy);

        // boardsize is worked out with the same formula as in preparePuzzle, so the snapshot
        // matches the on-screen board; steps stays a float so the three columns line up without
        // rounding drift.
        float steps = boardsize / 3.0f;
        Bitmap bmp = Bitmap.createBitmap(boardsize, boardsize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int n = 0;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                int z = matrix[n];
                // The empty cell (-1) is skipped, which leaves that square transparent in the
                // result.
                if (z >= 0) canvas.drawBitmap(images[z], x * steps, y * steps, paint);
                n++;
            }
        }
        return bmp;
    }

}
