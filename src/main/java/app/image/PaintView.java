/*
 * Shows a loaded photo under adjustable colour filters and gradient overlays, lets the user paint
 * glowing strokes, stamps and eraser cuts over it, and renders the finished result. setImage loads
 * and scales the photo, then initLayers and initPenPaints size three transparent layers at half
 * the photo's size. onDraw composites photo, effect pass, gradients and layers through
 * bitmapMatrix and layerMatrix, which updateMatrices rebuilds from offsetX, offsetY, scale and the
 * flip signs. onTouch sends one finger to stroke drawing or panning and two fingers to pinch zoom.
 * Each finished stroke is kept as a StrokeRecord, so undo and redo can clear and replay the
 * layers.
 */
package app.image;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.preferences.PreferenceHelper;
import app.website.addquick.neoneffect.activity.AEdit;

import java.util.ArrayList;
import java.util.Iterator;

public class PaintView extends View implements View.OnTouchListener {
    /**
     * Screen position in pixels of the image's top-left corner, and the factor that maps layer
     * pixels to screen pixels; touch points become layer coordinates as (touch - offset) / scale.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float scale = 1.0f;
    private float rotation = 0.0f;

    /**
     * The fit-to-view state saved by initLayers. resetTransform restores it, a pinch that ends
     * below initialScale snaps back to it, and getSaveImg divides by initialScale / 2 to reach
     * full output resolution.
     */
    private float initialOffsetX = 0.0f;
    private float initialOffsetY = 0.0f;
    private float initialScale = 1.0f;
    private float initialRotation = 0.0f;

    /**
     * Captured at ACTION_POINTER_DOWN; each two-finger move multiplies pinchStartScale by the
     * current finger distance over pinchStartDistance.
     */
    private float pinchStartScale;
    private float pinchStartDistance;
    private float touchX;
    private float touchY;

    float[] pivot;
    private Matrix imageMatrix;
    /**
     * On a down, dragOffset holds offset minus finger position, so a later move sets the offset to
     * finger plus that difference and the grabbed point stays under the finger.
     */
    private float dragStartY;
    private float dragStartX;
    private float dragOffsetX;
    private float dragOffsetY;
    private float focusX;
    private float focusY;

    private Matrix layerMatrix;
    private Matrix bitmapMatrix;
    private boolean canDrag = true;
    private boolean compareMode = false;
    private boolean flipH = false;
    private boolean flipV = false;

    private int flipXSign = 1; // -1 -> 원본 프레임 조작에서 X 반전
    private int flipYSign = 1; // -1 -> 원본 프레임 조작에서 Y 반전

    /**
     * After setImage these hold half the display bitmap's width and height, which is also the size
     * of each drawing layer; stroke, stamp and eraser coordinates live in this half-size space.
     */
    private float imageHalfWidth; 
    private float imageHalfHeight;
    /**
     * A blank bitmap created in setImage; the shown code reads only its size, which initLayers
     * uses for the stroke and erase layers.
     */
    private Bitmap sourceBitmap;  
    private Bitmap displayBitmap; 
    private Bitmap viewSnapshot;
    private Bitmap drawingCacheBitmap;
    private int maxFilterIndex;
    private ColorMatrixColorFilter colorFilter;
    private ColorMatrix colorMatrix;

    private float hue = 0.0f;

    private Paint originalPaint;
    private Paint cursorPaint;
    private Paint adjustedPaint;
    private Paint effectPaint;
    /**
     * Distinct codes passed to setTouchMode: in DRAW one finger paints, in MOVE one finger pans,
     * and both accept a two-finger pinch.
     */
    public final int TOUCH_MODE_DRAW = 557;
    public final int TOUCH_MODE_MOVE = 558;
    public final int TOUCH_MODE_ZOOM = 559;

    private int touchMode = TOUCH_MODE_DRAW;
    private boolean showOriginal;
    /**
     * Written into entry 18 of the colour matrix, the alpha-to-alpha factor, after each rebuild in
     * updateColorMatrix.
     */
    private float alphaScale = 0.0f;
    private float brightness = 0.0f;
    private float contrast = 1.0f;
    private int defaultEffectAlpha;
    private float effectStrength = 1.0f;
    /**
     * One stored strength per filter index from 0 to maxFilterIndex, seeded by
     * setDefaultValueSatFilter and overwritten by setEffect.
     */
    private float[] effectStrengths;
    private int eraserAlpha;
    private Paint eraserPaint;

    /**
     * Offsets that updateColorMatrix adds to brightness, contrast and saturation for every filter
     * type except 0.
     */
    private float brightnessBias, contrastBias, saturationBias;
    
    private float warmthRed = 0.0f;
    private float warmthGreen = 0.0f;
    private float warmthBlue = 0.0f;
    private float defaultBrightness;
    private float defaultTopLeftY;
    private float defaultContrast;
    private float defaultSaturation;
    private float defaultWarmth;
    private float defaultOffsetY;
    
    private int filterType = 0;
    private float saturation = 1.0f;
    private boolean showSourceOverlay = true;

    private int maxUndo = 10;

    /**
     * strokeLayer holds the path strokes and penLayer the stamps; eraser cuts go into both, and
     * eraseLayer is cleared together with them. All three have the half-size layer dimensions.
     */
    private Canvas strokeCanvas;
    private Bitmap strokeLayer;
    private Paint strokeLayerPaint;
    private Canvas eraseCanvas;
    private Bitmap eraseLayer;
    private Paint eraseLayerPaint;
    private Canvas penCanvas;
    private Bitmap penLayer;
    private Paint penAlphaPaint;
    private int gradientAlphaCenter;
    private int gradientAlphaEdge;
    private float gradientAngle;
    private float gradientRadiusScale;
    private int gradientCenterAlpha;
    private int[] gradientColors = {-16716033, 34986, -16742162};
    private Paint gradientPaint;
    private Path gradientPath;

    private Paint overlayPaint;
    private int penAlpha;
    private Paint penPaint;
    private Paint strokeShadowPaint;
    public int shadowOffsetStep;
    /**
     * Stamps placed during the stroke in progress; cleared on each down and handed to the
     * StrokeRecord built on up.
     */
    private ArrayList<StampRecord> stampList; 
    private Drawable[] stampDrawables; 
    private Drawable stampDrawable; 

    private float minBrushSize;
    private float maxBrushSize;
    /**
     * Finished strokes in drawing order. The last undoCount entries are currently undone and are
     * removed when the next stroke ends.
     */
    private ArrayList<StrokeRecord> strokeHistory; 
    

    private int brushSize = 2;
    private float eraserRadius = 50.0f;
    private int baseBrushSize;
    /**
     * How many strokes at the end of strokeHistory are undone; undo raises it up to the history
     * size and redo lowers it to 0.
     */
    private int undoCount;
    public final int GRADA_TYPE_LINEAR = 0;
    public final int GRADA_TYPE_RADIAL = 1;
    public final int gradientTypeLinear = 1;
    public final int gradientTypeRadial = 2;
    public final int gradientTypeNone = 0;
    // The eraser types that setEraserType takes: hard, soft, and soft at a lower alpha.
    public final int eraserTypeNormal = 0;
    public final int eraserTypeLinear = 1;
    public final int eraserTypeRadial = 2;
    private int eraserType = 1;
    int[] radialColorsSoft = {-1426063361, 16777215};
    int[] radialColorsHard = {-1, -1};
    private boolean needsRedraw = true;
    /**
     * Position of the last stamp or eraser cut placed; each stamp function compares its distance
     * to this point to space stamps.
     */
    int lastDrawX;
    int lastDrawY;
    int pathPoints;
    private int penNo;
    private boolean samePen;
    /**
     * Factor setScaledStrokeWidth applies to each pen stroke width; the path functions also use
     * brushSize times it as the minimum segment length.
     */
    private float penWidthRatio = 0.2f;
    boolean hasStartPoint;
    /**
     * Last point added to currentPath; the next quad segment uses it as its control point.
     */
    float lastX; 
    float lastY;
    /**
     * Last touch point in layer coordinates, where the next interpolated run starts.
     */
    private float lastPenX;
    private float lastPenY;
    boolean pathDrawn;
    private float penSizeScale = 1.0f;
    private int penAlphaValue = 255;
    private int shadowPathAlpha = 255;
    /**
     * When set, a down starts a fresh currentPath, so the record of the previous stroke keeps its
     * own Path object.
     */
    private boolean needsNewStroke = true;
    private boolean brushEnabled = true;
    private int penColor = -1;
    public int strokeAlpha = 100;
    public int linePenType = 1;
    private Path currentPath;
    private Path previewPath;
    /**
     * Size in screen pixels of the fitted image, set by initLayers; it sizes the gradient path
     * and, divided by initialScale / 2, the saved bitmap.
     */
    private float viewWidth;
    private float viewHeight;
    private float savedSize;
    
    /**
     * Box from preferences, 300 by 300 by default, that initLayers fits the image into.
     */
    private float prefWidth;
    private float prefHeight;

    private Context context;
    private boolean eraserMode = false;
    private boolean showCursor = false;
    private boolean menuGone = false;

    private int gradientType = 0;
    /**
     * Rebuilds the layers after an undo by replaying the first size - undoCount records onto
     * cleared canvases. With 5 strokes and undoCount 2, records 0, 1 and 2 are replayed. When
     * every stroke is undone the loop body never runs, so the first branch does the clearing
     * instead.
     */
    private void redrawHistory() {
        int strokeIndex = 0;
        if (undoCount == strokeHistory.size()) {
            penCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            eraseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        // drawStroke changes penPaint's width and colour while replaying, so the user's current
        // settings are saved here and restored after the loop.
        float savedStroke = penPaint.getStrokeWidth();
        int savedColor = penPaint.getColor();
        while (strokeIndex < strokeHistory.size() - undoCount) {
            StrokeRecord record = strokeHistory.get(strokeIndex);
            if (strokeIndex == 0) {
                penCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                eraseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            replayStroke(record);
            strokeIndex++;
        }
        penPaint.setStrokeWidth(savedStroke);
        penPaint.setColor(savedColor);
        invalidate();
    }

    /**
     * Skips null and already recycled bitmaps, so callers can pass a field that may never have
     * been created.
     */
    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) bmp.recycle();
        System.gc();
    }

    /**
     * One placed stamp, holding what redrawStamps or redrawEraserStamps needs to draw it again.
     * For eraser cuts drawableIndex holds the eraser type and radius the eraser radius; for brush
     * stamps drawableIndex indexes stampDrawables and the drawn half-size is radius times scale.
     */
    class StampRecord {
        public float scale;
        public int drawableIndex;
        public float offsetX;
        public float offsetY;
        public int x;
        public int y;
        public int alpha;
        public int radius;
        public int tint;

        public StampRecord(int id, float scale, int x, int y, float offX, float offY, int alpha, int radius, int tint) {
            this.scale = scale;
            this.x = x;
            this.y = y;
            this.offsetX = offX;
            this.offsetY = offY;
            this.drawableIndex = id;
            this.alpha = alpha;
            this.radius = radius;
            this.tint = tint;
        }
    }

