/*
 * Hosts an erase canvas over an image passed in through the static resultBitmap field, then hands
 * the edited result back the same way. After the first layout pass, setupCanvas builds two
 * EraseView layers, with maskView underneath and eraseView on top. The tool buttons switch
 * eraseView's mode, its draw flag and mainLayout's touch handling, and show the matching seek bar
 * panel, whose values feed offset, radius and threshold into eraseView. Save waits behind a
 * progress dialog and then either returns RESULT_OK straight away or writes a cache file and opens
 * BackgroundEditActivity, finishing once that returns OK. Interstitial and native banner ads load
 * only when their ids in AppConfig are non-empty.
 */
package photoeditor.preweddingphotoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import photoeditor.preweddingphotoeditor.R;
import unnamed.AppConfig;
import unnamed.BaseActivity;
import unnamed.EraseView;
import unnamed.ImageStorage;
import unnamed.ZoomTouchListener;

public class EraseActivity extends BaseActivity implements View.OnClickListener, NativeAdListener {

    /**
     * Read by setupCanvas as the image to edit and overwritten with eraseView.getFinalBitmap() on
     * save, so this one static field carries the image in and the result out.
     */
    public static Bitmap resultBitmap;
    /**
     * Assigned only in setupCanvas, which runs after the first layout pass, so every seek bar
     * listener and click case that uses it relies on that having happened first.
     */
    public static EraseView eraseView;
    /**
     * A second EraseView layer added beneath eraseView in mode 5; it stays hidden except while the
     * Restore tool is active.
     */
    public static EraseView maskView;
    public ProgressDialog progressDialog;
    public LinearLayout autoButton;
    public LinearLayout manualButton;
    public LinearLayout restoreButton;
    public LinearLayout zoomButton;
    /**
     * Set true on Back and false on Save; being static, the value outlives this activity instance.
     */
    static boolean cancelled = false;
    private FrameLayout bottomLayer;
    private ImageView autoImage;
    private TextView autoLabel;
    private RelativeLayout mainLayout;
    private ImageView manualImage;
    private TextView manualLabel;
    private LinearLayout offsetSeekLayout;
    /**
     * Sets the eraser offset. Progress is stored shifted by 300, so progress 300 means offset 0,
     * 250 means -50 and 350 means +50.
     */
    private OnSeekBarChangeListener onOffsetSeek = new OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraseView.setOffset(progress - 300);
            eraseView.invalidate();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    private LinearLayout operationLayout;
    private SeekBar offsetSeekBar;
    private ImageView redoButton;
    private SeekBar autoOffsetSeekBar;
    private ImageView restoreImage;
    private TextView restoreLabel;
    private SeekBar radiusSeekBar;
    private ImageView saveButton;
    private SeekBar thresholdSeekBar;
    private ImageView undoButton;
    private ImageView zoomImage;
    private TextView zoomLabel;
    private ImageView backButton;
    private LinearLayout thresholdSeekLayout;
    /**
     * Chosen from the "fromEdit" intent extra (default false); it decides which branch the save
     * runnable takes.
     */
    private boolean fromEdit;
    private LinearLayout nativeBannerAdLayout;
    private RelativeLayout adChoicesContainer;
    private RelativeLayout nativeBannerAdContainer;
    private NativeBannerAd nativeBannerAd;
    private AdChoicesView adChoicesView;
    /**
     * Guards nativeBannerAdContainer.addView so that repeated onAdLoaded calls do not add the same
     * layout twice.
     */
    private boolean bannerAdAdded;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);

        // Loading is skipped when the id is null or empty; releaseInterstitialAd then finds
        // interstitialAd null and shows nothing.
        if (AppConfig.interstitialAdId != null && !AppConfig.interstitialAdId.equals(""))
            loadInterstitialAd();

        if (AppConfig.nativeAdId != null && !AppConfig.nativeAdId.equals("")) {
            initBannerAd();
        }

        fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        initViews();
    }


    /**
     * Inflates the banner layout and starts loading with full media caching; this activity is the
     * listener, so the layout appears only once onAdLoaded accepts this same ad instance.
     */
    public void initBannerAd() {
        LayoutInflater inflater = LayoutInflater.from(EraseActivity.this);
        nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        // Inflated without attaching. onAdLoaded adds it to the container once, guarded by
        // bannerAdAdded.
        nativeBannerAdLayout = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeBannerAdContainer, false);
        adChoicesContainer = nativeBannerAdLayout.findViewById(R.id.ad_choices_container);
        nativeBannerAd = new NativeBannerAd(EraseActivity.this, AppConfig.nativeAdId);
        nativeBannerAd.setAdListener(this);
        nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Binds every control and wires its listener; both offset seek bars share onOffsetSeek, so
     * either one drives the same eraseView offset.
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_Back);
        backButton.setOnClickListener(this);
        saveButton = findViewById(R.id.iv_save);
        saveButton.setOnClickListener(this);
        zoomButton = findViewById(R.id.iv_Zoom);
        zoomButton.setOnClickListener(this);
        restoreButton = findViewById(R.id.iv_Restore);
        restoreButton.setOnClickListener(this);
        autoButton = findViewById(R.id.iv_Auto);
        autoButton.setOnClickListener(this);
        manualButton = findViewById(R.id.iv_Manual);
        manualButton.setOnClickListener(this);
        redoButton = findViewById(R.id.iv_Redo);
        redoButton.setOnClickListener(this);
        undoButton = findViewById(R.id.iv_Undo);
        undoButton.setOnClickListener(this);
        offsetSeekLayout = findViewById(R.id.lay_offset_seek);
        radiusSeekBar = findViewById(R.id.radius_seekbar);
        offsetSeekBar = findViewById(R.id.offset_seekbar);
        thresholdSeekLayout = findViewById(R.id.lay_threshold_seek);
        thresholdSeekBar = findViewById(R.id.threshold_seekbar);
        autoOffsetSeekBar = findViewById(R.id.offset_seekbar1);
        autoOffsetSeekBar.setOnSeekBarChangeListener(onOffsetSeek);
        offsetSeekBar.setOnSeekBarChangeListener(onOffsetSeek);


        mainLayout = findViewById(R.id.main_rel);
        // Deferred with post so it runs after layout, when mainLayout.getWidth() and getHeight()
        // return measured sizes to scale the bitmap to, rather than zero.
        mainLayout.post(new Runnable() {
            public void run() {
                setupCanvas(resultBitmap);
            }
        });

        radiusSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Radius is progress plus 10, so progress 0 gives the minimum of 10 and the
                // initial progress 18 from setupCanvas gives 28.
                eraseView.setRadius(progress + 10);
                eraseView.invalidate();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        thresholdSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Threshold is progress plus 10, so the initial progress 20 from setupCanvas gives
                // 30.
                eraseView.setThreshold(seekBar.getProgress() + 10);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        restoreImage = findViewById(R.id.image_restore);
        restoreLabel = findViewById(R.id.ttrestore);
        zoomImage = findViewById(R.id.image_zoom);
        zoomLabel = findViewById(R.id.ttzoom);
        autoImage = findViewById(R.id.image_auto);
        autoLabel = findViewById(R.id.ttauto);
        manualImage = findViewById(R.id.image_manual);
        manualLabel = findViewById(R.id.tt_manual);
        bottomLayer = findViewById(R.id.bootmlayer);
        operationLayout = findViewById(R.id.loutOpration);
        // Starts with all four tool icons and labels white, so no tool looks selected.
        resetToolColors();

        // Each close control hides both seek panels and brings back the operation bar, the same
        // panel state the Zoom and Save paths restore.
        findViewById(R.id.txtClose).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                offsetSeekLayout.setVisibility(View.GONE);
                thresholdSeekLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.txtClose1).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                offsetSeekLayout.setVisibility(View.GONE);
                thresholdSeekLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Builds both layers and scales the bitmap to mainLayout's current size; it must run after
     * layout, and replaces whatever views mainLayout held before.
     */
    private void setupCanvas(Bitmap bitmap) {
        eraseView = new EraseView(this);
        maskView = new EraseView(this);
        eraseView.setImageBitmap(ImageStorage.scaleBitmap(bitmap, mainLayout.getWidth(), mainLayout.getHeight()));

        // Opens in the same state as the Zoom tool (drawing off, mode 0), but without installing a
        // touch listener on mainLayout.
        eraseView.setDrawEnabled(false);
        eraseView.setMODE(0);
        eraseView.invalidate();
        // Progress 300 maps to offset 0 through the minus-300 rule in onOffsetSeek.
        offsetSeekBar.setProgress(300);
        // These set the starting radius to 28 and threshold to 30 through the plus-10 rules in
        // their listeners.
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);
        RelativeLayout relativeLayout = findViewById(R.id.main_rel_parent);
        // Pins main_rel_parent to the width and height it measured during layout, applied once the
        // new layers are in place.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(relativeLayout.getWidth(), relativeLayout.getHeight());
        // Clears earlier children and resets any scale on mainLayout, so the new pair of layers
        // starts unzoomed.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        // Added in this order so maskView is drawn beneath eraseView.
        mainLayout.addView(maskView);
        mainLayout.addView(eraseView);
        relativeLayout.setLayoutParams(layoutParams);
        maskView.setMODE(5);
        maskView.setDrawEnabled(false);
        eraseView.invalidate();
        maskView.setVisibility(View.GONE);
    }

    /**
     * Dispatches by view id. Each tool case clears the highlights, shows its own panel, tints its
     * own icon and label, and sets eraseView's mode and draw flag.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_save:
                // The dialog cannot be dismissed by the user, and the work runs 5000 ms later
                // through a Handler created on the main thread, so the saving steps run on the UI
                // thread.
                progressDialog = ProgressDialog.show(this, "Please Wait", "Processing image...");
                progressDialog.setCancelable(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        resetToolColors();
                        offsetSeekLayout.setVisibility(View.GONE);
                        thresholdSeekLayout.setVisibility(View.GONE);
                        operationLayout.setVisibility(View.VISIBLE);
                        // Replaces the static input bitmap with eraseView's final output; both
                        // save branches depend on this value.
                        resultBitmap = eraseView.getFinalBitmap();
                        // For a caller that came from editing, the result travels only through the
                        // static resultBitmap; the intent result carries no data.
                        if (fromEdit) {
                            maskView.setVisibility(View.GONE);
                            cancelled = false;
                            progressDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Uses a fixed name in the app cache directory, so each save
                            // overwrites the previous file.
                            File file = new File(getCacheDir(), "CropImage1.jpg");
                            try {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // The bitmap is encoded fully into memory first and then written
                                // to the file in one call; the try-with-resources closes the
                                // stream even if the write throws.
                                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                try (FileOutputStream fos = new FileOutputStream(file)) {
                                    fos.write(bos.toByteArray());
                                    fos.flush();
                                }
                            } catch (Exception e) {
                            }
                            maskView.setVisibility(View.GONE);
                            cancelled = false;
                            progressDialog.dismiss();
                            // Request code 1025 is the one onActivityResult matches to finish this
                            // screen with RESULT_OK.
                            startActivityForResult(new Intent(EraseActivity.this, BackgroundEditActivity.class).setData(Uri.fromFile(file)), 1025);
                        }
                        // Runs after either branch, so a loaded interstitial appears once the
                        // result is set or the next screen has been launched.
                        releaseInterstitialAd();
                    }
                }, 5000);
                break;
            case R.id.iv_Back:
                resetToolColors();
                offsetSeekLayout.setVisibility(View.GONE);
                thresholdSeekLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                // Back resets the panels, hides the mask and marks the session cancelled;
                // onBackPressed then finishes without setResult, so the caller receives
                // RESULT_CANCELED.
                maskView.setVisibility(View.GONE);
                cancelled = true;
                onBackPressed();
                break;
            case R.id.iv_Undo:
                // Undo is posted to the UI thread, while the worker thread sleeps 500 ms and then
                // dismisses the dialog, so the dialog stays up for about half a second.
                final ProgressDialog undoDialog = ProgressDialog.show(EraseActivity.this, "", "" + getString(R.string.undoing), true);
                undoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraseView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        undoDialog.dismiss();
                    }
                }).start();
                break;
            // Same pattern as Undo: redo runs on the UI thread and the dialog closes after a 500
            // ms sleep on the worker thread.
            case R.id.iv_Redo:
                final ProgressDialog redoDialog = ProgressDialog.show(this, "", "" + getString(R.string.redoing), true);
                redoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    eraseView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoDialog.dismiss();
                    }
                }).start();
                break;
            case R.id.iv_Manual:
                resetToolColors();
                offsetSeekLayout.setVisibility(View.VISIBLE);
                thresholdSeekLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.GONE);
                manualImage.setColorFilter(getResources().getColor(R.color.custom_main));
                manualLabel.setTextColor(getResources().getColor(R.color.custom_main));
                maskView.setVisibility(View.GONE);
                // Reverses the minus-300 rule so the bar matches the current offset; for example,
                // offset -20 becomes progress 280. When the progress changes, onOffsetSeek writes
                // the same offset back.
                offsetSeekBar.setProgress(eraseView.getOffset() + 300);
                eraseView.setDrawEnabled(true);
                // Clears any ZoomTouchListener installed by the Zoom case, so mainLayout no longer
                // handles touches with it while drawing is on.
                mainLayout.setOnTouchListener(null);
                eraseView.setMODE(1);
                eraseView.invalidate();
                break;
            case R.id.iv_Auto:
                resetToolColors();
                offsetSeekLayout.setVisibility(View.GONE);
                thresholdSeekLayout.setVisibility(View.VISIBLE);
                operationLayout.setVisibility(View.GONE);
                autoImage.setColorFilter(getResources().getColor(R.color.custom_main));
                autoLabel.setTextColor(getResources().getColor(R.color.custom_main));
                maskView.setVisibility(View.GONE);
                // Auto mode shows autoOffsetSeekBar, so that bar is the one synced to the current
                // offset.
                autoOffsetSeekBar.setProgress(eraseView.getOffset() + 300);
                eraseView.setDrawEnabled(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setMODE(2);
                eraseView.invalidate();
                break;
            case R.id.iv_Restore:
                resetToolColors();
                offsetSeekLayout.setVisibility(View.VISIBLE);
                thresholdSeekLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.GONE);
                restoreImage.setColorFilter(getResources().getColor(R.color.custom_main));
                restoreLabel.setTextColor(getResources().getColor(R.color.custom_main));
                // Restore is the only tool that makes maskView visible; every other case hides it
                // again.
                maskView.setVisibility(View.VISIBLE);
                offsetSeekBar.setProgress(eraseView.getOffset() + 300);
                eraseView.setDrawEnabled(true);
                mainLayout.setOnTouchListener(null);
                eraseView.setMODE(4);
                eraseView.invalidate();
                break;
            case R.id.iv_Zoom:
                resetToolColors();
                offsetSeekLayout.setVisibility(View.GONE);
                thresholdSeekLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                zoomImage.setColorFilter(getResources().getColor(R.color.custom_main));
                zoomLabel.setTextColor(getResources().getColor(R.color.custom_main));
                maskView.setVisibility(View.GONE);
                eraseView.setDrawEnabled(false);
                // Zoom turns drawing off and gives touch handling on mainLayout to a
                // ZoomTouchListener; the other tool cases remove that listener again.
                mainLayout.setOnTouchListener(new ZoomTouchListener());
                eraseView.setMODE(0);
                eraseView.invalidate();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1025) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Reverts only the four tool buttons to white; undo, redo, save and back keep their own look.
     */
    private void resetToolColors() {
        manualImage.setColorFilter(getResources().getColor(R.color.white));
        manualLabel.setTextColor(getResources().getColor(R.color.white));
        autoImage.setColorFilter(getResources().getColor(R.color.white));
        autoLabel.setTextColor(getResources().getColor(R.color.white));
        restoreImage.setColorFilter(getResources().getColor(R.color.white));
        restoreLabel.setTextColor(getResources().getColor(R.color.white));
        zoomImage.setColorFilter(getResources().getColor(R.color.white));
        zoomLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Finishes directly without setting a result, so the caller sees RESULT_CANCELED.
     */
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        // Nulled after release so that a late onAdLoaded call fails its null check and is ignored.
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd = null;
        }
        super.onDestroy();
    }


    /**
     * Each call replaces interstitialAd with a new instance. onInterstitialDismissed triggers such a reload,
     * and the other callbacks do nothing.
     */
    public void loadInterstitialAd() {
        // Built on the application context, with the listener attached right after loadAd is
        // started.
        interstitialAd = new InterstitialAd(getApplicationContext(), AppConfig.interstitialAdId);
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Loading a fresh ad after each dismissal gives the next save an ad to show.
                loadInterstitialAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Called at the end of the delayed save runnable in both branches.
     */
    public void releaseInterstitialAd(){
        // show() is called only on an existing ad whose isAdLoaded() returns true.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Error code and message are joined with no separator under the tag "loglog".
        Log.d("loglog", "onError: error" + adError.getErrorCode() + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Ignores callbacks for any other ad object and any that arrive after onDestroy has nulled
        // the field.
        if (nativeBannerAd == null || nativeBannerAd != ad) {
            return;
        }
        if (!bannerAdAdded) {
            bannerAdAdded = true;
            nativeBannerAdContainer.addView(nativeBannerAdLayout);
        }

        // Clears any earlier view registration for this ad before the layout is populated again.
        nativeBannerAd.unregisterView();

        // The AdChoicesView is created once and placed at index 0 of its container, so repeated
        // loads do not stack copies.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(EraseActivity.this, nativeBannerAd, true);
            adChoicesContainer.addView(adChoicesView, 0);
        }

        AppConfig.populateNativeBannerAd(nativeBannerAd, nativeBannerAdLayout, EraseActivity.this);

        // Only logs which part was pressed, on ACTION_DOWN, by view id. Returning false leaves the
        // event unconsumed, so normal click handling still runs.
        nativeBannerAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int id = v.getId();
                    if (id == R.id.native_ad_call_to_action) {
                        Log.d("loglog", "Call to action button clicked");
                    } else if (id == R.id.native_icon_view) {
                        Log.d("loglog", "Main image clicked");
                    } else {
                        Log.d("loglog", "Other ad component clicked");
                    }
                }
                return false;
            }
        });

    }

    /**
     * The remaining native ad callbacks only log under the tag "loglog".
     */
    @Override
    public void onAdClicked(Ad ad) {
        Log.d("loglog", "onAdClicked: ad clicked");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d("loglog", "onLoggingImpression");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        Log.d("loglog", "onMediaDownloaded");
    }
}
