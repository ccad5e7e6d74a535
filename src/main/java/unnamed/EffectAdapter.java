package unnamed;

import android.content.Context;

/**
 * The effect thumbnails, sized to the list's row height.
 */
public class EffectAdapter extends FrameAdapter {
    public EffectAdapter(String[] assetPaths, Context context, int rowHeight) {
        super(assetPaths, context, rowHeight);
    }
}
