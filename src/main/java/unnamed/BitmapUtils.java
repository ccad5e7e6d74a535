package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class BitmapUtils {
    /** The crop mode of the last save. */
    public static int cropMode;

    /** A new bitmap of the photo's size with the frame stretched over the photo. */
    public static Bitmap blend(Bitmap photo, Bitmap frame) {
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(photo, 0, 0, null);
        canvas.drawBitmap(frame, null, new Rect(0, 0, photo.getWidth(), photo.getHeight()), null);
        return result;
    }

    /** The view's left edge in its window. */
    public static int getViewOffsetX(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    /** The view's top edge in its window. */
    public static int getViewOffsetY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
