/*
 * Exercises the editor's text tool: typing, choosing font, colour, alignment and shadow, and
 * committing with menu_crop, which adds a TextStickerView to the canvas. Later tests reopen a
 * sticker by double tap, pick the top one where two overlap, and drive its corner handles. The
 * helpers send touches through the editor's window at canvas coordinates, and sticker() reads the
 * newest sticker as the canvas's last child.
 */
package photoeditor.preweddingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoeditor.preweddingphotoeditor.activity.OtherEditActivity;
import unnamed.ImageStorage;
import unnamed.TextStickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {
    private OtherEditActivity editor;
    private ViewGroup canvas;

    @Before
    public void open() throws Exception {
        editor = Flow.editor(Flow.eraser(Flow.photo(200, 100)));
        canvas = editor.findViewById(R.id.rlphoto);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        Flow.idle();
    }

    /** Opens the text tool and types. */
    private void type(String text) {
        Flow.type(editor, text);
    }

    private boolean panelOpen() {
        return editor.findViewById(R.id.rltext).getVisibility() == View.VISIBLE;
    }

    private TextStickerView sticker() {
        // The last child is the sticker added most recently, which is also drawn on top.
        return (TextStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /** Sends a touch through the editor's window at a point of the canvas. */
    private void touch(int action, float x, float y) {
        Flow.touch(editor, canvas, action, x, y);
    }

    private void tap(float x, float y) {
        Flow.tap(editor, canvas, x, y);
    }

    @Test
    public void savedTextBecomesAStickerWithItsStyle() {
        type("Hello");
        click(R.id.ivchangefont);
        // Choosing index 1 of the font list and index 2 of the colour list leads to the font and
        // colour the sticker reports below.
        Flow.pick(editor, R.id.rvtext, 1);
        click(R.id.ivchangecolor);
        Flow.pick(editor, R.id.rvtext, 2);
        // One alignment click moves the tag from 1 to 2, and the circle click turns the shadow on,
        // so the sticker reports align 2 and circle 1.
        click(R.id.ivalign);
        click(R.id.ivcircle);
        Flow.menu(editor, R.id.menu_crop);
        TextStickerView sticker = sticker();
        assertEquals("Hello", sticker.getText());
        assertEquals("#80e60012", sticker.getColor());
        assertEquals("fonts/font_02.ttf", sticker.getFont());
        assertEquals(2, sticker.getAlign());
        assertEquals(1, sticker.getCircle());
        assertFalse(panelOpen());
        assertEquals("Edit Photo", ((TextView) editor.findViewById(R.id.toolbar_title)).getText());
        // Committing empty text adds nothing, so the canvas still holds two children, one of them
        // the "Hello" sticker.
        type("");
        Flow.menu(editor, R.id.menu_crop);
        assertEquals(2, canvas.getChildCount());
    }

    @Test
    public void alignmentCyclesAndShadowToggles() {
        click(R.id.ictext);
        TextView preview = editor.findViewById(R.id.afltext);
        int[] gravities = {Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER_HORIZONTAL};
        for (int i = 0; i < 3; i++) {
            click(R.id.ivalign);
            // The tag cycles 2, 3, 1: for i 0 and 1 it is i + 2, and for i 2 the sum 4 exceeds 3,
            // so it wraps to 1.
            assertEquals(i + 2 > 3 ? 1 : i + 2, editor.findViewById(R.id.ivalign).getTag());
            assertEquals(gravities[i], preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        click(R.id.ivcircle);
        // The shadow toggles between a radius of 1.6 and none.
        assertEquals(1.6f, preview.getShadowRadius(), 0.01f);
        click(R.id.ivcircle);
        assertEquals(0f, preview.getShadowRadius(), 0.01f);
    }

    @Test
    public void doubleTapReopensTheStickerAndSaveUpdatesIt() throws InterruptedException {
        type("Hello");
        click(R.id.ivalign);
        Flow.menu(editor, R.id.menu_crop);
        Rect body = sticker().getContentRect();
        tap(body.centerX(), body.centerY());
        // After a 350 ms pause, the next tap does not pair with the first, so the panel stays
        // closed; the third tap follows at once and counts as the double tap.
        Thread.sleep(350);
        tap(body.centerX(), body.centerY());
        assertFalse(panelOpen());
        tap(body.centerX(), body.centerY());
        assertTrue(panelOpen());
        assertEquals("Hello", ((EditText) editor.findViewById(R.id.edtext)).getText().toString());
        // Reopening restores the saved alignment tag of 2 as well as the text.
        assertEquals(2, editor.findViewById(R.id.ivalign).getTag());
        assertEquals("Edit Text", ((TextView) editor.findViewById(R.id.toolbar_title)).getText());
        ((EditText) editor.findViewById(R.id.edtext)).setText("Bye");
        click(R.id.ivchangecolor);
        Flow.pick(editor, R.id.rvtext, 3);
        Flow.idle();
        Flow.menu(editor, R.id.menu_crop);
        // Saving a reopened sticker updates it in place, so the count stays at two.
        assertEquals(2, canvas.getChildCount());
        assertEquals("Bye", sticker().getText());
        assertEquals("#80499157", sticker().getColor());
        assertFalse(sticker().isEditing());
    }

    @Test
    public void aTapWhereStickersOverlapSelectsAndReopensTheTopOne() {
        type("One");
        Flow.menu(editor, R.id.menu_crop);
        type("Two");
        Flow.menu(editor, R.id.menu_crop);
        TextStickerView top = sticker();
        Rect body = top.getContentRect();
        tap(body.centerX(), body.centerY());
        // Two quick taps at the middle of the top sticker reopen that one; it remains the last
        // child, and "Two" is loaded rather than "One".
        tap(body.centerX(), body.centerY());
        assertEquals(top, sticker());
        assertTrue(panelOpen());
        assertEquals("Two", ((EditText) editor.findViewById(R.id.edtext)).getText().toString());
    }

    @Test
    public void handlesReopenFlipScaleMoveAndDelete() throws InterruptedException {
        type("Hello");
        Flow.menu(editor, R.id.menu_crop);
        TextStickerView sticker = sticker();
        Rect body = sticker.getContentRect();
        // Handles work only on the selected sticker.
        tap(body.left, body.top);
        assertEquals(2, canvas.getChildCount());
        // On the now selected sticker, the bottom-left handle reopens the text panel.
        tap(body.left, body.bottom);
        assertTrue(panelOpen());
        Flow.cross(editor);
        assertFalse(panelOpen());
        assertFalse(sticker.isEditing());
        Bitmap before = ImageStorage.captureView(canvas);
        tap(body.right, body.top);
        // The top-right handle flips the sticker, which changes the captured canvas.
        assertFalse(before.sameAs(ImageStorage.captureView(canvas)));
        touch(MotionEvent.ACTION_DOWN, body.right, body.bottom);
        touch(MotionEvent.ACTION_MOVE, body.right + body.width() / 4f, body.bottom + body.height() / 4f);
        touch(MotionEvent.ACTION_UP, body.right + body.width() / 4f, body.bottom + body.height() / 4f);
        // Scaling measures from the centre: moving the bottom-right corner a quarter of the width
        // and height outward takes it from half to three quarters of each extent, so the width
        // grows by 1.5, within 2 pixels.
        assertEquals(body.width() * 1.5, sticker.getContentRect().width(), 2);
        // The pause keeps the next touch from pairing with the previous one as a double tap.
        Thread.sleep(350);
        touch(MotionEvent.ACTION_DOWN, body.centerX(), body.centerY());
        touch(MotionEvent.ACTION_MOVE, body.centerX() + 20, body.centerY());
        touch(MotionEvent.ACTION_UP, body.centerX() + 20, body.centerY());
        // Dragging the body 20 pixels right moves the sticker's centre by the same 20.
        assertEquals(body.centerX() + 20, sticker.getContentRect().centerX(), 2);
        Rect moved = sticker.getContentRect();
        tap(moved.left, moved.top);
        // The top-left handle of the moved sticker deletes it, leaving the single child the canvas
        // had before the sticker.
        assertEquals(1, canvas.getChildCount());
    }
}
