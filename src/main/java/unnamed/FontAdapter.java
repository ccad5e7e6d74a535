/*
 * Shows each font as a white "Abc" sample in FrameAdapter's square cells; the item is the font's
 * asset path, so a tap passes that path on.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A sample of each font, by its asset path.
 */
public class FontAdapter extends FrameAdapter {
    public FontAdapter(String[] fontPaths, Context context) {
        super(fontPaths, context);
    }

    @Override
    protected View createItemView() {
        TextView sample = new TextView(context);
        sample.setText("Abc");
        sample.setTextColor(Color.WHITE);
        sample.setGravity(Gravity.CENTER);
        return sample;
    }

    /**
     * Each bind creates a new Typeface from the asset, even when a recycled cell is bound again.
     */
    @Override
    protected void bindItemView(View view, String item) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), item));
    }
}
