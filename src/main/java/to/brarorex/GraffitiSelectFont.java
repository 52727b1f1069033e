/*
 * Shows a font-picker dialog that previews a text, drawn one character at a time on a
 * GraffitiBitmap, above a list of the font files in the assets fonts folder. A caller opens it
 * with one of the two SelectFont methods, which store the text and starting font, show the dialog
 * and take over the OK button. onShow then builds and lays out the preview characters, either from
 * the plain text or from a copied character list. Clicking a list row re-fonts and re-centres
 * those same characters, and OK hands the chosen asset path to the listener. Rows after the third
 * are gated on the premium flag, both in the row labels and in the OK handler.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * One instance serves as the dialog's show listener, the font list's item-click listener and the
 * OK button's click listener, so all three share the fields below.
 */
public class GraffitiSelectFont implements AlertDialog.OnShowListener,AdapterView.OnItemClickListener,View.OnClickListener {
    private String text;
    private String fontpath;
    private String font;
    private Context context;
    private View view;
    private Resources resources;
    private GraffitiSelectFontListener listener;
    /**
     * List position of the last clicked font row; it stays 0 until a row is clicked, so OK then
     * takes the non-premium path.
     */
    private int itemuse;
    private GraffitiBitmap graffitibitmap;
    private AlertDialog dialog;
    /**
     * The characters currently drawn in the preview; onItemClick changes their font, size and
     * position in place.
     */
    private LinkedList<GraffitiCharacter> graffiticharacter = new LinkedList<GraffitiCharacter>();
    private boolean premium;
    /**
     * Non-null only after the list-based SelectFont, which makes onShow lay out copies of these
     * characters instead of building new ones from the text.
     */
    private LinkedList<GraffitiCharacter> characterlist;
    /**
     * Callback that receives the asset path, such as "fonts/name", of the font confirmed with OK.
     */
    interface GraffitiSelectFontListener {
        public void onSelectFont(String filepath);
    }

    public GraffitiSelectFont(Context context,boolean cancelable,boolean premium,GraffitiSelectFontListener listener){
        this.context = context;
        this.listener = listener;
        this.premium = premium;
        resources = context.getResources();
        view = LayoutInflater.from(context).inflate(R.layout.preview,null);
        graffitibitmap = (GraffitiBitmap)view.findViewById(R.id.displayfont);
        ((ListView)view.findViewById(R.id.fontlist)).setOnItemClickListener(this);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
        dialogbuilder.setTitle(R.string.selectfont);
        dialogbuilder.setView(view);
        dialogbuilder.setCancelable(cancelable);
        // The null listener is replaced after show in SelectFont, so OK is handled by onClick
        // rather than by the dialog's own dismiss.
        dialogbuilder.setPositiveButton(android.R.string.ok,null);
        if(cancelable){
            dialogbuilder.setNegativeButton(android.R.string.cancel,null);
        }
        dialog = dialogbuilder.create();
    }

    private View getView(){
        return view;
    }

    public static GraffitiSelectFont newInstance(Context context,boolean cancelable,boolean premium,GraffitiSelectFontListener listener){
        return new GraffitiSelectFont(context,cancelable,premium,listener);
    }

