/*
 * Draws one bitmap through a Matrix that maps bitmap pixels to view coordinates, and edits that
 * matrix by touch. setBitmap resets placement, and placeIfReady centres and shrinks the bitmap
 * once the view has a size, whichever arrives first. onDraw and onTouchEvent both take positions
 * from corners(), so the handles are hit-tested where they are drawn. A down picks a mode (delete,
 * scale-rotate or drag) that later moves apply until up or cancel, and the OperationListener hears
 * selection, deletion and moving to front.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A sticker drawn over a layer as large as the view. Dragging the picture moves it, the handle at
 * its bottom-right corner scales and rotates it around its centre, and the handle at its top-left
 * corner deletes it. Handles show only while the sticker is in edit. Touches outside the picture
 * are left to the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onSelected(StickerView stickerView);

        void onDeleted(StickerView stickerView);

        void onMovedToFront(StickerView stickerView);
    }

    /**
     * Gesture modes chosen at ACTION_DOWN and kept until up or cancel.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private Bitmap bitmap;
    /**
     * All placement, scale and rotation of the bitmap live in this one matrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Stays true after the first placement, so a later size change does not recentre a sticker the
     * user has moved.
     */
    private boolean placed;
    /**
     * Only in edit are the handles drawn and hit-tested; otherwise the picture can only be
     * dragged.
     */
    private boolean inEdit;
    private OperationListener operationListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private int mode = NONE;
    private float lastX, lastY, startDistance, startAngle;
    private final Matrix startMatrix = new Matrix();

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        markPaint.setColor(Color.BLACK);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setImageResource(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        // Drawables without an intrinsic size, such as plain colours, report -1, so they are drawn
        // at 200 px.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(b));
        setBitmap(b);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.placed = false;
        placeIfReady();
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    // Centres the picture, shrunk to at most half of the view's shorter side.
    private void placeIfReady() {
        // Needs both a bitmap and a measured size; it is called from setBitmap and onSizeChanged,
        // and whichever happens last does the placing.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For a 1080x1920 view and an 800x400 bitmap, 540 / 800 gives a scale of 0.675; a 200 px
        // bitmap would give 2.7, capped at 1, so a picture is never enlarged.
        float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f
                / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.setScale(scale, scale);
        // Continuing the example, the scaled 540x270 picture is moved by 270 and 825 to sit in the
        // middle.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    // Spans its layer and takes no room of its own, so a wrap_content layer keeps the photo's size.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With match_parent the spec is exact and the view takes the parent's size; under AT_MOST
        // or UNSPECIFIED it measures 0.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfReady();
    }

    // Corners in view coordinates: top-left, top-right, bottom-right, bottom-left, then the centre.
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Pairs 0 and 2 give the top-left and bottom-right corners, used as handles below, and
        // pair 4 gives the centre, used as the pivot.
        float[] pts = {0, 0, w, 0, w, h, 0, h, w / 2f, h / 2f};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // A null paint draws the bitmap unfiltered through the matrix.
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        float[] p = corners();
        // Joining corner i to (i + 1) % 4 closes the outline from the bottom-left back to the
        // top-left, and since the corners are mapped, the outline turns with the picture.
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(p[2 * i], p[2 * i + 1], p[2 * j], p[2 * j + 1], borderPaint);
        }
        float r = handleRadius / 2f;
        // The delete handle sits on the top-left corner, marked with an X.
        canvas.drawCircle(p[0], p[1], handleRadius, handlePaint);
        canvas.drawLine(p[0] - r, p[1] - r, p[0] + r, p[1] + r, markPaint);
        canvas.drawLine(p[0] - r, p[1] + r, p[0] + r, p[1] - r, markPaint);
        // The scale-rotate handle sits on the bottom-right corner, marked with one diagonal.
        canvas.drawCircle(p[4], p[5], handleRadius, handlePaint);
        canvas.drawLine(p[4] - r, p[5] - r, p[4] + r, p[5] + r, markPaint);
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        // The touch area is 1.5 times the drawn radius: 12dp becomes 18dp, which is 36 px at
        // density 2.
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    private boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled down to zero cannot be inverted, and such a sticker then takes no drag
        // touches.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // The touch is mapped back into bitmap pixels, so a rotated or scaled picture is tested by
        // its own shape, not by a bounding box.
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap every touch passes through to the views below.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        float[] p = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Delete is checked first and only tells the listener; the view does not remove
                // itself.
                if (inEdit && onHandle(x, y, p[0], p[1])) {
                    mode = NONE;
                    if (operationListener != null) {
                        operationListener.onDeleted(this);
                    }
                    return true;
                }
                if (inEdit && onHandle(x, y, p[4], p[5])) {
                    mode = SCALE_ROTATE;
                    startMatrix.set(matrix);
                    // The distance and angle from the centre to the finger at the start are what
                    // later moves are measured against.
                    startDistance = (float) Math.hypot(x - p[8], y - p[9]);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - p[9], x - p[8]));
                    return true;
                }
                // Returning false on the down means this view gets no more events of the gesture,
                // so the touch goes to the views below.
                if (!onPicture(x, y)) {
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                // bringToFront moves the view to the top of its parent's drawing order.
                bringToFront();
                if (operationListener != null) {
                    operationListener.onSelected(this);
                    operationListener.onMovedToFront(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Drag moves by the finger's step since the previous event.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == SCALE_ROTATE && startDistance > 0) {
                    // Scaling and rotating about the centre leave it in place, so this is still
                    // the centre found at the down.
                    float cx = p[8], cy = p[9];
                    float scale = (float) Math.hypot(x - cx, y - cy) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
                    // Starting from the saved matrix each time keeps the changes from compounding:
                    // with a start distance of 100 and the finger now 150 away and 30° further
                    // round, the result is scale 1.5 and rotation 30°.
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(angle - startAngle, cx, cy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture the same way as up, keeping the matrix as it is.
                mode = NONE;
                return true;
            default:
                // Other actions, such as a second finger, are consumed only while a gesture is in
                // progress.
                return mode != NONE;
        }
    }
}
