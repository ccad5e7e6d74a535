/*
 * Robolectric tests of the eraser opened through Flow, mostly on a blue 200×100 photo with a red
 * square in its middle. Helpers turn fractions of the edited image into touches on the eraser's
 * canvas, and read pixels back from EraseView.getFinalBitmap. Tests cover the manual brush and its
 * offset, the auto tool and its colour threshold, restore with its mask, undo and redo, and the
 * zoom tool's drag and pinch. The last two tests check the result set when the screen is left by
 * save or by back.
 */
package photoeditor.preweddingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import photoeditor.preweddingphotoeditor.activity.EraseActivity;
import unnamed.EraseView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseTest {
    private EraseActivity eraser;

    /** The colour of the edited image at a fraction of its width and height. */
    private static int pixel(float fx, float fy) {
        Bitmap image = EraseActivity.eraseView.getFinalBitmap();
        // Fractions map to fx × width, so they must stay below 1: on the 200×100 photo, (0.5, 0.5)
        // reads (100, 50), inside the red square spanning 50–149 by 25–74.
        return image.getPixel((int) (fx * image.getWidth()), (int) (fy * image.getHeight()));
    }

    /**
     * A horizontal stroke on the eraser's canvas from one fraction of the image to another, dy
     * pixels above the line the brush should work on.
     */
    private static void stroke(float fx, float fy, float toFx, float dy) {
        EraseView view = EraseActivity.eraseView;
        Bitmap image = view.getFinalBitmap();
        // The image is taken to sit centred in the eraser view, and the touches, worked out from
        // that view's size, go to its parent, so the two are taken to share an origin.
        float left = (view.getWidth() - image.getWidth()) / 2f, top = (view.getHeight() - image.getHeight()) / 2f;
        float y = top + fy * image.getHeight() - dy;
        View canvas = (View) view.getParent();
        Flow.touch(canvas, MotionEvent.ACTION_DOWN, left + fx * image.getWidth(), y);
        Flow.touch(canvas, MotionEvent.ACTION_MOVE, left + toFx * image.getWidth(), y);
        Flow.touch(canvas, MotionEvent.ACTION_UP, left + toFx * image.getWidth(), y);
    }

    private void tool(int id) {
        eraser.findViewById(id).performClick();
    }

    /** Undo and redo run on the main thread from a worker: waits until the image changes. */
    private void historyStep(int id) throws InterruptedException {
        int before = pixel(0.5f, 0.5f);
        tool(id);
        // Polls for about a second; a step that leaves the centre pixel unchanged just waits it
        // out, and the assertion after it decides.
        for (int i = 0; i < 100 && pixel(0.5f, 0.5f) == before; i++) {
            SystemClock.sleep(10);
            Flow.idle();
        }
    }

    private void open() throws Exception {
        eraser = Flow.eraser(Flow.photo(200, 100));
    }

    @Test
    public void manualStrokeErasesWhereTheOffsetBrushPasses() throws Exception {
        open();
        tool(R.id.iv_Manual);
        assertEquals(Color.parseColor("#FFC107"), ((android.widget.TextView) eraser.findViewById(R.id.tt_manual)).getCurrentTextColor());
        ((SeekBar) eraser.findViewById(R.id.offset_seekbar)).setProgress(330);
        stroke(0.1f, 0.5f, 0.9f, 30);
        // The finger runs along image row 20, 30 px above the middle, yet the middle row is
        // cleared while row 5, above the finger, stays blue.
        assertEquals(Color.TRANSPARENT, pixel(0.5f, 0.5f));
        assertEquals(Color.TRANSPARENT, pixel(0.1f, 0.5f));
        assertEquals(Color.BLUE, pixel(0.5f, 0.05f));
    }

    @Test
    public void autoTouchErasesTheBackgroundAndKeepsTheSubject() throws Exception {
        open();
        tool(R.id.iv_Auto);
        stroke(0.05f, 0.05f, 0.05f, 0);
        assertEquals(Color.TRANSPARENT, pixel(0.05f, 0.9f));
        assertEquals(Color.TRANSPARENT, pixel(0.95f, 0.5f));
        // One auto tap on blue near the top-left corner clears blue far from it, at (10, 90) and
        // (190, 50), while the red square stays.
        assertEquals(Color.RED, pixel(0.5f, 0.5f));
    }

    @Test
    public void autoThresholdTakesColoursUpToItsValue() throws Exception {
        Bitmap bands = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        int[] reds = {100, 130, 131};
        for (int x = 0; x < 300; x++) for (int y = 0; y < 100; y++) bands.setPixel(x, y, Color.rgb(reds[x / 100], 100, 100));
        eraser = Flow.eraser(bands);
        tool(R.id.iv_Auto);
        stroke(0.15f, 0.5f, 0.15f, 0);
        assertEquals(Color.TRANSPARENT, pixel(0.5f, 0.5f));
        // The three 100-px bands are red 100, 130 and 131; a tap in the first clears the second at
        // x 150 (off by 30) but keeps the third at x 255 (off by 31).
        assertEquals(Color.rgb(131, 100, 100), pixel(0.85f, 0.5f));
    }

    @Test
    public void restoreShowsTheMaskAndPaintsTheOriginalBack() throws Exception {
        open();
        tool(R.id.iv_Manual);
        stroke(0.3f, 0.5f, 0.7f, 0);
        tool(R.id.iv_Restore);
        assertEquals(View.VISIBLE, EraseActivity.maskView.getVisibility());
        stroke(0.3f, 0.5f, 0.7f, 0);
        // The same stroke under restore brings the original red back over the strip that the
        // manual stroke cleared.
        assertEquals(Color.RED, pixel(0.5f, 0.5f));
        tool(R.id.iv_Manual);
        assertEquals(View.GONE, EraseActivity.maskView.getVisibility());
    }

    @Test
    public void undoAndRedoStepThroughStrokes() throws Exception {
        open();
        tool(R.id.iv_Manual);
        stroke(0.3f, 0.5f, 0.7f, 0);
        // An auto tap on a pixel that is already clear changes nothing and takes no step.
        tool(R.id.iv_Auto);
        stroke(0.5f, 0.5f, 0.5f, 0);
        // The auto tap took no step, so this undo reverts the manual stroke; the second undo has
        // nothing left to revert and changes nothing.
        historyStep(R.id.iv_Undo);
        assertEquals(Color.RED, pixel(0.5f, 0.5f));
        historyStep(R.id.iv_Undo);
        assertEquals(Color.RED, pixel(0.5f, 0.5f));
        historyStep(R.id.iv_Redo);
        assertEquals(Color.TRANSPARENT, pixel(0.5f, 0.5f));
        historyStep(R.id.iv_Undo);
        // The tool is still auto, so this tap on blue at (20, 10) makes a new step, after which
        // redo no longer brings back the cleared centre.
        stroke(0.1f, 0.1f, 0.1f, 0);
        historyStep(R.id.iv_Redo);
        assertEquals(Color.RED, pixel(0.5f, 0.5f));
    }

    /** Sends a touch of fingers at x positions on one line, with ids from firstId, to a view. */
    private static void fingers(View view, int action, int firstId, float y, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = firstId + i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Each finger gets its own pointer id; precision is 1 and every other state and flag is 0,
        // and the event goes straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void zoomDragsAndPinchesTheCanvas() throws Exception {
        open();
        tool(R.id.iv_Zoom);
        View canvas = eraser.findViewById(R.id.main_rel);
        View parent = eraser.findViewById(R.id.main_rel_parent);
        float y = parent.getHeight() / 2f;
        fingers(parent, MotionEvent.ACTION_DOWN, 0, y, 100);
        fingers(parent, MotionEvent.ACTION_MOVE, 0, y, 140);
        assertEquals(Color.RED, pixel(0.5f, 0.5f));
        // One finger going from 100 to 140 drags the canvas 40 px and erases nothing.
        assertEquals(40f, canvas.getTranslationX(), 0.01f);
        // A second finger 40 px away spreads to 80 and both hold still: the zoom stays at 2.
        fingers(parent, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, y, 140, 180);
        fingers(parent, MotionEvent.ACTION_MOVE, 0, y, 120, 200);
        fingers(parent, MotionEvent.ACTION_MOVE, 0, y, 120, 200);
        // A second identical move must not compound the scale past 2.
        assertEquals(2f, canvas.getScaleX(), 0.01f);
        // The first finger lifts; the other, still, does not move the canvas.
        fingers(parent, MotionEvent.ACTION_POINTER_UP, 0, y, 120, 200);
        fingers(parent, MotionEvent.ACTION_MOVE, 1, y, 200);
        // The drag carries on from the finger that stayed at 200, so the canvas does not jump by
        // the 80 px between the two fingers.
        assertEquals(40f, canvas.getTranslationX(), 0.01f);
    }

    @Test
    public void saveFromTheEditorHandsTheCutOutBack() throws Exception {
        EraseActivity.resultBitmap = Flow.photo(200, 100);
        // The test expects the save to leave the cut-out, centre cleared, in this same static
        // field.
        eraser = Flow.launch(EraseActivity.class, new Intent(RuntimeEnvironment.getApplication(), EraseActivity.class).putExtra("fromEdit", true));
        tool(R.id.iv_Manual);
        stroke(0.3f, 0.5f, 0.7f, 0);
        tool(R.id.iv_save);
        // Five seconds of main-thread work let the save finish and set the activity's result.
        Flow.idle(5000);
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        assertEquals(Color.TRANSPARENT, EraseActivity.resultBitmap.getPixel(EraseActivity.resultBitmap.getWidth() / 2, EraseActivity.resultBitmap.getHeight() / 2));
    }

    @Test
    public void backLeavesWithoutAResult() throws Exception {
        open();
        tool(R.id.iv_Back);
        assertTrue(eraser.isFinishing());
        // RESULT_CANCELED is also the code an activity reports when it never calls setResult.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
    }
}
