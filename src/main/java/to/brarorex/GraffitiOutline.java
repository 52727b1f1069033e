/*
 * Provides a side panel for editing a text outline effect whose settings live in the property map
 * returned by GraffitiDraw.getProperty(), under the keys outlineeffect, outlineeffectwidth,
 * outlineeffectmiter, outlineeffectjoin and outlineeffectcolor. onCreateView copies the map into
 * the checkbox, two seek bars, the join spinner and the colour swatch, filling in defaults for
 * absent keys. Each widget's listener then writes its value back into the same map and asks the
 * main activity's GraffitiBitmap to redraw. The colour swatch opens a picker dialog that is kept
 * on the activity's dialog stack while showing. The hide/show button collapses the panel to a thin
 * strip and reports the hide to the registered listener.
 */
package to.brarorex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import to.colorpicker.ColorPickerView;

/**
 * One object serves as listener for every widget in its layout, and each callback tells the
 * widgets apart by view id.
 */
public class GraffitiOutline extends Fragment implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, GraffitiSelectColor.GraffitiSelectColorListener, AdapterView.OnItemSelectedListener {

    /**
     * Told when the user collapses the panel, either with the bar button or through
     * closeGraffitiOutline; it may be null.
     */
    private GraffitiOutlineListener listener;
    /**
     * LEFT or RIGHT; it decides which edge the hide/show button is pinned to and which arrow and
     * bar drawables are used.
     */
    private int orientation;
    /**
     * True while the panel is collapsed to its narrow strip; it starts false, so the first button
     * press collapses it.
     */
    private boolean barhidden;
    /**
     * Source of the property map that every listener reads and writes; it is set only by
     * newGraffitiOutline.
     */
    private GraffitiDraw graffitidraw;

    interface GraffitiOutlineListener {
        void onGraffitiOutlineHidden(GraffitiOutline outline);
    }

    public static int LEFT = 0;
    public static int RIGHT = 1;

    /**
     * The fields are assigned directly rather than through arguments, so a fragment built any
     * other way has a null graffitidraw and onCreateView falls back to the base view.
     */
    public static GraffitiOutline newGraffitiOutline(GraffitiDraw graffitidraw, int orientation, GraffitiOutlineListener listener) {
        GraffitiOutline fragment = new GraffitiOutline();
        fragment.graffitidraw = graffitidraw;
        fragment.orientation = orientation;
        fragment.listener = listener;
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Without a drawing there is no map to edit, so the base Fragment view is returned instead
        // of the outline layout.
        if(this.graffitidraw != null) {

            // The map is the live property store, not a copy, so later puts in the listeners
            // change the drawing directly.
            HashMap<String, Object> map = this.graffitidraw.getProperty();

            view = inflater.inflate(R.layout.outline, null);

            TextView textview = (TextView)view.findViewById(R.id.outlinewidthtextview);

            // An absent width key means the outline was never set up; the bar and label then show
            // 5, which onCheckedChanged later copies into the map.
            if(map.containsKey("outlineeffectwidth")) {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.outlinewidthseekbar);
                seekbar.setProgress((Integer)map.get("outlineeffectwidth"));
                textview.setText(String.format(view.getContext().getString(R.string.outlinewidth), (Integer)map.get("outlineeffectwidth")));
                // Each listener is attached after setProgress, and onProgressChanged also ignores
                // changes not made by the user, so filling in the stored value writes nothing
                // back.
                seekbar.setOnSeekBarChangeListener(this);
            } else {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.outlinewidthseekbar);
                textview.setText(String.format(view.getContext().getString(R.string.outlinewidth), 5));
                seekbar.setProgress(5);
               seekbar.setOnSeekBarChangeListener(this);
            }

            ImageView imageview = (ImageView)view.findViewById(R.id.outlinecolorview);

            // White is the same default colour that onCheckedChanged stores on first enable, so
            // the swatch matches what will be drawn.
            if(map.containsKey("outlineeffectcolor")) {
                imageview.setBackgroundColor((Integer)map.get("outlineeffectcolor"));
            } else {
                imageview.setBackgroundColor(Color.WHITE);
            }

            imageview.setOnClickListener(this);

            textview = (TextView)view.findViewById(R.id.outlinemiter);

