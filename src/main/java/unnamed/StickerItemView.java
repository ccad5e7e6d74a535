package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture laid over the canvas, filling it as a view. It starts centred; a drag on it moves it,
 * its bottom-right handle scales and rotates it, its top-left handle deletes it. The handles and a
 * border show only while it is active (in edit). Touches outside it pass on to what lies beneath.
 */
public class StickerItemView extends View {
    public interface OperationListener {
        void onDelete();

        void onSelect(StickerItemView view);

        void onBringToFront(StickerItemView view);
    }

    protected static final int DELETE = 0, FLIP = 1, SCALE = 2, TEXT = 3;
    private static final float HANDLE_RADIUS = 24;
    private static final int DRAG = 1, SCALE_ROTATE = 2;

    protected final Matrix matrix = new Matrix();
    protected Bitmap bitmap;
    protected final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean placed;
    private boolean inEdit;
    private int gesture;
    private float lastX, lastY;
    private OperationListener listener;

    public StickerItemView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        center();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Whether the handles show and work. */
    protected boolean isActive() {
        return inEdit;
    }

    private void center() {
        if (bitmap == null || getWidth() == 0) return;
        matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!placed) center();
    }

    /** The picture's corners on the canvas: top-left, top-right, bottom-right, bottom-left. */
    protected float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /** Whether a canvas point lies on the handle at a corner (DELETE, FLIP, SCALE, TEXT). */
    protected boolean isHitHandle(int corner, float x, float y) {
        float[] points = corners();
        return Math.hypot(x - points[corner * 2], y - points[corner * 2 + 1]) <= HANDLE_RADIUS;
    }

    /** Whether a canvas point lies on the picture itself. */
    protected boolean isOnBody(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    public boolean isHitDelete(int x, int y) {
        return isHitHandle(DELETE, x, y);
    }

    public boolean isHitScale(int x, int y) {
        return isHitHandle(SCALE, x, y);
    }

    /** Deletes this sticker: the listener takes it off the canvas. */
    protected void delete() {
        if (listener != null) listener.onDelete();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        drawPicture(canvas);
        if (!isActive()) return;
        float[] points = corners();
        borderPaint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            int next = (i + 1) % 4;
            canvas.drawLine(points[i * 2], points[i * 2 + 1], points[next * 2], points[next * 2 + 1], borderPaint);
        }
        drawHandle(canvas, DELETE, Color.RED);
        drawHandle(canvas, SCALE, Color.GREEN);
    }

    protected void drawPicture(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    protected void drawHandle(Canvas canvas, int corner, int color) {
        float[] points = corners();
        borderPaint.setColor(color);
        canvas.drawCircle(points[corner * 2], points[corner * 2 + 1], HANDLE_RADIUS, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isActive() && isHitHandle(DELETE, x, y)) {
                    delete();
                    return true;
                } else if (isActive() && isHitHandle(SCALE, x, y)) {
                    gesture = SCALE_ROTATE;
                } else if (isOnBody(x, y)) {
                    gesture = DRAG;
                    if (listener != null) {
                        listener.onSelect(this);
                        listener.onBringToFront(this);
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (gesture == SCALE_ROTATE) {
                    scaleAndRotate(x, y);
                }
                break;
            default:
                gesture = 0;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Scales and turns the picture about its centre as the handle moves from the last point. */
    private void scaleAndRotate(float x, float y) {
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(centre);
        float scale = (float) (Math.hypot(x - centre[0], y - centre[1]) / Math.hypot(lastX - centre[0], lastY - centre[1]));
        double angle = Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(lastY - centre[1], lastX - centre[0]);
        matrix.postScale(scale, scale, centre[0], centre[1]);
        matrix.postRotate((float) Math.toDegrees(angle), centre[0], centre[1]);
    }
}
