/*
 * Keeps the chosen colour as an HSV triple that every part reads or writes. onSizeChanged splits
 * the padded area into the square and the hue bar. onDraw builds shaders from the current hue and
 * places both markers from hsv. onTouchEvent turns the finger position back into hsv through
 * fraction and reports the result as an opaque ARGB int. The rectangles are only set by
 * onSizeChanged, so drawing and touches rely on a layout pass having run first.
 */
package to.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour field: a saturation/brightness square (saturation across, brightness down) beside a hue
 * bar. A touch or drag picks the colour under the finger, moves the marker and reports it to the
 * OnColorChangedListener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        public void onColorChanged(int color);
    }

    private final float density = getResources().getDisplayMetrics().density;
    /**
     * Sizes are given in dp and scaled to pixels, e.g. a 30 dp bar is 60 px at density 2.0.
     */
    private final float huebarwidth = 30 * density;
    private final float spacing = 10 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF satvalrect = new RectF();
    private final RectF huerect = new RectF();
    /**
     * Index 0 is hue in degrees 0 to 360, index 1 is saturation 0 to 1, and index 2 is brightness
     * 0 to 1.
     */
    private float[] hsv = new float[] { 0f, 0f, 0f };
    /**
     * Set on ACTION_DOWN only, so a drag that wanders across the gap keeps changing the part where
     * it began.
     */
    private boolean touchhue;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerpaint.setStyle(Paint.Style.STROKE);
        markerpaint.setStrokeWidth(2 * density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the marker to the colour without calling the listener.
     */
    public void setColor(int color) {
        // colorToHSV writes into the existing array. Alpha is not kept, so the colour later
        // reported by the listener is always opaque.
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: w 400 at density 2 with no padding gives a 60 px hue bar and 20 px spacing. The
        // square spans 0 to 320 and the bar spans 340 to 400.
        satvalrect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - huebarwidth - spacing,
                h - getPaddingBottom());
        huerect.set(w - getPaddingRight() - huebarwidth, getPaddingTop(), w - getPaddingRight(),
                h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Shader brightness = new LinearGradient(satvalrect.left, satvalrect.top, satvalrect.left, satvalrect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(satvalrect.left, satvalrect.top, satvalrect.right, satvalrect.top,
                Color.WHITE, Color.HSVToColor(new float[] { hsv[0], 1f, 1f }), Shader.TileMode.CLAMP);
        // MULTIPLY combines the white-to-black vertical ramp with the white-to-hue horizontal one.
        // The top right becomes the pure hue, the left column becomes greys, and the bottom row
        // becomes black.
        paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(satvalrect, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops from 360 down to 0 in 60-degree steps, red at both ends. The top of the
            // bar is hue 360, matching how huey and the touch code map y.
            hues[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
        }
        paint.setShader(new LinearGradient(huerect.left, huerect.top, huerect.left, huerect.bottom, hues, null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(huerect, paint);
        paint.setShader(null);

        // The marker is black on bright colours and white on dark ones, so it stays visible.
        markerpaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(satvalrect.left + hsv[1] * satvalrect.width(),
                satvalrect.top + (1f - hsv[2]) * satvalrect.height(), 6 * density, markerpaint);
        markerpaint.setColor(Color.BLACK);
        // Example: hue 90 gives 1 - 0.25, so the marker sits three quarters of the way down the
        // bar.
        float huey = huerect.top + (1f - hsv[0] / 360f) * huerect.height();
        canvas.drawRect(huerect.left, huey - 2 * density, huerect.right, huey + 2 * density, markerpaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A down in the spacing gap counts as a touch on the square, since only x at or beyond
            // the bar's left edge selects the hue.
            touchhue = x >= huerect.left;
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            // UP, CANCEL and other actions are consumed without changing the colour or calling the
            // listener.
            return true;
        }
        if (touchhue) {
            // Example: y a quarter of the way down the bar gives fraction 0.25, so the hue is 360
            // * 0.75 = 270.
            hsv[0] = 360f * (1f - fraction(y, huerect.top, huerect.height()));
        } else {
            hsv[1] = fraction(x, satvalrect.left, satvalrect.width());
            hsv[2] = 1f - fraction(y, satvalrect.top, satvalrect.height());
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(hsv));
        }
        // Returning true for ACTION_DOWN is what keeps the following MOVE events coming to this
        // view.
        return true;
    }

    private static float fraction(float value, float start, float length) {
        // The result is clamped to 0 to 1, so a finger dragged past an edge pins the value to that
        // edge.
        return Math.max(0f, Math.min(1f, (value - start) / length));
    }
}
