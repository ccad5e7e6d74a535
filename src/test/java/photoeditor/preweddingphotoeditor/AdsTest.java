/*
 * Robolectric tests that run the app through Flow, from a picked 200×100 photo into the eraser and
 * then the editor, and check the ads each screen shows. They check the eraser's native banner and
 * its call-to-action, the editor's loaded banner, and the interstitial. The interstitial is read
 * by reflection from each activity's private interstitialAd field, and those checks pass when that
 * field holds a new object after the step that should show one.
 */
package photoeditor.preweddingphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import photoeditor.preweddingphotoeditor.activity.EraseActivity;
import photoeditor.preweddingphotoeditor.activity.OtherEditActivity;
import unnamed.BannerAdView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * getDeclaredField looks only at fields declared on the owner's own runtime class, so a field
     * inherited from a superclass is not found and NoSuchFieldException is thrown.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void eraserShowsTheNativeBannerAndItsTouchesReachTheAd() throws Exception {
        EraseActivity eraser = Flow.eraser(Flow.photo(200, 100));
        ViewGroup container = eraser.findViewById(R.id.native_banner_ad_container);
        assertEquals(1, container.getChildCount());
        ViewGroup choices = container.findViewById(R.id.ad_choices_container);
        assertEquals(1, choices.getChildCount());
        assertTrue(choices.getChildAt(0) instanceof AdChoicesView);
        // The touch goes straight to the call-to-action view; the next line reads the first entry
        // logged under the tag, so any earlier log under it would fail the test.
        Flow.touch(container.findViewById(R.id.native_ad_call_to_action), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("Call to action button clicked", ShadowLog.getLogsForTag("loglog").get(0).msg);
    }

    @Test
    public void editorShowsTheBannerOnceLoaded() throws Exception {
        OtherEditActivity editor = Flow.editor(Flow.eraser(Flow.photo(200, 100)));
        ViewGroup container = editor.findViewById(R.id.loutadMobView);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
    }

    @Test
    public void savingShowsTheInterstitialWhoseDismissalLoadsAnother() throws Exception {
        EraseActivity eraser = Flow.eraser(Flow.photo(200, 100));
        Object shown = field(eraser, "interstitialAd");
        OtherEditActivity editor = Flow.editor(eraser);
        // Flow.editor saves in the eraser and runs five seconds of main-thread work, after which
        // the eraser must hold a different interstitial object than before.
        assertNotSame(shown, field(eraser, "interstitialAd"));
        shown = field(editor, "interstitialAd");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Flow.menu(editor, R.id.menu_crop);
        // Polls for about five seconds, 500 rounds of a 10 ms sleep and a main-looper idle, and
        // stops once the field no longer holds the same object by identity.
        for (int i = 0; i < 500 && shown == field(editor, "interstitialAd"); i++) {
            Thread.sleep(10);
            Flow.idle();
        }
        assertNotSame(shown, field(editor, "interstitialAd"));
    }
}
