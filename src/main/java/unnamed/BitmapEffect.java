package unnamed;

import android.graphics.Bitmap;

/**
 * Lays a texture, stretched to the photo, over the photo.
 */
public class BitmapEffect implements EffectFilterManager.Effect {
    private Bitmap texture;

    public void setBitmap(Bitmap texture) {
        this.texture = texture;
    }

    @Override
    public Bitmap apply(Bitmap photo) {
        return BitmapUtils.blend(photo, texture);
    }
}