            // An absent miter key shows 2; like the width, this seek bar value is read back into
            // the map on first enable.
            if(map.containsKey("outlineeffectmiter")) {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.outlinemiterseekbar);
                seekbar.setProgress((Integer)map.get("outlineeffectmiter"));
                textview.setText(String.format(view.getContext().getString(R.string.outlinemiter), (Integer)map.get("outlineeffectmiter")));
                seekbar.setOnSeekBarChangeListener(this);
            } else {
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.outlinemiterseekbar);
                seekbar.setProgress(2);
                textview.setText(String.format(view.getContext().getString(R.string.outlinemiter), 2));
                seekbar.setOnSeekBarChangeListener(this);
            }

            // The label order must match the indexes used below and the names matched in
            // onItemSelected: 0 is Bevel, 1 is Miter, 2 is Round.
            ArrayAdapter stringlist = new ArrayAdapter<String>(view.getContext(),android.R.layout.simple_list_item_1,
                    new String[]{"Bevel", "Miter", "Round"}) {
                // Only the closed spinner's view is restyled to 16sp white text; the drop-down
                // rows keep the default look.
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v =super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(16);
                    ((TextView) v).setTextColor(getResources().getColorStateList(android.R.color.white));
                    return v;
                }

                public View getDropDownView(int position, View convertView,ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    return v;
                }
            };

            Spinner spinner = (Spinner)view.findViewById(R.id.outlinespinnerlayout);
            spinner.setAdapter(stringlist);

            // The stored Paint.Join is turned back into a spinner index; an absent key selects
            // Bevel, which is also the join stored on first enable.
            if(map.containsKey("outlineeffectjoin")) {
                Paint.Join value = (Paint.Join)map.get("outlineeffectjoin");
                if(value == Paint.Join.BEVEL) {
                    spinner.setSelection(0);
                } else if(value == Paint.Join.MITER) {
                    spinner.setSelection(1);
                } else if(value == Paint.Join.ROUND) {
                    spinner.setSelection(2);
                }
            } else {
                spinner.setSelection(0);
            }

            spinner.setOnItemSelectedListener(this);

            CheckBox checkbox = (CheckBox)view.findViewById(R.id.outlineswitch);

            // A missing outlineeffect key counts as disabled, so all editing widgets start greyed
            // out.
            boolean outlineenabled = false;

            if(map.containsKey("outlineeffect")) {
                outlineenabled = (Boolean)map.get("outlineeffect");
            }

            if(outlineenabled) {
                checkbox.setChecked(true);
                setBtnEnabled(view, true);
            } else {
                checkbox.setChecked(false);
                setBtnEnabled(view, false);
            }

            // Attached after setChecked, so restoring the stored state does not run
            // onCheckedChanged and rewrite the map.
            checkbox.setOnCheckedChangeListener(this);

            // For LEFT the toggle button is pinned to the parent's right edge and the content sits
            // left of it, with arrows and bar lines for a left-hand panel; RIGHT mirrors all of
            // this.
            if(this.orientation == LEFT) {
                View viewlayout = view.findViewById(R.id.outlinehideshowbarbtn);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewlayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                viewlayout.setLayoutParams(params);
                viewlayout.setOnClickListener(this);
                ((ImageView)view.findViewById(R.id.outlinelinebar)).setImageDrawable(getResources().getDrawable(R.drawable.bararrowleft));
                viewlayout = view.findViewById(R.id.outline1);
                params = (RelativeLayout.LayoutParams)viewlayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.LEFT_OF, R.id.outlinehideshowbarbtn);
                viewlayout.setLayoutParams(params);

                // View.setBackground exists only from API 16 (Jelly Bean), so older devices use
                // setBackgroundDrawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.findViewById(R.id.outlineplaceholder1).setBackground(getResources().getDrawable(R.drawable.leftbarline));
                    view.findViewById(R.id.outlineplaceholder2).setBackground(getResources().getDrawable(R.drawable.leftbarline));
                    view.findViewById(R.id.outlinelinebar).setBackground(getResources().getDrawable(R.drawable.leftbarline));
                } else {
                    view.findViewById(R.id.outlineplaceholder1).setBackgroundDrawable(getResources().getDrawable(R.drawable.leftbarline));
                    view.findViewById(R.id.outlineplaceholder2).setBackgroundDrawable(getResources().getDrawable(R.drawable.leftbarline));
                    view.findViewById(R.id.outlinelinebar).setBackgroundDrawable(getResources().getDrawable(R.drawable.leftbarline));
                }

            } else {
                View viewlayout = view.findViewById(R.id.outlinehideshowbarbtn);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewlayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                viewlayout.setLayoutParams(params);
                viewlayout.setOnClickListener(this);
                ((ImageView)view.findViewById(R.id.outlinelinebar)).setImageDrawable(getResources().getDrawable(R.drawable.bararrowright));
                viewlayout = view.findViewById(R.id.outline1);
                params = (RelativeLayout.LayoutParams)viewlayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.outlinehideshowbarbtn);
                viewlayout.setLayoutParams(params);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.findViewById(R.id.outlineplaceholder1).setBackground(getResources().getDrawable(R.drawable.rightbarline));
                    view.findViewById(R.id.outlineplaceholder2).setBackground(getResources().getDrawable(R.drawable.rightbarline));
                    view.findViewById(R.id.outlinelinebar).setBackground(getResources().getDrawable(R.drawable.rightbarline));
                } else {
                    view.findViewById(R.id.outlineplaceholder1).setBackgroundDrawable(getResources().getDrawable(R.drawable.rightbarline));
                    view.findViewById(R.id.outlineplaceholder2).setBackgroundDrawable(getResources().getDrawable(R.drawable.rightbarline));
                    view.findViewById(R.id.outlinelinebar).setBackgroundDrawable(getResources().getDrawable(R.drawable.rightbarline));
                }

            }
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    /**
     * Enables or disables every editing control together, following the outline checkbox; the
     * checkbox itself and the hide/show button stay usable.
     */
    private void setBtnEnabled(View view, boolean value) {
        view.findViewById(R.id.outlinewidthseekbar).setEnabled(value);
        view.findViewById(R.id.outlinewidthtextview).setEnabled(value);
        view.findViewById(R.id.outlinemiter).setEnabled(value);
        view.findViewById(R.id.outlinemiterseekbar).setEnabled(value);
        view.findViewById(R.id.outlinespinnerlayout).setEnabled(value);
        view.findViewById(R.id.outlinecolorview).setEnabled(value);
    }

    /**
     * Only the outline checkbox is handled, and only while the fragment has a view, because the
     * seek bar values are read from it.
     */
    public void onCheckedChanged(CompoundButton btn, boolean enabled) {
        View view = this.getView();
        if(view != null) {
            switch (btn.getId()) {
                case R.id.outlineswitch:
                    HashMap<String, Object> map = this.graffitidraw.getProperty();
                    // The first time the outline is toggled the map has no outline keys, so all
                    // five are seeded: width and miter from the seek bars as shown, Bevel and
                    // white matching what onCreateView displayed. Later toggles change only the
                    // on/off flag.
                    if(map.containsKey("outlineeffect")) {
                        map.put("outlineeffect", enabled);
                    } else {
                        map.put("outlineeffect", enabled);
                        map.put("outlineeffectwidth", ((SeekBar) view.findViewById(R.id.outlinewidthseekbar)).getProgress());
                        map.put("outlineeffectmiter", ((SeekBar) view.findViewById(R.id.outlinemiterseekbar)).getProgress());
                        map.put("outlineeffectjoin", Paint.Join.BEVEL);
                        map.put("outlineeffectcolor", Color.WHITE);
                    }

                    if(enabled)
                        setBtnEnabled(view, true);
                    else
                        setBtnEnabled(view, false);


                    // The drawing is redrawn through the activity singleton so the outline change
                    // shows at once.
                    MainActivity.getInstance().getGraffitiBitmap().reDraw();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Both seek bars share this method; each case updates its own label through the format string
     * and stores the new integer under its map key.
     */
    public void onProgressChanged(SeekBar seekbar, int value, boolean fromuser) {
        // Ignoring programmatic changes keeps setProgress in onCreateView from writing values or
        // redrawing.
        if(fromuser) {
            View view = this.getView();
            if(view != null) {
                HashMap<String, Object> map = this.graffitidraw.getProperty();
                switch (seekbar.getId()) {
                    case R.id.outlinewidthseekbar:
                    {
                        TextView textview = (TextView) view.findViewById(R.id.outlinewidthtextview);
                        String display = getResources().getString(R.string.outlinewidth);
                        textview.setText(String.format(display, value));
                        map.put("outlineeffectwidth", value);
                        break;
                    }
                    case R.id.outlinemiterseekbar:
                    {
                        TextView textview = (TextView) view.findViewById(R.id.outlinemiter);
                        String display = getResources().getString(R.string.outlinemiter);
                        textview.setText(String.format(display, value));
                        map.put("outlineeffectmiter", value);
                        break;
                    }

                    default:
                        break;

                }

                // Runs for any user-moved seek bar, including ids with no case, after the map has
                // been updated.
                MainActivity.getInstance().getGraffitiBitmap().reDraw();

            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    public void onStopTrackingTouch(SeekBar seekbar) {

    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Reports the panel as hidden without changing its width or barhidden, unlike the hide/show
     * button.
     */
    public void closeGraffitiOutline() {
        if(this.listener != null)
            this.listener.onGraffitiOutlineHidden(this);
    }

    @Override
    public void onClick(View v) {
        Log.e("e", "Buton click");
        View view = this.getView();
        // The swatch opens the colour dialog; the bar button toggles between collapsed and full
        // width.
        switch (v.getId()) {
            case R.id.outlinecolorview:
            {
                if(view != null) {
                    HashMap<String, Object> map = this.graffitidraw.getProperty();
                    // White is used when no colour has been stored yet, matching the swatch
                    // default in onCreateView.
                    int color = Color.WHITE;

                    if(map.containsKey("outlineeffectcolor"))
                        color = (Integer)map.get("outlineeffectcolor");

                    ViewColor(view, color);

                }
                break;
            }
            case R.id.outlinehideshowbarbtn:
                if(view != null) {

                    ImageView imgview = (ImageView) view.findViewById(R.id.outlinelinebar);

                    if(!this.barhidden) {
                        // The strip width is 14 density-independent pixels converted to pixels;
                        // with a density of 2.0 that gives Math.round(28.0) = 28 px.
                        float density = getResources().getDisplayMetrics().density;
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.width = Math.round(14 * density);
                        view.setLayoutParams(params);
                        if (this.orientation == LEFT)
                            imgview.setImageDrawable(getResources().getDrawable(R.drawable.bararrowright));
                        else
                            imgview.setImageDrawable(getResources().getDrawable(R.drawable.bararrowleft));
                        this.barhidden = true;
                        // Only collapsing notifies the listener; expanding again sends no
                        // callback.
                        if(listener != null)
                            listener.onGraffitiOutlineHidden(this);
                        break;
                    } else {
                        // Expanding restores WRAP_CONTENT so the panel sizes to its content again,
                        // and the arrow is set to point back toward the outer edge.
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        view.setLayoutParams(params);
                        imgview.setImageDrawable(getResources().getDrawable(R.drawable.bararrow));
                        if (this.orientation == LEFT)
                            imgview.setImageDrawable(getResources().getDrawable(R.drawable.bararrowleft));
                        else
                            imgview.setImageDrawable(getResources().getDrawable(R.drawable.bararrowright));
                        this.barhidden = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the picker's latest colour while the dialog is open; the OK button reads it.
     */
    private int colorchanged;

    /**
     * Builds and shows a colour picker dialog opened at the given colour; only OK stores the
     * choice, and dismissing any other way leaves the map unchanged.
     */
    private void ViewColor(View view, int color) {
        View colorview = LayoutInflater.from(view.getContext())
                .inflate(R.layout.colordropdown, null);

        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(view.getContext());
        dialogbuilder.setTitle(R.string.color);
        dialogbuilder.setView(colorview);

        dialogbuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> map = graffitidraw.getProperty();
                        // The picked colour goes into the map even if the fragment's view is gone;
                        // only the swatch update needs the view.
                        map.put("outlineeffectcolor", colorchanged);
                        View lview = getView();
                        if(lview != null) {
                            ImageView imageview = (ImageView) lview.findViewById(R.id.outlinecolorview);
                            imageview.setBackgroundColor(colorchanged);
                        }

                        MainActivity.getInstance().getGraffitiBitmap().reDraw();
                    }
                });

        final AlertDialog dialog = dialogbuilder.create();

        // The dialog is pushed on the activity's dialog stack and taken off again by the dismiss
        // listener, so the stack holds it only while it is open.
        MainActivity.getInstance().getDialogStack().add(dialog);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                MainActivity.getInstance().getDialogStack().remove(dialog);
                }
            });

        // Seeded with the starting colour so pressing OK without moving the picker stores the same
        // colour again rather than a stale one.
        colorchanged = color;

        ColorPickerView colorpicker = (ColorPickerView)colorview.findViewById(R.id.color_picker_view_dropdown);

        colorpicker.setColor(color);

        colorpicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            public void onColorChanged(int color){
                colorchanged = color;
            }
        });

        dialog.show();
    }

    /**
     * Callback from GraffitiSelectColor: the chosen colour updates the swatch and the map, then
     * redraws; nothing happens when the fragment has no view.
     */
    @Override
    public void onColorSelect(int color) {
        View view = this.getView();
        if(view != null) {
            HashMap<String, Object> map = this.graffitidraw.getProperty();
            ImageView imageview = (ImageView)view.findViewById(R.id.outlinecolorview);
            imageview.setBackgroundColor(color);
            map.put("outlineeffectcolor", color);
            MainActivity.getInstance().getGraffitiBitmap().reDraw();
        }
    }

    /**
     * The label is read from the adapter's selection and lowercased with Locale.US, so matching
     * against bevel, miter and round does not depend on the device language.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long viewID) {
        HashMap<String, Object> map = this.graffitidraw.getProperty();
        String item = ((String)adapter.getSelectedItem()).toLowerCase(Locale.US);
        if(item.equals("bevel"))
            map.put("outlineeffectjoin", Paint.Join.BEVEL);
        else if(item.equals("miter"))
            map.put("outlineeffectjoin", Paint.Join.MITER);
        else if(item.equals("round"))
            map.put("outlineeffectjoin", Paint.Join.ROUND);

        // Redraws even when the label matched none of the three names.
        MainActivity.getInstance().getGraffitiBitmap().reDraw();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {

    }
}
