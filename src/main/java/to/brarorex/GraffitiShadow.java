/*
 * A fragment panel that edits the shadow settings of a GraffitiDraw through the string-keyed map
 * returned by its getProperty(). The keys are "shadow" (boolean), "shadowradius", "shadowx" and
 * "shadowy" (floats) and "shadowcolor" (int). onCreateView fills the checkbox, three seek bars and
 * the color swatch from that map, using defaults for missing keys, and mirrors the layout for LEFT
 * or RIGHT placement. Each change handler writes back into the same map and then asks
 * MainActivity's graffiti bitmap to redraw. Instances are meant to come from newGraffitiShadow,
 * since the draw target, orientation and listener are set only there.
 */
package to.brarorex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;

import to.colorpicker.ColorPickerView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GraffitiShadow#newGraffitiShadow} factory method to
 * create an instance of this fragment.
 */
public class GraffitiShadow extends Fragment implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, GraffitiSelectColor.GraffitiSelectColorListener {

    /**
     * Orientation values; any value other than LEFT is laid out as the right-side variant.
     */
    public static int LEFT = 0, RIGHT = 1;

    /**
     * Called when the panel collapses to its thin bar or when closeGraffitiShadow runs; the panel
     * passes itself so the owner can tell which panel it was.
     */
    interface GraffitiShadowListener {
        void onGraffitiShadowHidden(GraffitiShadow shadow);
    }

    /**
     * Drawing whose property map every handler reads and writes; set only by the factory.
     */
    private GraffitiDraw graffitidraw;

    /**
     * Decides which parent edge the hide/show strip is pinned to and which arrow images are shown.
     */
    private int orientation;

    /**
     * True while the panel is collapsed to its narrow bar; flipped by each click on the hide/show
     * strip.
     */
    private boolean barhidden;

    /**
     * Colour last reported by the picker while its dialog is open; it is seeded with the current
     * colour and written to the map only when OK is pressed.
     */
    private int colorchanged;

    /**
     * May be null; every call on it is guarded.
     */
    private GraffitiShadowListener listener;

    public GraffitiShadow() {
        // Required empty public constructor
    }

    /**
     * The fields are assigned directly rather than through fragment arguments, so they live only
     * in this instance, and a fragment rebuilt by the system through the empty constructor has no
     * draw target.
     */
    public static GraffitiShadow newGraffitiShadow(GraffitiDraw graffitidraw, int orientation, GraffitiShadowListener listener) {
        GraffitiShadow fragment = new GraffitiShadow();
        fragment.graffitidraw = graffitidraw;
        fragment.orientation = orientation;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Without a draw target there is nothing to edit, so the superclass view is returned,
        // which for a plain Fragment is null.
        if (graffitidraw != null) {
            // Shadow keys may be absent until the shadow checkbox is first toggled, hence each
            // containsKey check with a fallback value.
            HashMap<String, Object> map = graffitidraw.getProperty();
            view = inflater.inflate(R.layout.shadow, null);

            TextView textview = (TextView) view.findViewById(R.id.shadowradiustextview);
            if (map.containsKey("shadowradius")) {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.shadowradiustextseekbar);
                // Values are stored as Float and truncated for the seek bar, e.g. 7.9f shows as 7.
                seekbar.setProgress(((Float) map.get("shadowradius")).intValue());
                textview.setText(String.format(view.getContext().getString(R.string.shadowradius), ((Float) map.get("shadowradius")).intValue()));
                // The listener is attached after the progress is set, and onProgressChanged
                // ignores non-user changes, so filling in the UI writes nothing back to the map.
                seekbar.setOnSeekBarChangeListener(this);
            } else {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.shadowradiustextseekbar);
                // Default radius 5 is only displayed here; it reaches the map when the checkbox is
                // first toggled.
                textview.setText(String.format(view.getContext().getString(R.string.shadowradius), 5));
                seekbar.setProgress(5);
                seekbar.setOnSeekBarChangeListener(this);
            }

            ImageView imageview = (ImageView) view.findViewById(R.id.shadowcolorview);
            if (map.containsKey("shadowcolor")) {
                // The stored colour is a boxed Integer holding an ARGB value, which the cast
                // unboxes.
                imageview.setBackgroundColor((int) map.get("shadowcolor"));
            } else {
                // White matches the fallback used by onCheckedChanged and onClick when no colour
                // is stored.
                imageview.setBackgroundColor(Color.WHITE);
            }
            imageview.setOnClickListener(this);

