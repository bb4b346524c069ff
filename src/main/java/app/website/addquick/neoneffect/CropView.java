/*
 * Crop editor view. loadImage decodes the photo once, scales it to fit the stored view size and
 * starts with a frame covering the whole photo. On touch-down, hitTest picks a drag mode, and each
 * later move rebuilds the frame from its touch-down state in moveFrame or resizeFrame. That keeps
 * the frame inside the fitted photo and, when setCropAspect has set a ratio, at that ratio.
 * getCropStatus maps the frame back through the EXIF orientation to the unrotated file and stores
 * it. release recycles the bitmap, after which drawing and touch handling stop.
 */
package app.website.addquick.neoneffect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import app.image.BitmapLoader;
import app.image.StringIds;
import app.preferences.PreferenceHelper;

/**
 * Shows the chosen photo fitted into the stored view size with a crop frame over it. A drag inside
 * the frame moves it and a drag near an edge or corner resizes it. getCropStatus stores the frame
 * in the raw file's pixels, where BitmapLoader.loadCroppedBitmap reads it.
 */
public class CropView extends View {

    /**
     * Aspect choices passed to setCropAspect; values above ASPECT_ORIGINAL index RATIO_W and
     * RATIO_H.
     */
    public final int ASPECT_FREE = 0;
    public final int ASPECT_ORIGINAL = 1;
    public final int ASPECT_1_1 = 2;
    public final int ASPECT_3_4 = 3;
    public final int ASPECT_4_3 = 4;
    public final int ASPECT_4_5 = 5;
    public final int ASPECT_5_4 = 6;
    public final int ASPECT_2_3 = 7;
    public final int ASPECT_3_2 = 8;
    public final int ASPECT_9_16 = 9;
    public final int ASPECT_16_9 = 10;
    public final int ASPECT_1_2 = 11;
    public final int ASPECT_2_1 = 12;

    // Width and height parts of each fixed ratio, indexed by the ASPECT_ values.
    private static final int[] RATIO_W = {0, 0, 1, 3, 4, 4, 5, 2, 3, 9, 16, 1, 2};
    /**
     * Entries 0 and 1 are zero because free and original are not fixed ratios, and setCropAspect
     * never divides them; ASPECT_3_4 gives 3 / 4 = 0.75.
     */
    private static final int[] RATIO_H = {0, 0, 1, 4, 3, 5, 4, 3, 2, 16, 9, 2, 1};

    // Drag modes: a set of grabbed edges, or MOVE for the whole frame.
    private static final int LEFT = 1;
    /**
     * Powers of two, so a corner is two flags OR-ed together (LEFT | TOP = 3), while MOVE stays
     * apart from every edge set.
     */
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    private Bitmap bitmap;
    /**
     * Size of the photo as shown, which is also the view's measured size; both stay 0 when no
     * photo loads.
     */
    private int fittedWidth;
    private int fittedHeight;
    // Full unrotated size and EXIF orientation that BitmapLoader stored for the copied file.
    private int rawWidth;
    private int rawHeight;
    private int orientation;

