/*
 * Each picture is drawn from a view at its laid-out size into an off-screen bitmap. So the
 * activity must be fully set up and the main looper drained before either view is captured. The
 * picker is taken as the most recent dialog that Robolectric recorded.
 */
package to.brarorex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts MainActivity under Robolectric and writes pictures of its
 * window and of the open background picker under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the paused main looper, so that work posted during setup has
        // run before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        write(activity.getWindow().getDecorView(), "target/main-window.png");
        write(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/background-picker.png");
    }

    private static void write(View view, String path) throws Exception {
        // createBitmap throws IllegalArgumentException for a width or height of zero, so the view
        // must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture written: " + new File(path).getAbsolutePath());
    }
}
