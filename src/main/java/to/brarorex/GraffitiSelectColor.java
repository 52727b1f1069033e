/*
 * Shows a colour-selection dialog that previews copies of one or more GraffitiCharacter objects in
 * its own GraffitiBitmap, recoloured live as the picker moves. The constructor builds the dialog
 * once; a SelectColor overload then copies the characters, sets up the picker and shows the dialog
 * through init. When the window appears, onShow lays the copies out centred in the preview,
 * shrinking the font if they are too wide. Tapping the new-colour panel reports the current colour
 * to the listener and closes the dialog.
 */
package to.brarorex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.LinkedList;

import to.colorpicker.ColorPickerPanelView;
import to.colorpicker.ColorPickerView;

public class GraffitiSelectColor implements DialogInterface.OnShowListener, ColorPickerView.OnColorChangedListener, View.OnClickListener {

    private GraffitiBitmap graffitibitmap;
    /**
     * Holds copies of the characters, so recolouring and resizing the preview leaves the caller's
     * objects alone.
     */
    private LinkedList<GraffitiCharacter> character;
    private AlertDialog dialog;
    private View view;
    private ColorPickerView colorpickerview;
    private Context context;
    private GraffitiSelectColorListener listener;
    /**
     * The colour currently chosen in the picker; onClick reports this value.
     */
    private int color;

    private Resources getResources() {
        return context.getResources();
    }

    interface GraffitiSelectColorListener {
        void onColorSelect(int color);
    }

    public static GraffitiSelectColor newInstance(Context context, GraffitiSelectColorListener listener) {
        return new GraffitiSelectColor(context, listener);
    }

    /**
     * The view and dialog are created once here, and the show listener is set before any
     * SelectColor call can show the dialog.
     */
    public GraffitiSelectColor(Context context, GraffitiSelectColorListener listener) {
        this.character = new LinkedList<GraffitiCharacter>();
        this.context = context;
        this.listener = listener;
        this.view = LayoutInflater.from(context)
                .inflate(R.layout.colorpreview, null);
        colorpickerview = (ColorPickerView) view.findViewById(R.id.color_picker_view);

        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
        dialogbuilder.setTitle(R.string.selectcolor);
        dialogbuilder.setView(this.view);
        this.dialog = dialogbuilder.create();
        this.dialog.setOnShowListener(this);
    }

    /**
     * The preview bitmap is looked up here so onColorChanged can redraw it; calling onColorChanged
     * last applies the starting colour to the new copy.
     */
    public void SelectColor(GraffitiCharacter character, int color) {
        graffitibitmap = (GraffitiBitmap)view.findViewById(R.id.displaycolor);
        this.color = color;
        GraffitiCharacter c = new GraffitiCharacter(character);
        this.character.add(c);
        init(color);

        onColorChanged(color);
    }

    /**
     * Lays the copies out in a row centred in the preview. With a 600x300 preview and glyph widths
     * 100 and 120, tallest 80, the row is 220 wide, so x starts at 300 - 110 = 190 and the
     * baseline is at 150 + 40 = 190.
     */
    private void calculateposition() {

        Iterator<GraffitiCharacter> c = character.iterator();
        int width = 0;
        int height = 0;
        int offsetx;
        int offsety;
        String text = "";

        while(c.hasNext()) {
            GraffitiCharacter gc = c.next();
            text += Character.toString(gc.getCharacter());
            Rect measure = gc.getCharSize();
            width += measure.width();
            if(measure.height() > height) {
                height = measure.height();
            }
        }

        // Integer halves are used, so odd sizes round down by one pixel.
        offsetx = this.graffitibitmap.getWidth() / 2 - width / 2;
        offsety = this.graffitibitmap.getHeight() / 2 + height / 2;

        Log.e("e", "offsetx: " + Integer.toString(offsetx));
        Log.e("e", "offsety: " + Integer.toString(offsety));

        int size = 150;

        boolean sizeset = false;

        // Only when the row is wider than the preview is the font shrunk, one point at a time from
        // 150, measuring the whole string in the first character's font until it fits; x is
        // re-centred on each pass.
        if(width > this.graffitibitmap.getWidth()) {
            Log.e("e", "Resize");
            sizeset = true;
            Rect measure;
            do {
                size--;
                measure = ImageUtils.measureText(text,
                        size,
                        Typeface.createFromAsset(getResources().getAssets(), character.getFirst().getFontPath()));
                offsetx = Math.round(this.graffitibitmap.getWidth() / 2 - measure.width() / 2);
            } while (measure.width() > this.graffitibitmap.getWidth());
        }

        // Each copy gets the shrunk size and first character's font when resizing happened, is
        // placed at the running x and added to the preview, and x then moves on by that glyph's
        // width.
        c = character.iterator();

        while(c.hasNext()) {
            GraffitiCharacter gc = c.next();
            if(sizeset) {
                gc.setFontSize(size);
                gc.setFont(getResources().getAssets(), character.getFirst().getFontPath());
            }
            Rect r = gc.getCharSize();
            gc.setPosition(offsetx, offsety);
            this.graffitibitmap.addDrawElement(gc);
            offsetx += r.width();
        }

    }