            textview = (TextView) view.findViewById(R.id.shadowdistancextextview);
            if (map.containsKey("shadowx")) {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.shadowxdistanceseekbar);
                seekbar.setProgress(((Float) map.get("shadowx")).intValue());
                textview.setText(String.format(view.getContext().getString(R.string.shadowdistancex), ((Float) map.get("shadowx")).intValue()));
                seekbar.setOnSeekBarChangeListener(this);
            } else {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.shadowxdistanceseekbar);
                // Default x offset of 2; the y offset below uses the same default.
                seekbar.setProgress(2);
                textview.setText(String.format(view.getContext().getString(R.string.shadowdistancex), 2));
                seekbar.setOnSeekBarChangeListener(this);
            }

            textview = (TextView) view.findViewById(R.id.shadowdistanceytextview);
            if (map.containsKey("shadowy")) {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.shadowdistanceyseekbar);
                seekbar.setProgress(((Float) map.get("shadowy")).intValue());
                textview.setText(String.format(view.getContext().getString(R.string.shadowdistancey), ((Float) map.get("shadowy")).intValue()));
                seekbar.setOnSeekBarChangeListener(this);
            } else {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.shadowdistanceyseekbar);
                seekbar.setProgress(2);
                textview.setText(String.format(view.getContext().getString(R.string.shadowdistancey), 2));
                seekbar.setOnSeekBarChangeListener(this);
            }

            CheckBox checkbox = (CheckBox) view.findViewById(R.id.shadowswitch);
            // A missing "shadow" key counts as disabled.
            boolean shadowenabled = false;
            if (map.containsKey("shadow")) {
                shadowenabled = (boolean) map.get("shadow");
            }
            // The dependent controls are greyed out unless the shadow is on.
            if (shadowenabled) {
                checkbox.setChecked(true);
                setBtnEnabled(view, true);
            } else {
                checkbox.setChecked(false);
                setBtnEnabled(view, false);
            }
            // Attached after setChecked so that setting the initial state does not fire the
            // handler.
            checkbox.setOnCheckedChangeListener(this);

            // For LEFT the hide/show strip is pinned to the panel's right edge, the content block
            // sits to its left, and left-pointing arrows and left bar lines are used; the else
            // branch mirrors this for the right side.
            if (orientation == LEFT) {
                View viewlayout = view.findViewById(R.id.shadowhideshowbarbtn);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewlayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                viewlayout.setLayoutParams(params);
                viewlayout.setOnClickListener(this);
                ImageView imgview = (ImageView) view.findViewById(R.id.shadowlinebar);
                imgview.setImageDrawable(this.getResources().getDrawable(R.drawable.bararrowleft));
                viewlayout = view.findViewById(R.id.shadow1);
                params = (RelativeLayout.LayoutParams) viewlayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.LEFT_OF, R.id.shadowhideshowbarbtn);
                viewlayout.setLayoutParams(params);
                // setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back
                // to setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.findViewById(R.id.shadowplaceholder1).setBackground(this.getResources().getDrawable(R.drawable.leftbarline));
                    view.findViewById(R.id.shadowplaceholder2).setBackground(this.getResources().getDrawable(R.drawable.leftbarline));
                    view.findViewById(R.id.shadowlinebar).setBackground(this.getResources().getDrawable(R.drawable.leftbarline));
                } else {
                    view.findViewById(R.id.shadowplaceholder1).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.leftbarline));
                    view.findViewById(R.id.shadowplaceholder2).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.leftbarline));
                    view.findViewById(R.id.shadowlinebar).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.leftbarline));
                }
            } else {
                View viewlayout = view.findViewById(R.id.shadowhideshowbarbtn);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewlayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                viewlayout.setLayoutParams(params);
                viewlayout.setOnClickListener(this);
                ImageView imgview = (ImageView) view.findViewById(R.id.shadowlinebar);
                imgview.setImageDrawable(this.getResources().getDrawable(R.drawable.bararrowright));
                viewlayout = view.findViewById(R.id.shadow1);
                params = (RelativeLayout.LayoutParams) viewlayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.shadowhideshowbarbtn);
                viewlayout.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.findViewById(R.id.shadowplaceholder1).setBackground(this.getResources().getDrawable(R.drawable.rightbarline));
                    view.findViewById(R.id.shadowplaceholder2).setBackground(this.getResources().getDrawable(R.drawable.rightbarline));
                    view.findViewById(R.id.shadowlinebar).setBackground(this.getResources().getDrawable(R.drawable.rightbarline));
                } else {
                    view.findViewById(R.id.shadowplaceholder1).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rightbarline));
                    view.findViewById(R.id.shadowplaceholder2).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rightbarline));
                    view.findViewById(R.id.shadowlinebar).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rightbarline));
                }
            }
        } else
            view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Enables or disables the three seek bars, their labels and the colour swatch together; the
     * checkbox is left alone so the shadow can be switched back on.
     */
    private void setBtnEnabled(View view, boolean value) {
        view.findViewById(R.id.shadowdistanceyseekbar).setEnabled(value);
        view.findViewById(R.id.shadowdistanceytextview).setEnabled(value);
        view.findViewById(R.id.shadowxdistanceseekbar).setEnabled(value);
        view.findViewById(R.id.shadowdistancextextview).setEnabled(value);
        view.findViewById(R.id.shadowradiustextseekbar).setEnabled(value);
        view.findViewById(R.id.shadowradiustextview).setEnabled(value);
        view.findViewById(R.id.shadowcolorview).setEnabled(value);
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean enabled) {
        View view = getView();
        // getView is null once the view is destroyed, and then the toggle is ignored.
        if (view != null) {
            if (btn.getId() == R.id.shadowswitch) {
                HashMap<String, Object> map = graffitidraw.getProperty();
                if (map.containsKey("shadow")) {
                    map.put("shadow", enabled);
                } else {
                    map.put("shadow", enabled);
                    map.put("shadowx", (float) ((SeekBar) view.findViewById(R.id.shadowxdistanceseekbar)).getProgress());
                    map.put("shadowy", (float) ((SeekBar) view.findViewById(R.id.shadowdistanceyseekbar)).getProgress());
                    map.put("shadowradius", (float) ((SeekBar) view.findViewById(R.id.shadowradiustextseekbar)).getProgress());
                    map.put("shadowcolor", Color.WHITE);
                }
                if (enabled) {
                    setBtnEnabled(view, true);
                } else {
                    setBtnEnabled(view, false);
                }
                // Redraws through the activity singleton so the canvas reflects the new flag at
                // once.
                MainActivity.getInstance().getGraffitiBitmap().reDraw();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int value, boolean fromuser) {
        // Only user drags are stored; the setProgress calls in onCreateView arrive with fromuser
        // false.
        if (fromuser) {
            View view = getView();
            if (view != null) {
                HashMap<String, Object> map = graffitidraw.getProperty();
                // Each bar updates its own label and map key as a float, e.g. progress 12 on the x
                // bar stores 12.0f under "shadowx".
                switch (seekbar.getId()) {
                    case R.id.shadowradiustextseekbar:
                        TextView textview = (TextView) view.findViewById(R.id.shadowradiustextview);
                        textview.setText(String.format(this.getResources().getString(R.string.shadowradius), value));
                        map.put("shadowradius", (float) value);
                        break;
                    case R.id.shadowxdistanceseekbar:
                        textview = (TextView) view.findViewById(R.id.shadowdistancextextview);
                        textview.setText(String.format(this.getResources().getString(R.string.shadowdistancex), value));
                        map.put("shadowx", (float) value);
                        break;
                    case R.id.shadowdistanceyseekbar:
                        textview = (TextView) view.findViewById(R.id.shadowdistanceytextview);
                        textview.setText(String.format(this.getResources().getString(R.string.shadowdistancey), value));
                        map.put("shadowy", (float) value);
                        break;
                }
                // The redraw runs on every user progress step, including for any bar id not
                // matched above.
                MainActivity.getInstance().getGraffitiBitmap().reDraw();
            }
        }
    }

    /**
     * The start and stop of tracking need no handling because changes are applied continuously in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Only notifies the listener; the panel changes neither its own width nor barhidden here.
     */
    public void closeGraffitiShadow() {
        if (listener != null)
            listener.onGraffitiShadowHidden(this);
    }

    @Override
    public void onClick(View v) {
        Log.e("e", "Buton click");
        View view = getView();
        // The colour swatch and the hide/show strip both arrive here and are told apart by view
        // id.
        switch (v.getId()) {
            case R.id.shadowcolorview:
                if (view != null) {
                    HashMap<String, Object> map = graffitidraw.getProperty();
                    // White is the fallback when no colour is stored yet, as in onCreateView.
                    int color = Color.WHITE;
                    if (map.containsKey("shadowcolor")) {
                        color = (int) map.get("shadowcolor");
                    }
                    ViewColor(view, color);
                }
                break;

            case R.id.shadowhideshowbarbtn:
                if (view != null) {
                    ImageView imgview = (ImageView) view.findViewById(R.id.shadowlinebar);
                    // Collapsing shrinks the panel root to 14 dp, e.g. 28 px at density 2.0,
                    // leaving only the strip visible, and flips the arrow to point back toward the
                    // hidden content.
                    if (!barhidden) {
                        float density = this.getResources().getDisplayMetrics().density;
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.width = Math.round(14 * density);
                        view.setLayoutParams(params);
                        if (orientation == LEFT) {
                            imgview.setImageDrawable(this.getResources().getDrawable(R.drawable.bararrowright));
                        } else {
                            imgview.setImageDrawable(this.getResources().getDrawable(R.drawable.bararrowleft));
                        }
                        barhidden = true;
                        // The listener is told only on collapse, not on expand.
                        if (listener != null)
                            listener.onGraffitiShadowHidden(this);
                    } else {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        // Expanding restores WRAP_CONTENT so the panel measures to its content
                        // again, and the arrow returns to the orientation's original image.
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        view.setLayoutParams(params);
                        imgview.setImageDrawable(this.getResources().getDrawable(R.drawable.bararrow));
                        if (orientation == LEFT) {
                            imgview.setImageDrawable(this.getResources().getDrawable(R.drawable.bararrowleft));
                        } else {
                            imgview.setImageDrawable(this.getResources().getDrawable(R.drawable.bararrowright));
                        }
                        barhidden = false;
                    }
                }
                break;
        }
    }

    /**
     * Shows a modal colour picker seeded with the given colour. Picker changes only update
     * colorchanged; the map, swatch and canvas change only on OK, and Cancel discards the choice.
     */
    private void ViewColor(View view, int color) {
        View colorview = LayoutInflater.from(view.getContext()).inflate(R.layout.colordropdown, null);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(view.getContext());
        dialogbuilder.setTitle(R.string.color);
        dialogbuilder.setView(colorview);
        dialogbuilder.setNegativeButton(android.R.string.cancel, null);
        dialogbuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, Object> map = graffitidraw.getProperty();
                map.put("shadowcolor", colorchanged);
                // The fragment view may be gone while the dialog was open, so only the swatch
                // update is guarded; the map write and redraw still run.
                View view = getView();
                if (view != null) {
                    ImageView imageview = (ImageView) view.findViewById(R.id.shadowcolorview);
                    imageview.setBackgroundColor(colorchanged);
                }
                MainActivity.getInstance().getGraffitiBitmap().reDraw();
            }
        });
        final AlertDialog dialog = dialogbuilder.create();
        // The dialog is registered on the activity's dialog stack and removed again on dismiss,
        // whichever way it closes.
        MainActivity.getInstance().getDialogStack().add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                MainActivity.getInstance().getDialogStack().remove(dialog);
            }
        });
        // Seeded before show, so pressing OK without touching the picker stores the original
        // colour.
        colorchanged = color;
        ColorPickerView colorpicker = (ColorPickerView) colorview.findViewById(R.id.color_picker_view_dropdown);
        colorpicker.setColor(color);
        colorpicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                colorchanged = color;
            }
        });
        dialog.show();
    }

    @Override
    public void onColorSelect(int color) {
        View view = getView();
        if (view != null) {
            HashMap<String, Object> map = graffitidraw.getProperty();
            ImageView imageview = (ImageView) view.findViewById(R.id.shadowcolorview);
            imageview.setBackgroundColor(color);
            map.put("shadowcolor", color);
            MainActivity.getInstance().getGraffitiBitmap().reDraw();
        }
    }
}
