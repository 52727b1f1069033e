/*
 * Shows a background bitmap with a list of GraffitiDraw elements on a SurfaceView, and lets touch
 * gestures select, drag, scale and rotate them, either one at a time or as a rubber-band group
 * held in a GraffitiBulk. Each change ends with draw(), which locks the surface canvas, repaints
 * the background, the elements and the selection box through onDraw, and posts the frame. onTouch
 * keeps the selection state in shared fields (lastclick, bulkaction, the selection rectangle and
 * the last touch point) and reports changes to the optional draw listener. setGraffitiRotation and
 * setGraffitiScale switch the gesture mode and tell the control listener. toJson and fromJson save
 * and restore the background source, the id and the items, and toJson adds a thumbnail cut from
 * getShareScreenShot, which redraws the elements at the background's own resolution.
 */
package to.brarorex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraffitiBitmap extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Bit flags ORed into the options argument of transform. OPTIONS_SCALE_UP lets a source
     * smaller than the target be scaled up instead of centred unscaled on a new bitmap.
     * OPTIONS_RECYCLE_INPUT lets transform recycle the source once the source is not the bitmap it
     * returns.
     */
    private final static int OPTIONS_SCALE_UP = 1;
    private final static int OPTIONS_RECYCLE_INPUT = 2;

    private Paint paint = new Paint();
    /**
     * Fills the rubber-band rectangle; init gives it its blue colour at alpha 30.
     */
    private Paint paintselect = new Paint();
    /**
     * Random per view; fromJson replaces it with the stored id and toJson writes it back.
     */
    private String id = UUID.randomUUID().toString();
    /**
     * Touch-down point of a rubber-band selection. While it is non-null, moves resize
     * pointselectmove, and ACTION_UP turns the rectangle into a group.
     */
    private Point startselectpointmove;
    /**
     * Current selection rectangle in view coordinates; onDraw paints it and ACTION_UP tests
     * elements against it.
     */
    private Rect pointselectmove;
    /**
     * Selected group. While it is non-null, touches, scaling and rotation act on the group instead
     * of on a single element.
     */
    private GraffitiBulk bulkaction;
    /**
     * Which horizontal edge the pointer crossed last, so that a pointer moving back inside the
     * rectangle drags that edge; pointmovetop does the same vertically.
     */
    private boolean pointmoveleft;
    private boolean pointmovetop;
    private ScaleGestureDetector scaledetector;
    /**
     * Last pointer position while dragging lastclick; each move adds only the difference from this
     * point.
     */
    private int singlemovex;
    /**
     * Background source recorded for toJson; when both graphicpath and graphicasset are set,
     * toJson writes graphicpath.
     */
    private String graphicpath;
    private String graphicasset;
    private int singlemovey;
    /**
     * The two setters clear each other, so at most one of scaleon and rotationon is on once a
     * setter has run.
     */
    private boolean scaleon;
    private boolean rotationon;
    /**
     * Background already scaled to the view size; null means onDraw fills the canvas with white.
     */
    private Bitmap bm;

    private SurfaceHolder surface;
    /**
     * Paint order: index 0 is drawn first, so the last element appears on top. Code that iterates
     * or changes the list synchronizes on the list itself.
     */
    private LinkedList<GraffitiDraw> drawelements = new LinkedList<GraffitiDraw>();
    private GraffitiDraw lastclick;
    /**
     * Opened background stream, marked at its start and kept open so getShareScreenShot can rewind
     * it and decode the full-size image again; reset closes it.
     */
    private InputStream backgroundsrc;
    private GraffitiBitmapListenerControl controllistener;
    private GraffitiBitmapListenerDraw drawlistener;

    /**
     * A single listener of each kind is kept; a later call replaces it, and null turns the
     * callbacks off because every call site checks for null.
     */
    public void setGraffitiBitmapListenerControl(GraffitiBitmapListenerControl listener){
        controllistener = listener;
    }

    public void setGraffitiBitmapDrawListener(GraffitiBitmapListenerDraw listener){
        drawlistener = listener;
    }

    /**
     * Each constructor ends in init, which hooks up the surface callbacks, the touch listener and
     * the scale detector.
     */
    public GraffitiBitmap(Context context) {
        super(context);
        init();
    }

    public GraffitiBitmap(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraffitiBitmap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public String getUuid() {
        return id;
    }

    /**
     * Appending puts the element on top of the paint order and first in the hit test, and the
     * frame is repainted at once.
     */
    public void addDrawElement(GraffitiDraw element) {
        synchronized (drawelements) {
            drawelements.add(element);
        }
        draw();
    }

    /**
     * LinkedList.remove(Object) removes the first equal entry only, then the frame is repainted.
     */
    public void removeDrawElement(GraffitiDraw element) {
        synchronized (drawelements) {
            drawelements.remove(element);
        }
        draw();
    }

    /**
     * Registering as SurfaceHolder.Callback is what makes surfaceCreated paint the first frame.
     * reset calls this again to rebuild the detector and the selection paint.
     */
    private void init() {
        surface = getHolder();
        surface.addCallback(this);
        setOnTouchListener(this);
        paintselect.setColor(Color.BLUE);
        paintselect.setAlpha(30);
        scaledetector = new ScaleGestureDetector(getContext(), this);
    }

    /**
     * Paints the whole frame in a fixed order: the background fills the canvas first so nothing of
     * the previous frame shows, then the elements in list order, then the translucent selection
     * box over everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("e", "Draw Call");
        if (bm != null)
            canvas.drawBitmap(bm, 0, 0, paint);
        else
            canvas.drawColor(Color.WHITE);

        synchronized (drawelements){
            if (drawelements.size() > 0) {
                Iterator<GraffitiDraw> drawe = drawelements.iterator();
                while (drawe.hasNext())
                    drawe.next().onDraw(canvas);
            }
        }
        if (pointselectmove != null)
            canvas.drawRect(pointselectmove, paintselect);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The first point at which lockCanvas can return a canvas, so the initial frame is painted
     * here.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        draw();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    /**
     * Runs synchronously on the caller's thread. lockCanvas returns null while the surface does
     * not exist, and then the frame is only logged as skipped.
     */
    private void draw() {
        Canvas canvas = surface.lockCanvas();
        if (canvas != null) {

            onDraw(canvas);
            surface.unlockCanvasAndPost(canvas);
        } else
            Log.e("e", "Canvas null");
    }

    /**
     * The order of checks matters: scale mode, then rotation mode, then plain down/move/up
     * handling. Returning true consumes the event, and a view that is not clickable lets every
     * touch pass with false.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (isClickable()){
            //Scale
            if (scaleon){
                // A touch inside the selected element's unrotated box turns scale mode off, and
                // the event falls through to select or drag normally. For an element at (100,100)
                // of size 50x40, a touch at (120,130) ends scale mode. Touches outside the box go
                // to the scale detector.
                if (lastclick != null){
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (x >= lastclick.getX() && y > lastclick.getY()) {
                        Rect r = lastclick.getSize();
                        if (x < lastclick.getX() + r.width() && y < lastclick.getY() + r.height()) {
                            scaleon = false;
                        }
                    }
                    if (scaleon){
                        scaledetector.onTouchEvent(event);
                        return true;
                    }
                }
                else if (bulkaction != null){
                    // With a group and no single element, every event goes to the detector, so the
                    // group cannot be dragged while scale mode is on.
                    scaledetector.onTouchEvent(event);
                    return true;
                }
            }
            //Rotation
            if (rotationon){
                // The angle is absolute: atan2 of the line from the second pointer to the first,
                // in degrees from -180 to 180. Pointers at (200,100) and (100,100) give 0;
                // pointers at (100,200) and (100,100) give 90. Single-pointer events are consumed,
                // so nothing is dragged or reselected until rotation mode is switched off.
                if (lastclick != null){
                    if (event.getPointerCount() > 1){
                        float delta_x = event.getX(0) - event.getX(1);
                        float delta_y = event.getY(0) - event.getY(1);
                        float radians = (float) Math.atan2(delta_y, delta_x);
                        Log.e("Rotation ~~~~~~~~~~~~~~~~~", delta_x + " ## " + delta_y + " ## " + radians + " ## " + Math.toDegrees(radians));
                        lastclick.setRotation(true);
                        lastclick.setDegrees((float) Math.toDegrees(radians));
                        draw();
                        return true;
                    }
                    else{
                        return true;
                    }
                }
                else if (bulkaction != null){
                    if (event.getPointerCount() > 1){
                        float delta_x = event.getX(0) - event.getX(1);
                        float delta_y = event.getY(0) - event.getY(1);
                        float radians = (float) Math.atan2(delta_y, delta_x);
                        Log.e("Rotation ~~~~~~~~~~~~~~~~~", delta_x + " ## " + delta_y + " ## " + radians + " ## " + Math.toDegrees(radians));
                        bulkaction.setDegrees((float)Math.toDegrees(radians));
                        draw();
                        return true;
                    }
                    else{
                        return true;
                    }
                }
            }

            // getAction keeps pointer-index bits, so second-finger POINTER_DOWN/UP events match
            // none of the branches and end in return false.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                Log.e("e", "Action Up");

                // A group is built only if the pointer ended away from the start on both axes. A
                // drag from (10,10) to (80,10) just clears the rectangle.
                if (startselectpointmove != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (startselectpointmove.x != x && startselectpointmove.y != y) {
                        synchronized (drawelements){
                            if (drawelements.size() > 0){
                                // Each element's box is built from its position and size without
                                // rotation. Any element whose box overlaps or lies inside the
                                // rectangle joins the new group.
                                bulkaction = new GraffitiBulk();
                                Iterator<GraffitiDraw> drawe = drawelements.iterator();
                                while (drawe.hasNext()) {
                                    GraffitiDraw element = drawe.next();
                                    Rect rectsize = element.getSize();
                                    int elementx = element.getX();
                                    int elementy = element.getY();
                                    Rect checkelement = new Rect(elementx, elementy, elementx + rectsize.width(), elementy + rectsize.height());
                                    if (Rect.intersects(pointselectmove, checkelement) || pointselectmove.contains(checkelement)) {
                                        Log.e("e", "Insert");
                                        bulkaction.addGraffitiDraw(element);
                                    }
                                }
                                // The release point is passed to bulkaction.click before the
                                // listener hears of the group; a group with no elements is
                                // dropped.
                                if (bulkaction.hasElements()){
                                    bulkaction.click(x, y);
                                    if (drawlistener != null)
                                        drawlistener.onBulkSelect(bulkaction);
                                }
                                else
                                    bulkaction = null;
                            }
                        }
                    }
                    // Cleared on every release so the next frame no longer shows the box.
                    pointselectmove = null;
                    startselectpointmove = null;
                    draw();
                    return true;
                }
                else if (bulkaction != null){
                    // Ends a group drag; no repaint is needed because moves already repainted.
                    bulkaction.clickup();
                    return true;
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                Log.e("e", "Action Down");
                int x = (int) event.getX();
                int y = (int) event.getY();
                // A touch inside the group starts dragging the group. A touch outside finishes and
                // drops the group, then hit-testing continues, so the same touch can pick an
                // element.
                if (bulkaction != null){
                    if (bulkaction.contains(x, y)){
                        bulkaction.click(x, y);
                        return true;
                    }
                    else{
                        bulkaction.finish();
                        if (drawlistener != null)
                            drawlistener.onBulkUnselect(bulkaction);
                        bulkaction = null;
                    }
                }
                // Scans from the last index and stops at the first hit. Drawing goes from index 0,
                // so the element painted on top is chosen before one painted underneath.
                for (int i = drawelements.size() - 1; i >= 0; i--) {
                    GraffitiDraw element = drawelements.get(i);
                    if (element.rotation){
                        // Rotated elements are hit-tested against the axis-aligned box that
                        // encloses their box rotated about its centre. A 100x50 box at (0,0)
                        // rotated by 90 maps to (25,-25)-(75,75). Because that enclosing box is
                        // the same for +θ and -θ, the absolute value of the degrees is used.
                        RectF nrect = new RectF();
                        RectF rotaterect = new RectF();
                        Rect elementsize = element.getSize();

                        nrect.set(element.getX(),element.getY(),element.getX() + elementsize.width(),element.getY() + elementsize.height());
                        Matrix m = new Matrix();
                        m.setRotate(element.getDegrees() < 0 ? element.getDegrees() * -1 : element.getDegrees(),element.getX() + elementsize.width()/2,element.getY() + elementsize.height()/2);
                        m.mapRect(rotaterect,nrect);

                        if (rotaterect.contains(x,y)){
                            Log.e("e", "Found rotate element");
                            // The previous selection gets ClickOutside and the unselect callback
                            // before the new element is clicked, even when the same element is hit
                            // again, so listeners always see unselect before select.
                            if (lastclick != null) {
                                lastclick.ClickOutside(event);
                                if (drawlistener != null)
                                    drawlistener.onUnselectGraffitiDraw(lastclick);
                            }
                            element.Click(event);
                            lastclick = element;
                            // Seeds the drag origin, so the first ACTION_MOVE moves the element by
                            // the distance from this touch.
                            singlemovex = x;
                            singlemovey = y;
                            if (drawlistener != null)
                                drawlistener.onSelectGraffitiDraw(element);
                            draw();
                            return true;
                        }
                    }
                    else if (x >= element.getX() && y > element.getY()) {
                        // The x test includes the left edge and excludes the right edge; the y
                        // test excludes both top and bottom. An element at (100,100) of size 50x40
                        // is hit for x 100..149 and y 101..139.
                        Rect r = element.getSize();
                        if (x < element.getX() + r.width() && y < element.getY() + r.height()) {
                            Log.e("e", "Found element");
                            if (lastclick != null) {
                                lastclick.ClickOutside(event);
                                if (drawlistener != null)
                                    drawlistener.onUnselectGraffitiDraw(lastclick);
                            }
                            element.Click(event);
                            lastclick = element;
                            singlemovex = x;
                            singlemovey = y;
                            if (drawlistener != null)
                                drawlistener.onSelectGraffitiDraw(element);
                            draw();
                            return true;
                        }
                    }
                }
                // A touch on empty space with an element selected only deselects it. A rubber band
                // starts only when nothing was selected, so two taps are needed from a selection.
                if (lastclick != null) {
                    lastclick.ClickOutside(event);
                    if (drawlistener != null)
                        drawlistener.onUnselectGraffitiDraw(lastclick);
                    lastclick = null;
                    draw();
                    return true;
                } else {
                    // Starts a zero-size rectangle at the touch point, which moves then widen.
                    startselectpointmove = new Point();
                    startselectpointmove.x = x;
                    startselectpointmove.y = y;
                    pointselectmove = new Rect();
                    pointselectmove.left = x;
                    pointselectmove.top = y;
                    pointselectmove.right = x;
                    pointselectmove.bottom = y;
                    draw();
                    return true;
                }

            } else if (action == MotionEvent.ACTION_MOVE) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The edge the pointer passes follows it. Starting at x=100, a move to 60 sets
                // left=60; back to 80 sets left=80 while right stays 100; a move to 120 sets
                // right=120 and makes the right edge the one that follows.
                if (startselectpointmove != null) {
                    //Horizontal
                    if (x < pointselectmove.left) {
                        pointselectmove.left = x;
                        pointmoveleft = true;
                    } else if (x > pointselectmove.right) {
                        pointmoveleft = false;
                        pointselectmove.right = x;
                    } else {
                        if (pointmoveleft)
                            pointselectmove.left = x;
                        else
                            pointselectmove.right = x;
                    }
                    //Vertical
                    if (y < pointselectmove.top) {
                        pointselectmove.top = y;
                        pointmovetop = true;
                    } else if (y > pointselectmove.bottom) {
                        pointmovetop = false;
                        pointselectmove.bottom = y;
                    } else {
                        if (pointmovetop)
                            pointselectmove.top = y;
                        else
                            pointselectmove.bottom = y;
                    }
                    draw();
                    return true;
                } else if (bulkaction != null) {
                    // The group receives absolute pointer positions, not deltas.
                    bulkaction.move(x, y);
                    draw();
                    return true;
                } else {
                    if (lastclick != null) {
                        // Adds the delta since the previous event. Last (50,50) and now (58,47)
                        // moves the element by +8 and -3, then stores (58,47).
                        int movex = x - singlemovex;
                        int movey = y - singlemovey;
                        lastclick.setX(lastclick.getX() + movex);
                        lastclick.setY(lastclick.getY() + movey);
                        singlemovex = x;
                        singlemovey = y;
                        draw();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        // getScaleFactor is the span ratio since the previous scale event, not since the gesture
        // began. The group takes precedence over a single element, and this is reached only after
        // onScaleBegin returned true.
        if (bulkaction != null)
            bulkaction.setScale(detector.getScaleFactor());
        else
            lastclick.setScale(detector.getScaleFactor());
        draw();
        return true;
    }

    //Scale Detector
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false makes the detector ignore the gesture when nothing is selected.
        return lastclick != null || bulkaction != null;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    //Methods for extern
    public void reDraw(){
        // Public entry for repainting after callers change elements directly.
        draw();
    }

    public boolean getGraffitiRotation(){
        return rotationon;
    }
    public boolean getGraffitiScale(){
        return scaleon;
    }

    /**
     * Any call turns scale mode off, and the listener hears both new states, rotation first.
     */
    public void setGraffitiRotation(boolean on){
        rotationon = on;
        scaleon = false;
        if (controllistener != null) {
            controllistener.onChangeRotation(rotationon);
            controllistener.onChangeScale(false);
        }
    }

    /**
     * Mirror of setGraffitiRotation: any call turns rotation off, and the listener hears scale
     * first.
     */
    public void setGraffitiScale(boolean on){
        scaleon = on;
        rotationon = false;
        if (controllistener != null) {
            controllistener.onChangeScale(scaleon);
            controllistener.onChangeRotation(false);
        }

    }

    //Background selector
    public void setGraffitiBackgroundFromAsset(String path) throws IOException {
        // The background is stretched to the current view size, so the view must already be laid
        // out. createScaledBitmap rejects a zero width or height. The stream is kept in
        // backgroundsrc, marked at its start, for getShareScreenShot.
        graphicasset = path;
        // Clearing the path makes toJson write the asset name instead.
        graphicpath = null;
        // A mark limit of Integer.MAX_VALUE keeps the mark valid however many bytes the decode
        // reads.
        backgroundsrc = getResources().getAssets().open(path);
        backgroundsrc.mark(Integer.MAX_VALUE);
        bm = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(backgroundsrc), getWidth(), getHeight(), true);
        draw();
    }

    /**
     * Wrapping in BufferedInputStream gives the mark/reset support the file stream lacks; with
     * this limit the buffer grows to hold the whole file. The same view-size precondition as the
     * asset variant applies, and the new background shows with the next draw.
     */
    public void setGraffitiBackgroundFromFile(File file) throws FileNotFoundException {
        graphicpath = file.getPath();
        backgroundsrc = new BufferedInputStream(new FileInputStream(file));
        backgroundsrc.mark(Integer.MAX_VALUE);
        bm = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(backgroundsrc), getWidth(), getHeight(), true);
    }

    //Reset
    public void reset() {
        // Clears the background, selection, modes and stream. The drawelements list and id are
        // left as they are, and nothing is repainted here.
        bm = null;
        paint = new Paint();
        lastclick = null;
        paintselect = new Paint();
        startselectpointmove = null;
        pointselectmove = null;
        bulkaction = null;
        pointmoveleft = false;
        pointmovetop = false;
        // The detector is rebuilt by init at the end. init must run after the new Paint objects,
        // since it is what gives paintselect its blue, translucent colour.
        scaledetector = null;
        singlemovex = 0;
        graphicpath = null;
        graphicasset = null;
        singlemovey = 0;
        scaleon = false;
        rotationon = false;
        if (backgroundsrc != null) {
            try {
                backgroundsrc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        backgroundsrc = null;
        init();
    }

    /**
     * Returns a new bitmap for the caller. With a background, the full-size image is decoded again
     * and the elements are drawn with scalefactor = decoded width / view width, so a 2000 px image
     * under a 1000 px view gives 2.0. Otherwise the result is a white bitmap of the view size with
     * factor 1.
     */
    @SuppressLint("NewApi")
    public Bitmap getShareScreenShot() {
        Bitmap bm;
        Canvas canvas;
        float scalefactor = 1f;
        if (this.bm != null) {
            // The first decode read the stream to its end: back to its start.
            try {
                backgroundsrc.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                bm = BitmapFactory.decodeStream(backgroundsrc, null, null).copy(Bitmap.Config.ARGB_8888, false);
            } else {
                // inMutable makes the decoded bitmap mutable so a Canvas can draw on it.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inMutable = true;
                bm = BitmapFactory.decodeStream(backgroundsrc, null, opt);
            }
            // If the decode fails, a white view-sized bitmap with factor 1 is used instead.
            if (bm == null) {
                bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bm);
                canvas.drawColor(Color.WHITE);
            } else {
                canvas = new Canvas(bm);
                scalefactor = ((float) bm.getWidth() / (float) getWidth());
            }
        } else {
            bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bm);
            canvas.drawColor(Color.WHITE);
        }
        // Each element draws itself through onDrawScreenshot, multiplied by the factor so it lands
        // where it appears over the stretched background.
        synchronized (drawelements){
            if (drawelements.size() > 0){
                Iterator<GraffitiDraw> drawe = drawelements.iterator();
                while (drawe.hasNext())
                    drawe.next().onDrawScreenshot(canvas, scalefactor);
            }
        }

        return bm;
    }
    //Factory
    public void fromJson(String inputjson) throws JSONException, IOException {
        // "background" (a file path) is checked before "backgroundasset". getString throws
        // JSONException when "id" or "items" is missing, after the background has already been
        // replaced. Items are appended to the current list, and each one repaints.
        JSONObject obj = new JSONObject(inputjson);
        //Background
        if (obj.has("background")) {
            graphicpath = obj.getString("background");
            backgroundsrc = new BufferedInputStream(new FileInputStream(new File(obj.getString("background"))));
            backgroundsrc.mark(Integer.MAX_VALUE);
            bm = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(backgroundsrc), getWidth(), getHeight(), true);
        } else if (obj.has("backgroundasset")) {
            graphicasset = obj.getString("backgroundasset");
            backgroundsrc = getContext().getAssets().open(obj.getString("backgroundasset"));
            backgroundsrc.mark(Integer.MAX_VALUE);
            bm = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(backgroundsrc), getWidth(), getHeight(), true);
        }
        //ID
        this.id = obj.getString("id");
        //Characters
        JSONArray objarray = obj.getJSONArray("items");
        // Only items whose type equals GraffitiCharacter.class.toString(), that is "class "
        // followed by the full name, are rebuilt; other types are skipped.
        int length = objarray.length();
        for (int i = 0; i < length; i++) {
            JSONObject itemobj = objarray.getJSONObject(i);
            if (itemobj.getString("type").equals(GraffitiCharacter.class.toString()))
                addDrawElement(GraffitiCharacter.fromJsonStatic(getContext(), itemobj));
        }
    }

    /**
     * Returns the JSON text that fromJson reads: the background key only when a background is
     * shown, the path winning over the asset, the id, the items in paint order so stacking is
     * restored, and a thumbnail.
     */
    public String toJson() throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        //Background
        if (bm != null) {
            if (graphicpath != null)
                map.put("background", graphicpath);
            else
                map.put("backgroundasset", graphicasset);
        }
        //ID
        map.put("id", this.id);

        JSONObject obj = new JSONObject(map);
        JSONArray jsonarray = new JSONArray();
        //Draw elements
        synchronized (drawelements){
            if (drawelements.size() > 0){
                Iterator<GraffitiDraw> drawe = drawelements.iterator();
                while (drawe.hasNext()) {
                    GraffitiDraw drawelement = drawe.next();
                    jsonarray.put(drawelement.toJson());
                }
            }
        }
        obj.put("items", jsonarray);

        // A 250x250 centre crop of the full screenshot, stored as JPEG at quality 90 in
        // Base64.DEFAULT, which breaks lines every 76 characters.
        Bitmap thumbnail = extractThumbnail(getShareScreenShot(), 250, 250, 0);

        ByteArrayOutputStream arrayoutput = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, arrayoutput);
        thumbnail.recycle();
        obj.put("thumbnail", Base64.encodeToString(arrayoutput.toByteArray(), Base64.DEFAULT));
        return obj.toString();
    }

    /**
     * Picks a scale that maps the shorter side to the target, for example 250/800 for a 1000x800
     * image. transform may replace that scale or drop it, and OPTIONS_SCALE_UP is always added so
     * small images are enlarged too.
     */
    private static Bitmap extractThumbnail(final Bitmap bitmap, final int thumbnailWidth, final int thumbnailHeight, final int options) {
        if (bitmap == null) {
            return null;
        }
        float scale;

        if (bitmap.getWidth() < bitmap.getHeight()) {
            scale = thumbnailWidth / (float) bitmap.getWidth();
        } else {
            scale = thumbnailHeight / (float) bitmap.getHeight();
        }
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        final Bitmap thumbnail = transform(matrix, bitmap, thumbnailWidth, thumbnailHeight, OPTIONS_SCALE_UP | options);
        return thumbnail;
    }

    /**
     * Produces a bitmap of exactly targetWidth x targetHeight. Either the source is centred
     * unscaled when scaling up is off and it is too small, or it is scaled to cover the target and
     * centre-cropped.
     */
    private static Bitmap transform(Matrix scaler, final Bitmap source, final int targetWidth, final int targetHeight, final int options) {

        final boolean scaleUp = (options & OPTIONS_SCALE_UP) != 0;
        final boolean recycle = (options & OPTIONS_RECYCLE_INPUT) != 0;

        // A negative delta means the source is smaller than the target on that axis.
        final int deltaX = source.getWidth() - targetWidth;
        final int deltaY = source.getHeight() - targetHeight;
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {

            final Bitmap b2 = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(b2);

            // Only the overhanging axis is cropped, and the smaller axis is centred with a
            // transparent border. Source 200x300 into 250x250 gives src (0,25,200,275) and dst
            // (25,0,225,250).
            final int deltaXHalf = Math.max(0, deltaX / 2);
            final int deltaYHalf = Math.max(0, deltaY / 2);
            final Rect src = new Rect(deltaXHalf, deltaYHalf, deltaXHalf
                    + Math.min(targetWidth, source.getWidth()), deltaYHalf
                    + Math.min(targetHeight, source.getHeight()));
            final int dstX = (targetWidth - src.width()) / 2;
            final int dstY = (targetHeight - src.height()) / 2;
            final Rect dst = new Rect(dstX, dstY, targetWidth - dstX, targetHeight
                    - dstY);
            c.drawBitmap(source, src, dst, null);
            if (recycle) {
                source.recycle();
            }
            return b2;
        }
        final float bitmapWidthF = source.getWidth();
        final float bitmapHeightF = source.getHeight();

        // Comparing aspects decides which side to fit so that the scaled image covers the target
        // on both axes.
        final float bitmapAspect = bitmapWidthF / bitmapHeightF;
        final float viewAspect = (float) targetWidth / targetHeight;

        // A wider source is fitted by height, otherwise by width. A scale between 0.9 and 1 skips
        // resampling, leaving up to about 11% of overhang for the crop. A 1000x800 source into
        // 250x250 scales by 0.3125 to about 312x250.
        if (bitmapAspect > viewAspect) {
            final float scale = targetHeight / bitmapHeightF;
            if (scale < .9F || scale > 1F) {
                scaler.setScale(scale, scale);
            } else {
                scaler = null;
            }
        } else {
            final float scale = targetWidth / bitmapWidthF;
            if (scale < .9F || scale > 1F) {
                scaler.setScale(scale, scale);
            } else {
                scaler = null;
            }
        }

        Bitmap b1;
        if (scaler != null) {
            b1 = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaler, true);
        } else {
            b1 = source;
        }

        // The source is recycled only when a scaled copy replaces it.
        if (recycle && b1 != source) {
            source.recycle();
        }

        // Half the overhang on each side centres the crop; in the example, about 31 columns are
        // dropped on the left.
        final int dx1 = Math.max(0, b1.getWidth() - targetWidth);
        final int dy1 = Math.max(0, b1.getHeight() - targetHeight);

        final Bitmap b2 = Bitmap.createBitmap(b1, dx1 / 2, dy1 / 2, targetWidth, targetHeight);

        // createBitmap can hand back b1 itself when the crop spans it whole, so b1 is recycled
        // only when it is an intermediate copy or recycling was requested.
        if (b2 != b1) {
            if (recycle || b1 != source) {
                b1.recycle();
            }
        }

        return b2;
    }

    //Bitmap listener
    interface GraffitiBitmapListenerDraw {
        /**
         * onTouch calls these: unselect for the old element before select for a new one, and
         * onBulkSelect only when a rubber band caught at least one element.
         */
        void onSelectGraffitiDraw(GraffitiDraw element);
        void onUnselectGraffitiDraw(GraffitiDraw element);
        void onBulkSelect(GraffitiBulk bulk);
        void onBulkUnselect(GraffitiBulk bulk);
    }

    //Control Listener
    interface GraffitiBitmapListenerControl {
        /**
         * Called by the two mode setters, which always report both modes.
         */
        void onChangeRotation(boolean enabled);
        void onChangeScale(boolean enabled);
    }
}