    /**
     * Same as the single-character overload, but copies every character of the list in order.
     */
    public void SelectColor(LinkedList<GraffitiCharacter> characters, int color) {
        graffitibitmap = (GraffitiBitmap)view.findViewById(R.id.displaycolor);
        this.color = color;

        Iterator<GraffitiCharacter> c = characters.iterator();
        while(c.hasNext()) {
            this.character.add(new GraffitiCharacter(c.next()));
        }

        init(color);

        onColorChanged(color);
    }

    /**
     * The old-colour panel keeps the starting colour for comparison, while onColorChanged fills
     * the new-colour panel.
     */
    private void init(int color) {
        this.colorpickerview.setColor(this.color);
        this.colorpickerview.setOnColorChangedListener(this);

        ColorPickerPanelView colorpanel = (ColorPickerPanelView)this.view.findViewById(R.id.old_color_panel);
        colorpanel.setColor(color);
        DisplayMetrics display = getResources().getDisplayMetrics();

        // Registered on the activity's dialog stack before showing and removed by the dismiss
        // listener.
        MainActivity.getInstance().getDialogStack().add(this.dialog);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                MainActivity.getInstance().getDialogStack().remove(dialog);
            }
        });
        dialog.show();

        // The width is set after show(); it makes the dialog the screen width minus 50 pixels,
        // e.g. 1080 gives 1030.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = display.widthPixels - 50;
        dialog.getWindow().setAttributes(lp);

        ColorPickerPanelView colorpanel1 = (ColorPickerPanelView)this.view.findViewById(R.id.new_color_panel);
        colorpanel1.setOnClickListener(this);
    }

    /**
     * Layout waits until the dialog is shown because calculateposition reads the preview's width
     * and height.
     */
    public void onShow(DialogInterface dialogInterface) {
        calculateposition();
        this.graffitibitmap.reDraw();
        this.graffitibitmap.invalidate();
    }

    /**
     * Every copy takes the new colour and the preview redraws, so the swatch and the sample text
     * stay in step with the picker.
     */
    @Override
    public void onColorChanged(int color) {
        this.color = color;
        ColorPickerPanelView colorpanel = (ColorPickerPanelView)this.view.findViewById(R.id.new_color_panel);
        colorpanel.setColor(color);


        Iterator<GraffitiCharacter> chars = character.iterator();

        while(chars.hasNext()) {
            GraffitiCharacter c = chars.next();
            c.setColor(color);
        }

        this.graffitibitmap.reDraw();
        this.graffitibitmap.invalidate();
    }

    /**
     * Only the new-colour panel uses this listener; the dismiss then takes the dialog off the
     * activity's dialog stack.
     */
    @Override
    public void onClick(View view) {
        if(this.listener != null)
            this.listener.onColorSelect(this.color);
        this.dialog.dismiss();
    }
}
