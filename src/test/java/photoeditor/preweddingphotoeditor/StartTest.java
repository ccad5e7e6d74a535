package photoeditor.preweddingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoeditor.preweddingphotoeditor.activity.EraseActivity;
import photoeditor.preweddingphotoeditor.activity.OtherEditActivity;
import photoeditor.preweddingphotoeditor.activity.BackgroundEditActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void pickedPhotoOpensInTheEraser() throws Exception {
        EraseActivity eraser = Flow.eraser(Flow.photo(200, 100));
        assertEquals(200, EraseActivity.resultBitmap.getWidth());
        Bitmap shown = EraseActivity.eraseView.getFinalBitmap();
        assertEquals(2.0, (double) shown.getWidth() / shown.getHeight(), 0.05);
        assertNotNull(eraser);
    }

    @Test
    public void savedCutOutReachesTheEditor() throws Exception {
        OtherEditActivity editor = Flow.editor(Flow.eraser(Flow.photo(200, 100)));
        assertNotNull(BackgroundEditActivity.h);
        assertNotNull(editor.findViewById(R.id.ivphoto));
    }
}