    private Resources getResources(){
        return resources;
    }
    /**
     * Shows the picker for a plain text with an initial font asset path; that path is used for the
     * preview and is also the result if OK is pressed before any row is clicked.
     */
    public void SelectFont(String text,String font){
        this.text = text;
        this.font = font;

        // Set before show so that onShow runs and builds the preview.
        dialog.setOnShowListener(this);
        DisplayMetrics display = this.getResources().getDisplayMetrics();
        // The dialog stays on the main activity's dialog stack while open; the dismiss listener
        // takes it off again.
        MainActivity.getInstance().getDialogStack().add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.getInstance().getDialogStack().remove(GraffitiSelectFont.this.dialog);
            }
        });
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Widens the window to the screen width minus 50 pixels, e.g. 1030 pixels on a
        // 1080-pixel-wide display.
        lp.width = display.widthPixels - 50;
        dialog.getWindow().setAttributes(lp);
        // getButton only returns the button once the dialog has been shown, so this has to come
        // after show.
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(this);
    }
    @Override
    public void onShow(DialogInterface dialog) {
        // characterlist is null for the text-based SelectFont, so this branch builds new
        // characters from the text.
        if(characterlist==null) {
            Rect measure = ImageUtils.measureText(text, 150, Typeface.createFromAsset(this.getResources().getAssets(), font));
            // Centres the text: with a 600x300 preview and a 400x100 measured text, offsetx is
            // 300-200=100 and offsety is 150+50=200.
            int offsetx = graffitibitmap.getWidth() / 2 - measure.width() / 2;
            int offsety = graffitibitmap.getHeight() / 2 + measure.height() / 2;
            int size = 150;
            // Shrink the font until the text fits the preview width
            if (measure.width() > graffitibitmap.getWidth()) {
                // Steps the size down by one point and re-measures until the text fits; e.g. a
                // text 750 wide at 150 in a 600-wide preview is shrunk until its width is 600 or
                // less, and the offsets follow each new measure.
                do {
                    size--;
                    measure = ImageUtils.measureText(text, size, Typeface.createFromAsset(this.getResources().getAssets(), font));
                    offsetx = Math.round(graffitibitmap.getWidth() / 2 - measure.width() / 2);
                    offsety = graffitibitmap.getHeight() / 2 + measure.height() / 2;
                } while (measure.width() > graffitibitmap.getWidth());
            }
            Log.e("e", "Width: " + Integer.toString(graffitibitmap.getWidth()));
            // Each character gets the same font and size and is placed at the running x, which
            // then advances by that character's own width, so the row starts at the centring
            // offset.
            for (int i = 0; i < text.length(); i++) {
                GraffitiCharacter character = new GraffitiCharacter(context);
                character.setFont(this.getResources().getAssets(), font);
                character.setCharacter(text.charAt(i));
                character.setFontSize(size);
                Rect r = character.getCharSize();
                character.setPosition(offsetx, offsety);
                offsetx += r.width();
                graffitibitmap.addDrawElement(character);
                graffiticharacter.add(character);
            }
            // The font list adapter is only built once the dialog is showing.
            ListView fontlist = (ListView) this.getView().findViewById(R.id.fontlist);
            fontadapter fontadapter = new fontadapter(text, context);
            fontlist.setAdapter(fontadapter);
        } else{
            // Total width is the sum of character widths and height the tallest character, giving
            // the centring offsets below.
            int width=0;
            int height=0;
            Iterator<GraffitiCharacter> it = characterlist.iterator();
            while(it.hasNext()){
                Rect size = it.next().getCharSize();
                width += size.width();
                if(size.height()>height){
                    height = size.height();
                }
            }
            int offsetx = graffitibitmap.getWidth() / 2 - width / 2;
            int offsety = graffitibitmap.getHeight() / 2 + height / 2;
            int size = 150;
            boolean sizeset=false;
            Rect measure;
            // The fit test uses the summed character widths, but the shrink loop re-measures the
            // whole text in the first character's font.
            if (width > graffitibitmap.getWidth()) {
                sizeset=true;
                do {
                    size--;
                    measure = ImageUtils.measureText(text, size, Typeface.createFromAsset(this.getResources().getAssets(), font));
                    offsetx = Math.round(graffitibitmap.getWidth() / 2 - measure.width() / 2);
                    offsety = graffitibitmap.getHeight() / 2 + measure.height() / 2;
                } while (measure.width() > graffitibitmap.getWidth());
            }
            it=characterlist.iterator();
            while(it.hasNext()) {
                GraffitiCharacter character = new GraffitiCharacter(it.next());
                character.setPosition(offsetx, offsety);
                // Without shrinking, each copy keeps the size it came with; after shrinking, all
                // copies get the shared smaller size.
                if(sizeset) {
                    character.setFontSize(size);
                }
                Rect r = character.getCharSize();
                offsetx += r.width();
                graffitibitmap.addDrawElement(character);
                graffiticharacter.add(character);
            }
            ListView fontlist = (ListView) this.getView().findViewById(R.id.fontlist);
            fontadapter fontadapter = new fontadapter(text, context);
            fontlist.setAdapter(fontadapter);
            // The copies are added after layout, so the preview is redrawn and invalidated here.
            graffitibitmap.reDraw();
            graffitibitmap.invalidate();
        }
    }

    /**
     * Lists every file under the assets fonts folder, rendering the preview text in that font on
     * each row.
     */
    private class fontadapter extends BaseAdapter{
        String[] fonts;
        String text;
        Context context;
        public fontadapter(String text,Context context){
            try {
                this.text=text;
                this.context=context;
                // Names from the assets listing are relative, so each gets the "fonts/" prefix to
                // form a path that createFromAsset and the listener can use.
                String[] subdirfont = context.getAssets().list("fonts");
                fonts=new String[subdirfont.length];
                for(int i=0;i<subdirfont.length;i++){
                    fonts[i]="fonts/"+subdirfont[i];
                }
                Log.e("e","Fonts: "+Integer.toString(fonts.length));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return fonts.length;
        }

        @Override
        public Object getItem(int position) {
            return fonts[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id; selection code uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every view setting below is applied again for each
            // position.
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.previewline,null);
            }
            TextView textview = (TextView)convertView.findViewById(R.id.fonttextview);
            textview.setText(text);
            textview.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
            TextView textview1 = (TextView)convertView.findViewById(R.id.premiumview);
            // Fonts after the first three are marked as premium for non-premium users
            if(premium) {
                textview1.setVisibility(View.GONE);
            } else{
                // Positions 0 to 2 are free; any later row shows the premium label, which matches
                // the itemuse>2 check in onClick.
                if (position > 2) {
                    textview1.setVisibility(View.VISIBLE);
                } else {
                    textview1.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the clicked row's asset path; onClick later reports this path.
        fontpath = (String)((fontadapter)parent.getAdapter()).getItem(position);
        Iterator<GraffitiCharacter> character = graffiticharacter.iterator();
        // Measures the full text at 150 in the new font and shrinks one point at a time until it
        // fits the preview width, like onShow does.
        Rect measure = ImageUtils.measureText(text, 150, Typeface.createFromAsset(this.getResources().getAssets(), fontpath));
        int offsetx = Math.round(graffitibitmap.getWidth() / 2 - measure.width() / 2);

        int size = 150;
        if(measure.width()>graffitibitmap.getWidth()){
            do{
                size--;
                measure = ImageUtils.measureText(text, size, Typeface.createFromAsset(this.getResources().getAssets(), fontpath));
                offsetx = Math.round(graffitibitmap.getWidth() / 2 - measure.width() / 2);
            }while(measure.width()>graffitibitmap.getWidth());
        }
        Log.e("e","Use size: "+Integer.toString(size));
        int offsety = Math.round(graffitibitmap.getHeight()/2+measure.height()/2);
        // Every drawn character gets the new font and the shared size and is placed left to right
        // from the centring offset.
        while(character.hasNext()){
            GraffitiCharacter characteritem = character.next();
            characteritem.setFont(context.getAssets(),fontpath);
            characteritem.setFontSize(size);
            Rect r = characteritem.getCharSize();
            characteritem.setPosition(offsetx,offsety);
            offsetx += r.width();
        }
        // Remembered so the OK button can tell a free font from a premium one.
        itemuse=position;
        Log.e("e","Item position: "+Integer.toString(position));
        Log.e("e","Font path: "+fontpath);
        graffitibitmap.reDraw();
        graffitibitmap.invalidate();
        Log.e("e","redraw");
    }

    @Override
    public void onClick(View v) {
        // For a premium row, OK reports and closes only for premium users; otherwise nothing
        // happens and the dialog stays open.
        if(itemuse>2){
            if(premium){
                if(listener!=null){
                    listener.onSelectFont(fontpath);
                }
                dialog.dismiss();
            }
        } else{
            if(listener!=null){
                // With no row clicked, the initial font is returned unchanged.
                if(fontpath==null){
                    fontpath=font;
                }
                Log.e("e","Listener open");
                listener.onSelectFont(fontpath);
            }
            // Free choices close the dialog even when no listener is set.
            dialog.dismiss();
        }
    }

    /**
     * Shows the picker for existing characters; each one is wrapped in a new GraffitiCharacter in
     * a fresh list, and the preview is built from those.
     */
    public void SelectFont(String text,LinkedList<GraffitiCharacter> characterlist){
        this.text = text;
        this.characterlist = new LinkedList<GraffitiCharacter>();
        Iterator<GraffitiCharacter> it = characterlist.iterator();
        while(it.hasNext()){
            GraffitiCharacter gc = new GraffitiCharacter(it.next());
            this.characterlist.add(gc);
        }
        // The first character's font is the initial font and the OK fallback, so the list must not
        // be empty or getFirst throws.
        font = characterlist.getFirst().getFontPath();

        // Same show sequence as the text-based SelectFont: show listener first, then the dialog
        // stack entry, show, widening and the OK handler.
        dialog.setOnShowListener(this);
        DisplayMetrics display = this.getResources().getDisplayMetrics();
        MainActivity.getInstance().getDialogStack().add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.getInstance().getDialogStack().remove(GraffitiSelectFont.this.dialog);
            }
        });
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = display.widthPixels - 50;
        dialog.getWindow().setAttributes(lp);
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(this);
    }

}
