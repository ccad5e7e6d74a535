/*
 * Robolectric tests of the editor, opened fresh before each test through Flow from a blue 200×100
 * photo with a red centre. Helpers open a tool and tap an item of the shared rvselect list, and
 * read the bitmap ivphoto shows at fractions of its size. The tests cover frame and effect picks,
 * the stickers that four tools add to the rlphoto canvas, and how a sticker answers drags, its
 * scale handle and its delete handle.
 */
package photoeditor.preweddingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import photoeditor.preweddingphotoeditor.activity.BackgroundEditActivity;
import photoeditor.preweddingphotoeditor.activity.OtherEditActivity;
import unnamed.StickerItemView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private OtherEditActivity editor;
    private ViewGroup canvas;

    @Before
    public void open() throws Exception {
        editor = Flow.editor(Flow.eraser(Flow.photo(200, 100)));
        canvas = editor.findViewById(R.id.rlphoto);
    }

    /** Opens a tool and picks the item at a position of its list. */
    private void pick(int tool, int position) {
        // The idle lets the tool fill and lay out its list first, since Flow.pick requires the
        // tapped item to have a width.
        editor.findViewById(tool).performClick();
        Flow.idle();
        Flow.pick(editor, R.id.rvselect, position);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivphoto)).getDrawable()).getBitmap();
    }

    private int shownPixel(float fx, float fy) {
        Bitmap shown = shown();
        // Fractions map to fx × (width − 1), so 1 reaches the last column: on a 200-px-wide
        // bitmap, 0.5 gives column 99 and 1 gives 199.
        return shown.getPixel((int) (fx * (shown.getWidth() - 1)), (int) (fy * (shown.getHeight() - 1)));
    }

    @Test
    public void showsThePhotoOrSaysThereIsNone() {
        assertSame(BackgroundEditActivity.cutOut, shown());
        assertEquals(Color.RED, shownPixel(0.5f, 0.5f));
        // With no cut-out stored, a fresh editor is expected to toast, and a tap on its empty
        // canvas must not throw.
        BackgroundEditActivity.cutOut = null;
        OtherEditActivity empty = Robolectric.buildActivity(OtherEditActivity.class).setup().get();
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        Flow.tap(empty, empty.findViewById(R.id.rlphoto), 5, 5);
    }

    @Test
    public void framePickBlendsAndNoFrameRemovesIt() {
        pick(R.id.icframe, 2);
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.rvselect)).getAdapter().getItemCount());
        // Position 2 is the last of the three frames; its colour covers the corner while the red
        // centre still shows through.
        assertEquals(Color.parseColor("#1E88E5"), shownPixel(0, 0));
        assertEquals(Color.RED, shownPixel(0.5f, 0.5f));
        pick(R.id.icframe, 0);
        // Position 0 takes the frame off, so the photo's own blue returns at the corner.
        assertEquals(Color.BLUE, shownPixel(0, 0));
    }

    @Test
    public void effectsApplyFromTheSourceAndKeepTheFrameOnTop() {
        pick(R.id.iceffect, 2);
        // Its 128 px thumbnail is halved to fit the 72 px row.
        ImageView thumb = (ImageView) ((RecyclerView) editor.findViewById(R.id.rvselect)).getChildAt(2);
        assertEquals(64, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        int second = shownPixel(0.5f, 0.5f);
        assertNotEquals(Color.RED, second);
        pick(R.id.iceffect, 1);
        assertNotEquals(second, shownPixel(0.5f, 0.5f));
        pick(R.id.iceffect, 2);
        // Effect 2 picked again after effect 1 gives its first colour back, so each effect works
        // from the unaltered source rather than stacking on the last result.
        assertEquals(second, shownPixel(0.5f, 0.5f));
        pick(R.id.icframe, 1);
        pick(R.id.iceffect, 1);
        // With frame 1 on, an effect still leaves the frame's colour at the corner, and position 0
        // below restores the red centre under that frame.
        assertEquals(Color.parseColor("#E53935"), shownPixel(0, 0));
        pick(R.id.iceffect, 0);
        assertEquals(Color.RED, shownPixel(0.5f, 0.5f));
        assertEquals(Color.parseColor("#E53935"), shownPixel(0, 0));
    }

    @Test
    public void backgroundStickerEmojiAndTextArtPicksAddStickers() {
        int[] tools = {R.id.icbackground, R.id.icsticker, R.id.icemoji, R.id.icabc};
        for (int i = 0; i < tools.length; i++) {
            pick(tools[i], 0);
            // The canvas starts with one child, so each pick appends one sticker: after the i-th
            // tool there are i + 2 children and the newest is at index i + 1.
            assertEquals(i + 2, canvas.getChildCount());
            assertTrue(canvas.getChildAt(i + 1) instanceof StickerItemView);
        }
    }

    @Test
    public void stickerMovesScalesAndDeletesByTouch() {
        pick(R.id.icsticker, 0);
        StickerItemView sticker = (StickerItemView) canvas.getChildAt(1);
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f, half = canvas.getWidth() / 4f;
        // A drag on the body moves it 30 px right: its old left edge is no longer on it.
        Flow.touch(canvas, MotionEvent.ACTION_DOWN, cx, cy);
        Flow.touch(canvas, MotionEvent.ACTION_MOVE, cx + 30, cy);
        Flow.touch(canvas, MotionEvent.ACTION_UP, cx + 30, cy);
        // half is taken as half the sticker's size about the canvas centre; after the move its
        // left edge is at cx − half + 30, so a point 10 px inside the old edge misses.
        assertFalse(Flow.touch(sticker, MotionEvent.ACTION_DOWN, cx - half + 10, cy));
        // The bottom-right handle, pulled out to 1.5 times its distance from the centre, scales it so.
        float corner = cx + 30 + half;
        Flow.touch(canvas, MotionEvent.ACTION_DOWN, corner, cy + half);
        Flow.touch(canvas, MotionEvent.ACTION_MOVE, corner + half / 2, cy + 1.5f * half);
        Flow.touch(canvas, MotionEvent.ACTION_UP, corner + half / 2, cy + 1.5f * half);
        // Scaled 1.5 about its centre cx + 30, the left edge moves to cx + 30 − 1.5·half, which
        // lies left of the test point whenever half exceeds 40 px, so the touch now lands on it.
        assertTrue(Flow.touch(sticker, MotionEvent.ACTION_DOWN, cx - half + 10, cy));
        Flow.touch(sticker, MotionEvent.ACTION_UP, cx - half + 10, cy);
        // Out of edit its delete handle does nothing; in edit it deletes.
        editor.findViewById(R.id.icsticker).performClick();
        // This point is the top-left corner of the scaled sticker, where its delete handle is.
        Flow.touch(canvas, MotionEvent.ACTION_DOWN, cx + 30 - 1.5f * half, cy - 1.5f * half);
        assertEquals(2, canvas.getChildCount());
        // A tap on the body puts the sticker back in edit; the same corner then removes it, and
        // only the first child stays.
        Flow.touch(canvas, MotionEvent.ACTION_DOWN, cx + 30, cy);
        Flow.touch(canvas, MotionEvent.ACTION_UP, cx + 30, cy);
        Flow.touch(canvas, MotionEvent.ACTION_DOWN, cx + 30 - 1.5f * half, cy - 1.5f * half);
        assertEquals(1, canvas.getChildCount());
    }
}
