package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on a view: one finger drags it, two fingers pinch-scale it.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private float lastX, lastY;
    private float startSpacing;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event, view);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays, whose spread from the first finger
                // is in the view's own, scaled coordinates.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getRawX() + (event.getX(stays) - event.getX(0)) * view.getScaleX();
                lastY = event.getRawY() + (event.getY(stays) - event.getY(0)) * view.getScaleY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float scale = startScale * spacing(event, view) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    /** The fingers' spread on the screen: the view's own coordinates shrink as it grows. */
    private static float spacing(MotionEvent event, View view) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.getScaleX();
    }
}
