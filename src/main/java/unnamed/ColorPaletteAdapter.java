package unnamed;

import android.content.Context;

/**
 * The colour swatches that tint a text sticker, sized to the list's row height.
 */
public class ColorPaletteAdapter extends ColorChooserAdapter {
    public ColorPaletteAdapter(String[] colors, Context context, int rowHeight) {
        super(colors, context, rowHeight);
    }
}
