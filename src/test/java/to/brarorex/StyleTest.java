/*
 * Exercises the style tools on one letter through the activity and helpers inherited from AppTest.
 * Each test starts from background 3 with the text "Hi" inserted. A letter is selected by touching
 * it, and a tool button then opens its dialog or side panel. Results are read back from the
 * letter's colour and property map, and from the canvas share screenshot compared before and after
 * a switch is flipped.
 */
package to.brarorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import to.colorpicker.ColorPickerView;

/**
 * Jobs 10 to 12: colour, shadow and outline of the selected letter.
 */
public class StyleTest extends AppTest {
    private GraffitiCharacter h;

    /**
     * Runs before each test, so every test gets a fresh "Hi" and h is always the first letter,
     * "H".
     */
    @Before
    public void insertHi() throws Exception {
        pickBackground(3);
        insertText("Hi");
        h = letter(0);
    }

    @Test
    public void colourPickerTouchRecoloursPreviewAndNewPanelAppliesIt() throws Exception {
        // The letter must be selected first; with nothing selected the style buttons only show a
        // hint toast, as the shadow and outline tests check.
        touchLetter(MotionEvent.ACTION_DOWN, h);
        activity.findViewById(R.id.colorbtn).performClick();
        idle();
        GraffitiBitmap preview = (GraffitiBitmap) dialog().findViewById(R.id.displaycolor);
        ColorPickerView picker = (ColorPickerView) dialog().findViewById(R.id.color_picker_view);
        long now = SystemClock.uptimeMillis();
        // top right corner of the saturation/brightness square, beside the hue bar: hue 0 at full
        // saturation and brightness
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() - 35, 0, 0));
        // The preview serialises to JSON with an items array, and item 0 is its copy of the
        // selected letter, so its colour shows what the picker chose.
        JSONObject previewletter = new JSONObject(preview.toJson()).getJSONArray("items").getJSONObject(0);
        assertEquals("H", previewletter.getString("character"));
        assertEquals(Color.RED, previewletter.getInt("color"));
        // The real letter is still black, because picker touches change only the preview until the
        // new-colour panel is tapped.
        assertEquals(Color.BLACK, h.getColor());

        dialog().findViewById(R.id.new_color_panel).performClick();
        idle();
        assertEquals(Color.RED, h.getColor());
        // The same tap that applies red to the letter also closes the dialog.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void shadowPanelSwitchDrawsAndRemovesTheShadowAndStaysClosedWhenCollapsed() throws Exception {
        // No letter is selected yet, so the button only toasts the singleshadow hint and opens no
        // panel.
        activity.findViewById(R.id.shadowbtn).performClick();
        assertEquals(activity.getString(R.string.singleshadow), toast());

        touchLetter(MotionEvent.ACTION_DOWN, h);
        activity.findViewById(R.id.shadowbtn).performClick();
        idle();
        // This screenshot is the reference: turning the shadow on must change pixels, and turning
        // it off again must restore them exactly.
        Bitmap before = canvas.getShareScreenShot();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragmentright).getVisibility());
        activity.findViewById(R.id.shadowswitch).performClick();
        HashMap<String, Object> properties = h.getProperty();
        assertEquals(Boolean.TRUE, properties.get("shadow"));
        // assertEquals compares boxed objects here, so the default radius must be stored as the
        // Float 5f; an Integer 5 would fail.
        assertEquals(5f, properties.get("shadowradius"));
        assertEquals(Color.WHITE, properties.get("shadowcolor"));
        assertFalse(before.sameAs(canvas.getShareScreenShot()));
        activity.findViewById(R.id.shadowswitch).performClick();
        assertTrue(before.sameAs(canvas.getShareScreenShot()));

        // Collapsing hides the right panel, and the later touch on letter 1 checks that selecting
        // another letter reopens neither side panel.
        activity.findViewById(R.id.shadowhideshowbarbtn).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentright).getVisibility());
        touchLetter(MotionEvent.ACTION_DOWN, letter(1));
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentleft).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentright).getVisibility());
    }

    @Test
    public void outlinePanelSwitchFillsThePropertiesAndDrawsTheOutline() {
        activity.findViewById(R.id.outlinebtn).performClick();
        // As with the shadow button, with nothing selected the outline button only toasts its
        // hint.
        assertEquals(activity.getString(R.string.singleoutline), toast());

        touchLetter(MotionEvent.ACTION_DOWN, h);
        activity.findViewById(R.id.outlinebtn).performClick();
        idle();
        Bitmap before = canvas.getShareScreenShot();
        activity.findViewById(R.id.outlineswitch).performClick();
        HashMap<String, Object> properties = h.getProperty();
        assertEquals(Boolean.TRUE, properties.get("outlineeffect"));
        // Unlike the shadow radius, the outline width is stored as the Integer 5, so a Float would
        // fail this assertion.
        assertEquals(5, properties.get("outlineeffectwidth"));
        assertEquals(Color.WHITE, properties.get("outlineeffectcolor"));
        assertFalse(before.sameAs(canvas.getShareScreenShot()));
    }
}