    // The frame in view pixels, always inside 0,0 - fittedWidth,fittedHeight.
    private final RectF frame = new RectF();
    /**
     * startFrame holds the frame at touch-down, and each move applies the total drag to it, so
     * clamping on one move does not carry into the next.
     */
    private final RectF startFrame = new RectF();
    /**
     * imageRect covers the whole fitted photo and is where the bitmap is drawn.
     */
    private final RectF imageRect = new RectF();
    // Width / height of a fixed aspect; 0 means free.
    private float ratio = 0f;
    /**
     * 0 means no drag is in progress.
     */
    private int dragMode = 0;
    private float downX;
    private float downY;
    private final float minSize;
    private final float touchSlop;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropView(Context context, Uri imageUri) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Smallest frame side and the reach around the edges, in pixels; at density 3.0 they are
        // 120 and 72.
        minSize = 40 * density;
        touchSlop = 24 * density;
        dimPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(4 * density);
        loadImage(context, imageUri);
    }

    private void loadImage(Context context, Uri imageUri) {
        Resources res = context.getResources();
        SharedPreferences pref = PreferenceHelper.getPreferences(context);
        int viewWidth = pref.getInt(res.getString(StringIds.prefKeyViewWidth), 0);
        int viewHeight = pref.getInt(res.getString(StringIds.prefKeyViewHeight), 0);
        // Before the sizes are stored, the screen size stands in.
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = res.getDisplayMetrics().widthPixels;
            viewHeight = res.getDisplayMetrics().heightPixels;
        }

        // A null uri is treated the same as a failed load.
        bitmap = imageUri == null ? null
                : BitmapLoader.loadBitmapFromUri(context, imageUri, Math.max(viewWidth, viewHeight));
        if (bitmap == null) {
            // On failure the fitted sizes stay 0, so the view measures 0 x 0, touches are refused
            // and getCropStatus returns -1; a hosting ACrop also gets checkImageLoaded.
            if (context instanceof ACrop) {
                ((ACrop) context).checkImageLoaded();
            }
            return;
        }

        rawWidth = pref.getInt(res.getString(StringIds.imageWidthKey), 0);
        rawHeight = pref.getInt(res.getString(StringIds.imageHeightKey), 0);
        orientation = pref.getInt(res.getString(StringIds.orientationKey), 0);
        // Without stored raw sizes, the decoded bitmap is taken as the raw photo with no rotation,
        // so the crop comes out in bitmap pixels.
        if (rawWidth <= 0 || rawHeight <= 0) {
            rawWidth = bitmap.getWidth();
            rawHeight = bitmap.getHeight();
            orientation = 0;
        }

        // Fit the upright bitmap into the view size, keeping its aspect.
        float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
        // Example: a 4000 x 3000 bitmap in a 1080 x 1920 view gives scale min(0.27, 0.64) = 0.27
        // and a 1080 x 810 photo; Math.max keeps each side at least 1 px.
        fittedWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        fittedHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        imageRect.set(0, 0, fittedWidth, fittedHeight);
        // The frame starts as the whole photo, so cropping without touching stores the full image.
        frame.set(imageRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is exactly the fitted photo and touch and
        // draw coordinates equal fitted coordinates.
        setMeasuredDimension(fittedWidth, fittedHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The null source rect draws the whole bitmap scaled into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        // Dim the photo outside the frame.
        canvas.drawRect(0, 0, fittedWidth, frame.top, dimPaint);
        // The four bands never overlap: top and bottom span the full width, while left and right
        // span only the frame's height.
        canvas.drawRect(0, frame.bottom, fittedWidth, fittedHeight, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, fittedWidth, frame.bottom, dimPaint);

        // Frame, thirds guides and corner handles.
        canvas.drawRect(frame, linePaint);
        float thirdWidth = frame.width() / 3;
        float thirdHeight = frame.height() / 3;
        for (int i = 1; i <= 2; i++) {
            canvas.drawLine(frame.left + thirdWidth * i, frame.top, frame.left + thirdWidth * i, frame.bottom, linePaint);
            canvas.drawLine(frame.left, frame.top + thirdHeight * i, frame.right, frame.top + thirdHeight * i, linePaint);
        }
        // Handles are at most touchSlop long and never longer than a third of the frame, so on a
        // small frame they stay within its edges.
        float len = Math.min(touchSlop, Math.min(thirdWidth, thirdHeight));
        for (int i = 0; i < 4; i++) {
            // Bit 0 of i picks the right side and bit 1 the bottom, covering all four corners, and
            // each handle runs inward along both edges.
            float x = (i & 1) == 0 ? frame.left : frame.right;
            float y = (i & 2) == 0 ? frame.top : frame.bottom;
            canvas.drawLine(x, y, x + ((i & 1) == 0 ? len : -len), y, handlePaint);
            canvas.drawLine(x, y, x, y + ((i & 2) == 0 ? len : -len), handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when nothing is hit lets the touch go to other views.
                dragMode = hitTest(x, y);
                if (dragMode == 0) {
                    return false;
                }
                downX = x;
                downY = y;
                startFrame.set(frame);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture in the middle of a
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    // The deltas are totals since touch-down, applied to startFrame.
                    moveFrame(x - downX, y - downY);
                } else if (dragMode != 0) {
                    resizeFrame(x - downX, y - downY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The frame keeps its last position; only the drag mode is cleared.
                dragMode = 0;
                return true;
            default:
                return true;
        }
    }

    // Edges within reach of the touch (a little further outside than inside), else MOVE inside.
    private int hitTest(float x, float y) {
        // A touch more than touchSlop outside the frame on any side grabs nothing.
        if (x < frame.left - touchSlop || x > frame.right + touchSlop
                || y < frame.top - touchSlop || y > frame.bottom + touchSlop) {
            return 0;
        }
        // The inner reach shrinks to a quarter of the shorter side, so a small frame keeps a
        // middle area for moving; a 100 px frame with touchSlop 72 gets a reach of 25.
        float reach = Math.min(touchSlop, Math.min(frame.width(), frame.height()) / 4);
        // One horizontal flag and one vertical flag can combine into a corner.
        int edges = nearEdge(x, frame.left, frame.right, LEFT, RIGHT, reach)
                | nearEdge(y, frame.top, frame.bottom, TOP, BOTTOM, reach);
        if (edges != 0) {
            return edges;
        }
        return frame.contains(x, y) ? MOVE : 0;
    }

    private int nearEdge(float pos, float low, float high, int lowFlag, int highFlag, float reach) {
        float dLow = pos - low;
        float dHigh = high - pos;
        // When both edges are in reach the nearer one wins, with ties going to the low edge; a
        // touch outside the frame counts up to touchSlop away.
        if (dLow >= -touchSlop && dLow <= reach && dLow <= dHigh) {
            return lowFlag;
        }
        if (dHigh >= -touchSlop && dHigh <= reach) {
            return highFlag;
        }
        return 0;
    }

    private void moveFrame(float dx, float dy) {
        // Limits the move so the frame stays between 0 and the fitted size; a frame spanning 100
        // to 500 in a 1080 px wide photo can move by -100 to 580.
        dx = clamp(dx, -startFrame.left, fittedWidth - startFrame.right);
        dy = clamp(dy, -startFrame.top, fittedHeight - startFrame.bottom);
        frame.set(startFrame);
        frame.offset(dx, dy);
    }

    // Moves the grabbed edges by the drag; the opposite edges stay put.
    private void resizeFrame(float dx, float dy) {
        // left and top tell which edge of each pair was grabbed, and horizontal and vertical tell
        // whether that axis is dragged at all.
        boolean left = (dragMode & LEFT) != 0;
        boolean top = (dragMode & TOP) != 0;
        boolean horizontal = (dragMode & (LEFT | RIGHT)) != 0;
        boolean vertical = (dragMode & (TOP | BOTTOM)) != 0;
        // The minimum shrinks to the photo's size, so the clamp range is never empty on a tiny
        // photo.
        float minW = Math.min(minSize, fittedWidth);
        float minH = Math.min(minSize, fittedHeight);
        float l = startFrame.left;
        float t = startFrame.top;
        float r = startFrame.right;
        float b = startFrame.bottom;

        if (ratio <= 0) {
            if (left) {
                // When the left edge is grabbed it moves, but it stays at least minW to the left
                // of the fixed right edge.
                l = clamp(l + dx, 0, r - minW);
            } else if (horizontal) {
                r = clamp(r + dx, l + minW, fittedWidth);
            }
            if (top) {
                t = clamp(t + dy, 0, b - minH);
            } else if (vertical) {
                b = clamp(b + dy, t + minH, fittedHeight);
            }
            frame.set(l, t, r, b);
            return;
        }

        // Fixed aspect: the anchor is the opposite edge, and an axis that is not dragged stays
        // centred (shifted back inside the photo if needed).
        float ax = left ? r : l;
        float ay = top ? b : t;
        // Room is the space from the anchor to the photo edge in the drag direction; an axis that
        // is not dragged may use the whole photo.
        float roomW = horizontal ? (left ? ax : fittedWidth - ax) : fittedWidth;
        float roomH = vertical ? (top ? ay : fittedHeight - ay) : fittedHeight;
        float w = startFrame.width() + (horizontal ? (left ? -dx : dx) : 0);
        float h = startFrame.height() + (vertical ? (top ? -dy : dy) : 0);
        if (!horizontal) {
            // When only a vertical edge is dragged, the width follows the height.
            w = h * ratio;
        } else if (vertical) {
            // At a corner the larger of the two drags wins; at ratio 1, a width of 300 and a
            // height of 250 give 300.
            w = Math.max(w, h * ratio);
        }
        float maxW = Math.min(roomW, roomH * ratio);
        // The lower bound is capped at maxW so the clamp range is never empty, and the frame never
        // exceeds the room on either axis.
        w = clamp(w, Math.min(Math.max(minW, minH * ratio), maxW), maxW);
        h = w / ratio;
        // Example: at ratio 1, dragging RIGHT by +50 on a 200 x 200 frame at 100,100 gives w = h =
        // 250, l = 100, and t re-centred at 200 - 125 = 75.
        l = horizontal ? (left ? ax - w : ax) : clamp(startFrame.centerX() - w / 2, 0, fittedWidth - w);
        t = vertical ? (top ? ay - h : ay) : clamp(startFrame.centerY() - h / 2, 0, fittedHeight - h);
        frame.set(l, t, l + w, t + h);
    }

    private static float clamp(float v, float low, float high) {
        return Math.max(low, Math.min(v, high));
    }

    /**
     * int overload, used by getCropStatus for pixel edges.
     */
    private static int clamp(int v, int low, int high) {
        return Math.max(low, Math.min(v, high));
    }

    /**
     * Free keeps the current frame. Original and the fixed ratios set the largest centred frame
     * of that ratio, which later resizing keeps.
     */
    public void setCropAspect(int aspect) {
        if (aspect == ASPECT_ORIGINAL) {
            // Original uses the fitted photo's own shape.
            ratio = fittedHeight > 0 ? (float) fittedWidth / fittedHeight : 0f;
        } else if (aspect > ASPECT_ORIGINAL && aspect < RATIO_W.length) {
            ratio = (float) RATIO_W[aspect] / RATIO_H[aspect];
        } else {
            // ASPECT_FREE or any unknown value clears the ratio and leaves the frame as it is.
            ratio = 0f;
        }
        if (ratio > 0 && bitmap != null) {
            // Tries the full width first and shrinks if that is too tall: for a 1080 x 810 photo
            // at ratio 0.75, h = 1440 is too tall, so h = 810, w = 607.5 and l = 236.25.
            float w = fittedWidth;
            float h = w / ratio;
            if (h > fittedHeight) {
                h = fittedHeight;
                w = h * ratio;
            }
            float l = (fittedWidth - w) / 2;
            float t = (fittedHeight - h) / 2;
            frame.set(l, t, l + w, t + h);
        }
        invalidate();
    }

    /**
     * Stores the frame in the raw file's pixels under the crop keys and returns 0, or returns -1
     * when no photo is loaded.
     */
    public int getCropStatus() {
        if (bitmap == null || fittedWidth <= 0 || fittedHeight <= 0) {
            return -1;
        }
        // Scale the frame to the upright full-size photo, rounding each edge.
        boolean quarterTurn = orientation == 90 || orientation == 270;
        // A 90 or 270 degree turn swaps the sides, so a 4000 x 3000 raw file is 3000 x 4000
        // upright.
        int uprightW = quarterTurn ? rawHeight : rawWidth;
        int uprightH = quarterTurn ? rawWidth : rawHeight;
        float sx = (float) uprightW / fittedWidth;
        float sy = (float) uprightH / fittedHeight;
        // Each edge is clamped inside the photo with right > left and bottom > top, so the stored
        // crop is at least 1 x 1.
        int l = clamp(Math.round(frame.left * sx), 0, uprightW - 1);
        int t = clamp(Math.round(frame.top * sy), 0, uprightH - 1);
        int r = clamp(Math.round(frame.right * sx), l + 1, uprightW);
        int b = clamp(Math.round(frame.bottom * sy), t + 1, uprightH);
        Rect raw = toRawRect(l, t, r, b);

        Resources res = getResources();
        SharedPreferences.Editor editor = PreferenceHelper.getPreferences(getContext()).edit();
        editor.putInt(res.getString(StringIds.cropXKey), raw.left);
        editor.putInt(res.getString(StringIds.cropYKey), raw.top);
        editor.putInt(res.getString(StringIds.cropWidthKey), raw.width());
        editor.putInt(res.getString(StringIds.cropHeightKey), raw.height());
        // commit writes before returning, so the crop keys are stored when a caller reads them
        // right after.
        editor.commit();
        return 0;
    }

    // Undoes the clockwise turn by orientation that made the photo upright.
    private Rect toRawRect(int l, int t, int r, int b) {
        switch (orientation) {
            case 90:
                // Example: a 4000 x 3000 raw file turned 90 degrees maps the upright rect
                // 0,0-100,200 to the raw rect 0,2900-200,3000.
                return new Rect(t, rawHeight - r, b, rawHeight - l);
            case 180:
                return new Rect(rawWidth - r, rawHeight - b, rawWidth - l, rawHeight - t);
            case 270:
                return new Rect(rawWidth - b, l, rawWidth - t, r);
            default:
                return new Rect(l, t, r, b);
        }
    }

    public void release() {
        // A second call does nothing more because bitmap is already null, and onDraw and
        // onTouchEvent then return early.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