    /**
     * Everything replayStroke needs to redraw one stroke. The stamp list is copied into a new
     * list, so clearing stampList on the next down leaves it intact. The path is kept as the same
     * object, so the segment finishStrokeSegment adds after construction belongs to the record.
     */
    class StrokeRecord {
        public boolean isEraser;
        public int penNo;
        public ArrayList<StampRecord> stamps;
        public float brushSize;
        public int penType;
        public Path path;
        public int color;
        public int alpha;

        public StrokeRecord(boolean isEraser, int no, ArrayList<StampRecord> stamps, float brushSize, int penType, Path path, int color, int alpha) {
            this.isEraser = isEraser;
            this.penNo = no;
            this.brushSize = brushSize;
            this.stamps = new ArrayList<>(stamps);
            this.penType = penType;
            this.path = path;
            this.color = color;
            this.alpha = alpha;
        }
    }

    /**
     * maxFilterIndex must be read before initFilter sizes effectStrengths. initFilter creates the
     * matrices and paints that setImage and updateColorMatrix use. initGradient runs last
     * because it needs the view size set by initLayers.
     */
    public PaintView(Context context, Uri imageUri) {
        super(context);
        this.context = context;
        
        Resources res = context.getResources();
        SharedPreferences pref = PreferenceHelper.getPreferences(this.context);
        // Both the fitting box and the first view size come from the same preference keys;
        // initLayers later overwrites viewWidth and viewHeight with the fitted size.
        this.prefWidth = pref.getInt(res.getString(StringIds.prefKeyViewWidth), 300);
        this.prefHeight = pref.getInt(res.getString(StringIds.prefKeyViewHeight), 300);
        
        this.viewWidth = pref.getInt(res.getString(StringIds.prefKeyViewWidth), 300);
        this.viewHeight = pref.getInt(res.getString(StringIds.prefKeyViewHeight), 300);
        
        this.savedSize = pref.getInt(res.getString(StringIds.prefKeyViewHeight), 300);
        // Filter indices up to this value are colour filters; setFilterType treats a larger index
        // as a request for gradient mode.
        this.maxFilterIndex = res.getInteger(ExtraResourceIds.filterMaxIndex);
        initDefaultValue();
        initFilter();
        setImage(imageUri);
        initGradient();
        setOnTouchListener(this);
    }

    private void initDefaultValue() {
        this.defaultBrightness = 0.0f;
        this.defaultTopLeftY = 0.0f;
        this.defaultContrast = 1.0f;
        this.defaultSaturation = 1.0f;
        this.defaultWarmth = 0.0f;
        this.defaultOffsetY = 0.0f;
        this.defaultEffectAlpha = 124;
        // Only updateColorMatrix reads these biases, and only for filter types other than 0.
        this.brightnessBias = 10.0f;
        this.contrastBias = 0.120000005f;
        this.saturationBias = -0.04f;
    }

    /**
     * Builds a vertical line through the middle with a stroke as wide as the whole area, so
     * stroking it covers the full width by height rectangle. For width 300 the line sits at x 150
     * and its 300 px stroke spans 0 to 300. onDraw strokes this path with each gradient shader.
     */
    private void initGradaLine(Paint paint, Path path, float width, float height) {
        paint.setDither(true);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        setGradaPaintAlpha(paint);
        float x = width / 2.0f;
        path.moveTo(x, 0);
        path.lineTo(x, height);
    }

    /**
     * Rebuilds both screen matrices. layerMatrix draws the half-size layers at scale, while
     * bitmapMatrix draws the full-size display bitmap at scale / 2, so both cover the same area. A
     * negative flip sign mirrors around the bitmap origin, which moves the image to the left of or
     * above its place, so leftOut and topOut push it back. Example: half width 493, scale 0.6085,
     * flip X at 0 degrees puts the image at -300..0, and leftOut 300 moves it back to 0..300.
     */
    private void updateMatrices() {
        float leftOut = 0.0f;
        float topOut = 0.0f;
        if (flipXSign == -1) {
            float deg = initialRotation;
            // At 90, 180 or 270 degrees the mirrored side lies along another axis or direction, so
            // the correction moves to topOut or changes sign.
            if (deg == 0.0f) { leftOut = imageHalfWidth * scale; }
            else if (deg == 90.0f) { leftOut = 0.0f; topOut = imageHalfWidth * scale; }
            else if (deg == 180.0f) { leftOut = (imageHalfWidth * -1.0f) * scale; topOut = 0.0f; }
            else if (deg == 270.0f) { leftOut = 0.0f; topOut = (imageHalfWidth * -1.0f) * scale; }
        }
        if (flipYSign == -1) {
            float deg = initialRotation;
            if (deg == 0.0f) { topOut = imageHalfHeight * scale; }
            else if (deg == 90.0f) { leftOut = (imageHalfHeight * -1.0f) * scale; }
            else if (deg == 180.0f) { topOut = (imageHalfHeight * -1.0f) * scale; }
            else if (deg == 270.0f) { leftOut = imageHalfHeight * scale; }
        }
        if (layerMatrix != null) {
            layerMatrix.reset();
            // set pivot to image center with current scale
            layerMatrix.preRotate(rotation, imageHalfWidth * scale / 2.0f, imageHalfHeight * scale / 2.0f);
            layerMatrix.preScale(scale, scale);
            layerMatrix.postTranslate(offsetX, offsetY);
        }
        if (bitmapMatrix != null) {
            // Half of scale because the display bitmap is twice the layer size in each dimension.
            float visualScale = scale / 2.0f;
            bitmapMatrix.reset();
            bitmapMatrix.preRotate(rotation, (imageHalfWidth * 2.0f) * visualScale / 2.0f, (imageHalfHeight * 2.0f) * visualScale / 2.0f);
            bitmapMatrix.preScale(flipXSign * visualScale, visualScale * flipYSign);
            bitmapMatrix.postTranslate(offsetX + leftOut, offsetY + topOut);
        }
    }

    /**
     * The paint width is the base times penWidthRatio: a base of 12 at ratio 0.2 gives 2.4 px.
     */
    private void setScaledStrokeWidth(Paint paint, float baseWidth) {
        paint.setStrokeWidth(baseWidth * penWidthRatio);
    }


    /**
     * Creates penPaint and strokeShadowPaint on the first call only; later calls keep the existing
     * paints. penPaint uses SCREEN, so strokes lighten what lies beneath them. initPenPaints runs
     * this after setting baseBrushSize, because shadowOffsetStep is derived from it.
     */
    private void initPaints() {
        if (penPaint == null) {
            penPaint = new Paint(Paint.DITHER_FLAG);
            penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            penPaint.setColor(Color.WHITE);
            penPaint.setStyle(Paint.Style.STROKE);
            penPaint.setStrokeCap(Paint.Cap.ROUND);
            penPaint.setStrokeJoin(Paint.Join.ROUND);
            penPaint.setAntiAlias(true);
            penPaint.setFilterBitmap(true);
            penPaint.setAlpha(this.shadowPathAlpha);
            setScaledStrokeWidth(this.penPaint, this.brushSize);
            // The pen starts with the first colour of the pen colour resource array.
            this.penColor = this.context.getResources().getIntArray(LayoutIds2.penColors)[0];
            this.needsNewStroke = true;
            this.brushEnabled = true;
        }

        if (this.strokeShadowPaint == null) {
            this.strokeShadowPaint = new Paint(Paint.DITHER_FLAG);
            this.strokeShadowPaint.setColor(Color.argb(100, 0, 0, 0));
            this.strokeShadowPaint.setStyle(Paint.Style.STROKE);
            this.strokeShadowPaint.setStrokeCap(Paint.Cap.ROUND);
            this.strokeShadowPaint.setStrokeJoin(Paint.Join.ROUND);
            this.strokeShadowPaint.setAntiAlias(true);
            this.strokeShadowPaint.setFilterBitmap(true);
            this.strokeShadowPaint.setAlpha(100);
            this.strokeShadowPaint.setStrokeWidth((float)(this.brushSize / 2));
        }

        // shadowOffsetStep = round(base / 2.4), at least 1. Base 24 gives 10, base 2 gives 1.
        this.shadowOffsetStep = Math.max(Math.round(((float)this.baseBrushSize / 24.0f) * 10.0f), 1);
    }

    /**
     * Starts currentPath and previewPath at a layer-space point. hasStartPoint is set, so the
     * first path function that passes its distance check adds a curve at once rather than only
     * recording the point.
     */
    private void startStroke(float startX, float startY) {
        this.currentPath = new Path();
        this.currentPath.moveTo(startX, startY);
        this.previewPath = new Path();
        this.previewPath.moveTo(startX, startY);
        this.lastX = startX;
        this.lastY = startY;
        this.hasStartPoint = true;
        setScaledStrokeWidth(this.penPaint, (float)this.brushSize);
    }

    /**
     * Fits the half-size layer into the preference box: scale is the smaller of the two ratios.
     * For 493x370 into 300x300 the ratios are 0.6085 and 0.8108, so scale is 0.6085, viewWidth 300
     * and viewHeight 225. It then replaces the stroke and erase layers at the new size.
     */
    private void initLayers() {
        imageHalfWidth = sourceBitmap.getWidth();
        imageHalfHeight = sourceBitmap.getHeight();
        rotation = 0.0f;

        float prefRatioW = this.prefWidth / imageHalfWidth;
        float prefRatioH = this.prefHeight / imageHalfHeight;
        this.scale = Math.min(prefRatioW, prefRatioH);

        this.viewWidth = imageHalfWidth * this.scale;
        this.viewHeight = imageHalfHeight * this.scale;

        this.offsetX = (this.viewWidth - imageHalfWidth * this.scale) / 2.0f;
        this.offsetY = (this.viewHeight - imageHalfHeight * this.scale) / 2.0f;

        if (!AppSettings.isAppPackage(this.context)) {
            this.viewWidth = (this.viewWidth - (imageHalfWidth * this.scale) * this.scale) * -1.0f;
            this.viewHeight = (this.viewHeight - (imageHalfHeight * this.scale) * this.scale) * -1.0f;
        }

        // This fitted state becomes the reset point for resetTransform, pinch snap-back and
        // getSaveImg.
        this.initialRotation = this.rotation;
        this.initialScale = this.scale;
        this.initialOffsetX = this.offsetX;
        this.initialOffsetY = this.offsetY;
        updateMatrices();
        // The previous layers are recycled before new ones are allocated, so loading another image
        // does not keep two sets in memory.
        recycleBitmap(strokeLayer);
        recycleBitmap(eraseLayer);

        try {
            strokeLayer = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
        }

        try {
            eraseLayer = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
        }

        strokeCanvas = null;
        strokeCanvas = new Canvas(strokeLayer);
        eraseCanvas = null;
        eraseCanvas = new Canvas(eraseLayer);
        strokeCanvas.drawColor(Color.argb(0, 0, 0, 0));
        invalidate();

        // The cursor starts at the centre of the layer, with width and height swapped when the
        // initial rotation is not 0.
        touchX = (initialRotation == 0.0f ? imageHalfWidth : imageHalfHeight) / 2.0f;
        touchY = (initialRotation == 0.0f ? imageHalfHeight : imageHalfWidth) / 2.0f;

        // Minimum and maximum brush size are both set to a fifth of the longer side: 493 gives
        // 98.6.
        float maxDim = (float)Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        float brushSize = ((maxDim / 5.0f) >= 0.0f) ? (Math.max((float)sourceBitmap.getWidth(), (float)sourceBitmap.getHeight()) / 5.0f) : 10.0f;
        minBrushSize = brushSize;
        maxBrushSize = brushSize;
    }

