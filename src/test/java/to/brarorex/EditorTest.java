/*
 * Each test starts from preset background 3 with "Hi" inserted, then drives selection, dragging,
 * rubber-band selection, scale and rotation modes, the font dialog and the bottom bar through
 * touches, menu clicks and button clicks. Results are read through getters and private fields: the
 * activity's graffitidrawelement holds the single selected letter and bulkaction the band
 * selection. h and i are the very objects the canvas holds, so moves made through touches show up
 * on them directly.
 */
package to.brarorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.LinkedList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 4 to 9 and 13: new text, select and move, bulk, scale and rotation, font, bottom bar.
 */
public class EditorTest extends AppTest {
    private GraffitiCharacter h;
    private GraffitiCharacter i;

    @Before
    public void insertHi() throws Exception {
        pickBackground(3);
        insertText("Hi");
        h = letter(0);
        i = letter(1);
    }

    @Test
    public void newTextIsLaidOutCentredLeftToRight() throws Exception {
        // One element per character of "Hi".
        assertEquals(2, ((LinkedList<?>) field(canvas, "drawelements")).size());
        assertEquals('H', h.getCharacter());
        assertEquals('i', i.getCharacter());
        // Each letter starts where the previous one's character width ends, with no extra gap.
        assertEquals(h.getX() + h.getCharSize().width(), i.getX());
        // The text block is measured at size 150 in the default font. Example: canvas width 480
        // and text width 200 give H at x 140 with integer division, and the bottom of its box sits
        // half the text height below the middle.
        Rect text = ImageUtils.measureText("Hi", 150, Typeface.createFromAsset(activity.getAssets(), "fonts/00amsterdam.ttf"));
        assertEquals(canvas.getWidth() / 2 - text.width() / 2, h.getX());
        assertEquals(canvas.getHeight() / 2 + text.height() / 2, h.getY() + h.getSize().height());
        assertEquals("fonts/00amsterdam.ttf", h.getFontPath());

        activity.onClickNewText();
        idle();
        AlertDialog newtext = dialog();
        // Insert with an empty field only shows the notext toast; the same dialog stays the
        // latest, so no font dialog opened.
        newtext.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.notext), toast());
        assertSame(newtext, dialog());
    }

    @Test
    public void tapSelectsDragMovesAndEmptySpaceDeselects() throws Exception {
        int x = h.getX();
        int y = h.getY();
        touchLetter(MotionEvent.ACTION_DOWN, h);
        // A down on a letter selects it in the activity at once, before any UP.
        assertSame(h, field(activity, "graffitidrawelement"));
        touch(MotionEvent.ACTION_MOVE, x + h.getSize().width() / 2 + 30, y + h.getSize().height() / 2 + 20);
        touch(MotionEvent.ACTION_UP, x + h.getSize().width() / 2 + 30, y + h.getSize().height() / 2 + 20);
        // The drag offset of (30,20) moves H by exactly that; i keeps its place because only H was
        // selected.
        assertEquals(x + 30, h.getX());
        assertEquals(y + 20, h.getY());
        assertEquals(i.getX(), letter(1).getX());

        // A down near the bottom-left corner, away from both letters, clears the selection.
        touch(MotionEvent.ACTION_DOWN, 5, canvas.getHeight() - 5);
        assertNull(field(activity, "graffitidrawelement"));
    }

    @Test
    public void touchWhereLettersOverlapPicksTheOneDrawnOnTop() throws Exception {
        int x = h.getX() + h.getSize().width() / 2;
        int y = h.getY() + h.getSize().height() / 2;
        // Drags i onto the middle of H and releases it there.
        touchLetter(MotionEvent.ACTION_DOWN, i);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Where both boxes cover the point, the letter later in the element list, i, is selected.
        assertSame(i, field(activity, "graffitidrawelement"));
    }

    @Test
    public void rubberBandSelectsBothAndDragMovesThem() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        // The band from near the top-left to near the bottom-right corner covers both letters.
        touch(MotionEvent.ACTION_MOVE, canvas.getWidth() - 2, canvas.getHeight() - 2);
        touch(MotionEvent.ACTION_UP, canvas.getWidth() - 2, canvas.getHeight() - 2);
        GraffitiBulk bulk = (GraffitiBulk) field(activity, "bulkaction");
        assertEquals(2, bulk.getBulkList().size());

        int hx = h.getX();
        int iy = i.getY();
        touchLetter(MotionEvent.ACTION_DOWN, h);
        touch(MotionEvent.ACTION_MOVE, hx + h.getSize().width() / 2 + 10, h.getY() + h.getSize().height() / 2 + 15);
        // The UP at (0,0) leaves the group where the last MOVE put it, as the checks below show.
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(hx + 10, h.getX());
        // Dragging one member of the band selection moves the whole group: H by 10 across and i by
        // 15 down.
        assertEquals(iy + 15, i.getY());
    }

    @Test
    public void bandOverEmptySpaceLeavesTheLettersSelectableInScaleMode() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_scale);
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        // Scale mode is on and the band covers only the empty corner from (2,2) to (30,30).
        touch(MotionEvent.ACTION_MOVE, 30, 30);
        touch(MotionEvent.ACTION_UP, 30, 30);
        touchLetter(MotionEvent.ACTION_DOWN, h);
        // After a band that caught nothing, a tap on H still selects it.
        assertSame(h, field(activity, "graffitidrawelement"));
    }

    @Test
    public void scaleAndRotationMenuItemsToggleModesAndIcons() {
        MenuItem scale = shadowOf(activity).getOptionsMenu().findItem(R.id.action_scale);
        MenuItem rotation = shadowOf(activity).getOptionsMenu().findItem(R.id.action_rotation);
        shadowOf(activity).clickMenuItem(R.id.action_scale);
        // The scale item shows the scaleon icon while scale mode is on.
        assertTrue(canvas.getGraffitiScale());
        assertEquals(R.drawable.scaleon, shadowOf(scale.getIcon()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.action_rotation);
        assertTrue(canvas.getGraffitiRotation());
        // Turning rotation on switches scale off and sets the scale icon back, so at most one of
        // the two modes is on.
        assertFalse(canvas.getGraffitiScale());
        assertEquals(R.drawable.rotationon, shadowOf(rotation.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.scale, shadowOf(scale.getIcon()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.action_rotation);
        assertFalse(canvas.getGraffitiRotation());
        // A second click on rotation turns it off and restores the plain icon.
        assertEquals(R.drawable.rotation, shadowOf(rotation.getIcon()).getCreatedFromResId());
    }

    @Test
    public void pinchScalesAndTwoPointersRotateTheSelectedLetter() {
        touchLetter(MotionEvent.ACTION_DOWN, h);
        touchLetter(MotionEvent.ACTION_UP, h);
        int size = h.getFontSize();
        shadowOf(activity).clickMenuItem(R.id.action_scale);
        float y = canvas.getHeight() - 40;
        // The fingers go near the bottom edge, off the letters, so they change the selected H, not
        // the selection.
        touch(MotionEvent.ACTION_DOWN, 60, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, y, 260, y);
        touch(MotionEvent.ACTION_MOVE, 30, y, 290, y);
        // The gap grows from 200 to 260 to 300 px, and H's font size grows with it.
        touch(MotionEvent.ACTION_MOVE, 10, y, 310, y);
        assertTrue(h.getFontSize() > size);

        shadowOf(activity).clickMenuItem(R.id.action_rotation);
        // Pointer 1 straight above pointer 0 on the pointer-down alone sets H to 90 degrees.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 100, 100);
        assertTrue(h.getRotation());
        assertEquals(90f, h.getDegrees(), 0.01f);
    }

    @Test
    public void fontButtonSetsTheChosenFontOnTheSelectedLetter() throws Exception {
        touchLetter(MotionEvent.ACTION_DOWN, h);
        activity.findViewById(R.id.fontbtn).performClick();
        idle();
        ListView fonts = (ListView) dialog().findViewById(R.id.fontlist);
        // Four fonts are listed; item 2 is fonts/02serif.ttf.
        assertEquals(4, fonts.getAdapter().getCount());
        // performItemClick needs a row view, so the adapter builds one for position 2.
        fonts.performItemClick(fonts.getAdapter().getView(2, null, fonts), 2, 0);
        GraffitiBitmap preview = (GraffitiBitmap) dialog().findViewById(R.id.displayfont);
        // The preview canvas shows the selected letter; its first JSON item carries the picked
        // font path.
        JSONObject previewletter = new JSONObject(preview.toJson()).getJSONArray("items").getJSONObject(0);
        assertEquals("fonts/02serif.ttf", previewletter.getString("fontpath"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK applies the font to the selected H only; i keeps the default font.
        assertEquals("fonts/02serif.ttf", h.getFontPath());
        assertEquals("fonts/00amsterdam.ttf", i.getFontPath());
    }

    @Test
    public void fontDialogShrinksAWideBulkAndSpacesItByTheShrunkWidths() throws Exception {
        activity.onClickNewText();
        idle();
        // A second text joins the first, so the canvas holds six letters: H, i, W, a, l, l.
        insertText("Wall");
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        touch(MotionEvent.ACTION_MOVE, canvas.getWidth() - 2, canvas.getHeight() - 2);
        touch(MotionEvent.ACTION_UP, canvas.getWidth() - 2, canvas.getHeight() - 2);
        activity.findViewById(R.id.fontbtn).performClick();
        idle();
        GraffitiBitmap preview = (GraffitiBitmap) dialog().findViewById(R.id.displayfont);
        LinkedList<?> letters = (LinkedList<?>) field(preview, "drawelements");
        assertEquals(6, letters.size());
        GraffitiCharacter first = (GraffitiCharacter) letters.getFirst();
        // The preview holds all six band-selected letters at a smaller size than H.
        assertTrue(first.getFontSize() < h.getFontSize());
        for (int k = 1; k < letters.size(); k++) {
            GraffitiCharacter before = (GraffitiCharacter) letters.get(k - 1);
            // Each preview letter starts at the previous one's x plus its shrunk character width,
            // so the shrunk letters do not overlap.
            assertEquals(before.getX() + before.getCharSize().width(), ((GraffitiCharacter) letters.get(k)).getX());
        }
    }

    @Test
    public void bottomBarToggleCollapsesAndRestoresIt() {
        View bar = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentbottom).getView();
        activity.findViewById(R.id.hideshowbarbtn).performClick();
        // Hiding collapses the bar to 8 dp rounded to pixels, e.g. 12 px at density 1.5.
        assertEquals(Math.round(8 * activity.getResources().getDisplayMetrics().density), bar.getLayoutParams().height);
        activity.findViewById(R.id.linebar).performClick();
        // Tapping the remaining line restores WRAP_CONTENT height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.getLayoutParams().height);
    }
}
