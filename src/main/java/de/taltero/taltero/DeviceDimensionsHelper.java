package de.taltero.taltero;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helpers based on the display metrics of the context's resources. They need no
 * Activity or WindowManager, so they also work off the UI thread with the application context.
 */
public final class DeviceDimensionsHelper {

    private DeviceDimensionsHelper() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The screen diagonal in inches: the pixel diagonal divided by the physical dpi. */
    public static double screenInInch(Context context) {
        DisplayMetrics dm = metrics(context);
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    /** The display width in pixels. */
    public static int getDisplayWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** The display height in pixels. */
    public static int getDisplayHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Converts density-independent pixels to pixels: dp * densityDpi / 160. */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) metrics(context).densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