    /**
     * Fills the gap between the last touch and this one with evenly spaced points in layer
     * coordinates, so fast moves leave no holes. The step count is the distance divided by a fifth
     * of brushSize (integer division, at least 1). With brushSize 12 the divisor is 2, so a 20 px
     * move gives 10 points at 0, 2, 4 up to 18 px. The current point becomes step 0 of the next
     * event.
     */
    private void drawInterpolatedStroke(MotionEvent event) {
        float screenX = event.getX();
        float screenY = event.getY();
        // The offset is rounded, and the interpolated points are then cut to whole layer pixels.
        float dx = Math.round(offsetX / scale * -1.0f + screenX / scale - lastPenX);
        float dy = Math.round(offsetY / scale * -1.0f + screenY / scale - lastPenY);
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        int spacing = Math.round(dist / Math.max(brushSize / 5, 1.0f));
        spacing = Math.max(spacing, 1);
        // the line path is only extended at the first step of each move event
        boolean allowLine = true;
        for (int step = 0; step < spacing; ++step) {
            int stampX = (int)(lastPenX + (dx * step) / spacing);
            int stampY = (int)(lastPenY + (dy * step) / spacing);
            if (eraserMode) {
                drawEraserStamp(stampX, stampY, event);
            } else {
                // touchX and touchY keep the raw screen point, where onDraw places the brush
                // cursor.
                touchX = event.getX();
                touchY = event.getY();
                // Pen types 1, 3 and 4 place normal stamps, 2 half-strength stamps and 5 soft
                // stamps. Type 6 and unknown types take continue, so they skip the path switch and
                // never extend currentPath.
                switch (linePenType) {
                    case 1: stampNormalBrush(stampX, stampY, penColor); break;
                    case 2: stampHalfBrush(stampX, stampY, penColor); break;
                    case 3: stampNormalBrush(stampX, stampY, penColor); break;
                    case 4: stampNormalBrush(stampX, stampY, penColor); break;
                    case 5: stampSoftBrush(stampX, stampY, penColor); break;
                    case 6: stampCircleBrush(stampX, stampY, penColor); continue;
                    default: continue;
                }
                if (!allowLine) continue;
                switch (linePenType) {
                    case 1: drawInkPath(stampX, stampY); break;
                    case 2: drawLinePath(stampX, stampY); break;
                    case 3: drawQuadPath(stampX, stampY, strokeAlpha); break;
                    case 4: drawShadowSegment(stampX, stampY); break;
                    case 5: drawSoftPath(stampX, stampY); break;
                }
                allowLine = false;
            }
        }
        // Stored unrounded as the start of the next run.
        lastPenX = offsetX / scale * -1.0f + screenX / scale;
        lastPenY = offsetY / scale * -1.0f + screenY / scale;
    }

    /**
     * Converts the touch to layer coordinates: with offset 20, scale 0.6085 and touch 320 the
     * point is (320 - 20) / 0.6085 = 493. lastDrawX and lastDrawY are reset to 0, so the first
     * stamp's spacing is measured from the layer origin.
     */
    private void onStrokeDown(float touchX, float touchY) {
        if (!eraserMode && !samePen) setPen(penNo);
        showCursor = false;
        lastPenX = Math.round(offsetX / scale * -1.0f + touchX / scale);
        lastPenY = Math.round(offsetY / scale * -1.0f + touchY / scale);
        lastDrawX = 0;
        lastDrawY = 0;
        pathPoints = 0;
        // Emptied so that it collects only this stroke's stamps.
        stampList.clear();
        ((AEdit) context).setToolbarVisible(false);
        ((AEdit) context).setDrawControlsVisible(false);
        if (needsNewStroke) {
            startStroke(lastPenX, lastPenY);
        }
        // redrawEraserStamps leaves the paint at the last replayed record's alpha, so the current
        // eraser alpha is set again before drawing.
        eraserPaint.setAlpha(eraserAlpha);
    }

    /**
     * Before recording, drops the undone strokes from the end: with 5 records and undoCount 2 the
     * loop removes entries until 3 remain, so those strokes can no longer be redone once a new
     * stroke exists. For path pens the final segment is then drawn into the same Path the record
     * holds.
     */
    private void onStrokeUp(MotionEvent ev) {
        if (undoCount != 0) {
            int keep = strokeHistory.size();
            while (strokeHistory.size() > keep - undoCount && strokeHistory.size() != 0) {
                strokeHistory.remove(strokeHistory.size() - 1);
            }
            undoCount = 0;
        }

        // Eraser strokes are recorded with isEraser true and replay as circles. The path is null
        // when the brush is disabled (pen type 6), so only its stamps replay.
        StrokeRecord rec = new StrokeRecord(
            eraserMode,
            penNo,
            stampList,
            (float)brushSize,
            linePenType,
            brushEnabled ? currentPath : null,
            penColor,
            penPaint.getAlpha()
        );
        strokeHistory.add(rec);
        // The last segment is added only for pens with a path and only when this stroke started
        // its own path.
        if (!eraserMode && needsNewStroke && brushEnabled) {
            finishStrokeSegment(ev);
        }

        ((AEdit) context).resetUndoRedoIcons(false);
        ((AEdit) context).setDrawControlsVisible(true);
    }

    /**
     * Tints one stamp, draws it on penCanvas and logs it as a StampRecord. The bounds are a square
     * with half-side size times scaleFactor, shifted by size times the offsets: size 12 at 3.75
     * gives a 90 px square around the point. A tint of -1 draws untinted, so an opaque white pen
     * colour, whose int value is -1, also draws untinted. Both API branches use SRC_ATOP, so the
     * tint keeps the stamp's alpha shape.
     */
    private void stampDrawable(int index, float scaleFactor, int x, int y, float offsetX, float offsetY, int alpha, int size, int tint) {
        Drawable d = stampDrawables[index];
        stampDrawable = d;
        if (tint != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                d.setColorFilter(new BlendModeColorFilter(tint, BlendMode.SRC_ATOP));
            } else {
                d.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            d.clearColorFilter();
        }
        stampDrawable.setAlpha(alpha);
        StampRecord rec = new StampRecord(index, scaleFactor, x, y, offsetX, offsetY, alpha, size, tint);
        stampList.add(rec);
        int r = (int)(size * scaleFactor);
        int offX = (int)(size * offsetX);
        int offY = (int)(size * offsetY);
        stampDrawable.setBounds(x - r - offX, y - r - offY, x + r - offX, y + r - offY);
        stampDrawable.draw(penCanvas);
        lastDrawX = x;
        lastDrawY = y;
    }

    /**
     * Cuts a circle out of penCanvas and strokeCanvas once the touch is more than half the radius
     * from the last cut: radius 50 cuts every 25 px. The paint is DST_OUT, so the shader's alpha
     * sets how much is removed; type 0 uses the hard colours and cuts solidly, other types fade at
     * the edge. Type 0 is logged at alpha 255, others at eraserAlpha.
     */
    private void drawEraserStamp(int x, int y, MotionEvent event) {
        if (eraserMode) {
            int dx = Math.abs(lastDrawX - x);
            int dy = Math.abs(lastDrawY - y);
            if ((float)Math.sqrt(dx * dx + dy * dy) > eraserRadius / 2.0f) {
                StampRecord rec = new StampRecord(eraserType, 0.0f, x, y, 0.0f, 0.0f,
                    eraserType == 0 ? 255 : eraserAlpha, Math.round(eraserRadius), -1);
                stampList.add(rec);
                RadialGradient shader = new RadialGradient(x, y, eraserRadius,
                    eraserType == 0 ? radialColorsHard : radialColorsSoft, null, Shader.TileMode.CLAMP);
                eraserPaint.setShader(shader);
                penCanvas.drawCircle(x, y, eraserRadius, eraserPaint);
                strokeCanvas.drawCircle(x, y, eraserRadius, eraserPaint);
                lastDrawX = x;
                lastDrawY = y;
                touchX = event.getX();
                touchY = event.getY();
            }
        }
    }

    /**
     * Replays eraser cuts with each record's own alpha, choosing hard or soft colours from
     * drawableIndex, which holds the eraser type.
     */
    private void redrawEraserStamps(ArrayList<StampRecord> history) {
        Iterator<StampRecord> it = history.iterator();
        while (it.hasNext()) {
            StampRecord rec = it.next();
            RadialGradient shader = new RadialGradient(rec.x, rec.y, rec.radius,
                rec.drawableIndex == 0 ? radialColorsHard : radialColorsSoft, null, Shader.TileMode.CLAMP);
            eraserPaint.setShader(shader);
            eraserPaint.setAlpha(rec.alpha);
            penCanvas.drawCircle(rec.x, rec.y, (float)rec.radius, eraserPaint);
            strokeCanvas.drawCircle(rec.x, rec.y, (float)rec.radius, eraserPaint);
        }
    }

    /**
     * Pen type 6 stamps only after moving more than 1.2 brush sizes, at scale 3.75 and alpha 100:
     * brushSize 12 gives a 90 px stamp every 14.4 px.
     */
    private void stampCircleBrush(int x, int y, int color) {
        int dx = Math.abs(lastDrawX - x);
        int dy = Math.abs(lastDrawY - y);
        boolean enough = (float)Math.sqrt(dx * dx + dy * dy) > (float)brushSize * 1.2f;
        if (enough) {
            stampDrawable(0, 3.75f, x, y, 0.0f, 0.0f, 100, brushSize, color);
        }
    }

    /**
     * Pen type 2 needs twice the normal spacing, 4.8 px for brushSize 12, draws at 3.33 times
     * penSizeScale, and uses 0.4862745 of penAlphaValue, which is 124 for 255.
     */
    private void stampHalfBrush(int x, int y, int color) {
        int dx = Math.abs(lastDrawX - x);
        int dy = Math.abs(lastDrawY - y);
        boolean enough = (float)Math.sqrt(dx * dx + dy * dy) > (float)brushSize * penWidthRatio * 2.0f;
        if (enough) {
            stampDrawable(0, penSizeScale * 3.33f, x, y, 0.0f, 0.0f,
                (int)((float)penAlphaValue * 0.4862745f), brushSize, color);
        }
    }

