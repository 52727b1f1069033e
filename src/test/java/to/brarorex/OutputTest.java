/*
 * Covers what leaves the editor: the shared JPEG and chooser intent, the save dialog with its
 * folder and name checks and the written PNG, rotated drawing in the screenshot, and the graffiti
 * JSON that Back stores in numbered preference slots. Each test first picks background 3 and
 * inserts "Hi". The saved and shared bitmaps are read back to check pixels, and a stored slot is
 * loaded into a fresh activity to check the round trip.
 */
package to.brarorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Jobs 14, 15 and 17: share, save and the slot written on Back.
 */
public class OutputTest extends AppTest {
    @Before
    public void insertHi() {
        pickBackground(3);
        insertText("Hi");
    }

    @Test
    public void shareWritesTheScreenshotAndStartsTheChooser() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        File shot = new File(new File(Environment.getExternalStorageDirectory(), "BraroRexShare"), "screenshot.jpg");
        // Share writes screenshot.jpg into BraroRexShare on external storage before starting any
        // activity.
        assertTrue(shot.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps an inner intent whose stream extra is that file's Uri.
        assertEquals(Uri.fromFile(shot), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveAsksForFolderAndNameThenWritesThePng() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        AlertDialog save = dialog();
        EditText folder = (EditText) save.findViewById(R.id.directoryinput);
        EditText name = (EditText) save.findViewById(R.id.filenameinput);
        // The folder field starts out as the Pictures directory on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).getPath(),
                folder.getText().toString());

        folder.setText("");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty folder gives the nodirectory toast.
        assertEquals(activity.getString(R.string.nodirectory), toast());

        // the folder button: DirectoryChooserActivity answers with code 2 and "selected_dir"
        File pictures = new File(Environment.getExternalStorageDirectory(), "Graffiti");
        // The folder must exist for the directory chooser to list it.
        pictures.mkdirs();
        save.findViewById(R.id.directorybtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, started.intent).setup().get();
        // Picks the last entry in the list, then presses the first child of the list's parent to
        // confirm.
        chooser.getListView().performItemClick(null, chooser.getListView().getAdapter().getCount() - 1, 0);
        ((LinearLayout) chooser.getListView().getParent()).getChildAt(0).performClick();
        assertEquals(2, shadowOf(chooser).getResultCode());
        shadowOf(activity).receiveResult(started.intent, 2, shadowOf(chooser).getResultIntent());
        // The chosen directory's path replaces the folder field's text.
        assertEquals(pictures.getPath(), folder.getText().toString());

        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.nofile), toast());
        // With no file name, saving gives the nofile toast and the dialog stays open.
        assertTrue(save.isShowing());

        name.setText("wall");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File png = new File(pictures, "wall.png");
        // The toast names the full path of folder/name.png.
        assertEquals(activity.getString(R.string.succesfullsaved, png.getPath()), toast());
        assertFalse(save.isShowing());
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // PNG is lossless, so the saved image matches the screenshot pixel for pixel.
        assertTrue(saved.sameAs(canvas.getShareScreenShot()));
        GraffitiCharacter h = letter(0);
        // Maps view coordinates to bitmap pixels, e.g. a 960 px bitmap from a 480 px view gives 2.
        float scale = saved.getWidth() / (float) canvas.getWidth();
        // the left stem of the H, drawn black on the yellow background
        int inside = saved.getPixel(Math.round((h.getX() + h.getCharSize().left + 5) * scale),
                Math.round((h.getY() + h.getSize().height() / 2) * scale));
        assertEquals(0xFF000000, inside);
    }

    @Test
    public void sharedPictureTurnsALetterAboutTheCentreOfItsBox() throws Exception {
        GraffitiCharacter h = letter(0);
        touchLetter(MotionEvent.ACTION_DOWN, h);
        touchLetter(MotionEvent.ACTION_UP, h);
        shadowOf(activity).clickMenuItem(R.id.action_rotation);
        // Pointer 1 level with pointer 0 and to its right sets the selected H to 180 degrees.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        assertEquals(180f, h.getDegrees(), 0.01f);
        Bitmap shot = canvas.getShareScreenShot();
        float scale = shot.getWidth() / (float) canvas.getWidth();
        // half a turn about the box centre takes a point of the left stem to 2 * centre - point
        int centre = h.getX() + h.getSize().width() / 2;
        int stem = h.getX() + h.getCharSize().left + 5;
        // Example: box x 100, width 80 and glyph left 4 give centre 140 and stem 109, so the
        // turned stem is at x 171.
        int turned = shot.getPixel(Math.round((2 * centre - stem) * scale),
                Math.round((h.getY() + h.getSize().height() / 2) * scale));
        assertEquals(0xFF000000, turned);
    }

    @Test
    public void backWritesTheGraffitiIntoItsOwnSlot() throws Exception {
        // slot 5 holds another graffiti
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With slot 5 taken, the next check shows Back storing this graffiti in slot 4.
        preferences.edit().putBoolean("slot_5_enabled", true).putString("slot_5", "{\"id\":\"other\"}").commit();
        activity.onBackPressed();
        assertTrue(preferences.getBoolean("slot_4_enabled", false));
        JSONObject saved = new JSONObject(preferences.getString("slot_4", ""));
        assertEquals(canvas.getUuid(), saved.getString("id"));
        assertEquals(2, saved.getJSONArray("items").length());
        // The stored JSON carries the canvas's uuid, both letters and a non-empty thumbnail, and
        // Back finishes the activity.
        assertTrue(saved.getString("thumbnail").length() > 0);
        assertTrue(activity.isFinishing());

        activity.onBackPressed();
        // A second Back does not take another slot, and slot 5 keeps the other graffiti.
        assertFalse(preferences.getBoolean("slot_3_enabled", false));
        assertEquals("other", new JSONObject(preferences.getString("slot_5", "")).getString("id"));
    }

    @Test
    public void savedGraffitiLoadsBackWithItsBackgroundLettersAndStyles() throws Exception {
        File file = ownPicture();
        canvas.setGraffitiBackgroundFromFile(file);
        // the H gets a shadow, the i a shadow and an outline
        GraffitiCharacter h = letter(0);
        touchLetter(MotionEvent.ACTION_DOWN, h);
        activity.findViewById(R.id.shadowbtn).performClick();
        idle();
        activity.findViewById(R.id.shadowswitch).performClick();
        touchLetter(MotionEvent.ACTION_DOWN, letter(1));
        idle();
        activity.findViewById(R.id.shadowswitch).performClick();
        activity.findViewById(R.id.shadowhideshowbarbtn).performClick();
        idle();
        activity.findViewById(R.id.outlinebtn).performClick();
        idle();
        activity.findViewById(R.id.outlineswitch).performClick();
        // With no slot taken yet, Back stores this graffiti in slot 5, which is read below.
        activity.onBackPressed();

        // A fresh activity's canvas loads the stored JSON, so nothing is shared with the first
        // one.
        GraffitiBitmap loaded = Robolectric.buildActivity(MainActivity.class).setup().get().getGraffitiBitmap();
        loaded.fromJson(PreferenceManager.getDefaultSharedPreferences(activity).getString("slot_5", ""));
        GraffitiCharacter loadedh = (GraffitiCharacter) ((LinkedList<?>) field(loaded, "drawelements")).get(0);
        assertEquals(h.getX(), loadedh.getX());
        assertEquals(h.getY(), loadedh.getY());
        // a letter that never had a font loads with the default typeface
        assertEquals("", ((GraffitiCharacter) GraffitiCharacter.fromJsonStatic(activity, new GraffitiCharacter(activity).toJson())).getFontPath());
        // The loaded view is drawn once into an offscreen bitmap before its screenshot is
        // compared.
        loaded.draw(new Canvas(Bitmap.createBitmap(loaded.getWidth(), loaded.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(canvas.getShareScreenShot().getPixel(5, 5), loaded.getShareScreenShot().getPixel(5, 5));
        // A file background is stored under "background" as its path.
        assertEquals(file.getPath(), new JSONObject(loaded.toJson()).getString("background"));
        // a preset background picked afterwards replaces the file in what is saved
        loaded.setGraffitiBackgroundFromAsset("background/3.jpg");
        // The preset's asset path is stored under "backgroundasset".
        assertEquals("background/3.jpg", new JSONObject(loaded.toJson()).getString("backgroundasset"));
    }
}
