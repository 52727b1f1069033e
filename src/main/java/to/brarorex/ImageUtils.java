/*
 * Static sizing helpers: the aspect ratio of a width and height, and the pixel bounds of a string
 * at a given size and typeface.
 */
package to.brarorex;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class ImageUtils {

    public static float getRatio(int width, int height) {
        // Float division, e.g. 1920 and 1080 give about 1.78; a zero height yields infinity or NaN
        // rather than an exception.
        return (float) width / height;
    }

    public static Rect measureText(String text, int textsize, Typeface font) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setTextSize(textsize);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(font);
        paint.setTextScaleX(1.0F);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r;
    }

}