    /**
     * Stamps once the touch has moved more than the scaled brush width, 2.4 px for brushSize 12,
     * at full penAlphaValue.
     */
    private void stampNormalBrush(int x, int y, int color) {
        int dx = Math.abs(lastDrawX - x);
        int dy = Math.abs(lastDrawY - y);
        boolean enough = (float)Math.sqrt(dx * dx + dy * dy) > (float)brushSize * penWidthRatio;
        if (enough) {
            stampDrawable(0, penSizeScale, x, y, 0.0f, 0.0f, penAlphaValue, brushSize, color);
        }
    }

    /**
     * Same spacing as the normal brush, with a fixed alpha of 180.
     */
    private void stampSoftBrush(int x, int y, int color) {
        int dx = Math.abs(lastDrawX - x);
        int dy = Math.abs(lastDrawY - y);
        boolean enough = (float)Math.sqrt(dx * dx + dy * dy) > (float)brushSize * penWidthRatio;
        if (enough) {
            stampDrawable(0, penSizeScale, x, y, 0.0f, 0.0f, 180, brushSize, color);
        }
    }

    /**
     * Adds a smoothed segment once the touch has moved more than the scaled brush width from lastX
     * and lastY. The quad uses the last point as its control point and the midpoint as its end, so
     * successive segments join smoothly through midpoints: last (100,100) and new (110,100) end
     * the curve at (105,100).
     */
    private void drawLinePath(int x, int y) {
        int dx = Math.abs((int)lastX - x);
        int dy = Math.abs((int)lastY - y);
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        pathDrawn = true;
        if (dist > (float)brushSize * penWidthRatio) {
            if (!hasStartPoint) {
                hasStartPoint = true;
                lastX = x; lastY = y;
                return;
            }
            float midX = (lastX + (float)x) / 2.0f;
            float midY = (lastY + (float)y) / 2.0f;
            drawPlainPath(false, midX, midY, currentPath, 255);
            lastX = x; lastY = y;
        }
    }

    /**
     * Same segment logic as drawLinePath, but draws at the given alpha, which is strokeAlpha for
     * pen type 3.
     */
    private void drawQuadPath(int x, int y, int alpha) {
        int dx = Math.abs((int)lastX - x);
        int dy = Math.abs((int)lastY - y);
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        pathDrawn = true;
        if (dist > (float)brushSize * penWidthRatio) {
            if (!hasStartPoint) {
                hasStartPoint = true;
                lastX = x; lastY = y;
                return;
            }
            float midX = (lastX + (float)x) / 2.0f;
            float midY = (lastY + (float)y) / 2.0f;
            drawPlainPath(false, midX, midY, currentPath, alpha);
            lastX = x; lastY = y;
        }
    }

    /**
     * Same segment logic, drawn through drawWidePath at 2.4 times the brush width.
     */
    private void drawSoftPath(int x, int y) {
        int dx = Math.abs((int)lastX - x);
        int dy = Math.abs((int)lastY - y);
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        pathDrawn = true;
        if (dist > (float)brushSize * penWidthRatio) {
            if (!hasStartPoint) {
                hasStartPoint = true;
                lastX = x; lastY = y;
                return;
            }
            float midX = (lastX + (float)x) / 2.0f;
            float midY = (lastY + (float)y) / 2.0f;
            drawWidePath(false, midX, midY, currentPath, 255, (float)brushSize);
            lastX = x; lastY = y;
        }
    }

    /**
     * Same segment logic, drawn through drawPenPath with the pen colour and penAlphaValue.
     */
    private void drawInkPath(int x, int y) {
        int dx = Math.abs((int)lastX - x);
        int dy = Math.abs((int)lastY - y);
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        pathDrawn = true;
        if (dist > (float)brushSize * penWidthRatio) {
            if (!hasStartPoint) {
                hasStartPoint = true;
                lastX = x; lastY = y;
                return;
            }
            float midX = (lastX + (float)x) / 2.0f;
            float midY = (lastY + (float)y) / 2.0f;
            drawPenPath(false, midX, midY, currentPath, penAlphaValue, penColor, (float)brushSize);
            lastX = x; lastY = y;
        }
    }

    /**
     * With drawOnly false the path's old pixels are cleared with CLEAR before the path is
     * extended. Redrawing the whole path each time would otherwise stack alpha on earlier
     * segments. It then draws an outer coloured stroke at 2.4 times the width and an inner white
     * stroke at the given alpha: brushSize 12 gives 5.76 px and 2.4 px.
     */
    private void drawPenPath(boolean drawOnly, float midX, float midY, Path path, int alpha, int color, float strokeWidth) {
        setScaledStrokeWidth(penPaint, 2.4f * strokeWidth);
        if (!drawOnly) {
            penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokeCanvas.drawPath(path, penPaint);
            path.quadTo(lastX, lastY, midX, midY);
        }
        penPaint.setXfermode(null);
        penPaint.setColor(color);
        strokeCanvas.drawPath(path, penPaint);
        setScaledStrokeWidth(penPaint, strokeWidth);
        penPaint.setColor(Color.WHITE);
        penPaint.setAlpha(alpha);
        strokeCanvas.drawPath(path, penPaint);
    }

    /**
     * Same segment logic as the other path pens, drawn through drawShadowStroke at
     * shadowPathAlpha.
     */
    private void drawShadowSegment(int x, int y) {
        int dx = Math.abs((int)lastX - x);
        int dy = Math.abs((int)lastY - y);
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        pathDrawn = true;
        if (dist > (float)brushSize * penWidthRatio) {
            if (!hasStartPoint) {
                hasStartPoint = true;
                lastX = x; lastY = y;
                return;
            }
            float midX = (lastX + (float)x) / 2.0f;
            float midY = (lastY + (float)y) / 2.0f;
            drawShadowStroke(false, midX, midY, currentPath, shadowPathAlpha, (float)brushSize);
            lastX = x; lastY = y;
        }
    }

    /**
     * The shadow offset is shadowOffsetStep times the brush-to-base ratio rounded. With base 24
     * (spacing 10) and brush 36, round(1.5) = 2 gives 20 px; a brush below half the base rounds to
     * 0 and gets no offset.
     */
    private void drawShadowStroke(boolean drawOnly, float midX, float midY, Path path, int alpha, float strokeWidth) {
        int shadowOffset = shadowOffsetStep * Math.round(strokeWidth / (float)baseBrushSize);
        if (!drawOnly) {
            // Both the path and its offset shadow copy are cleared, because both are redrawn after
            // the extension.
            penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokeCanvas.drawPath(path, penPaint);
            path.offset((float)shadowOffset, (float)shadowOffset);
            strokeCanvas.drawPath(path, penPaint);
            path.offset((float)shadowOffset * -1.0f, (float)shadowOffset * -1.0f);
            path.quadTo(lastX, lastY, midX, midY);
        }
        penPaint.setXfermode(null);
        penPaint.setAlpha(180);
        // The path is shifted only for the duration of the shadow draw and moved back, so the
        // recorded coordinates stay unshifted; the shadow is drawn at alpha 180 under the main
        // stroke.
        path.offset((float)shadowOffset, (float)shadowOffset);
        strokeCanvas.drawPath(path, penPaint);
        path.offset((float)shadowOffset * -1.0f, (float)shadowOffset * -1.0f);
        penPaint.setAlpha(alpha);
        strokeCanvas.drawPath(path, penPaint);
    }

    /**
     * Draws with the width the caller last set on penPaint; only alpha and blend mode change here.
     */
    private void drawPlainPath(boolean drawOnly, float midX, float midY, Path path, int alpha) {
        if (!drawOnly) {
            penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokeCanvas.drawPath(path, penPaint);
            path.quadTo(lastX, lastY, midX, midY);
        }
        penPaint.setXfermode(null);
        penPaint.setAlpha(alpha);
        strokeCanvas.drawPath(path, penPaint);
    }

    /**
     * Leaves penPaint at 2.4 times the scaled width after drawing; startStroke resets the width on
     * the next new stroke.
     */
    private void drawWidePath(boolean drawOnly, float midX, float midY, Path path, int alpha, float strokeWidth) {
        setScaledStrokeWidth(penPaint, strokeWidth * 2.4f);
        if (!drawOnly) {
            penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokeCanvas.drawPath(path, penPaint);
            path.quadTo(lastX, lastY, midX, midY);
        }
        penPaint.setXfermode(null);
        penPaint.setAlpha(alpha);
        strokeCanvas.drawPath(path, penPaint);
    }

    /**
     * Ends a path stroke at the lift point. The path is first cleared and repainted with the
     * current paint, then the pen type's function adds the last segment toward the midpoint
     * between lastX, lastY and the lift point, converted to layer coordinates.
     */
    private void finishStrokeSegment(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        lastPenX = Math.round(offsetX / scale * -1.0f + touchX / scale);
        lastPenY = Math.round(offsetY / scale * -1.0f + touchY / scale);
        penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokeCanvas.drawPath(currentPath, penPaint);
        penPaint.setXfermode(null);
        strokeCanvas.drawPath(currentPath, penPaint);
        if (!hasStartPoint) {
            hasStartPoint = true;
            lastX = lastPenX; lastY = lastPenY;
            return;
        }
        float midX = (lastX + lastPenX) / 2.0f;
        float midY = (lastY + lastPenY) / 2.0f;
        switch (linePenType) {
            case 1: drawPenPath(false, midX, midY, currentPath, penAlphaValue, penColor, (float)brushSize); break;
            case 2: drawPlainPath(false, midX, midY, currentPath, 255); break;
            case 3: drawPlainPath(false, midX, midY, currentPath, strokeAlpha); break;
            case 4: drawShadowStroke(false, midX, midY, currentPath, shadowPathAlpha, (float)brushSize); break;
            case 5: drawWidePath(false, midX, midY, currentPath, 255, (float)brushSize); break;
        }
    }

    /**
     * Pen records swap in the stamp drawable for their type before replaying stamps, then draw the
     * path over them, and the current type's stamp is swapped back.
     */
    private void replayStroke(StrokeRecord rec) {
        if (rec.isEraser) {
            redrawEraserStamps(rec.stamps);
        } else {
            applyPenDrawables(rec.penNo, rec.penType);
            redrawStamps(rec.stamps);
            drawStroke(rec);
            // New strokes go on with the current pen type's stamp.
            applyPenDrawables(penNo, linePenType);
        }
    }

    /**
     * In gradient mode the strength is fixed at 1.1; otherwise the strength stored for that filter
     * index is used.
     */
    private void setDefaultValueByType(int index) {
        effectStrength = useGradient ? 1.1f : effectStrengths[index];
    }

    /**
     * Presets: 1.0 for index 0, 1.1 for 1, 1.2 for 2 and 1.22 for higher indices; an index beyond
     * the array is ignored.
     */
    private void setDefaultValueSatFilter(int index) {
        if (index >= effectStrengths.length) return;
        if (index == 0) effectStrengths[index] = 1.0f;
        else if (index == 1) effectStrengths[index] = 1.1f;
        else if (index == 2) effectStrengths[index] = 1.2f;
        else effectStrengths[index] = 1.22f;
    }

