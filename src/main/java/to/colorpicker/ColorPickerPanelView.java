/*
 * Paints a colour swatch. onDraw first fills the whole view grey, then fills an inset rectangle
 * with the current colour, so a grey frame stays round the edge. setColor stores a new colour and
 * asks for a redraw.
 */
package to.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills itself with one colour inside a thin grey border, so white shows too. Clickable.
 */
public class ColorPickerPanelView extends View {
    private final Paint paint = new Paint();
    /**
     * One density unit in pixels, e.g. 2 px at density 2.0, so the frame keeps the same physical
     * width on any screen.
     */
    private final float border = getResources().getDisplayMetrics().density;
    private int color = Color.BLACK;

    public ColorPickerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.GRAY);
        // Grey covers the whole view first; the colour rectangle drawn next leaves only the border
        // strip grey.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(color);
        canvas.drawRect(border, border, getWidth() - border, getHeight() - border, paint);
    }
}
