package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies one effect at a time, always to the source photo, so that effects do not stack.
 */
public class EffectFilterManager {
    /** An effect: makes a new photo from the source one. */
    public interface Effect {
        Bitmap apply(Bitmap photo);
    }

    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private Effect effect = new EmptyEffect();

    public EffectFilterManager(Context context) {
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        resultBitmap = bitmap;
    }

    /** The effect that the next apply() uses. */
    public void addEffect(Effect effect) {
        this.effect = effect;
    }

    public void apply() {
        resultBitmap = effect.apply(sourceBitmap);
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }
}
