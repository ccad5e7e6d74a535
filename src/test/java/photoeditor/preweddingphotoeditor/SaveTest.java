/*
 * Checks the editor's save path: each test builds an eraser from a 200 by 100 photo and opens the
 * editor from it, then saves through the toolbar's menu_crop item. A save with the write
 * permission writes a JPEG into the "Prewedding Photo Editor" folder on external storage and asks
 * the share screen for a result. The tests check the file's name and pixels, the error toast on a
 * failed write, the permission request and its rationale, and the share intent. They also check
 * the chain of results that finishes the share screen, editor, background screen and eraser in
 * turn. save() grants the permission itself, so tests that need it denied, or expect no share
 * screen, call Flow.menu directly.
 */
package photoeditor.preweddingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import photoeditor.preweddingphotoeditor.activity.EraseActivity;
import photoeditor.preweddingphotoeditor.activity.OtherEditActivity;
import photoeditor.preweddingphotoeditor.activity.SaveandShareActivity;
import unnamed.ImageStorage;
import unnamed.TextStickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    /**
     * Built afresh before each test; the chain test later passes results back to both, so both
     * must come from the same flow.
     */
    private EraseActivity eraser;
    private OtherEditActivity editor;
    /**
     * Where saved JPEGs land, under the per-test external storage root, so counts and parent
     * checks see only this test's files.
     */
    private File folder;

    @Before
    public void open() throws Exception {
        // Each test has its own external storage, while statics outlive a test.
        ImageStorage.rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        folder = new File(ImageStorage.rootDir, "Prewedding Photo Editor");
        eraser = Flow.eraser(Flow.photo(200, 100));
        editor = Flow.editor(eraser);
    }

    /** Taps the toolbar's save through the window and waits for the share screen to be asked for. */
    private Intent save() {
        // Granting the write permission first makes the menu item save at once; without it the
        // editor only requests the permission, as the permission test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View button = editor.findViewById(R.id.menu_crop);
        // The tap goes to the button's centre through the window, so it reaches the toolbar item
        // as a touch would rather than through performClick.
        Flow.tap(editor, button, button.getWidth() / 2f, button.getHeight() / 2f);
        Flow.idle();
        // One idle pass may not cover the write, so the wait polls until the share screen has been
        // requested.
        Flow.idleUntil(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult consumes the request, unlike peek; the intent's data is
        // the saved file's URI, which the tests read as a path.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    private int savedFiles() {
        // Zero when the folder does not exist yet, so a count taken before any save still compares
        // equal when nothing is written.
        return folder.exists() ? folder.list().length : 0;
    }

    @Test
    public void saveWritesTheCanvasAndOpensTheShareScreen() {
        // Opening the sticker tool and picking the first entry of its list puts a sticker on the
        // canvas before saving.
        editor.findViewById(R.id.icsticker).performClick();
        Flow.idle();
        Flow.pick(editor, R.id.rvselect, 0);
        Intent share = save();
        assertEquals(SaveandShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getData().getPath());
        assertEquals(folder, saved.getParentFile());
        // The name must be eight digits, an underscore, six digits and ".jpg"; the digits' values
        // are not checked.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        View canvas = editor.findViewById(R.id.rlphoto);
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // Equal widths show the canvas is written at its laid-out size, so canvas coordinates
        // index the JPEG's pixels directly.
        assertEquals(canvas.getWidth(), image.getWidth());
        int centre = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        // The sticker (yellow) lies over the photo's middle in the JPEG.
        assertEquals(0xFD, Color.red(centre), 16);
        assertEquals(0xD8, Color.green(centre), 16);
        assertEquals(0x35, Color.blue(centre), 16);
    }

    @Test
    public void aSelectedTextStickerShowsOutlinedHandlesButIsSavedWithoutThem() {
        Flow.type(editor, "Hello");
        Flow.menu(editor, R.id.menu_crop);
        ViewGroup canvas = editor.findViewById(R.id.rlphoto);
        // Child 1 is the text sticker just committed; getContentRect gives its text box in canvas
        // coordinates.
        Rect body = ((TextStickerView) canvas.getChildAt(1)).getContentRect();
        Flow.tap(editor, canvas, body.centerX(), body.centerY());
        // Selected, its scale handle is a green ring around the corner, which stays seen.
        Bitmap shown = ImageStorage.captureView(canvas);
        // A point 24 pixels right of the bottom-right corner lies on the ring, while the corner
        // itself has a green channel under 0x80, so the ring is hollow.
        assertEquals(Color.GREEN, shown.getPixel(body.right + 24, body.bottom));
        assertTrue(Color.green(shown.getPixel(body.right, body.bottom)) < 0x80);
        Bitmap saved = BitmapFactory.decodeFile(save().getData().getPath());
        // At the same point the saved JPEG has no green, so save draws the canvas without the
        // handles even though the sticker is still selected.
        assertTrue(Color.green(saved.getPixel(body.right + 24, body.bottom)) < 0x80);
    }

    @Test
    public void aWriteThatFailsShowsTheErrorAndOpensNoShareScreen() throws Exception {
        // A plain file stands where the folder goes, so the image can't be written.
        folder.getParentFile().mkdirs();
        // createNewFile returns false if anything already exists at that path, so the assert
        // proves the plain file now blocks the folder.
        assertTrue(folder.createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        while (shadowOf(editor).getNextStartedActivityForResult() != null) ;
        // Flow.menu is used rather than save(), which would wait for a share request that must not
        // come.
        Flow.menu(editor, R.id.menu_crop);
        // The toast may appear after more main-thread work, so the wait polls until one exists
        // before its text is read.
        Flow.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).peekNextStartedActivityForResult());
    }

    @Test
    public void withoutThePermissionSaveAsksAndWritesNothing() {
        int saved = savedFiles();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Flow.menu(editor, R.id.menu_crop);
        Flow.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        // The request must carry code 102 and name the write permission first, and the file count
        // shows nothing was written meanwhile.
        assertEquals(102, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(saved, savedFiles());
        // Where Android says so, the rationale shows first and its OK asks again.
        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Flow.menu(editor, R.id.menu_crop);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.permission_write_storage_rationale), shadowOf(rationale).getMessage());
        // The same request object means showing the rationale has not asked again yet.
        assertTrue(shadowOf(editor).getLastRequestedPermission() == request);
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.idle();
        // A different request object proves the dialog's OK asked again; the count below shows
        // that still nothing was written.
        assertTrue(shadowOf(editor).getLastRequestedPermission() != request);
        assertEquals(saved, savedFiles());
    }

    @Test
    public void shareScreenSharesTheFileAndDoneClosesTheChain() {
        Intent toShare = save();
        SaveandShareActivity share = Flow.launch(SaveandShareActivity.class, toShare);
        assertNotNull(((ImageView) share.findViewById(R.id.image)).getDrawable());
        share.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is a content URI rather than the saved file's file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        share.findViewById(R.id.btn_done).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Robolectric finds the request by matching this intent to one the editor started, so the
        // save intent itself is passed back; RESULT_OK then finishes the editor.
        shadowOf(editor).receiveResult(toShare, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
        Intent toEditor = new Intent(Flow.background, OtherEditActivity.class);
        // Each parent receives the result code its child set, passed along by hand, and each
        // intent must equal the one the parent launched.
        shadowOf(Flow.background).receiveResult(toEditor, shadowOf(editor).getResultCode(), null);
        assertTrue(Flow.background.isFinishing());
        // The eraser launched the background screen with the cropped image in its cache as data,
        // so the matching intent carries that same URI.
        Intent toBackground = new Intent(eraser, Flow.background.getClass()).setData(Uri.fromFile(new File(eraser.getCacheDir(), "CropImage1.jpg")));
        shadowOf(eraser).receiveResult(toBackground, shadowOf(Flow.background).getResultCode(), null);
        assertTrue(eraser.isFinishing());
    }

    @Test
    public void crossAndBackLeaveTheTextModeThenTheScreen() {
        View panel = editor.findViewById(R.id.rltext);
        editor.findViewById(R.id.ictext).performClick();
        // Back while the text panel is open closes only the panel and keeps the screen.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.ictext).performClick();
        Flow.cross(editor);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(editor.isFinishing());
        // With no panel open, the cross leaves the screen.
        Flow.cross(editor);
        assertTrue(editor.isFinishing());
    }
}
