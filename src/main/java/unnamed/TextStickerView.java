package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A text image laid over the canvas, with the style it was made with, so that the text can be
 * reopened for editing. Focusable is its selected flag: its handles show and work only while it
 * is focusable. Besides delete (top-left) and scale (bottom-right) it has a flip handle
 * (top-right) and a text handle (bottom-left), which the screen answers by reopening the text.
 */
public class TextStickerView extends StickerItemView {
    private final boolean colorable;
    private String text = "";
    private String color;
    private String font;
    private int align;
    private int circle;
    private boolean editing;
    private boolean flipped;
    private boolean selectedByThisTouch;

    public TextStickerView(Context context, boolean colorable) {
        super(context);
        this.colorable = colorable;
    }

    /** The first image is placed centred; a later one replaces it about the same centre. */
    public void applyBitmap(Bitmap bitmap, boolean first) {
        if (first) {
            setBitmap(bitmap);
        } else {
            matrix.preTranslate((this.bitmap.getWidth() - bitmap.getWidth()) / 2f, (this.bitmap.getHeight() - bitmap.getHeight()) / 2f);
            this.bitmap = bitmap;
            invalidate();
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The text colour as an #AARRGGBB string; empty when none was picked. */
    public String getColor() {
        return color != null ? color : "";
    }

    public void setColor(String color) {
        this.color = color;
    }

    /** The font's asset path; empty when none was picked. */
    public String getFont() {
        return font != null ? font : "";
    }

    public void setFont(String font) {
        this.font = font;
    }

    /** 1 centre, 2 left, 3 right. */
    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    /** 0 no shadow, 1 shadow. */
    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEdit(boolean editing) {
        this.editing = editing;
    }

    public boolean isHitFlip(int x, int y) {
        return isHitHandle(FLIP, x, y);
    }

    public boolean isHitText(int x, int y) {
        return isHitHandle(TEXT, x, y);
    }

    /** The bounds of its body on the canvas. */
    public Rect getContentRect() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        Rect rect = new Rect();
        bounds.roundOut(rect);
        return rect;
    }

    /** Whether a palette colour may tint it. */
    public boolean isSelectedForColor() {
        return colorable;
    }

    /** Tints the whole text image with a colour. */
    public void applyColor(int color) {
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidate();
    }

    /** The screen selects a sticker while it dispatches the touch that lands on it. */
    @Override
    public void setFocusable(boolean focusable) {
        selectedByThisTouch = focusable && !isFocusable();
        super.setFocusable(focusable);
        invalidate();
    }

    /** Its handles work from the touch after the one that selected it. */
    @Override
    protected boolean isActive() {
        return isFocusable() && !selectedByThisTouch;
    }

    @Override
    protected void delete() {
        ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void drawPicture(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) canvas.scale(-1, 1, bitmap.getWidth() / 2f, 0);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && isActive()) {
            drawHandle(canvas, FLIP, Color.BLUE);
            drawHandle(canvas, TEXT, Color.YELLOW);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && bitmap != null && isActive() && !isHitHandle(DELETE, x, y)) {
            if (isHitHandle(FLIP, x, y)) {
                flipped = !flipped;
                invalidate();
                return true;
            } else if (isHitHandle(TEXT, x, y)) {
                return true;
            }
        }
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            selectedByThisTouch = false;
            invalidate();
        }
        return handled;
    }
}