    /**
     * Compares gradientType with GRADA_TYPE_LINEAR and GRADA_TYPE_RADIAL; any other value leaves
     * the paint's alpha unchanged.
     */
    private void setGradaPaintAlpha(Paint p) {
        if (gradientType == GRADA_TYPE_LINEAR) {
            p.setAlpha(gradientAlphaCenter);
        } else if (gradientType == GRADA_TYPE_RADIAL) {
            p.setAlpha(gradientAlphaEdge);
        }
    }

    /**
     * Caps the longest side so that 4 * d * d * 8 bytes fits 30% of the app's memory class,
     * shrinking d by 10% per pass. With a memory class of 256 MB the budget is 80530620 bytes, and
     * d goes from 3000 to about 1435 after seven passes. The bitmap then comes from the crop
     * result or from the given uri.
     */
    private void setImage(Uri uri) {
        int memoryClassMB = ((ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        float maxPixelDim = 3000.0f;
        while (4.0f * maxPixelDim * maxPixelDim * 8.0f > (float)(memoryClassMB * 1024 * 1024 / 100 * 30)) {
            maxPixelDim *= 0.9f;
        }
        recycleBitmap(displayBitmap);
        System.gc();
        if (pivot != null) pivot = null;
        pivot = new float[]{0.0f, 0.0f};
        imageMatrix = null;
        imageMatrix = new Matrix();
        AEdit act = (AEdit) context;
        if (act.fromCrop) {
            displayBitmap = BitmapLoader.loadCroppedBitmap(act, maxPixelDim);
        } else {
            displayBitmap = BitmapLoader.loadBitmapFromUri(act, uri, maxPixelDim);
        }
        // On a failed load the activity is told and the layers and matrices are not rebuilt.
        if (displayBitmap == null) {
            ((AEdit) context).onImageLoadFailed();
            return;
        }
        if (displayBitmap != null) {
            float w = displayBitmap.getWidth();
            float h = displayBitmap.getHeight();
            // Images smaller than min(cap, 740) on their longer side are enlarged until the
            // shorter side reaches that size: 400x300 is scaled by 740 / 300 = 2.467 to 986x740.
            if (maxPixelDim > 740.0f) maxPixelDim = 740.0f;
            if (Math.max(w, h) < maxPixelDim) {
                float s1 = maxPixelDim / Math.max(w, h);
                float s2 = maxPixelDim / Math.min(w, h);
                float scale = Math.max(s1, s2);
                int newW = (int)(w * scale);
                int newH = (int)(h * scale);
                displayBitmap = Bitmap.createScaledBitmap(displayBitmap, newW, newH, true);
            }
            // Drawing needs an ARGB_8888 bitmap, so other configs are converted to a mutable
            // ARGB_8888 copy.
            if (displayBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                displayBitmap = displayBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        // The drawing layers are half the display bitmap's size in each dimension. bitmapMatrix
        // draws the display bitmap at scale/2 so both line up on screen.
        imageHalfWidth = displayBitmap.getWidth() / 2.0f;
        imageHalfHeight = displayBitmap.getHeight() / 2.0f;
        sourceBitmap = Bitmap.createBitmap((int)imageHalfWidth, (int)imageHalfHeight, Bitmap.Config.ARGB_8888);
        initLayers();
        // initPenPaints comes after initLayers because it sizes penLayer and the brush from the
        // layer dimensions.
        initPenPaints();
    }

    /**
     * A value of 0 removes the pen layer's colour filter; any other value builds a colour matrix
     * for it and applies it to penAlphaPaint, which draws penLayer.
     */
    private void setPenColorFilter(int colorValue) {
        if (colorValue == 0) {
            penAlphaPaint.setColorFilter(null);
        } else {
            if (colorMatrix != null) colorMatrix.reset();
            colorMatrix = ColorMatrixKt.createColorMatrix(colorValue, 0.0f, 1.8f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
            penAlphaPaint.setColorFilter(colorFilter);
        }
        invalidate();
    }

    /**
     * Types 1 to 4 draw paths in white, type 5 in the pen colour, and type 6 turns off path
     * drawing so only stamps are placed.
     */
    private void settingLinePaintByType(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                brushEnabled = true; penPaint.setColor(Color.WHITE); break;
            case 5:
                brushEnabled = true; penPaint.setColor(penColor); break;
            case 6:
                brushEnabled = false; penPaint.setColor(Color.WHITE); break;
        }
    }

    /**
     * Works out the gradient's start point c and end point e. At exactly 0, 90, 180 or 270 degrees
     * they are edge midpoints: 0 runs from the right middle to the left middle. Other angles
     * offset both points from the centre by tangents, each clamped to half a side: 45 degrees on
     * 300x400 gives offX 150 and offY 150, so c is (300,350) and e is (0,50). Linear mode makes
     * one shader from c to e; radial mode makes one centred at c and one at e.
     */
    private ArrayList<Shader> buildGradients(float width, float height, int[] colors, float angle, float radiusScale, int alpha) {
        float cx, cy, ex, ey;
        int iAngle = (int)angle;
        if (iAngle == 0) {
            ex = 0.0f;
            ey = height / 2.0f;
            cx = width;
            cy = ey;
        } else if (iAngle == 90) {
            ex = width / 2.0f;
            ey = 0.0f;
            cx = ex;
            cy = height;
        } else if (iAngle == 180) {
            ex = width;
            ey = height / 2.0f;
            cx = 0.0f;
            cy = ey;
        } else if (iAngle == 270) {
            ex = width / 2.0f;
            ey = height;
            cx = ex;
            cy = 0.0f;
        } else {
            double centerX = width / 2.0;
            double centerY = height / 2.0;
            double offX;
            double offY;
            if (angle < 90.0f) {
                offX = Math.tan(Math.toRadians((double)angle)) * centerX;
                offY = Math.tan(Math.toRadians(90.0 - (double)angle)) * centerY;
                if (offX >= (double)(height / 2.0f)) offX = (double)(height / 2.0f);
                if (offY >= (double)(width / 2.0f)) offY = (double)(width / 2.0f);
            } else if (angle > 90.0f && angle < 180.0f) {
                offX = Math.tan(Math.toRadians(180.0 - (double)angle)) * centerX;
                double tanY = Math.tan(Math.toRadians((double)angle - 90.0)) * centerY;
                if (offX >= (double)(height / 2.0f)) offX = (double)(height / 2.0f);
                offY = tanY >= (double)(width / 2.0f) ? (double)(-width / 2.0f) : -tanY;
            } else if (angle > 180.0f && angle < 270.0f) {
                double tanX = Math.tan(Math.toRadians((double)angle - 180.0)) * centerX;
                double tanY = Math.tan(Math.toRadians(270.0 - (double)angle)) * centerY;
                offX = tanX >= (double)(height / 2.0f) ? (double)(-height / 2.0f) : -tanX;
                offY = tanY >= (double)(width / 2.0f) ? (double)(-width / 2.0f) : -tanY;
            } else if (angle > 270.0f) {
                double tanX = Math.tan(Math.toRadians(360.0 - (double)angle)) * centerX;
                offY = Math.tan(Math.toRadians((double)angle - 270.0)) * centerY;
                offX = tanX >= (double)(height / 2.0f) ? (double)(-height / 2.0f) : -tanX;
                if (offY >= (double)(width / 2.0f)) offY = (double)(width / 2.0f);
            } else {
                offX = 0.0; offY = 0.0;
            }
            ex = (float)(centerX - offY);
            ey = (float)(centerY - offX);
            cx = (float)(centerX + offY);
            cy = (float)(centerY + offX);
        }
        ArrayList<Shader> shaders = new ArrayList<>();
        if (gradientType == GRADA_TYPE_LINEAR) {
            // replace the alpha of the middle color
            int cAlpha = (alpha & 0xFF) << 24 | (colors[1] >> 16 & 0xFF) << 16 | (colors[1] >> 8 & 0xFF) << 8 | colors[1] & 0xFF;
            colors[1] = cAlpha;
            shaders.add(new LinearGradient(cx, cy, ex, ey, colors, null, Shader.TileMode.CLAMP));
        } else if (gradientType == GRADA_TYPE_RADIAL) {
            float radius = (float)Math.sqrt(width * width + height * height) / 2.0f * radiusScale;
            // XOR with 0xFF000000 flips the alpha byte. setGradaColor makes colors 0 and 2 opaque,
            // so each radial fades to a fully transparent copy of its color. The radius is half
            // the diagonal times radiusScale: 300x400 at 1.0 gives 250, and the second gradient
            // gets half that.
            shaders.add(new RadialGradient(cx, cy, radius, colors[0], colors[0] ^ 0xFF000000, Shader.TileMode.CLAMP));
            shaders.add(new RadialGradient(ex, ey, radius / 2.0f, colors[2], colors[2] ^ 0xFF000000, Shader.TileMode.CLAMP));
        }
        return shaders;
    }

    /**
     * Sizes and seeds effectStrengths, then creates the matrices and the paints. effectPaint uses
     * SCREEN so the filtered copy lightens the base image. The three calls at the end each run
     * updateColorMatrix, so adjustedPaint and effectPaint already carry a filter before the first
     * draw.
     */
    private void initFilter() {
        this.effectStrengths = new float[this.maxFilterIndex + 1];
        for (int i = 0; i < this.effectStrengths.length; ++i) {
            setDefaultValueSatFilter(i);
        }
        this.layerMatrix = new Matrix();
        this.bitmapMatrix = new Matrix();
        this.originalPaint = new Paint();
        this.originalPaint.setDither(true);
        this.originalPaint.setFilterBitmap(true);
        this.originalPaint.setAntiAlias(true);
        this.adjustedPaint = new Paint();
        this.adjustedPaint.setDither(true);
        this.adjustedPaint.setFilterBitmap(true);
        this.adjustedPaint.setAntiAlias(true);
        this.cursorPaint = new Paint();
        this.cursorPaint.setColor(Color.WHITE);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setAlpha(255);
        this.cursorPaint.setStrokeWidth(2.0f);
        this.cursorPaint.setAntiAlias(true);
        this.effectPaint = new Paint();
        this.effectPaint.setDither(true);
        this.effectPaint.setFilterBitmap(true);
        this.effectPaint.setAntiAlias(true);
        this.effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        this.resetWarmth();
        this.applyBrightness();
        this.getEffectValue();
    }

    /**
     * Alphas, centre offset and angle come from resources. The effect pass starts at
     * defaultEffectAlpha, 124, and the gradient path is sized to the fitted view.
     */
    private void initGradient() {
        this.gradientAlphaCenter = this.gradientAlphaEdge = this.context.getResources().getInteger(ExtraResourceIds.defaultGradientAlpha);
        this.gradientCenterAlpha = this.context.getResources().getInteger(ExtraResourceIds.defaultGradientCenterOffset);
        this.gradientAngle = this.context.getResources().getInteger(ExtraResourceIds.defaultGradientAngle);
        this.gradientRadiusScale = 1.0f;
        this.gradientPaint = new Paint();
        this.gradientPath = new Path();
        this.effectPaint.setAlpha(this.defaultEffectAlpha);
        this.initGradaLine(this.gradientPaint, this.gradientPath, this.viewWidth, this.viewHeight);
    }

    /**
     * The base brush is 1/30 of the shorter layer side, at least 2: 493x370 gives 12.
     */
    private void initPenPaints() {
        this.penAlphaPaint = new Paint(Paint.DITHER_FLAG);
        this.penAlphaPaint.setFilterBitmap(true);
        this.penAlphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        this.penAlphaPaint.setAntiAlias(true);
        this.overlayPaint = new Paint(Paint.DITHER_FLAG);
        this.overlayPaint.setFilterBitmap(true);
        this.overlayPaint.setAntiAlias(true);
        // The overlay copy of the layers starts at alpha 30, matching penAlpha; setPenPaintAlpha
        // and setPenPaintAlphaSRC keep the two in step.
        this.penAlpha = 30;
        this.overlayPaint.setAlpha(30);
        this.strokeLayerPaint = new Paint(Paint.DITHER_FLAG);
        this.strokeLayerPaint.setFilterBitmap(true);
        this.strokeLayerPaint.setAntiAlias(true);
        this.strokeLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        this.eraseLayerPaint = new Paint(Paint.DITHER_FLAG);
        this.eraseLayerPaint.setFilterBitmap(true);
        this.eraseLayerPaint.setAntiAlias(true);
        // penLayer has the same half-size dimensions as the other two layers, so layerMatrix
        // places all three alike.
        this.penLayer = Bitmap.createBitmap((int)imageHalfWidth, (int)imageHalfHeight, Bitmap.Config.ARGB_8888);
        this.penCanvas = new Canvas(this.penLayer);
        this.brushSize = (int)(Math.min(imageHalfWidth, imageHalfHeight) / 30.0F);
        if (this.brushSize <= 1) this.brushSize = 2;
        this.baseBrushSize = this.brushSize;
        this.strokeHistory = new ArrayList<>();
        this.stampList = new ArrayList<>();
        Drawable[] d = new Drawable[1];
        d[0] = ResourcesCompat.getDrawable(getResources(), ViewIds.brushStamp, null);
        this.stampDrawables = d;
        this.stampDrawable = d[0];
        this.stampDrawable.clearColorFilter();
        this.eraserAlpha = this.context.getResources().getInteger(ExtraResourceIds.defaultEraserAlpha);
        this.eraserPaint = new Paint();
        // DST_OUT removes existing pixels in proportion to the drawn alpha, which is how eraser
        // circles cut through the layers.
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.eraserPaint.setAlpha(this.eraserAlpha);
        this.initPaints();
    }

    /**
     * Replays only the record just restored, on top of the current layers: with 5 records and
     * undoCount lowered from 2 to 1, index 5 - 1 - 1 = 3 is redrawn.
     */
    private void redoStroke() {
        int idx = strokeHistory.size() - undoCount - 1;
        StrokeRecord rec = strokeHistory.get(idx);
        replayStroke(rec);
        invalidate();
    }

    /**
     * Restores position, zoom and rotation only; the flip state is kept.
     */
    public void resetTransform() {
        rotation = initialRotation;
        scale = initialScale;
        offsetX = initialOffsetX;
        offsetY = initialOffsetY;
        updateMatrices();
        invalidate();
    }

    /**
     * An index beyond maxFilterIndex falls back to 1. Through setDefaultValueByType this also
     * changes the effectStrength field.
     */
    public ColorFilter buildColorFilter(int index) {
        if (index > maxFilterIndex) index = 1;
        setDefaultValueByType(index);
        return new ColorMatrixColorFilter(
            ColorMatrixKt.createColorMatrix(index, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue));
    }

    /**
     * Returns warmth, brightness, contrast and saturation to their defaults.
     */
    public void resetAdjustments() {
        resetWarmth();
        applyBrightness();
        contrast = defaultContrast;
        saturation = defaultSaturation;
    }

    /**
     * Sets brightness to its default and rebuilds the filters.
     */
    public void applyBrightness() {
        brightness = defaultBrightness;
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
        invalidate();
    }

    /**
     * Resets the current filter's stored strength to its preset, applies it, and returns it in
     * slider units: 1.2 gives (1.2 - 1) * 255 = 51.
     */
    public int getEffectValue() {
        setDefaultValueSatFilter(filterType);
        effectStrength = effectStrengths[filterType];
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
        invalidate();
        return (int)((effectStrength - 1.0f) * 255.0f);
    }

    public void resetWarmth() {
        warmthRed = warmthGreen = warmthBlue = defaultWarmth;
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
    }

    /**
     * Radii below 5 are raised to 5.
     */
    public void setEraserRadius(int radius, boolean show) {
        eraserRadius = radius < 5 ? 5.0f : radius;
        showCursor = show;
        invalidate();
    }

    /**
     * Builds the colour matrix and puts its filter on adjustedPaint and, except for filter type 9,
     * on effectPaint. Types other than 0 get the brightness, contrast and saturation biases added
     * first: contrast 1.0 becomes 1.12.
     */
    public void updateColorMatrix(int filterType, float brightness, float effectStrength, float contrast, float redShift, float greenShift, float blueShift, float saturation, float hue) {
        if (colorMatrix != null) colorMatrix.reset();
        if (filterType == 0) {
            colorMatrix = ColorMatrixKt.createColorMatrix(filterType, brightness, effectStrength, contrast, redShift, greenShift, blueShift, saturation, hue);
        } else {
            colorMatrix = ColorMatrixKt.createColorMatrix(filterType, brightness + brightnessBias, effectStrength, contrast + contrastBias,
                redShift, greenShift, blueShift, saturation + saturationBias, hue);
        }
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        adjustedPaint.setColorFilter(colorFilter);
        // Type 9 keeps the greyscale pass that setFilterType put on the effect paint.
        if (filterType != 9) effectPaint.setColorFilter(colorFilter);
        float[] arr = colorMatrix.getArray();
        arr[18] = alphaScale;
        colorMatrix.set(arr);
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        invalidate();
    }

    /**
     * Type 9 puts a greyscale filter on the effect pass and other types remove it. A type above
     * maxFilterIndex turns on gradient mode and falls back to filter 1 at strength 1.1. Returns
     * the strength in slider units, rounded: 1.22 gives 56.
     */
    public int setFilterType(int type) {
        ColorMatrixColorFilter filter = null;
        if (type == 9) {
            ColorMatrix grey = new ColorMatrix();
            grey.setSaturation(0.0f);
            filter = new ColorMatrixColorFilter(grey);
            effectPaint.setColorFilter(filter);
        } else {
            effectPaint.setColorFilter(null);
        }
        filterType = type;
        if (filterType > maxFilterIndex) {
            useGradient = true;
            filterType = 1;
        } else {
            useGradient = false;
        }
        setDefaultValueByType(filterType);
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
        invalidate();
        return Math.round((effectStrength - 1.0f) * 255.0f);
    }

    /**
     * Sets flipXSign from the toggled state, and updateMatrices adds the matching shift.
     */
    public void toggleFlipH() {
        flipH = !flipH;
        if (flipH) flipXSign = -1; else flipXSign = 1;
        updateMatrices();
        invalidate();
    }

    public void toggleFlipV() {
        flipV = !flipV;
        if (flipV) flipYSign = -1; else flipYSign = 1;
        updateMatrices();
        invalidate();
    }

    /**
     * Turned on by setGradaColor or by a filter type beyond maxFilterIndex; when on, onDraw and
     * getSaveImg paint the gradients.
     */
    private boolean useGradient;

    /**
     * samePen records whether the pen number matches the current one, which onStrokeDown checks.
     * Types 1, 2 and 6 use the main stamp drawable and 3, 4 and 5 the secondary one; the drawable
     * is reloaded and untinted on each call.
     */
    public void applyPenDrawables(int penNo, int penType) {
        samePen = this.penNo == penNo;
        stampDrawables = null;
        switch (penType) {
            case 1:
                stampDrawables = new Drawable[1];
                stampDrawables[0] = ResourcesCompat.getDrawable(getResources(), ViewIds.brushStamp, null);
                break;
            case 2:
            case 6:
                stampDrawables = new Drawable[1];
                stampDrawables[0] = ResourcesCompat.getDrawable(getResources(), ViewIds.brushStamp, null);
                break;
            case 3:
            case 4:
                stampDrawables = new Drawable[1];
                stampDrawables[0] = ResourcesCompat.getDrawable(getResources(), ViewIds.brushStampSecondary, null);
                break;
            case 5:
                stampDrawables = new Drawable[1];
                stampDrawables[0] = ResourcesCompat.getDrawable(getResources(), ViewIds.brushStampSecondary, null);
                break;
            default:
                break;
        }
        stampDrawable = stampDrawables[0];
        stampDrawable.clearColorFilter();
    }

    /**
     * Scales the base size by size / 50 + 0.5: 0 gives half, 50 gives 1.5 times, 100 gives 2.5
     * times. Base 12 at 50 gives 18. The result is at least 2.
     */
    public void setBrushSize(int size, boolean show) {
        brushSize = Math.round((float)baseBrushSize * (((float)size / 50.0f) + 0.5f));
        if (brushSize < 2) brushSize = 2;
        showCursor = show;
        invalidate();
    }

    /**
     * Returns 40 when nothing remains to redo after the call, and 30 when more strokes can still
     * be redone.
     */
    public int redo() {
        if (undoCount > 0) {
            undoCount--;
            redoStroke();
            return undoCount == 0 ? 40 : 30;
        } else {
            return 40;
        }
    }

    /**
     * Returns 21 when this undo removed the last remaining stroke, 10 when strokes remain, and 20
     * when there was nothing to undo.
     */
    public int undo() {
        if (undoCount < strokeHistory.size()) {
            undoCount++;
            redrawHistory();
            return undoCount == strokeHistory.size() ? 21 : 10;
        } else {
            return 20;
        }
    }

    /**
     * Clears all three layers and the whole history, so a clear cannot be undone.
     */
    public void clearAll() {
        penCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        eraseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        strokeHistory.clear();
        undoCount = 0;
        stampList.clear();
        showCursor = false;
        invalidate();
        ((AEdit) context).resetUndoRedoIcons(true);
    }

    public int getCurrentLinePenType() {
        return linePenType;
    }

    public int getPenNo() {
        return penNo;
    }

    /**
     * The output is viewWidth / (initialScale/2), which is the full displayBitmap size. For a 986
     * px image with 493 px layers and initialScale 0.6085, viewWidth 300 gives 300 / 0.30425 =
     * 986. At the initial zoom, saveBitmapMatrix draws the image 1:1 and saveLayerMatrix draws the
     * half-size layers at 2x.
     */
    public Bitmap getSaveImg() {
        try {
            float origScale = initialScale / 2.0f;
            Matrix saveLayerMatrix = new Matrix();
            float newScale = scale / origScale;
            saveLayerMatrix.preRotate(initialRotation, imageHalfWidth * newScale / 2.0f, imageHalfHeight * newScale / 2.0f);
            saveLayerMatrix.preScale(newScale, newScale);
            saveLayerMatrix.postTranslate(offsetX / origScale, offsetY / origScale);

            Matrix saveBitmapMatrix = new Matrix();
            // The background is drawn at half the layer scale, because the display bitmap is twice
            // the layer size.
            float bgScale = scale / 2.0f / origScale;
            saveBitmapMatrix.preRotate(initialRotation, imageHalfWidth * newScale / 2.0f, imageHalfHeight * newScale / 2.0f);
            saveBitmapMatrix.preScale(bgScale, bgScale);
            // Mirrors the image within its own bounds, as the flip signs do on screen.
            saveBitmapMatrix.preScale(flipXSign, flipYSign, displayBitmap.getWidth() / 2.0f, displayBitmap.getHeight() / 2.0f);
            saveBitmapMatrix.postTranslate(offsetX / origScale, offsetY / origScale);

            // At the initial zoom viewWidth / (initialScale / 2) is the display bitmap's full
            // width, so the output keeps full resolution.
            Bitmap bmp = Bitmap.createBitmap(Math.round(viewWidth / origScale), Math.round(viewHeight / origScale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(displayBitmap, saveBitmapMatrix, adjustedPaint);
            if (filterType != 0) {
                canvas.drawBitmap(displayBitmap, saveBitmapMatrix, effectPaint);
            }
            // Gradients are drawn with drawPaint, so each shader covers the whole output bitmap.
            if (useGradient) {
                float w = canvas.getWidth();
                float h = canvas.getHeight();
                Paint p = new Paint();
                Path path = new Path();
                initGradaLine(p, path, w, h);
                Iterator<Shader> it = buildGradients(w, h, gradientColors, gradientAngle, gradientRadiusScale, gradientCenterAlpha).iterator();
                while (it.hasNext()) {
                    Shader s = it.next();
                    p.setShader(s);
                    canvas.drawPaint(p);
                }
            }
            // Layers go on in the same order and with the same paints as in onDraw, so the saved
            // image matches the screen.
            canvas.drawBitmap(eraseLayer, saveLayerMatrix, eraseLayerPaint);
            canvas.drawBitmap(penLayer, saveLayerMatrix, penAlphaPaint);
            if (showSourceOverlay) canvas.drawBitmap(penLayer, saveLayerMatrix, overlayPaint);
            canvas.drawBitmap(strokeLayer, saveLayerMatrix, strokeLayerPaint);
            if (showSourceOverlay) canvas.drawBitmap(strokeLayer, saveLayerMatrix, overlayPaint);
            return bmp;
        } catch (OutOfMemoryError oom) {
            return getViewSnapshot();
        }
    }

    /**
     * Captures the view through the drawing cache and returns a new bitmap made from it, or null
     * when the cache is not available.
     */
    private Bitmap getViewSnapshot() {
        invalidate();
        recycleBitmap(drawingCacheBitmap);
        setDrawingCacheEnabled(true);
        Bitmap cache = getDrawingCache();
        drawingCacheBitmap = cache;
        if (cache == null) return null;
        viewSnapshot = Bitmap.createBitmap(drawingCacheBitmap);
        setDrawingCacheEnabled(false);
        return viewSnapshot;
    }

    public float getViewH() {
        return viewHeight;
    }

    public float getViewW() {
        return viewWidth;
    }

    /**
     * Replays a recorded path with drawOnly true, so nothing is cleared or extended. A null path,
     * used for pen type 6, draws nothing. Type 3 uses the current strokeAlpha rather than the
     * recorded alpha.
     */
    public void drawStroke(StrokeRecord rec) {
        if (rec.path == null) return;
        switch (rec.penType) {
            case 1:
                penPaint.setColor(rec.color);
                setScaledStrokeWidth(penPaint, 2.4f * rec.brushSize);
                drawPenPath(true, 0.0f, 0.0f, rec.path, rec.alpha, rec.color, rec.brushSize);
                break;
            case 2:
                setScaledStrokeWidth(penPaint, rec.brushSize);
                penPaint.setColor(Color.WHITE);
                drawPlainPath(true, 0.0f, 0.0f, rec.path, 255);
                break;
            case 3:
                setScaledStrokeWidth(penPaint, rec.brushSize);
                penPaint.setColor(Color.WHITE);
                drawPlainPath(true, 0.0f, 0.0f, rec.path, strokeAlpha);
                break;
            case 4:
                setScaledStrokeWidth(penPaint, rec.brushSize);
                penPaint.setColor(Color.WHITE);
                drawShadowStroke(true, 0.0f, 0.0f, rec.path, rec.alpha, rec.brushSize);
                break;
            case 5:
                setScaledStrokeWidth(penPaint, rec.brushSize);
                penPaint.setColor(rec.color);
                drawWidePath(true, 0.0f, 0.0f, rec.path, 255, rec.brushSize);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (displayBitmap == null) {
                super.onDraw(canvas);
                return;
            }
            if (showOriginal) {
                canvas.drawBitmap(displayBitmap, bitmapMatrix, originalPaint);
            } else {
                canvas.drawBitmap(displayBitmap, bitmapMatrix, adjustedPaint);
                if (filterType != 0) {
                    canvas.drawBitmap(displayBitmap, bitmapMatrix, effectPaint);
                }
                if (useGradient) {
                    Iterator<Shader> it = buildGradients(viewWidth, viewHeight, gradientColors, gradientAngle, gradientRadiusScale, gradientCenterAlpha).iterator();
                    while (it.hasNext()) {
                        Shader s = it.next();
                        gradientPaint.setShader(s);
                        canvas.drawPath(gradientPath, gradientPaint);
                    }
                }
                if (touchMode == TOUCH_MODE_DRAW && eraserMode) {
                    if (showCursor) {
                        // The cursor circle is scaled to screen pixels and nudged by an eighth of
                        // the radius.
                        canvas.drawCircle(touchX + eraserRadius / 8.0f * scale, touchY + eraserRadius / 8.0f * scale, scale * eraserRadius, cursorPaint);
                    }
                } else if (touchMode == TOUCH_MODE_DRAW && showCursor) {
                    if (linePenType == 6) {
                        // The cursor radius follows the pen's stamp size: for brushSize 12 at
                        // scale 0.6085, type 6 draws a 21.9 px circle, three times the plain one.
                        canvas.drawCircle(touchX + brushSize / 8.0f * scale, touchY + brushSize / 8.0f * scale, brushSize * scale * 3.0f, cursorPaint);
                    } else if (linePenType == 2) {
                        canvas.drawCircle(touchX + brushSize / 8.0f * scale, touchY + brushSize / 8.0f * scale, brushSize * scale * 2.4f, cursorPaint);
                    } else {
                        canvas.drawCircle(touchX + brushSize / 8.0f * scale, touchY + brushSize / 8.0f * scale, brushSize * scale, cursorPaint);
                    }
                }
                canvas.drawBitmap(eraseLayer, layerMatrix, eraseLayerPaint);
                canvas.drawBitmap(penLayer, layerMatrix, penAlphaPaint);
                if (showSourceOverlay) {
                    canvas.drawBitmap(penLayer, layerMatrix, overlayPaint);
                }
                canvas.drawBitmap(strokeLayer, layerMatrix, strokeLayerPaint);
                if (showSourceOverlay) {
                    canvas.drawBitmap(strokeLayer, layerMatrix, overlayPaint);
                }
            }
        } catch (Exception e) {
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        if (touchMode == TOUCH_MODE_DRAW && pointerCount == 1) {
            float tx = event.getX();
            float ty = event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    canDrag = true;
                    needsRedraw = false;
                    onStrokeDown(tx, ty);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (canDrag) {
                        drawInterpolatedStroke(event);
                        invalidate();
                        needsRedraw = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (canDrag) onStrokeUp(event);
                    invalidate();
                    break;
            }
            return true;
        }
        if (pointerCount == 1) {
            int touchMode2 = event.getAction();
            if (menuGone) {
                if (touchMode2 == MotionEvent.ACTION_DOWN) {
                    ((AEdit) context).setAdjustMenuHidden(true);
                } else if (touchMode2 == MotionEvent.ACTION_UP) {
                    ((AEdit) context).setAdjustMenuHidden(false);
                }
                return true;
            }
            if (compareMode) {
                if (touchMode2 == MotionEvent.ACTION_DOWN) {
                    showOriginal = true;
                } else if (touchMode2 == MotionEvent.ACTION_UP) {
                    showOriginal = false;
                }
                invalidate();
                return true;
            }
            if (touchMode != TOUCH_MODE_MOVE) return false;
            focusX = event.getX();
            focusY = event.getY();
            if (touchMode2 == MotionEvent.ACTION_DOWN) {
                canDrag = true;
                dragStartX = event.getX();
                dragStartY = event.getY();
                dragOffsetX = offsetX - dragStartX;
                dragOffsetY = offsetY - dragStartY;
                return true;
            } else if (touchMode2 == MotionEvent.ACTION_UP) {
                if (canDrag) {
                    dragStartX = event.getX() - offsetX;
                    dragStartY = event.getY() - offsetY;
                }
                return false;
            } else if (touchMode2 == MotionEvent.ACTION_MOVE && canDrag) {
                // The expression reduces to focusX + dragOffsetX: with offset 10 and a down at
                // 100, moving to 150 sets the offset to 60.
                offsetX = (dragStartX - (dragStartX - focusX)) + dragOffsetX;
                offsetY = (dragStartY - (dragStartY - focusY)) + dragOffsetY;
            } else {
                return false;
            }
        } else {
            if (pointerCount != 2) return false;
            if (touchMode != TOUCH_MODE_MOVE && touchMode != TOUCH_MODE_DRAW) return false;
            // Once a second finger lands, canDrag stays false, so the remaining finger cannot draw
            // or record a stroke until the next down.
            canDrag = false;
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            float pinchDist = (float)Math.sqrt(dx * dx + dy * dy);
            focusX = (event.getX(0) + event.getX(1)) / 2.0f;
            focusY = (event.getY(0) + event.getY(1)) / 2.0f;
            if (action != MotionEvent.ACTION_MOVE) {
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    dragStartX = (event.getX(0) + event.getX(1)) / 2.0f;
                    dragStartY = (event.getY(0) + event.getY(1)) / 2.0f;
                    pinchStartScale = scale;
                    pinchStartDistance = pinchDist;
                    dragOffsetX = offsetX - dragStartX;
                    dragOffsetY = offsetY - dragStartY;
                    return false;
                } else if (action == MotionEvent.ACTION_POINTER_UP) {
                    showOriginal = false;
                    // A pinch that ends below the fitted zoom snaps back to the fitted view.
                    if (scale < initialScale) {
                        scale = initialScale;
                        offsetX = initialOffsetX;
                        offsetY = initialOffsetY;
                        updateMatrices();
                    } else {
                        // With two pointers, the one still down is at index 1 - index; its
                        // position becomes the new drag reference.
                        int remainingIndex = 1 - index;
                        dragStartX = event.getX(remainingIndex) - offsetX;
                        dragStartY = event.getY(remainingIndex) - offsetY;
                    }
                    invalidate();
                    if (touchMode == TOUCH_MODE_DRAW) {
                        ((AEdit) context).setDrawControlsVisible(true);
                    }
                    return false;
                } else {
                    return false;
                }
            } else if (pinchDist > 0.0f && pinchStartDistance > 0.0f) {
                // Zooms about the finger midpoint: with a start distance of 200 and a current one
                // of 300 the factor is 1.5, and the offset's distance from the midpoint grows by
                // the same factor.
                float factor = pinchDist / pinchStartDistance;
                scale = pinchStartScale * factor;
                offsetX = (dragStartX - (dragStartX - focusX)) + dragOffsetX * factor;
                offsetY = (dragStartY - (dragStartY - focusY)) + dragOffsetY * factor;
            }
        }
        updateMatrices();
        invalidate();
        return false;
    }

    @SuppressLint({"NewApi"})
    public void setBrightPaint(float value) {
        // The slider value is doubled before it reaches the colour matrix.
        brightness = value * 2.0f;
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
        invalidate();
    }

    public void setCompareMode(boolean on) {
        compareMode = on;
    }

    /**
     * Ends the current drawing step before the view leaves draw mode or is saved: the brush or
     * eraser cursor is hidden and the view redrawn.
     */
    public void commitDrawing() {
        showCursor = false;
        invalidate();
    }

    public void setContrast(float value) {
        // Maps a 0 to 100 slider to a contrast of 0.5 to 1.5, with 50 giving 1.0.
        contrast = value == 50.0f ? 1.0f : (value / 100.0f + 0.5f);
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
        invalidate();
    }

    public void setEffect(float value) {
        // Converts slider units back to a strength, 51 giving 1.2, and stores it for the current
        // filter.
        effectStrength = value / 255.0f + 1.0f;
        effectStrengths[filterType] = effectStrength;
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
        invalidate();
    }

    public void setEraserAlpha(int alpha) {
        // Alphas below 15 are raised to 15.
        eraserAlpha = alpha < 15 ? 15 : alpha;
        invalidate();
    }

    public void setEraserMode(boolean on) {
        eraserMode = on;
        if (on) showCursor = true;
        invalidate();
    }

    public void setEraserType(int type) {
        eraserType = type;
        // Type 2 uses alpha 88 and the other types 255.
        eraserAlpha = type == 2 ? 88 : 255;
        showCursor = true;
        invalidate();
    }

    public void setShowOriginal(boolean on) {
        showOriginal = on;
        invalidate();
    }

    /**
     * Direction 1 flips across the screen's horizontal direction and 2 across the vertical one; at
     * a 90 or 270 degree initial rotation the image axes are swapped, so the other toggle is used.
     */
    public void setFlip(int direction) {
        if (direction == 1) {
            if (initialRotation % 180.0f == 0.0f) {
                toggleFlipH();
            } else {
                toggleFlipV();
            }
        } else if (direction == 2) {
            if (initialRotation % 180.0f != 0.0f) {
                toggleFlipH();
            } else {
                toggleFlipV();
            }
        }
    }

    public void setGraType(int type) {
        gradientType = type;
        setGradaPaintAlpha(gradientPaint);
        invalidate();
    }

    /**
     * A value of 0 to 200 sets the radial size to alpha / 200 + 0.5, that is 0.5 to 1.5. Above 100
     * the excess becomes the middle colour's alpha; at 100 or below that alpha is 0 and the value
     * becomes the linear paint alpha. For 150 the middle alpha is 50 and the radius scale 1.25.
     */
    public void setGradaCenterColorAlpha(int alpha) {
        if (alpha > 100) {
            gradientCenterAlpha = alpha - 100;
        } else {
            gradientCenterAlpha = 0;
            gradientAlphaCenter = alpha;
        }
        gradientRadiusScale = ((float)alpha / 200.0f) - 0.5f + 1.0f;
        setGradaPaintAlpha(gradientPaint);
        invalidate();
    }

    /**
     * Turns on gradient mode and forces the first and last colours to full opacity, which the
     * radial shaders rely on to fade to transparent.
     */
    public void setGradaColor(int resId) {
        useGradient = true;
        gradientColors = context.getResources().getIntArray(resId);
        gradientColors[0] |= 0xFF000000;
        gradientColors[2] |= 0xFF000000;
        invalidate();
    }

    /**
     * Wraps the angle into (0, 360]: 370 becomes 10, 0 becomes 360 and -30 becomes 330.
     */
    public void setGradaColorAngle(float angle) {
        gradientAngle = angle > 360.0f ? angle - 360.0f : (angle <= 0.0f ? angle + 360.0f : angle);
        invalidate();
    }

    public void setHue(float value) {
        hue = value;
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
        invalidate();
    }

    /**
     * Sets the pen type, then its paint colour and path flag, then its stamp drawable.
     */
    public void setLinePenType(int type) {
        linePenType = type;
        settingLinePaintByType(type);
        applyPenDrawables(penNo, linePenType);
    }

    public void setMenuGone(boolean on) {
        menuGone = on;
    }

    /**
     * Zooms about the image centre: each offset moves back by half the change in on-screen size.
     * Half width 493 going from scale 0.6 to 0.72 grows 295.8 px to 354.96 px, so offsetX drops by
     * 29.58.
     */
    public void setMoveZoom(float zoomFactor) {
        float oldW = imageHalfWidth;
        float oldScale = scale;
        float oldH = imageHalfHeight;
        float newScale = oldScale * zoomFactor;
        scale = newScale;
        offsetX -= (oldW * newScale - oldW * oldScale) / 2.0f;
        offsetY -= (oldH * newScale - oldH * oldScale) / 2.0f;
        updateMatrices();
        invalidate();
    }

    public void setPen(int idx) {
    }

    public void setPenColor(int color) {
        needsNewStroke = true;
        brushEnabled = true;
        penColor = color;
        settingLinePaintByType(linePenType);
    }

    /**
     * The overlay alpha follows the pen layer alpha: penAlpha 30 at alpha 128 gives round(15.06) =
     * 15.
     */
    public void setPenPaintAlpha(int alpha) {
        penAlphaPaint.setAlpha(alpha);
        float mult = (float)alpha / 255.0f;
        float alphaVal = penAlpha * mult;
        overlayPaint.setAlpha(Math.round(alphaVal));
        invalidate();
    }

    /**
     * Sets the overlay's base alpha and rescales it by the pen layer's current alpha, the reverse
     * of setPenPaintAlpha.
     */
    public void setPenPaintAlphaSRC(int alpha) {
        penAlpha = alpha;
        float mult = (float)penAlphaPaint.getAlpha() / 255.0f;
        float alphaVal = penAlpha * mult;
        overlayPaint.setAlpha(Math.round(alphaVal));
        invalidate();
    }

    /**
     * Maps the slider to 2 * value / 100, then boosts values above 1.1: 50 gives 1.0, 60 gives 1.2
     * + 0.2 = 1.4, and 75 gives 2.0.
     */
    public void setSaturation(float value) {
        if (value == 0.0f) {
            saturation = value;
        } else {
            saturation = 2.0f * value / 100.0f;
        }
        if (saturation > 1.1f) {
            saturation += (value - 50.0f) / 50.0f;
        }
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
        invalidate();
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
        invalidate();
    }

    /**
     * The slider's midpoint 127.5 is neutral. Warm values add red and green and take away blue;
     * cool values take away red and add green and blue. 255 gives factor 1.0039: red 40.16, green
     * 10.04, blue -40.16.
     */
    public void setWarmth(float value) {
        float offset = value - 127.5f;
        if (offset == 0.0f) {
            warmthRed = warmthGreen = warmthBlue = 0.0f;
        } else {
            float factor = offset / 127.0f;
            if (offset > 0.0f) {
                warmthRed = factor * 40.0f;
                warmthGreen = factor * 10.0f;
                warmthBlue = factor * -40.0f;
            } else {
                warmthRed = Math.abs(40.0f * factor) * -1.0f;
                warmthGreen = Math.abs(10.0f * factor);
                warmthBlue = Math.abs(40.0f * factor);
            }
        }
        updateColorMatrix(filterType, brightness, effectStrength, contrast, warmthRed, warmthGreen, warmthBlue, saturation, hue);
        invalidate();
    }

    /**
     * Replays brush stamps with each record's own tint, bounds and alpha, using the stamp
     * drawables that applyPenDrawables set for the record's pen type.
     */
    public void redrawStamps(ArrayList<StampRecord> history) {
        Iterator<StampRecord> it = history.iterator();
        while (it.hasNext()) {
            StampRecord rec = it.next();
            stampDrawable = stampDrawables[rec.drawableIndex];
            if (rec.tint != -1) {
                stampDrawable.setColorFilter(rec.tint, PorterDuff.Mode.SRC_ATOP);
            } else {
                stampDrawable.clearColorFilter();
            }
            stampDrawable.setBounds(
                rec.x - (int)(rec.radius * rec.scale) - (int)(rec.radius * rec.offsetX),
                rec.y - (int)(rec.radius * rec.scale) - (int)(rec.radius * rec.offsetY),
                rec.x + (int)(rec.radius * rec.scale) - (int)(rec.radius * rec.offsetX),
                rec.y + (int)(rec.radius * rec.scale) - (int)(rec.radius * rec.offsetY)
            );
            stampDrawable.setAlpha(rec.alpha);
            stampDrawable.draw(penCanvas);
        }
    }

    /**
     * Recycles every bitmap and drops the history and context, so no other method may be called
     * after this one.
     */
    public void release() {
        context = null;
        recycleBitmap(sourceBitmap);
        recycleBitmap(displayBitmap);
        recycleBitmap(viewSnapshot);
        recycleBitmap(strokeLayer);
        strokeCanvas = null;
        recycleBitmap(eraseLayer);
        eraseCanvas = null;
        recycleBitmap(penLayer);
        penCanvas = null;
        penAlphaPaint = null;
        if (strokeHistory != null) {
            Iterator<StrokeRecord> it = strokeHistory.iterator();
            while (it.hasNext()) {
                StrokeRecord r = it.next();
                r.stamps.clear();
                r.stamps = null;
                r.path = null;
            }
            strokeHistory.clear();
            strokeHistory = null;
        }
        if (stampList != null) stampList.clear();
        stampList = null;
        stampDrawables = null;
        stampDrawable = null;
    }
}
