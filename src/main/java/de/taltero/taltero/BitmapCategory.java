package de.taltero.taltero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Image helpers: name avatars, letter tiles, dice, cups, image effects and the loading of asset
 * and question images.
 *
 * <p>Every method that returns a Bitmap returns a new bitmap; the bitmaps passed in are never
 * changed (callers recycle or reuse them). {@link #zoomOutImage(Bitmap, float)} and
 * {@link #revealBitmap(Bitmap, float, int, Context)} return null for a null bitmap.
 *
 * <p>Question images live in {@code getFilesDir()/appimages/<name>} (downloads are written there).
 * Bundled question images are in the asset folder {@code appimages/} and are copied over by
 * {@link #moveToLocal(String, Context)}.
 */
public final class BitmapCategory {

    private static final String TAG = "BitmapCategory";

    /** Folder of the question images, both in getFilesDir() and in the assets. */
    static final String IMAGE_FOLDER = "appimages";

    /** Side of the dice bitmaps (shown at 220 and 360 scaled px). */
    private static final int DICE_SIZE = 300;

    private static Typeface boldFace;

    private BitmapCategory() {
    }

    // ------------------------------------------------------------------------------------------
    // Name, number and letter bitmaps
    // ------------------------------------------------------------------------------------------

    /**
     * A w×h bitmap: an oval in {@code bgColor} with {@code name} centred in {@code textColor}. The
     * font is fitted to the width.
     */
    public static Bitmap ovalBitmapWithName(String name, float w, float h, int textColor, int bgColor, Context c) {
        int bw = size(w);
        int bh = size(h);
        Bitmap bm = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(bgColor);
        canvas.drawOval(new RectF(0, 0, bw, bh), fill);

        String text = name == null ? "" : name.trim();
        if (text.length() > 0) {
            Paint tp = textPaint(textColor, c);
            tp.setTextSize(fitSize(tp, text, bw * 0.78f, bh * 0.28f));
            drawCentred(canvas, tp, text, bw / 2f, bh / 2f);
        }
        return bm;
    }

    /**
     * A team avatar: an oval in {@code bgColor} with {@code n1} in the upper and {@code n2} in the
     * lower half, split by a line in {@code teamColor}. The member {@code activeMember} (0 or 1)
     * is drawn in {@code teamColor}; -1 emphasises nobody.
     */
    public static Bitmap ovalBitmapWithTwoNames(String n1, String n2, float w, float h, int textColor, int bgColor,
                                                int teamColor, int activeMember, Context c) {
        int bw = size(w);
        int bh = size(h);
        Bitmap bm = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(bgColor);
        canvas.drawOval(new RectF(0, 0, bw, bh), fill);

        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(Math.max(1f, bh / 60f));
        line.setColor(teamColor);
        canvas.drawLine(bw * 0.15f, bh / 2f, bw * 0.85f, bh / 2f, line);

        String t1 = n1 == null ? "" : n1.trim();
        String t2 = n2 == null ? "" : n2.trim();
        Paint tp = textPaint(textColor, c);
        float maxSize = bh * 0.2f;
        // Both names share one size; the upper and lower halves are narrower than the middle.
        float ts = Math.min(fitSize(tp, t1.length() > 0 ? t1 : "M", bw * 0.66f, maxSize),
                fitSize(tp, t2.length() > 0 ? t2 : "M", bw * 0.66f, maxSize));
        tp.setTextSize(ts);
        tp.setColor(activeMember == 0 ? teamColor : textColor);
        drawCentred(canvas, tp, t1, bw / 2f, bh * 0.32f);
        tp.setColor(activeMember == 1 ? teamColor : textColor);
        drawCentred(canvas, tp, t2, bw / 2f, bh * 0.68f);
        return bm;
    }

    /**
     * A circle in {@code bgColor} (a transparent colour stays transparent) with a large centred
     * number or short text. " " gives an empty circle.
     */
    public static Bitmap ovalBitmapWithNumber(String text, float w, float h, int textColor, int bgColor, Context c) {
        int bw = size(w);
        int bh = size(h);
        Bitmap bm = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        if (Color.alpha(bgColor) != 0) {
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(bgColor);
            canvas.drawOval(new RectF(0, 0, bw, bh), fill);
        }
        String t = text == null ? "" : text.trim();
        if (t.length() > 0) {
            Paint tp = textPaint(textColor, c);
            tp.setTextSize(fitSize(tp, t, bw * 0.7f, bh * 0.6f));
            drawCentred(canvas, tp, t, bw / 2f, bh / 2f);
        }
        return bm;
    }

    /**
     * A transparent w×h bitmap with a ring in {@code borderColor} and {@code name} centred in
     * {@code textColor}. The font size is worked out for {@code longest}, so buttons made with the
     * same {@code longest} share one text size.
     */
    public static Bitmap ovalBitmapWithLongestName(String longest, String name, int w, int h, int textColor,
                                                   int borderColor, Context c) {
        int bw = size(w);
        int bh = size(h);
        Bitmap bm = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        float stroke = Math.max(1f, Math.min(bw, bh) / 20f);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(stroke);
        ring.setColor(borderColor);
        canvas.drawOval(new RectF(stroke / 2f, stroke / 2f, bw - stroke / 2f, bh - stroke / 2f), ring);

        String ref = longest == null || longest.length() == 0 ? name : longest;
        String t = name == null ? "" : name;
        if (t.length() > 0) {
            Paint tp = textPaint(textColor, c);
            String measure = ref == null || ref.length() < t.length() ? t : ref;
            tp.setTextSize(fitSize(tp, measure, bw * 0.7f, bh * 0.3f));
            drawCentred(canvas, tp, t, bw / 2f, bh / 2f);
        }
        return bm;
    }

    /** A w×h tile filled with {@code bgColor} and one letter centred in {@code textColor}. */
    public static Bitmap rectBitmapWithLetter(String letter, int w, int h, int textColor, int bgColor, Context c) {
        int bw = size(w);
        int bh = size(h);
        Bitmap bm = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(bgColor);
        String t = letter == null ? "" : letter;
        if (t.length() > 0) {
            Paint tp = textPaint(textColor, c);
            tp.setTextSize(fitSize(tp, t, bw * 0.8f, bh * 0.65f));
            drawCentred(canvas, tp, t, bw / 2f, bh / 2f);
        }
        return bm;
    }

    /**
     * The overlay of a mission button: a transparent size×size bitmap with {@code total} dots in a
     * row near the bottom, the first {@code used} of them filled, the others drawn as rings.
     * {@code used} is clamped to 0…total.
     */
    public static Bitmap bitmapWithDots(int total, int used, int size) {
        int s = size(size);
        Bitmap bm = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
        if (total <= 0) {
            return bm;
        }
        int u = Math.max(0, Math.min(total, used));
        Canvas canvas = new Canvas(bm);
        float r = s / 22f;
        float gap = r * 3.2f;
        float y = s * 0.80f;
        float x0 = s / 2f - gap * (total - 1) / 2f;
        Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
        filled.setStyle(Paint.Style.FILL);
        filled.setColor(Color.WHITE);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(Math.max(1f, r / 3f));
        outline.setColor(Color.WHITE);
        for (int i = 0; i < total; i++) {
            float x = x0 + i * gap;
            if (i < u) {
                canvas.drawCircle(x, y, r, filled);
            } else {
                canvas.drawCircle(x, y, r - outline.getStrokeWidth() / 2f, outline);
            }
        }
        return bm;
    }

    // ------------------------------------------------------------------------------------------
    // Dice and cup
    // ------------------------------------------------------------------------------------------

    /**
     * The background of a die for a board category: a rounded square in the category colour
     * (2–9, 11). Category 1 (the default die) is white, -1 (finish) is yellow, anything else
     * uses the app's background tone.
     */
    public static Bitmap diceBG(int category, Context c) {
        int color = categoryColor(category, c);
        Bitmap bm = Bitmap.createBitmap(DICE_SIZE, DICE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        float inset = DICE_SIZE * 0.03f;
        float corner = DICE_SIZE * 0.16f;
        RectF rect = new RectF(inset, inset, DICE_SIZE - inset, DICE_SIZE - inset);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(color);
        canvas.drawRoundRect(rect, corner, corner, fill);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(DICE_SIZE * 0.02f);
        border.setColor(darker(color));
        canvas.drawRoundRect(rect, corner, corner, border);
        return bm;
    }

    /**
     * A die face with {@code face} pips (1–6) drawn on a copy of {@code background}, a
     * {@link #diceBG(int, Context)} bitmap. Pips are dark on light backgrounds and white on dark
     * ones. The callers pass null for {@code overlay}; it is not drawn.
     */
    public static Bitmap diceImage(int face, Bitmap background, Bitmap overlay, Context c) {
        Bitmap bm = background.copy(Bitmap.Config.ARGB_8888, true);
        int w = bm.getWidth();
        int h = bm.getHeight();
        Canvas canvas = new Canvas(bm);
        int centre = bm.getPixel(w / 2, h / 2);
        boolean light = luminance(centre) > 0.6 || Color.alpha(centre) < 128;
        Paint pip = new Paint(Paint.ANTI_ALIAS_FLAG);
        pip.setStyle(Paint.Style.FILL);
        pip.setColor(light ? 0xFF1C1C1C : Color.WHITE);
        float r = Math.min(w, h) * 0.085f;
        float[][] spots = pips(face);
        for (float[] p : spots) {
            canvas.drawCircle(p[0] * w, p[1] * h, r, pip);
        }
        return bm;
    }

    /**
     * A cup in {@code color}: the white cup base {@code R.drawable.cupw} with the colorized
     * {@code R.drawable.cup0} on top, as MyArcView draws it.
     */
    public static Bitmap cupImage(int color, Context c) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inScaled = false;
        Bitmap base = BitmapFactory.decodeResource(c.getResources(), R.drawable.cupw, o);
        Bitmap cup = BitmapFactory.decodeResource(c.getResources(), R.drawable.cup0, o);
        int w = cup.getWidth();
        int h = cup.getHeight();
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF dst = new RectF(0, 0, w, h);
        canvas.drawBitmap(base, null, dst, p);
        Paint tint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        tint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cup, null, dst, tint);
        return bm;
    }

    // ------------------------------------------------------------------------------------------
    // Image effects
    // ------------------------------------------------------------------------------------------

    /** A same-size copy of {@code src} tinted to {@code color}, keeping the source's alpha. */
    public static Bitmap colorizeBM(Bitmap src, int color) {
        Bitmap bm = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, p);
        return bm;
    }

    /** A same-size grayscale copy of {@code src}. */
    public static Bitmap toGrayscale(Bitmap src) {
        Bitmap bm = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0f);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, p);
        return bm;
    }

    /** {@code src} scaled to exactly w×h (not keeping the aspect ratio), as a new bitmap. */
    public static Bitmap scaleBM(Bitmap src, float w, float h) {
        int bw = size(w);
        int bh = size(h);
        Bitmap bm = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, null, new RectF(0, 0, bw, bh), p);
        return bm;
    }

    /**
     * One frame of a zoom-out: a centred crop of {@code src} stretched to the size of
     * {@code src}. Ratio 0 shows the most zoomed-in crop (a tenth of each side), 1 the whole
     * image.
     */
    public static Bitmap zoomOutImage(Bitmap src, float ratio) {
        if (src == null) {
            return null;
        }
        float r = clamp01(ratio);
        int w = src.getWidth();
        int h = src.getHeight();
        float part = 0.1f + 0.9f * r;
        float cw = w * part;
        float ch = h * part;
        Rect crop = new Rect(Math.round((w - cw) / 2f), Math.round((h - ch) / 2f),
                Math.round((w + cw) / 2f), Math.round((h + ch) / 2f));
        if (crop.width() < 1) crop.right = crop.left + 1;
        if (crop.height() < 1) crop.bottom = crop.top + 1;
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, crop, new Rect(0, 0, w, h), p);
        return bm;
    }

    /**
     * One frame of a reveal: ratio 0 hides the whole image, 1 shows all of it. The hidden part is
     * covered in the dark background colour. {@code variant} (0–3) picks the pattern: 0 a circle
     * growing from the centre, 1 a wipe from left to right, 2 tiles in a fixed random order,
     * 3 horizontal blinds opening.
     */
    public static Bitmap revealBitmap(Bitmap src, float ratio, int variant, Context c) {
        if (src == null) {
            return null;
        }
        float r = clamp01(ratio);
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(c.getResources().getColor(R.color.awdarker));
        if (r <= 0f) {
            return bm;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (r >= 1f) {
            canvas.drawBitmap(src, 0, 0, p);
            return bm;
        }
        Path path = new Path();
        switch (((variant % 4) + 4) % 4) {
            case 0: {
                float radius = (float) Math.hypot(w, h) / 2f * r;
                path.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
                break;
            }
            case 1: {
                path.addRect(0, 0, w * r, h, Path.Direction.CW);
                break;
            }
            case 2: {
                final int n = 6;
                int[] order = tileOrder(n * n);
                int shown = Math.round(r * n * n);
                float tw = w / (float) n;
                float th = h / (float) n;
                for (int i = 0; i < shown; i++) {
                    int t = order[i];
                    float x = (t % n) * tw;
                    float y = (t / n) * th;
                    path.addRect(x, y, x + tw + 0.5f, y + th + 0.5f, Path.Direction.CW);
                }
                break;
            }
            default: {
                final int n = 8;
                float band = h / (float) n;
                for (int i = 0; i < n; i++) {
                    float top = i * band;
                    path.addRect(0, top, w, top + band * r, Path.Direction.CW);
                }
                break;
            }
        }
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(src, 0, 0, p);
        canvas.restore();
        return bm;
    }

    /**
     * Picture {@code index} (0–3, row-major) of a 2×2 atlas. Each cut-out keeps the atlas's aspect
     * ratio. {@code pressed} darkens it and frames it for the pressed or locked look.
     */
    public static Bitmap getAtlasSubImage(Bitmap atlas, int index, boolean pressed, Context c) {
        int sw = Math.max(1, atlas.getWidth() / 2);
        int sh = Math.max(1, atlas.getHeight() / 2);
        int left = (index % 2) * sw;
        int top = (index / 2) * sh;
        Bitmap bm = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(atlas, new Rect(left, top, Math.min(atlas.getWidth(), left + sw),
                Math.min(atlas.getHeight(), top + sh)), new Rect(0, 0, sw, sh), p);
        if (pressed) {
            canvas.drawColor(0x66000000);
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setStyle(Paint.Style.STROKE);
            float stroke = Math.max(2f, Math.min(sw, sh) / 30f);
            frame.setStrokeWidth(stroke);
            frame.setColor(0xCCFFFFFF);
            canvas.drawRect(stroke / 2f, stroke / 2f, sw - stroke / 2f, sh - stroke / 2f, frame);
        }
        return bm;
    }

    // ------------------------------------------------------------------------------------------
    // Assets and question images
    // ------------------------------------------------------------------------------------------

    /**
     * Decodes the asset {@code path} without density scaling (asset pixels). Returns null when the
     * asset is missing or cannot be decoded.
     */
    public static Bitmap getFromAsset(String path, Context c) {
        try (InputStream in = c.getAssets().open(path)) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            Log.w(TAG, "asset missing: " + path);
            return null;
        }
    }

    /** An avatar from the assets ({@code tooearly.png}, {@code user_pad_round.png}). */
    public static Bitmap getUserFromAsset(String name, Context c) {
        return getFromAsset(name, c);
    }

    /** The file names in the asset folder, or null when the folder is missing or empty. */
    public static String[] listAssets(String folder, Context c) {
        try {
            String[] list = c.getAssets().list(folder);
            if (list == null || list.length == 0) {
                return null;
            }
            return list;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The question image {@code getFilesDir()/appimages/<name>}. Null when the file is missing or
     * cannot be decoded.
     */
    public static Bitmap getGameImage(String name, Context c) {
        File file = new File(new File(c.getFilesDir(), IMAGE_FOLDER), name);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inScaled = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            Log.w(TAG, "image not readable: " + name, e);
            return null;
        }
    }

    /** True if the bundled question image {@code appimages/<name>} exists in the assets. */
    public static boolean assetImageExists(String name, Context c) {
        try (InputStream in = c.getAssets().open(IMAGE_FOLDER + "/" + name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the bundled question image {@code appimages/<name>} from the assets to
     * {@code getFilesDir()/appimages/<name>}, creating the folder if needed. Errors are logged.
     */
    public static void moveToLocal(String name, Context c) {
        File dir = new File(c.getFilesDir(), IMAGE_FOLDER);
        dir.mkdirs();
        try (InputStream in = c.getAssets().open(IMAGE_FOLDER + "/" + name);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "moveToLocal " + name, e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------------------------

    private static int size(float v) {
        if (Float.isNaN(v) || v < 1f) {
            return 1;
        }
        return Math.round(v);
    }

    private static float clamp01(float v) {
        if (Float.isNaN(v)) return 0f;
        return Math.max(0f, Math.min(1f, v));
    }

    private static Paint textPaint(int color, Context c) {
        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        tp.setColor(color);
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setTypeface(bold(c));
        return tp;
    }

    /** Roboto-Bold from the assets, loaded once. */
    private static synchronized Typeface bold(Context c) {
        if (boldFace == null) {
            boldFace = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Bold.ttf");
        }
        return boldFace;
    }

    /** The largest text size up to {@code maxSize} at which {@code text} fits {@code maxWidth}. */
    private static float fitSize(Paint tp, String text, float maxWidth, float maxSize) {
        float s = Math.max(1f, maxSize);
        if (text == null || text.length() == 0) {
            return s;
        }
        tp.setTextSize(s);
        float width = tp.measureText(text);
        if (width > maxWidth && width > 0) {
            s = Math.max(1f, s * maxWidth / width);
        }
        return s;
    }

    /** Draws {@code text} centred horizontally and vertically on (cx, cy). */
    private static void drawCentred(Canvas canvas, Paint tp, String text, float cx, float cy) {
        if (text == null || text.length() == 0) {
            return;
        }
        Paint.FontMetrics fm = tp.getFontMetrics();
        float baseline = cy - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, cx, baseline, tp);
    }

    @SuppressWarnings("deprecation")
    private static int categoryColor(int category, Context c) {
        int res;
        switch (category) {
            case 2: res = R.color.cat2; break;
            case 3: res = R.color.cat3; break;
            case 4: res = R.color.cat4; break;
            case 5: res = R.color.cat5; break;
            case 6: res = R.color.cat6; break;
            case 7: res = R.color.cat7; break;
            case 8: res = R.color.cat8; break;
            case 9: res = R.color.cat9; break;
            case 11: res = R.color.cat11; break;
            case 1: return Color.WHITE;
            case -1: res = R.color.awyellow; break;
            default: res = R.color.awback; break;
        }
        return c.getResources().getColor(res);
    }

    private static int darker(int color) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.7f),
                (int) (Color.green(color) * 0.7f), (int) (Color.blue(color) * 0.7f));
    }

    private static double luminance(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255.0;
    }

    /** Pip centres as fractions of the face, for face 1–6. */
    private static float[][] pips(int face) {
        final float a = 0.27f, m = 0.5f, b = 0.73f;
        switch (face) {
            case 1: return new float[][]{{m, m}};
            case 2: return new float[][]{{a, a}, {b, b}};
            case 3: return new float[][]{{a, a}, {m, m}, {b, b}};
            case 4: return new float[][]{{a, a}, {b, a}, {a, b}, {b, b}};
            case 5: return new float[][]{{a, a}, {b, a}, {m, m}, {a, b}, {b, b}};
            default: return new float[][]{{a, a}, {b, a}, {a, m}, {b, m}, {a, b}, {b, b}};
        }
    }

    /** A fixed shuffled order of {@code count} tiles, the same for every frame. */
    private static int[] tileOrder(int count) {
        int[] order = new int[count];
        for (int i = 0; i < count; i++) order[i] = i;
        Random rnd = new Random(20240601L);
        for (int i = count - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        return order;
    }
}
