package de.taltero.taltero;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import de.taltero.stubs.StubServer;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MainActivity under Robolectric, the app's host on this machine, with the server
 * stand-in up, and writes a PNG of the screen that shows (system property start.png).
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            MainActivity m = App.start();
            App.run(3000);
            View v = m.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            String png = System.getProperty("start.png", "target/start.png");
            try (FileOutputStream o = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("The screen that shows: " + png);
        } finally {
            StubServer.stop();
        }
    }
}
