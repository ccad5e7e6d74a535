package unnamed;

import android.graphics.Bitmap;

public class BitmapScaler {
    /** A filtered copy of exactly width x height. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
