/*
 * A single draggable character drawn on a canvas. It is drawn with a fill paint, a dashed red
 * selection stroke while selected, and an optional outline and shadow read from propertylist. The
 * y field holds the text baseline, while getY/setY work with the top edge, so callers such as
 * GraffitiBulk can treat the glyph as a box. onDraw draws at screen size; onDrawScreenshot draws
 * again with coordinates and text size multiplied for export, then restores the sizes. toJson and
 * fromJson round-trip the state, and fromJson needs the constructor's context to reload the
 * typeface from assets.
 */
package to.brarorex;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GraffitiCharacter extends GraffitiDraw
{
	/**
	 * A one-element array, so the char[] overloads of drawText, getTextBounds and measureText can
	 * be called with offset 0 and count 1.
	 */
	private char[] character = new char[1];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	/**
	 * The selection highlight. It is null when not selected, set by Click or BulkClick, cleared by
	 * ClickOutside or BulkFinish, and drawn under the fill while non-null.
	 */
	private Paint strokepaint;
	/**
	 * The outline layer, drawn only while "outlineeffect" is true. setFont, setScale and
	 * setFontSize keep its text size and typeface in step with paint.
	 */
	private Paint strokepainteffect = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	
	
	
	private Context context;
	/**
	 * An empty path means no asset font was loaded, and fromJson then skips setFont.
	 */
	private String fontpath = "";
	public Rect getCharSize() {
		Rect rect = new Rect();
		// Whitespace has no visible glyph to measure, so an "X" is measured in its place, giving a
		// space a box that can be hit and dragged.
		if (Character.isWhitespace(character[0])) 
		{
			paint.getTextBounds("X",0,1,rect);
			
		} else {
			paint.getTextBounds(character,0,1, rect);
		}
		
		return rect;
	}
	
	public GraffitiCharacter(Context context) 
	{
		this.context = context;
		paint.setTextSize(150);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setTextScaleX(1.f);
		paint.setTextAlign(Paint.Align.LEFT);
		strokepainteffect.setColor(Color.WHITE);
		strokepainteffect.setStrokeWidth(8);
		strokepainteffect.setStrokeMiter(2);
		strokepainteffect.setStrokeJoin(Join.ROUND);
		strokepainteffect.setStyle(Paint.Style.FILL_AND_STROKE);
		strokepainteffect.setTextSize(paint.getTextSize());
		strokepainteffect.setTypeface(paint.getTypeface());
		strokepainteffect.setTextAlign(Paint.Align.LEFT);
		strokepainteffect.setTextScaleX(1.f);
	}
	/**
	 * Copies the character, text size, typeface, font path, text scale and alignment. The colour
	 * is reset to black. Context, position, rotation and properties are not copied.
	 */
	public GraffitiCharacter(GraffitiCharacter graffiticharacter) 
	{
		character[0] = graffiticharacter.character[0];
		paint.setTextSize(graffiticharacter.paint.getTextSize());
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setTypeface(graffiticharacter.paint.getTypeface());
		fontpath = graffiticharacter.fontpath;
		paint.setTextScaleX(graffiticharacter.paint.getTextScaleX());
		paint.setTextAlign(graffiticharacter.paint.getTextAlign());
		strokepainteffect.setStyle(Paint.Style.FILL_AND_STROKE);
		strokepainteffect.setTextSize(paint.getTextSize());
		strokepainteffect.setTypeface(paint.getTypeface());
	}
	// y is kept at the text baseline; getY reports the top edge of the character
	@Override
	public int getY() {
		// Example: with the baseline at 200 and a glyph 100 high, getY returns 100. Scaling
		// changes the height, so the top edge moves while the baseline stays put.
		return y-getSize().height();
	}
	@Override
	public int getX() {
		return x;
	}
	@Override
	public void setY(int value) {
		// The inverse of getY: setY(100) with a glyph 100 high stores a baseline of 200. It uses
		// the height at the moment of the call.
		y = value+getSize().height();
	} 
	
	public void setFont(AssetManager asset,String path) 
	{
		fontpath = path;
		Typeface tf = Typeface.createFromAsset(asset,path);
		paint.setTypeface(tf);
		// The selection paint exists only while the character is selected; Click and BulkClick
		// later copy the typeface from paint.
		if (strokepaint!=null) strokepaint.setTypeface(tf);
		strokepainteffect.setTypeface(paint.getTypeface());
	}
	public Typeface getFont() {
		return paint.getTypeface();
	}
	public void setCharacter(char value) {
		character[0] = value;
	}
	/**
	 * Unlike setY, this stores y as the raw baseline.
	 */
	public void setPosition(int x,int y) {
		this.x = x;
		this.y = y;
	}
	public char getCharacter() {
		return character[0];
	}
	public float getMeasureText() {
		
		// This is the advance width, which can differ from the width of the getCharSize bounds.
		return paint.measureText(character,0,1);
	}
	@Override
	public void onDraw(Canvas canvas) 
	{
		if (rotation) 
		{
			canvas.save();
			Rect r = getSize();
			// The pivot is the centre of the box. For a box 80x100 with its top-left at (100,100),
			// the pivot is (140,150). The save here pairs with the restore at the end of the
			// method.
			canvas.rotate(degrees,getX()+r.width()/2,getY()+r.height()/2);
		}
		
		
		// A shadow switched off, or moved onto the outline layer, must not stay on a paint.
		paint.clearShadowLayer();
		strokepainteffect.clearShadowLayer();
		if (propertylist.containsKey("shadow")) 
		{
			if ((Boolean)propertylist.get("shadow")) 
			{
				boolean shadowonoutline = false;
				if (propertylist.containsKey("outlineeffect")) {
					if ((Boolean)propertylist.get("outlineeffect")) {
						shadowonoutline = true;
						// On the outline path each shadow value may be Integer or Float, and a
						// Float is truncated: a radius of 4.7 becomes 4.
						int radius = 0;
						Object oradius = propertylist.get("shadowradius");
						if (oradius instanceof Integer) {
							radius = ((Integer)propertylist.get("shadowradius")).intValue();
						} else {
							radius = (int)((Float)propertylist.get("shadowradius")).floatValue();
						}
						int shadowx = 0; 
						Object oshadowx = propertylist.get("shadowx");
						if (oshadowx instanceof Integer) {
							shadowx = ((Integer)propertylist.get("shadowx")).intValue();
						} else {
							shadowx = (int)((Float)propertylist.get("shadowx")).floatValue();
						}
						int shadowy = 0;
						Object oshadowy = propertylist.get("shadowy");
						if (oshadowy instanceof Integer) {
							shadowy = ((Integer)propertylist.get("shadowy")).intValue();
						} else {
							shadowy = (int)((Float)propertylist.get("shadowy")).floatValue();
						}
						int shadowcolor = 0;
						Object oshadowcolor = propertylist.get("shadowcolor");
						if (oshadowcolor instanceof Integer) {
							shadowcolor = ((Integer)propertylist.get("shadowcolor")).intValue();
						} else {
							shadowcolor = (int)((Float)propertylist.get("shadowcolor")).floatValue();
						}
						
						strokepainteffect.setShadowLayer(radius,shadowx,shadowy,shadowcolor);
					}
				}
				// Without the outline, the shadow goes on the fill paint. Here the radius and
				// offsets must be Float and the colour an Integer.
				if (!shadowonoutline) {
					paint.setShadowLayer(((Float)propertylist.get("shadowradius")).floatValue(),
							((Float)propertylist.get("shadowx")).floatValue(),
							((Float)propertylist.get("shadowy")).floatValue(),
							((Integer)propertylist.get("shadowcolor")).intValue());
				}
			}
		}
		
		if (propertylist.containsKey("outlineeffect")) {
			if ((Boolean)propertylist.get("outlineeffect")) {
				// The width and miter must be Integer and the join a Join; fromJson turns the
				// stored join name back into a Join.
				strokepainteffect.setColor(((Integer)propertylist.get("outlineeffectcolor")).intValue());
				strokepainteffect.setStrokeWidth(((Integer)propertylist.get("outlineeffectwidth")).intValue());
				strokepainteffect.setStrokeMiter(((Integer)propertylist.get("outlineeffectmiter")).intValue());
				strokepainteffect.setStrokeJoin((Join)propertylist.get("outlineeffectjoin"));
				// Drawing order is outline, then selection stroke, then fill, so the fill always
				// stays on top. All three are drawn at the baseline (x,y).
				canvas.drawText(character,0,1,x,y, strokepainteffect);
			}
		}
			
		if (strokepaint!=null) 
		{
			canvas.drawText(character,0,1,x,y, strokepaint);
		}
		canvas.drawText(character,0,1,x,y, paint);
		if (rotation) 
		{
			canvas.restore();
		} 
		
	}
	@Override
	public Rect getSize() {
		return getCharSize();
	}
	@Override
	public void Click(MotionEvent e) 
	{
		// A new dashed red stroke, 8 px wide with dashes of 5 on and 10 off. It is sized from the
		// current fill paint and replaces any earlier highlight.
		strokepaint = new Paint();
		strokepaint.setColor(Color.RED);
		strokepaint.setStrokeWidth(8);
		strokepaint.setStrokeMiter(2);
		strokepaint.setStrokeJoin(Join.MITER);
		strokepaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokepaint.setTextSize(paint.getTextSize());
		strokepaint.setTypeface(paint.getTypeface());
		strokepaint.setPathEffect(new DashPathEffect(new float[] { 5, 10 }, 0));
		
	}
	
	@Override
	public void ClickOutside(MotionEvent e) {
		strokepaint = null;
	}
	@Override
	public void BulkClick() {
		//BULK CLICK
		strokepaint = new Paint();
		strokepaint.setColor(Color.RED);
		// Same as Click but 6 px wide, which tells a group selection apart from a single one.
		strokepaint.setStrokeWidth(6);
		strokepaint.setStrokeMiter(2);
		strokepaint.setStrokeJoin(Join.MITER);
		strokepaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokepaint.setTextSize(paint.getTextSize());
		strokepaint.setTypeface(paint.getTypeface());
		strokepaint.setPathEffect(new DashPathEffect(new float[] { 5, 10 }, 0));
		
	}
	
	@Override
	public void BulkClickOutside() {
	}
	@Override
	public void BulkFinish() {
		strokepaint = null;
	}
	@Override
	public void setScale(float scaleFactor) {
		// The factor compounds, for example 150 * 1.2 = 180. The baseline stays, so the top edge
		// reported by getY rises.
		paint.setTextSize(paint.getTextSize()*scaleFactor);
		if (strokepaint!=null) strokepaint.setTextSize(paint.getTextSize());
		strokepainteffect.setTextSize(paint.getTextSize());
	}
	@Override
	public void onDrawScreenshot(Canvas canvas, float scalefactor) 
	{
		if (rotation) 
		{
			canvas.save();
			Rect r = getSize();
			// The pivot is scaled along with the coordinates; the angle itself stays the same.
			canvas.rotate(degrees,(getX()+r.width()/2)*scalefactor,(getY()+r.height()/2)*scalefactor);
		} 
		
		
		
		
		// A shadow switched off, or moved onto the outline layer, must not stay on a paint.
		paint.clearShadowLayer();
		strokepainteffect.clearShadowLayer();
		if (propertylist.containsKey("shadow")) 
		{
			if ((Boolean)propertylist.get("shadow")) 
			{
				boolean shadowonoutline = false;
				if (propertylist.containsKey("outlineeffect")) {
					if ((Boolean)propertylist.get("outlineeffect")) {
						shadowonoutline = true;
						
						// Unlike onDraw, this path requires Float shadow values and an Integer
						// colour.
						strokepainteffect.setShadowLayer(((Float)propertylist.get("shadowradius")).floatValue(),
							((Float)propertylist.get("shadowx")).floatValue(),
							((Float)propertylist.get("shadowy")).floatValue(),
							((Integer)propertylist.get("shadowcolor")).intValue());
					}
				}
				
				if (!shadowonoutline) {
					paint.setShadowLayer(((Float)propertylist.get("shadowradius")).floatValue(),
							((Float)propertylist.get("shadowx")).floatValue(),
							((Float)propertylist.get("shadowy")).floatValue(),
							((Integer)propertylist.get("shadowcolor")).intValue());
				}
			}
		}
		
		if (propertylist.containsKey("outlineeffect")) {
			if ((Boolean)propertylist.get("outlineeffect")) {
				
				// The outline text size is scaled only for this draw and then restored. Width and
				// miter need no restore because every draw sets them again from propertylist.
				float oldtextsize = strokepainteffect.getTextSize(); 
				strokepainteffect.setTextSize(oldtextsize*scalefactor);
				strokepainteffect.setColor(((Integer)propertylist.get("outlineeffectcolor")).intValue());
				strokepainteffect.setStrokeWidth(((Integer)propertylist.get("outlineeffectwidth")).intValue()*scalefactor);
				strokepainteffect.setStrokeMiter(((Integer)propertylist.get("outlineeffectmiter")).intValue()*scalefactor);
				strokepainteffect.setStrokeJoin((Join)propertylist.get("outlineeffectjoin"));
				// Example: with scalefactor 2, a character at (100,250) with size 150 is drawn at
				// (200,500) with size 300.
				canvas.drawText(character,0,1,Math.round(x*scalefactor),Math.round(y*scalefactor), strokepainteffect);
				strokepainteffect.setTextSize(oldtextsize);
			}
		}
		
		//FONT SIZE FOR EXPORT
		float oldtextsize = paint.getTextSize(); 
		paint.setTextSize(oldtextsize*scalefactor);
		// The selection stroke is left out, so exports never show the highlight.
		canvas.drawText(character,0,1,Math.round(x*scalefactor), Math.round(y*scalefactor),paint);
		paint.setTextSize(oldtextsize);
		if (rotation) 
		{
			canvas.restore();
		} 
	}
	public void setFontSize(int size) {

		// Sets an absolute size on all three paints, unlike the multiplying setScale.
		paint.setTextSize(size);
		if (strokepaint!=null) strokepaint.setTextSize(size);
		strokepainteffect.setTextSize(size);
	}
	@Override
	public JSONObject toJson() throws JSONException 
	{
		JSONObject map = new JSONObject();
		map.put("textsize",paint.getTextSize());
		map.put("color",paint.getColor());
		map.put("character",Character.toString(character[0]));
		map.put("fontpath",fontpath);
		map.put("x",getX());
		// Writes the top edge, which fromJson turns back into a baseline through setY.
		map.put("y",getY());
		map.put("rotation",rotation);
		map.put("degrees",degrees);
		
		
		map.put("propertylist",new JSONObject(getProperty()));
		// JSONObject keeps no Join of its own, so its name is written in its place.
		if (propertylist.containsKey("outlineeffectjoin")) map.getJSONObject("propertylist").put("outlineeffectjoin",propertylist.get("outlineeffectjoin").toString());
		// This is Class.toString, which gives "class to.brarorex.GraffitiCharacter".
		map.put("type",GraffitiCharacter.class.toString());
		
		
		return map;
	}
	public String getFontPath() {
		return fontpath;
	}
	public void setColor(int color) {
		paint.setColor(color);
	}
	public int getColor() {
		return paint.getColor();
	}
	public int getFontSize() {
		return (int) paint.getTextSize();
	}
	public static GraffitiDraw fromJsonStatic(Context context,JSONObject obj) throws JSONException 
	{
		GraffitiDraw draw = new GraffitiCharacter(context);
		draw.fromJson(obj);
		return draw;
	}
	@Override
	public void fromJson(JSONObject obj) throws JSONException 
	{
		// Size, character and font are restored before setY, because setY converts the top edge to
		// a baseline using the glyph height, which depends on all three.
		paint.setTextSize((float)obj.getDouble("textsize"));
		paint.setColor(obj.getInt("color"));
		character[0] = obj.getString("character").charAt(0);
		fontpath = obj.getString("fontpath");
		// Must follow reading fontpath. It reloads the typeface from assets into the fill,
		// selection and outline paints; a character that never had a font keeps the default.
		if (!fontpath.isEmpty()) setFont(context.getAssets(),fontpath);
		x = obj.getInt("x");
		// toJson writes the top edge that getY reports
		setY(obj.getInt("y"));
		rotation = obj.getBoolean("rotation");
	
		degrees = (float)obj.getDouble("degrees");
		// The nested properties are read as text and parsed again. Keys are added to the existing
		// map and none are removed.
		JSONObject objlist = new JSONObject(obj.getString("propertylist"));
		
		Iterator<String> keys = objlist.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			if (name.equals("outlineeffectjoin")) 
			{
				String joinname = objlist.getString(name);
			
				// The value is the enum name written by toJson, for example "ROUND". Any other
				// name leaves the key unset.
				joinname = joinname.toLowerCase(Locale.US);
				if (joinname.equals("bevel")) {
					propertylist.put(name, Join.BEVEL);
				}else if (joinname.equals("round")){
					propertylist.put(name, Join.ROUND);
				} else if (joinname.equals("miter")){
					propertylist.put(name, Join.MITER);
				}
			} else if (name.equals("shadowradius") || name.equals("shadowx") || name.equals("shadowy")) {
				// Kept as Float, as the shadow panel stores them; JSON gives "5" back as an Integer.
				propertylist.put(name, (float) objlist.getDouble(name));
			} else {
				// Other values keep the types JSON parsing gives, such as Boolean for flags and
				// Integer for colours and whole numbers.
				propertylist.put(name, objlist.get(name));
			}
			
			if (name.equals("outlineeffectwidth")) {
				Log.e("e","outlineeffectwidth: "+objlist.get(name));
			}
		}
		
		
	}
	
}
