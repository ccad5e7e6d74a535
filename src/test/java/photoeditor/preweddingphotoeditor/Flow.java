package photoeditor.preweddingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import photoeditor.preweddingphotoeditor.activity.BackgroundEditActivity;
import photoeditor.preweddingphotoeditor.activity.EraseActivity;
import photoeditor.preweddingphotoeditor.activity.OtherEditActivity;
import photoeditor.preweddingphotoeditor.activity.StartActivity;

/** Runs the app from its start the way a user does, for the tests. */
public class Flow {
    /** The screen between the eraser and the editor that editor() went through last. */
    public static Activity background;

    /** A blue photo with a red square in its middle. */
    public static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    /** Starts the app and picks the photo; returns what the start launched next. */
    public static Intent pick(Bitmap photo) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent ask = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        shadowOf(start).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(start).getNextStartedActivity();
    }

    /** The eraser as the start opens it with the photo, laid out. */
    public static EraseActivity eraser(Bitmap photo) throws Exception {
        return launch(EraseActivity.class, pick(photo));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Saves in the eraser and opens the editor the way the eraser's save does. */
    public static OtherEditActivity editor(EraseActivity eraser) {
        eraser.findViewById(R.id.iv_save).performClick();
        idle(5000);
        Intent toBackground = shadowOf(eraser).getNextStartedActivityForResult().intent;
        assertEquals(BackgroundEditActivity.class.getName(), toBackground.getComponent().getClassName());
        background = launch(BackgroundEditActivity.class, toBackground);
        return launch(OtherEditActivity.class, shadowOf(background).getNextStartedActivityForResult().intent);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's work for the next milliseconds. */
    public static void idle(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** Runs the main thread, as work from other threads comes back to it, until done holds; five seconds at most. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            idle();
        }
    }

    /** Sends one touch event to a view, in its own coordinates. */
    public static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /** Sends one touch through an activity's window at a point of one of its views. */
    public static void touch(Activity activity, View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps through an activity's window at a point of one of its views. */
    public static void tap(Activity activity, View view, float x, float y) {
        touch(activity, view, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, view, MotionEvent.ACTION_UP, x, y);
    }

    /** Opens the editor's text tool and types. */
    public static void type(Activity editor, String text) {
        editor.findViewById(R.id.ictext).performClick();
        idle();
        ((EditText) editor.findViewById(R.id.edtext)).setText(text);
        idle();
    }

    /** Taps the item at a position of a list, which must show it. */
    public static void pick(Activity activity, int listId, int position) {
        View item = ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
        assertTrue(item.getWidth() > 0);
        item.performClick();
        idle();
    }

    /** Taps an item of the editor's toolbar menu. */
    public static void menu(Activity editor, int id) {
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the editor's toolbar cross. */
    public static void cross(Activity editor) {
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
    }
}
