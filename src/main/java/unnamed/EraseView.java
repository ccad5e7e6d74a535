package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Shows an image centred and edits it by touch. Modes: 0 zoom (no drawing), 1 manual erase,
 * 2 auto erase of a colour region, 4 restore, 5 mask: shows the image of the EraseView beside it
 * faintly, so that it shows through where that view has erased.
 */
public class EraseView extends View {
    private static final PorterDuffXfermode ERASE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private static final PorterDuffXfermode RESTORE = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private Bitmap original;
    private BitmapShader originalShader;
    private Bitmap image;
    private Canvas imageCanvas;
    private final Deque<Bitmap> undoSteps = new ArrayDeque<>();
    private final Deque<Bitmap> redoSteps = new ArrayDeque<>();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private int mode;
    private int radius;
    private int threshold;
    private int offset;
    private boolean drawEnabled;
    private boolean touching;
    private float lastX, lastY;

    public EraseView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(3);
        maskPaint.setAlpha(80);
    }

    /** The image to edit; it is kept as the original that restore paints back. */
    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        originalShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageCanvas = new Canvas(image);
        undoSteps.clear();
        redoSteps.clear();
        invalidate();
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    /** The edited image, erased pixels transparent. */
    public Bitmap getFinalBitmap() {
        return image.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void undo() {
        step(undoSteps, redoSteps);
    }

    public void redo() {
        step(redoSteps, undoSteps);
    }

    /** Takes the image from the top of one history and keeps the current one on the other. */
    private void step(Deque<Bitmap> from, Deque<Bitmap> to) {
        if (from.isEmpty()) return;
        to.push(image);
        image = from.pop();
        imageCanvas = new Canvas(image);
        invalidate();
    }

    private float left(Bitmap bitmap) {
        return (getWidth() - bitmap.getWidth()) / 2f;
    }

    private float top(Bitmap bitmap) {
        return (getHeight() - bitmap.getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 5) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof EraseView && ((EraseView) child).original != null) {
                    Bitmap source = ((EraseView) child).original;
                    canvas.drawBitmap(source, left(source), top(source), maskPaint);
                }
            }
        } else if (image != null) {
            canvas.drawBitmap(image, left(image), top(image), null);
            if (touching) canvas.drawCircle(lastX, lastY + offset, radius, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnabled || image == null || (mode != 1 && mode != 2 && mode != 4)) return false;
        // The brush works at the touch moved down by the offset, in image coordinates.
        float x = event.getX() - left(image);
        float y = event.getY() + offset - top(image);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A step is kept only for a touch that can change the image.
                Bitmap before = image.copy(Bitmap.Config.ARGB_8888, true);
                touching = mode != 2;
                if (mode != 2) brush(x, y, x, y);
                if (mode != 2 || eraseRegion((int) x, (int) y)) {
                    undoSteps.push(before);
                    redoSteps.clear();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode != 2) brush(x - event.getX() + lastX, y - event.getY() + lastY, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }

    /** Erases (mode 1) or restores (mode 4) a stroke of the radius from one point to another. */
    private void brush(float fromX, float fromY, float toX, float toY) {
        brushPaint.setStrokeWidth(radius * 2);
        brushPaint.setShader(mode == 4 ? originalShader : null);
        brushPaint.setXfermode(mode == 4 ? RESTORE : ERASE);
        imageCanvas.drawLine(fromX, fromY, toX, toY, brushPaint);
    }

    /**
     * Erases the connected region of visible pixels whose red, green and blue each lie within the
     * threshold of the touched pixel's. Returns whether it erased any.
     */
    private boolean eraseRegion(int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) return false;
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        if (Color.alpha(seed) == 0) return false;
        int[] queue = new int[width * height];
        int head = 0, tail = 0;
        queue[tail++] = y * width + x;
        pixels[y * width + x] = Color.TRANSPARENT;
        while (head < tail) {
            int index = queue[head++];
            int px = index % width;
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1, index - width, index + width};
            for (int next : neighbours) {
                if (next >= 0 && next < pixels.length && isNear(pixels[next], seed)) {
                    pixels[next] = Color.TRANSPARENT;
                    queue[tail++] = next;
                }
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    private boolean isNear(int color, int seed) {
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }
}
