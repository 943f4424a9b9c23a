package de.taltero.taltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The null answers the callers check for, and the image files they load. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCategoryTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static File imageFile(String name) {
        File dir = new File(context().getFilesDir(), "appimages");
        dir.mkdirs();
        return new File(dir, name);
    }

    @Test
    public void missingAssetsGiveNull() {
        assertNull(BitmapCategory.listAssets("mat/no_such_folder_xyz", context()));
        assertNull(BitmapCategory.getFromAsset("no_such_folder_xyz/none.png", context()));
        assertNull(BitmapCategory.getUserFromAsset("no_such_user_xyz.png", context()));
        assertEquals(false, BitmapCategory.assetImageExists("no_such_image_xyz.jpg", context()));
    }

    @Test
    public void gameImageMissingOrUndecodableGivesNull() throws IOException {
        assertNull(BitmapCategory.getGameImage("no_such_image_xyz.jpg", context()));
        try (FileOutputStream out = new FileOutputStream(imageFile("broken.jpg"))) {
            out.write("this is not an image".getBytes("UTF-8"));
        }
        assertNull(BitmapCategory.getGameImage("broken.jpg", context()));
    }

    @Test
    public void gameImageIsLoadedFromAppImages() throws IOException {
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(imageFile("red.png"))) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap bm = BitmapCategory.getGameImage("red.png", context());
        assertNotNull(bm);
        assertEquals(40, bm.getWidth());
        assertEquals(30, bm.getHeight());
        // The 2x2 atlas cut-out keeps the atlas's aspect ratio; the effects keep the size.
        Bitmap sub = BitmapCategory.getAtlasSubImage(bm, 3, true, context());
        assertEquals(20, sub.getWidth());
        assertEquals(15, sub.getHeight());
        assertEquals(40, BitmapCategory.zoomOutImage(bm, 0).getWidth());
        assertEquals(30, BitmapCategory.revealBitmap(bm, 0.5f, 2, context()).getHeight());
        assertEquals(Color.BLUE, BitmapCategory.colorizeBM(bm, Color.BLUE).getPixel(5, 5));
    }
}
