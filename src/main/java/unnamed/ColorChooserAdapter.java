/*
 * Swaps FrameAdapter's image thumbnails for plain Views, each filled with one colour, so that a
 * tap hands back the colour string.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A swatch of each colour, given as a string that Color.parseColor reads.
 */
public class ColorChooserAdapter extends FrameAdapter {
    public ColorChooserAdapter(String[] colors, Context context) {
        super(colors, context);
    }

    ColorChooserAdapter(String[] colors, Context context, int rowHeight) {
        super(colors, context, rowHeight);
    }

    @Override
    protected View createItemView() {
        return new View(context);
    }

    @Override
    protected void bindItemView(View view, String item) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        view.setBackgroundColor(Color.parseColor(item));
    }
}
