package quanerio.fastbatterycharger.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import unnamed.ImageData;

/**
 * Starts the editor as Android would, on the image given as -Dimage=PATH, and draws its window
 * into target/screen.png (see README). mvn test skips it: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEditor {

    @Test
    public void start() throws Exception {
        ImageData imageData = new ImageData();
        // Without -Dimage the path is null.
        imageData.path = System.getProperty("image");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneImageEditAct.class)
                .putExtra("imagedataobject", imageData);
        OneImageEditAct activity = Robolectric.buildActivity(OneImageEditAct.class, intent).setup().get();
        View window = activity.getWindow().getDecorView();
        // setup() has laid the window out, so its size is the emulated screen.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // Relative to the working directory; FileOutputStream creates no folders, so target must
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/screen.png");
    }
}
