package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * Decodes an asset as ARGB_8888, downsampled by the smallest power of two that fits it within
     * bounds {maxWidth, maxHeight}. Returns null when the asset can't be read.
     */
    public static Bitmap load(Context context, int[] bounds, String assetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, assetPath, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > bounds[0]
                || options.outHeight / options.inSampleSize > bounds[1]) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return decode(context, assetPath, options);
    }

    private static Bitmap decode(Context context, String assetPath, BitmapFactory.Options options) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
