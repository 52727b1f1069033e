/*
 * The base class for canvas elements. It holds the position, a rotation flag and angle, and a
 * free-form property map that subclasses read while drawing and write out as JSON. Subclasses
 * supply screen and export drawing, the bounding size, scaling, callbacks for single and group
 * selection, and the JSON round trip.
 */
package to.brarorex;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GraffitiDraw 
{
	protected boolean rotation;
	/**
	 * Callers define the keys and value types. getProperty returns this live map, so changes made
	 * through it affect the next draw.
	 */
	protected HashMap<String,Object> propertylist = new HashMap<String, Object>();
	protected int x;
	protected int y;
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public void setX(int value) {
		x = value;
	} 
	public void setY(int value) {
		y = value;
	} 
	
	/**
	 * Angle in degrees. GraffitiCharacter applies it only while rotation is true.
	 */
	protected float degrees;
	public abstract void BulkClick();
	public abstract void BulkClickOutside();
	public abstract void BulkFinish();
	public abstract void Click(MotionEvent e);
	public abstract void ClickOutside(MotionEvent e);
	public abstract void onDraw(Canvas canvas);
	public abstract void onDrawScreenshot(Canvas canvas,float scalefactor);
	public abstract Rect getSize();
	public abstract void setScale(float scaleFactor); 
	public void setRotation(boolean enable) {
		rotation = enable;
	} 
	public boolean getRotation() {
		return rotation;
	}
	
	public void setDegrees(float value) {
		degrees = value;
	} 
	
	public void addDegrees(float value) {
		// Adds to the angle without wrapping: 350 + 20 gives 370.
		degrees += value;
	} 
	public float getDegrees() {
		return degrees;
	}
	public HashMap<String,Object> getProperty() {
		return propertylist;
	}
	
	
	public abstract JSONObject toJson() throws JSONException;
	public abstract void fromJson(JSONObject obj) throws JSONException;
	
	
}
