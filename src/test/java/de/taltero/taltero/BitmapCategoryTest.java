/*
 * Checks that BitmapCategory's lookups give null, or false for the existence check, when an asset
 * folder, an asset image or a stored game image is missing, and when a stored file cannot be
 * decoded. Native graphics mode lets the real decoder run on the broken file.
 */
package de.taltero.taltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The null answers the callers check for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCategoryTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Makes the appimages folder under the files directory if needed; the test writes its file
     * there and passes only the file's name to getGameImage.
     */
    private static File imageFile(String name) {
        File dir = new File(context().getFilesDir(), "appimages");
        dir.mkdirs();
        return new File(dir, name);
    }

    @Test
    public void missingAssetsGiveNull() {
        assertNull(BitmapCategory.listAssets("mat/no_such_folder_xyz", context()));
        assertNull(BitmapCategory.getFromAsset("no_such_folder_xyz/none.png", context()));
        assertEquals(false, BitmapCategory.assetImageExists("no_such_image_xyz.jpg", context()));
    }

    @Test
    public void gameImageMissingOrUndecodableGivesNull() throws IOException {
        assertNull(BitmapCategory.getGameImage("no_such_image_xyz.jpg", context()));
        // Text bytes make a file that exists but is not an image, so this case covers a failed
        // decode and not a missing file.
        try (FileOutputStream out = new FileOutputStream(imageFile("broken.jpg"))) {
            out.write("this is not an image".getBytes("UTF-8"));
        }
        assertNull(BitmapCategory.getGameImage("broken.jpg", context()));
    }
}
