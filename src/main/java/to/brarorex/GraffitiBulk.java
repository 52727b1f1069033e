/*
 * Groups drawing elements so they can be dragged, scaled and rotated together as one selection. A
 * drag is a click, then any number of move calls, then clickup. click records the start point and
 * marks each element through BulkClick, move shifts every element by the distance since the last
 * point, and clickup ends the drag and calls BulkClickOutside. finish calls BulkFinish on each
 * element, and contains hit-tests the point against each element's box. getBulkList hands out the
 * live list, so changes made through it change the group.
 */
package to.brarorex;

import android.graphics.Rect;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

public class GraffitiBulk 
{
	/**
	 * Kept in insertion order. add does not check for duplicates, and remove drops only the first
	 * match.
	 */
	private LinkedList<GraffitiDraw> bulkgraffitielements = new LinkedList<GraffitiDraw>();
	/**
	 * Last pointer position. Each move resets it, so shifts are incremental rather than measured
	 * from the first click.
	 */
	private int clickatx;
	private int clickaty;
	private boolean isclick;
	
	interface BulkAction {
		public void ForEach(GraffitiDraw element);
	}
	
	public void setForEach(BulkAction listener) {
		Iterator<GraffitiDraw> drawe = bulkgraffitielements.iterator();
		while (drawe.hasNext()) {
			GraffitiDraw element = drawe.next();
			listener.ForEach(element);
		}
	}
	public LinkedList<GraffitiDraw> getBulkList() {
		return bulkgraffitielements;
	}
	public void addGraffitiDraw(GraffitiDraw element) {
		bulkgraffitielements.add(element);
	}
	public void removeGraffitiDraw(GraffitiDraw element) {
		bulkgraffitielements.remove(element);
	}
	public boolean hasElements() 
	{
		if (bulkgraffitielements.size()==0) {
			return false;
		}
		return true;
	}
	
	public void move(int x,int y) {
		
		// A move before click, or after clickup, changes no element.
		if (isclick) 
		{
			
			// Example: click at (100,50) then move to (110,45) shifts every element by (+10,-5).
			// The next move to (112,45) then shifts by (+2,0) only.
			int movex = x-clickatx;
			int movey = y-clickaty;
			Iterator<GraffitiDraw> drawe = bulkgraffitielements.iterator();
			while (drawe.hasNext()) {
				GraffitiDraw element = drawe.next();
				
				element.setX(element.getX()+movex);
				element.setY(element.getY()+movey);
					
				
			}
			clickatx = x;
			clickaty = y;
		}
		Log.e("e","bulk move ");
	}
	public void click(int x,int y) {
		isclick = true;
		Iterator<GraffitiDraw> drawe = bulkgraffitielements.iterator();
		while (drawe.hasNext()) {
			
			GraffitiDraw element = drawe.next();
			
				element.BulkClick();
			
		}
		Log.e("e","bulk Click");
		clickatx = x;
		clickaty = y;
	}
	public void clickup() {
		isclick = false;
		Iterator<GraffitiDraw> drawe = bulkgraffitielements.iterator();
		while (drawe.hasNext()) {
			GraffitiDraw element = drawe.next();
			
				element.BulkClickOutside();
				
			
		}
	}
	
	public boolean contains(int x,int y) {
		if (bulkgraffitielements.size()>0) 
		{
			
			Iterator<GraffitiDraw> drawe = bulkgraffitielements.iterator();
			while (drawe.hasNext()) 
			{
				GraffitiDraw element = drawe.next();
				
				// The box is half-open: an element at (10,20) that is 30 wide covers x from 10 to
				// 39. The first element that contains the point ends the search.
				if (x>=element.getX() && y>=element.getY()) 
				{
					Rect size = element.getSize();
					if (x<element.getX()+size.width() && y<element.getY()+size.height()) 
					{
						
						Log.e("e","Bulk contains passed");
						return true;
					}
				}
			}
		}
		
		return false;
	}
	public void finish() {
		
		
		Iterator<GraffitiDraw> drawe = bulkgraffitielements.iterator();
		while (drawe.hasNext()) {
			GraffitiDraw element = drawe.next();
			
				element.BulkFinish();
				
		}
	}
	
	public void setScale(float scaleFactor) {
		
		
		Iterator<GraffitiDraw> drawe = bulkgraffitielements.iterator();
		while (drawe.hasNext()) {
			GraffitiDraw element = drawe.next();
			
				// The factor multiplies the element's current size, so two calls with 1.1 give
				// 1.21 in total.
				element.setScale(scaleFactor);
				
		}
		
	}
	
	public void setDegrees(float degrees) {
		
		
		Iterator<GraffitiDraw> drawe = bulkgraffitielements.iterator();
		while (drawe.hasNext()) {
			GraffitiDraw element = drawe.next();
			
				// Every element gets the same absolute angle, with rotation switched on.
				element.setRotation(true);
				element.setDegrees(degrees);
		}
		
	}
	
	
}
