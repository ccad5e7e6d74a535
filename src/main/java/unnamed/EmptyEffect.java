package unnamed;

import android.graphics.Bitmap;

/**
 * No effect: the photo unchanged.
 */
public class EmptyEffect implements EffectFilterManager.Effect {
    @Override
    public Bitmap apply(Bitmap photo) {
        return photo;
    }
}
