/*
 * Drives the background picker that is already showing when each test starts. It picks a preset by
 * a real drag and tap on the scrolling row, picks a file through the file chooser round trip, and
 * checks that New resets the canvas state and reopens the picker. Colours are checked on pixel
 * (5,5) of the canvas screenshot.
 */
package to.brarorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.devsmart.android.ui.HorizontalListView;
import com.ipaulpro.afilechooser.FileChooserActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Jobs 2, 3 and 16: a preset background, an own background file, and New.
 */
public class BackgroundTest extends AppTest {
    /**
     * Each RGB channel may differ by up to 3 and alpha is ignored. Example: 0xFF00C853 and
     * 0xFF02C651 differ by 2, 2 and 2, so they count as near.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 4
                && Math.abs(Color.green(expected) - Color.green(actual)) < 4
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 4;
    }

    @Test
    public void pickerItemSetsThePresetBackgroundAndOpensNewText() {
        AlertDialog picker = dialog();
        HorizontalListView row = (HorizontalListView) picker.findViewById(R.id.layoutlistview);
        // item 3 lies past the dialog's edge: drag the row sideways, then tap it
        View item = row.getChildAt(3);
        float y = row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dragging from the right edge to x 1 scrolls the row left by about its own width.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() - 1, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
        idle();
        // Checks that the item has scrolled in far enough for a tap 10 px past its left edge to
        // land on it.
        assertTrue(item.getLeft() < row.getWidth() - 10);
        float x = item.getLeft() + 10;
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        assertFalse(picker.isShowing());
        // Pixel (5,5) of the screenshot shows the background, within JPEG and scaling tolerance.
        assertTrue(near(0xFFFDD835, canvas.getShareScreenShot().getPixel(5, 5)));
        // Picking a background opens the new-text dialog next.
        assertNotNull(dialog().findViewById(R.id.newtextinputfield));
    }

    @Test
    public void firstItemPicksAnOwnFileAsBackgroundOrToastsAMissingOne() throws Exception {
        File file = ownPicture();
        pickBackground(0);
        // Item 0 does not set a background; it starts FileChooserActivity for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileChooserActivity.class.getName(), started.intent.getComponent().getClassName());

        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started.intent).setup().get();
        ListView files = chooser.getListView();
        // Clicks every adapter entry equal to "own.jpg", the name ownPicture writes.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (files.getAdapter().getItem(i).equals("own.jpg")) {
                files.performItemClick(null, i, 0);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Feeds the chooser's result intent back to MainActivity as its activity result.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
        assertTrue(near(0xFF00C853, canvas.getShareScreenShot().getPixel(5, 5)));
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.newtextinputfield));

        // A result that points at a file that does not exist gives the filenotexists toast, read
        // without idle(), so it is shown straight away.
        Intent missing = new Intent().setData(Uri.fromFile(new File(file.getParent(), "missing.jpg")));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, missing);
        assertEquals(activity.getString(R.string.filenotexists), toast());
    }

    @Test
    public void newResetsSelectionAndModesAndOpensThePickerAgain() throws Exception {
        pickBackground(1);
        insertText("Hi");
        touchLetter(MotionEvent.ACTION_DOWN, letter(0));
        // Sets up a selection and scale mode, so the checks below show that New clears both.
        shadowOf(activity).clickMenuItem(R.id.action_scale);

        shadowOf(activity).clickMenuItem(R.id.action_new);
        idle();
        // New clears the canvas's remembered last click, leaves scale mode and shows the
        // background picker again.
        assertNull(field(canvas, "lastclick"));
        assertFalse(canvas.getGraffitiScale());
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.layoutlistview));
    }
}
