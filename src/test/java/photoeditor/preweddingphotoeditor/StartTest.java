/*
 * Checks the start of the flow: a picked 200 by 100 photo reaches the eraser, and a cut-out made
 * there reaches the editor as the very same bitmap object.
 */
package photoeditor.preweddingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoeditor.preweddingphotoeditor.activity.BackgroundEditActivity;
import photoeditor.preweddingphotoeditor.activity.EraseActivity;
import photoeditor.preweddingphotoeditor.activity.OtherEditActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void pickedPhotoOpensInTheEraser() throws Exception {
        EraseActivity eraser = Flow.eraser(Flow.photo(200, 100));
        // The static result bitmap keeps the photo's full width of 200.
        assertEquals(200, EraseActivity.resultBitmap.getWidth());
        Bitmap shown = EraseActivity.eraseView.getFinalBitmap();
        // The shown bitmap may be scaled but keeps the 2:1 shape, within 0.05.
        assertEquals(2.0, (double) shown.getWidth() / shown.getHeight(), 0.05);
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.iv_Manual).getVisibility());
    }

    @Test
    public void savedCutOutReachesTheEditor() throws Exception {
        EraseActivity eraser = Flow.eraser(Flow.photo(200, 100));
        eraser.findViewById(R.id.iv_Auto).performClick();
        View canvas = eraser.findViewById(R.id.main_rel);
        // In auto mode, a touch down and up at x 5 on the canvas's middle row clears the region
        // there; afterwards the left edge must be transparent while the centre stays red.
        Flow.touch(canvas, MotionEvent.ACTION_DOWN, 5, canvas.getHeight() / 2f);
        Flow.touch(canvas, MotionEvent.ACTION_UP, 5, canvas.getHeight() / 2f);
        OtherEditActivity editor = Flow.editor(eraser);
        Bitmap cutOut = BackgroundEditActivity.cutOut;
        assertEquals(Color.TRANSPARENT, cutOut.getPixel(0, cutOut.getHeight() / 2));
        assertEquals(Color.RED, cutOut.getPixel(cutOut.getWidth() / 2, cutOut.getHeight() / 2));
        // assertSame requires the editor's image view to hold the same object as the static
        // cutOut, not a copy.
        assertSame(cutOut, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivphoto)).getDrawable()).getBitmap());
    }
}
