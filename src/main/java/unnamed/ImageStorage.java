package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

public class ImageStorage {
    /** The external storage root, where saved photos get their folder. */
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** The largest copy that fits in width x height, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return BitmapScaler.scale(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio));
    }

    /** A bitmap of what the view draws, its children included. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
