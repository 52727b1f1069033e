/*
 * Base for the UI tests. Before each test it builds MainActivity through its full start-up,
 * fetches the drawing surface and drains the main looper, so whatever start-up posted (the
 * background picker dialog) is showing. The helpers then act on the latest dialog or toast, read
 * private fields by reflection, and send synthetic MotionEvents straight to the canvas. Helpers
 * that trigger posted work call idle() afterwards, so the next dialog() call sees the dialog that
 * work opened.
 */
package to.brarorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.devsmart.android.ui.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity as the app does and drives it as a user would: taps, drags and typed text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;
    /**
     * The view with id maindisplay; every touch helper dispatches to it.
     */
    protected GraffitiBitmap canvas;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, and makes it visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        canvas = (GraffitiBitmap) activity.findViewById(R.id.maindisplay);
        idle();
    }

    protected static void idle() {
        // Runs the tasks already queued on the main looper without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        // The most recently shown dialog, which may already be dismissed. The cast fails if that
        // dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        // Text of the most recent toast, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected void pickBackground(int position) {
        HorizontalListView picker = (HorizontalListView) dialog().findViewById(R.id.layoutlistview);
        // getChildAt counts the row's current child views, so position must name a child that
        // exists. The click then goes through performItemClick, not through touch events.
        View item = picker.getChildAt(position);
        picker.performItemClick(item, position, 0);
        idle();
    }

    /** Types the text into the new-text dialog, presses Insert and OK in the font dialog. */
    protected void insertText(String text) {
        AlertDialog newtext = dialog();
        ((EditText) newtext.findViewById(R.id.newtextinputfield)).setText(text);
        // Insert opens the font dialog only after idle(), which is why the second dialog() call
        // finds it.
        newtext.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    protected GraffitiCharacter letter(int index) throws Exception {
        // Elements keep insertion order, so for "Hi" index 0 is the H and index 1 is the i.
        return ((LinkedList<GraffitiCharacter>) field(canvas, "drawelements")).get(index);
    }

    /** Touches the middle of the letter's box. */
    protected void touchLetter(int action, GraffitiCharacter letter) {
        // Example: a letter at x 100 with width 60 is touched at x 130.
        touch(action, letter.getX() + letter.getSize().width() / 2, letter.getY() + letter.getSize().height() / 2);
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    /** An event with two pointers; pointer 0 at (x0,y0), pointer 1 at (x1,y1). */
    protected void touch(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = { { x0, y0 }, { x1, y1 } };
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers with precision 1 and every device, edge, source and flag value set to 0.
        // For ACTION_POINTER_DOWN the caller must put the pointer index into the action bits.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Writes a green JPEG, 0xFF00C853, to external storage as the user's own picture. */
    protected static File ownPicture() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "own.jpg");
        Bitmap green = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        // JPEG is lossy, so readers compare this colour with a tolerance, not exactly.
        green.eraseColor(0xFF00C853);
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only searches the runtime class itself, not its superclasses, so the
        // field must be declared there under exactly this name.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
