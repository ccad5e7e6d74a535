/*
 * Composes a cut-out photo on a square canvas with frames, image stickers, bitmap effects and
 * typed text stickers, then saves the canvas as a JPEG. onCreate takes the photo from
 * BackgroundEditActivity.cutOut and scales it to the canvas. It wires the bottom tabs so each one
 * fills the shared selectList with an asset adapter, and a pick goes through setupFrameListener or
 * setupEffectListener to applyFrame, the add methods or applyEffect. Text is typed in an overlay
 * while editMode is 1, and the toolbar confirm renders the preview into a TextStickerView.
 * dispatchTouchEvent hit-tests those stickers before normal dispatch. Saving runs startSave, then
 * SaveImageTask, then saveBitmapToFile, and opens the share screen, whose OK result closes this
 * one.
 */
package photoeditor.preweddingphotoeditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import photoeditor.preweddingphotoeditor.R;
import unnamed.AdListenerAdapter;
import unnamed.AdRequest;
import unnamed.AdSize;
import unnamed.BannerAdView;
import unnamed.EffectFilterManager;
import unnamed.EmptyEffect;
import unnamed.BitmapEffect;
import unnamed.AppConfig;
import unnamed.TouchListener;
import unnamed.StickerItemView;
import unnamed.BaseEditActivity;
import unnamed.ColorChooserAdapter;
import unnamed.ColorPaletteAdapter;
import unnamed.EffectAdapter;
import unnamed.FontAdapter;
import unnamed.FrameAdapter;
import unnamed.BitmapLoader;
import unnamed.BitmapScaler;
import unnamed.ScreenUtil;
import unnamed.ImageStorage;
import unnamed.TextStickerView;
import unnamed.BitmapUtils;
import unnamed.ContextHelper;
import unnamed.SupportActionBar;

/**
 * All editing state lives in fields of the activity itself, and the tab listeners, adapters and
 * touch dispatch read and write these fields directly.
 */
public class OtherEditActivity extends BaseEditActivity {
    /**
     * Set by a first tap on a text sticker's body and cleared by the second tap. Together with
     * lastTapTime it implements the double-tap check in dispatchTouchEvent.
     */
    private boolean doubleTapPending = false;
    /**
     * Time from System.currentTimeMillis of the pending first tap. A second tap counts only if it
     * arrives within 300 ms of this value.
     */
    private long lastTapTime;

    /**
     * Side of the square canvas in pixels, equal to the screen width. The photo and stickers are
     * sized against it, and so is the captured save.
     */
    private int canvasSize;
    /**
     * The one StickerItemView currently in edit mode. selectItem and the sticker listeners switch
     * it, and deselectListener turns its edit mode off.
     */
    private StickerItemView selectedItem;
    private ImageView backgroundIcon;

    /**
     * photoBitmap is the current photo and is replaced by each effect result. frameBitmap is the
     * full-size overlay last loaded for blending.
     */
    private Bitmap photoBitmap, frameBitmap;
    /**
     * Holds the blend of photoBitmap and frameBitmap while a frame is applied, otherwise null.
     * applyEffectBitmap treats a non-null value as the sign that it must blend again.
     */
    private Bitmap resultBitmap;

    private ImageView photoView;

    /**
     * Asset paths for whichever tab last filled selectList; each load method overwrites it.
     */
    private String[] assetNames;
    private String[] fontNames;

    private int toolbarColor;
    private int widgetColor;
    private String toolbarTitle;
    private TextView titleView;
    /**
     * 0 is normal editing and 1 is the text editor overlay. Value 2 is only ever turned back into
     * 0 by the menu and back-key handlers.
     */
    private int editMode = 0;

    private RecyclerView selectList, fontList;
    private RelativeLayout canvasLayout, textLayout;

    /**
     * While true the toolbar shows the animated loader instead of the save item. setupToolbar
     * clears it, and SaveImageTask sets it for the length of a save.
     */
    private boolean loading = true;
    private ImageView textIcon;
    private ImageView frameIcon;
    private ImageView emojiIcon;
    private ImageView stickerIcon;


    /**
     * Each entry is an #AARRGGBB string with alpha 80 hex, so Color.parseColor gives a color at
     * about half opacity. The list serves both the text color chooser and the sticker color
     * palette.
     */
    private String[] paletteColors = {"#80ffffff", "#80000000", "#80e60012", "#80499157", "#80f44444", "#80d38f23",
            "#800099cc", "#80f9d1fa", "#80c3e2cc", "#8050e3c2", "#80f24c4c", "#80ffa0f5", "#803ebde0", "#80f8d9f7",
            "#80e3ac55", "#8000cc9e", "#80cc5200", "#808b00cc", "#80cc008b", "#80a3cc00"};

    private EffectFilterManager effectManager;
    /**
     * Used only inside the sticker operation listeners in this class.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    private EditText editText;
    private TextView textPreview;
    private ImageView alignIcon;
    private ImageView circleIcon;
    /**
     * Current text style for the editor: a palette color string, a font asset path and the text.
     * applyTextStyle sets them, and addTextSticker and the confirm path copy them into the
     * sticker.
     */
    private String textColor;
    private String fontPath;
    private String textContent;

    private String savedPath;
    /**
     * Static so the path of the most recent save can be read from outside. It is set in
     * saveBitmapToFile before the file is written.
     */
    public static String savedFilePath;
    private ImageView abcIcon;
    private ImageView effectIcon;
    private EffectAdapter effectAdapter;
    private InterstitialAd interstitialAd;
    private FrameAdapter frameAdapter;
    /**
     * The palette adapter last put into selectList for coloring an empty text sticker.
     * dispatchTouchEvent compares selectList's adapter against it to tell whether the palette is
     * showing.
     */
    private ColorPaletteAdapter colorAdapter;
    /**
     * True when the current gesture's ACTION_DOWN landed on a text sticker. ACTION_UP reads it to
     * decide whether to drop sticker focus.
     */
    private boolean hitSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_edit);
        // The layout must be set first, because readIntentExtras calls setupToolbar, which looks
        // up the toolbar views in it.
        readIntentExtras(getIntent());
        // Example: on a 1080-pixel-wide screen the canvas becomes 1080 by 1080 and is centered in
        // its parent.
        canvasSize = ScreenUtil.getScreenWidth(this);
        canvasLayout = findViewById(R.id.rlphoto);
        // Ads are set up only when an id is configured; a null or empty id skips that ad type
        // entirely.
        if (AppConfig.interstitialAdId != null && !AppConfig.interstitialAdId.equals(""))
            loadInterstitialAd();
        if (AppConfig.bannerAdId != null && !AppConfig.bannerAdId.equals(""))
            setupBannerAd();
        LayoutParams params = new LayoutParams(canvasSize, canvasSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        canvasLayout.setLayoutParams(params);
        // Any touch on the canvas ends edit mode on the selected sticker item. Returning false
        // leaves the event unconsumed, so child views still receive it.
        canvasLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deselectListener.onDeselect();
                return false;
            }
        });
        // The cut-out arrives through a static field of the previous screen. When it is null only
        // a toast appears, the rest of setup below is skipped, and the view fields stay null.
        photoBitmap = BackgroundEditActivity.cutOut;

        if (photoBitmap == null) {
            try {
                Toast.makeText(OtherEditActivity.this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // Only wider photos are scaled, and the aspect ratio is kept with integer math. A 2000
            // by 1500 photo on a 1080 canvas becomes 1080 by 1080*1500/2000 = 810.
            if (photoBitmap.getWidth() > canvasSize) {
                photoBitmap = BitmapScaler.scale(photoBitmap, canvasSize, canvasSize * photoBitmap.getHeight() / photoBitmap.getWidth());
            }
            // The effect manager starts from the scaled photo, so effects are computed at canvas
            // resolution.
            effectManager = new EffectFilterManager(this);
            effectManager.setSourceBitmap(photoBitmap);
            // A default overlay is loaded, but resultBitmap stays null, so the photo is shown
            // unframed until a frame is picked.
            frameBitmap = BitmapLoader.load(this, new int[]{1440, 1440}, "frames/frame_00001.png");
            resultBitmap = null;
            photoView = findViewById(R.id.ivphoto);
            photoView.setImageBitmap(photoBitmap);
            selectList = findViewById(R.id.rvselect);
            selectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            frameIcon = findViewById(R.id.icframe);
            // Each bottom tab follows the same pattern: deselect any sticker item, tint its own
            // icon with the accent color, clear the tint on the other five tab icons, and refill
            // selectList. These listeners refer to icons assigned further down, which works
            // because they only run after onCreate returns.
            frameIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectListener.onDeselect();
                    frameIcon.setColorFilter(ContextHelper.getColor(OtherEditActivity.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    backgroundIcon.setColorFilter(null);
                    effectIcon.setColorFilter(null);
                    emojiIcon.setColorFilter(null);
                    stickerIcon.setColorFilter(null);
                    abcIcon.setColorFilter(null);
                    loadFrames();
                }
            });
            backgroundIcon = findViewById(R.id.icbackground);
            // Background starts highlighted, but selectList stays empty until a tab is clicked.
            backgroundIcon.setColorFilter(ContextHelper.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            backgroundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectListener.onDeselect();
                    backgroundIcon.setColorFilter(ContextHelper.getColor(OtherEditActivity.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    frameIcon.setColorFilter(null);
                    effectIcon.setColorFilter(null);
                    emojiIcon.setColorFilter(null);
                    stickerIcon.setColorFilter(null);
                    abcIcon.setColorFilter(null);
                    loadPatterns();
                }
            });
            backgroundIcon.setTag(0);

            stickerIcon = findViewById(R.id.icsticker);
            stickerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectListener.onDeselect();
                    stickerIcon.setColorFilter(ContextHelper.getColor(OtherEditActivity.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    backgroundIcon.setColorFilter(null);
                    effectIcon.setColorFilter(null);
                    emojiIcon.setColorFilter(null);
                    frameIcon.setColorFilter(null);
                    abcIcon.setColorFilter(null);
                    loadStickers();
                }
            });
            emojiIcon = findViewById(R.id.icemoji);
            emojiIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectListener.onDeselect();
                    emojiIcon.setColorFilter(ContextHelper.getColor(OtherEditActivity.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    backgroundIcon.setColorFilter(null);
                    effectIcon.setColorFilter(null);
                    stickerIcon.setColorFilter(null);
                    frameIcon.setColorFilter(null);
                    abcIcon.setColorFilter(null);
                    loadSnaps();
                }
            });
            abcIcon = findViewById(R.id.icabc);
            abcIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectListener.onDeselect();
                    abcIcon.setColorFilter(ContextHelper.getColor(OtherEditActivity.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    backgroundIcon.setColorFilter(null);
                    effectIcon.setColorFilter(null);
                    emojiIcon.setColorFilter(null);
                    stickerIcon.setColorFilter(null);
                    frameIcon.setColorFilter(null);
                    loadTexts();
                }
            });
            textIcon = findViewById(R.id.ictext);
            textIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectListener.onDeselect();
                    // Opening a new text resets the overlay. The text is emptied, alignment
                    // becomes center (tag 1) and shadow off (tag 0), the tab icons are locked and
                    // the keyboard is shown for editText.
                    editMode = 1;
                    titleView.setText(getResources().getString(R.string.addtext));
                    textLayout.setVisibility(View.VISIBLE);
                    fontList.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                    textPreview.setText("");
                    editText.setText("");
                    alignIcon.setTag(1);
                    alignIcon.setImageResource(R.drawable.ic_centertextalignment);
                    circleIcon.setTag(0);
                    circleIcon.setImageResource(R.drawable.ic_circle);
                    textPreview.setShadowLayer(0.0f, 0, 0, Color.WHITE);
                    setViewsClickable(false);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            effectIcon = findViewById(R.id.iceffect);
            effectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectListener.onDeselect();
                    effectIcon.setColorFilter(ContextHelper.getColor(OtherEditActivity.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    backgroundIcon.setColorFilter(null);
                    frameIcon.setColorFilter(null);
                    emojiIcon.setColorFilter(null);
                    stickerIcon.setColorFilter(null);
                    abcIcon.setColorFilter(null);
                    loadEffects();
                }
            });
            textLayout = findViewById(R.id.rltext);
            fontList = findViewById(R.id.rvtext);
            textPreview = findViewById(R.id.afltext);
            editText = findViewById(R.id.edtext);
            ImageView changeText = findViewById(R.id.ivchangetext);
            changeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the overlay from the font or color list back to the text field and
                    // reopens the keyboard.
                    fontList.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Mirrors every keystroke into the preview, which is the view rendered into
                    // the sticker bitmap on confirm.
                    textPreview.setText(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            ImageView changeFont = findViewById(R.id.ivchangefont);
            changeFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the text field with the font list. A fresh layout manager is set
                    // each time before the adapter is swapped.
                    fontList.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    hideKeyboard();
                    fontList.setLayoutManager(new LinearLayoutManager(OtherEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    loadFonts();
                }
            });
            ImageView changeColor = findViewById(R.id.ivchangecolor);
            changeColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The color list shares fontList with the fonts. Picking a color changes only
                    // the color, because applyTextStyle ignores the empty font and text.
                    fontList.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    hideKeyboard();
                    fontList.setLayoutManager(new LinearLayoutManager(OtherEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    ColorChooserAdapter colorAdapter = new ColorChooserAdapter(paletteColors, OtherEditActivity.this);
                    fontList.setAdapter(colorAdapter);
                    colorAdapter.setOnItemClickListener(new ColorChooserAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, String color) {
                            applyTextStyle(color, "", "");
                        }
                    });
                }
            });
            alignIcon = findViewById(R.id.ivalign);
            alignIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cycleTextAlign();
                }
            });
            circleIcon = findViewById(R.id.ivcircle);
            circleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTextShadow();
                }
            });
        }
    }

    /**
     * Adds a banner view into the ad container and loads one request. The container is shown on a
     * successful load and hidden on failure.
     */
    private void setupBannerAd() {
        BannerAdView adView = new BannerAdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppConfig.bannerAdId);
        final RelativeLayout adContainer = findViewById(R.id.loutadMobView);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListenerAdapter() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Cycles alignment through tag 1 center, 2 left, 3 right and back to 1, and the icon shows the
     * alignment now applied to the preview. Any other tag value leaves everything unchanged.
     */
    private void cycleTextAlign() {
        if (alignIcon.getTag().equals(1)) {
            textPreview.setGravity(Gravity.LEFT);
            alignIcon.setImageResource(R.drawable.ic_alignleft);
            alignIcon.setTag(2);
        } else if (alignIcon.getTag().equals(2)) {
            textPreview.setGravity(Gravity.RIGHT);
            alignIcon.setImageResource(R.drawable.ic_alignright);
            alignIcon.setTag(3);
        } else if (alignIcon.getTag().equals(3)) {
            textPreview.setGravity(Gravity.CENTER);
            alignIcon.setImageResource(R.drawable.ic_centertextalignment);
            alignIcon.setTag(1);
        }
    }

    /**
     * Toggles the preview's white shadow between off (tag 0, radius 0) and on (tag 1, radius 1.6
     * with a 4 by 4 offset). The tag is later copied into the text sticker.
     */
    private void toggleTextShadow() {
        if (circleIcon.getTag().equals(0)) {
            circleIcon.setImageResource(R.drawable.ic_circlepressed);
            circleIcon.setTag(1);
            textPreview.setShadowLayer(1.6f, 4f, 4f, Color.WHITE);
        } else if (circleIcon.getTag().equals(1)) {
            circleIcon.setTag(0);
            circleIcon.setImageResource(R.drawable.ic_circle);
            textPreview.setShadowLayer(0.0f, 0, 0, Color.WHITE);
        }
    }

    /**
     * Routes a picked asset path by substring, checked in this order: frames go to applyFrame,
     * sticker_ and emoji_ paths to addStickerItem, text_ paths to addTextAssetItem and bb_ paths
     * to addBubbleItem. A path that matches none of them is ignored.
     */
    private void setupFrameListener() {
        frameAdapter.setOnItemClickListener(new FrameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                if (item.contains("thumb_frame_")) {
                    applyFrame(item);
                } else if (item.contains("sticker_")) {
                    addStickerItem(item);
                } else if (item.contains("text_")) {
                    addTextAssetItem(item);
                } else if (item.contains("emoji_")) {
                    addStickerItem(item);
                } else if (item.contains("bb_")) {
                    addBubbleItem(item);
                }
            }
        });
    }

    private void setupEffectListener() {
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                // Effects apply only while the text overlay is hidden, and only for paths
                // containing thumb_effect_.
                if (textLayout.getVisibility() == View.GONE)
                    if (item.contains("thumb_effect_")) {
                        applyEffect(item);
                    }
            }
        });
    }

    @Override
    @SuppressLint("PrivateResource")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both the loader and save icons are tinted with widgetColor, and mutate keeps the tint
        // from spreading to other users of the same drawable. The loader animation is started here
        // so it runs whenever the loader is visible.
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Log.i("log", e.getMessage());
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }
        MenuItem menuItemCrop = menu.findItem(R.id.menu_crop);
        Drawable menuItemCropIcon = menuItemCrop.getIcon();
        if (menuItemCropIcon != null) {
            menuItemCropIcon.mutate();
            menuItemCropIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
            menuItemCrop.setIcon(menuItemCropIcon);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the save item and the loader is visible, chosen by loading; each
        // invalidateOptionsMenu call runs this again.
        menu.findItem(R.id.menu_crop).setVisible(!loading);
        menu.findItem(R.id.menu_loader).setVisible(loading);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same toolbar items mean different things in each editMode. In mode 0 the check item
        // saves and home closes the screen. In mode 1 they confirm or cancel the text. In mode 2
        // any item returns to mode 0.
        if (editMode == 0) {
            if (item.getItemId() == R.id.menu_crop) {
                startSave();
            } else if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } else if (editMode == 1) {
            if (item.getItemId() == R.id.menu_crop) {
                textContent = textPreview.getText().toString();
                // Empty text confirms nothing: no sticker is added or changed, but the overlay
                // still closes below.
                if (!textContent.equals("")) {
                    // The preview view is rendered through its drawing cache, so the sticker
                    // bitmap carries the current font, color, alignment and shadow.
                    textPreview.setDrawingCacheEnabled(true);
                    textPreview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap capturedViewImage = Bitmap.createBitmap(textPreview.getDrawingCache());
                    textPreview.setDrawingCacheEnabled(false);
                    boolean editing = false;
                    // A text sticker that was opened for editing is updated in place with the new
                    // bitmap and style and leaves editing state. A new sticker is added only when
                    // no sticker is editing.
                    for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                        try {
                            if (canvasLayout.getChildAt(i) instanceof TextStickerView) {
                                if (((TextStickerView) canvasLayout.getChildAt(i)).isEditing()) {
                                    editing = true;
                                    ((TextStickerView) canvasLayout.getChildAt(i)).setEdit(false);
                                    ((TextStickerView) canvasLayout.getChildAt(i)).setText(textContent);
                                    ((TextStickerView) canvasLayout.getChildAt(i)).setColor(textColor);
                                    ((TextStickerView) canvasLayout.getChildAt(i)).setFont(fontPath);
                                    ((TextStickerView) canvasLayout.getChildAt(i)).setAlign((int) alignIcon.getTag());
                                    ((TextStickerView) canvasLayout.getChildAt(i)).setCircle((int) circleIcon.getTag());
                                    ((TextStickerView) canvasLayout.getChildAt(i)).applyBitmap(capturedViewImage, false);
                                    editing = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.i("log", e.getMessage());
                        }
                    }
                    if (!editing) {
                        addTextSticker(capturedViewImage);
                    }
                }
            } else if (item.getItemId() == android.R.id.home) {
                // Cancel clears the editing flag on every text sticker, so the next confirm
                // creates a new sticker instead of overwriting one.
                clearStickerEdit();
            }
            // Confirm and cancel both end the same way: hide the overlay, return to mode 0,
            // restore the title, unlock the tabs and hide the keyboard.
            textLayout.setVisibility(View.GONE);
            editMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setViewsClickable(true);
            hideKeyboard();
        } else if (editMode == 2) {
            editMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setViewsClickable(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In modes 1 and 2 the back key only leaves the mode and returns false. The base class
        // never sees the key, and the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode == 0) {
                finish();
            } else if (editMode == 1) {
                clearStickerEdit();
                editMode = 0;
                textLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setViewsClickable(true);
                return false;
            } else if (editMode == 2) {
                editMode = 0;
                setViewsClickable(true);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("PrivateResource")
    private void readIntentExtras(Intent intent) {
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextHelper.getColor(this, R.color.ucrop_color_toolbar));
        widgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextHelper.getColor(this, R.color.ucrop_color_toolbar_widget));
        toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.editphoto);
        setupToolbar();
    }


    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(widgetColor);
        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setTextColor(widgetColor);
        titleView.setText(toolbarTitle);
        // The cross icon is mutated before tinting so the widget color stays on this toolbar's
        // drawable and does not reach other uses of the resource.
        Drawable toolbarCancelDrawable = ContextHelper.getDrawable(this, R.drawable.ucrop_ic_cross);
        toolbarCancelDrawable = toolbarCancelDrawable.mutate();
        toolbarCancelDrawable.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(toolbarCancelDrawable);
        setSupportActionBar(toolbar);
        SupportActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Setup is complete at this point, so the menu shows the save item instead of the loader.
        loading = false;
    }

    private void startSave() {
        // Saves only when write permission is already granted. Otherwise it requests the
        // permission with code 102, and this call writes nothing. BitmapUtils.cropMode is set
        // before either path.
        deselectListener.onDeselect();
        try {
            BitmapUtils.cropMode = 3;
            int writePermissionCheck = ContextHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 102);
            } else {
                new SaveImageTask().execute(new Void[0]);
            }
        } catch (Exception e) {
            Log.i("log", e.getMessage());
        }
    }

    /**
     * Shows the loader while it runs. The background step returns an empty string, and the capture
     * and write all happen in onSaveDone.
     */
    class SaveImageTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            loading = true;
            invalidateOptionsMenu();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return compressInBackground((Void[]) params);
        }

        protected String compressInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveDone((String) o);
        }

        // The image is written on the main thread once the task finishes
        protected void onSaveDone(String saveUri) {
            savedPath = saveBitmapToFile();
            loading = false;
            invalidateOptionsMenu();
            // On success the share screen opens with request code 100, and an interstitial is
            // shown if one has loaded. The share screen's OK result later closes this screen in
            // onActivityResult.
            if (savedPath.equals("")) {
                Toast.makeText(OtherEditActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                Intent returnIntent = new Intent().setClass(OtherEditActivity.this, SaveandShareActivity.class);
                returnIntent.setData(Uri.parse(savedPath));
                startActivityForResult(returnIntent, 100);
                showInterstitialAd();
            }
        }
    }

    private String saveBitmapToFile() {
        // Captures the whole canvas layout, so the file holds the photo with its frame and every
        // sticker as drawn, at the canvas size.
        Bitmap capturedViewImage = ImageStorage.captureView(canvasLayout);
        // Files go to a folder named after the app under ImageStorage.rootDir, which is created
        // along with any missing parents.
        final File appDir = new File(ImageStorage.rootDir + "/" + getResources().getString(R.string.app_name));
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Names follow the pattern yyyyMMdd_HHmmss.jpg. Two saves within the same second share a
        // name, and the second overwrites the first.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File imgFile = new File(appDir, fileName);
        // The static path is built from the same pieces as the file, a media scan is requested for
        // it, and it is returned on success.
        savedFilePath = ImageStorage.rootDir + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
        MediaScannerConnection.scanFile(OtherEditActivity.this, new String[]{savedFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        // The image is written as JPEG at quality 100, and try-with-resources closes the stream
        // even when compress or flush throws.
        try (OutputStream fOut = new FileOutputStream(imgFile)) {
            capturedViewImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // An empty path makes onSaveDone show the error toast.
            return "";
        }
        return savedFilePath;
    }

    /**
     * A path containing frame_00000 means no frame: the plain photo is shown and resultBitmap is
     * dropped. Any other thumbnail maps to its full overlay by removing thumb_, so
     * frames/thumb_frame_00003.png loads frames/frame_00003.png, which is blended over the current
     * photo.
     */
    private void applyFrame(String frameName) {
        if (frameName.contains("frame_00000")) {
            if (frameBitmap != null)
                frameBitmap.recycle();
            if (resultBitmap != null) {
                resultBitmap.recycle();
                resultBitmap = null;
            }
            photoView.setImageBitmap(photoBitmap);
        } else {
            if (frameBitmap != null)
                frameBitmap.recycle();
            frameBitmap = BitmapLoader.load(this, new int[]{1440, 1440}, frameName.replace("thumb_", ""));
            if (resultBitmap != null)
                resultBitmap.recycle();
            resultBitmap = BitmapUtils.blend(photoBitmap, frameBitmap);
            photoView.setImageBitmap(resultBitmap);
        }
    }

    /**
     * Loads a bubble image within a 720 by 720 bound and scales its longer side to half the
     * canvas. A 720 by 360 image on a 1080 canvas becomes 540 by 540*360/720 = 270. The view fills
     * the canvas and becomes the selected item at once.
     */
    private void addBubbleItem(String bubbleName) {
        final StickerItemView stickerItemView = new StickerItemView(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        Bitmap itemResource = BitmapLoader.load(this, new int[]{720, 720}, bubbleName);
        if (itemResource.getWidth() >= itemResource.getHeight()) {
            itemResource = BitmapScaler.scale(itemResource, canvasSize / 2, canvasSize / 2 * itemResource.getHeight() / itemResource.getWidth());
        } else {
            itemResource = BitmapScaler.scale(itemResource, canvasSize / 2 * itemResource.getWidth() / itemResource.getHeight(), canvasSize / 2);
        }
        stickerItemView.setBitmap(itemResource);
        canvasLayout.addView(stickerItemView, params);
        stickerItemView.setOperationListener(new StickerItemView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerItemView);
                canvasLayout.removeView(stickerItemView);
            }

            @Override
            public void onSelect(StickerItemView view) {
                // Selecting another item moves edit mode from the current item to that one.
                selectedItem.setInEdit(false);
                selectedItem = view;
                selectedItem.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerItemView view) {
                int index = stickerViews.indexOf(view);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                TextStickerView text = (TextStickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), text);
            }
        });
        selectItem(stickerItemView);
    }

    /**
     * Uses the same placement and scaling as bubbles, for text_ image assets, and selects the item
     * right after adding it.
     */
    private void addTextAssetItem(String stickerName) {
        final StickerItemView stickerItemView = new StickerItemView(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        Bitmap itemResource = BitmapLoader.load(this, new int[]{720, 720}, stickerName);
        if (itemResource.getWidth() >= itemResource.getHeight()) {
            itemResource = BitmapScaler.scale(itemResource, canvasSize / 2, canvasSize / 2 * itemResource.getHeight() / itemResource.getWidth());
        } else {
            itemResource = BitmapScaler.scale(itemResource, canvasSize / 2 * itemResource.getWidth() / itemResource.getHeight(), canvasSize / 2);
        }
        stickerItemView.setBitmap(itemResource);
        canvasLayout.addView(stickerItemView, params);
        stickerItemView.setOperationListener(new StickerItemView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerItemView);
                canvasLayout.removeView(stickerItemView);
            }

            @Override
            public void onSelect(StickerItemView view) {
                selectedItem.setInEdit(false);
                selectedItem = view;
                selectedItem.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerItemView view) {
                int index = stickerViews.indexOf(view);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                TextStickerView text = (TextStickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), text);
            }
        });
        selectItem(stickerItemView);
    }

    /**
     * Keeps at most one item in edit mode by turning the previous one off before switching.
     */
    private void selectItem(StickerItemView item) {
        if (selectedItem != null) {
            selectedItem.setInEdit(false);
        }
        selectedItem = item;
        selectedItem.setInEdit(true);
    }

    /**
     * Sticker and emoji images are loaded within a 512 by 512 bound instead of 720. They are then
     * scaled so the longer side is half the canvas; a 300 by 600 image on a 1080 canvas becomes
     * 1080/2*300/600 = 270 by 540.
     */
    private void addStickerItem(String stickerName) {
        final StickerItemView stickerItemView = new StickerItemView(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        Bitmap itemResource = BitmapLoader.load(this, new int[]{512, 512}, stickerName);
        if (itemResource.getWidth() >= itemResource.getHeight()) {
            itemResource = BitmapScaler.scale(itemResource, canvasSize / 2, canvasSize / 2 * itemResource.getHeight() / itemResource.getWidth());
        } else {
            itemResource = BitmapScaler.scale(itemResource, canvasSize / 2 * itemResource.getWidth() / itemResource.getHeight(), canvasSize / 2);
        }
        stickerItemView.setBitmap(itemResource);
        canvasLayout.addView(stickerItemView, params);
        stickerItemView.setOperationListener(new StickerItemView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerItemView);
                canvasLayout.removeView(stickerItemView);
            }

            @Override
            public void onSelect(StickerItemView view) {
                selectedItem.setInEdit(false);
                selectedItem = view;
                selectedItem.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerItemView view) {
                int index = stickerViews.indexOf(view);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                TextStickerView text = (TextStickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), text);
            }
        });
        selectItem(stickerItemView);
    }


    /**
     * effect_000 selects the empty effect. Any other thumbnail maps to its full effect image by
     * dropping thumb_ and swapping png for webp, so effects/thumb_effect_01.png becomes
     * effects/effect_01.webp.
     */
    private void applyEffect(String effectName) {
        if (effectName.contains("effect_000")) {
            applyEffectBitmap(null);
        } else {
            Log.d("logolg", "addEffect: resid " + effectName);
            applyEffectBitmap(BitmapLoader.load(this, new int[]{512, 512}, effectName.replace("thumb_", "").replace("png", "webp")));
        }
    }


    /**
     * Adds the effect to the manager, applies it, and takes the result as the new photoBitmap, so
     * a later frame blends over the effected photo. A non-null resultBitmap means a frame is on,
     * so the blend is redone; otherwise the photo is shown alone.
     */
    private void applyEffectBitmap(Bitmap effect) {
        if (effect != null) {
            BitmapEffect bitmapEffect = new BitmapEffect();
            bitmapEffect.setBitmap(effect);
            effectManager.addEffect(bitmapEffect);
        } else {
            effectManager.addEffect(new EmptyEffect());
        }
        effectManager.apply();
        photoBitmap = effectManager.getResultBitmap();
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = BitmapUtils.blend(photoBitmap, frameBitmap);
            photoView.setImageBitmap(resultBitmap);
        } else {
            photoView.setImageBitmap(photoBitmap);
        }
    }

    /**
     * Adds a text sticker over the canvas from the rendered preview. It stores the current text,
     * color, font, alignment and shadow tags on the sticker, and dispatchTouchEvent reads them
     * back when the sticker is reopened.
     */
    private void addTextSticker(Bitmap text) {
        final TextStickerView stickerView = new TextStickerView(this, true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        canvasLayout.addView(stickerView, params);
        // A new sticker gets true here, while the confirm path passes false when it updates an
        // existing sticker.
        stickerView.applyBitmap(text, true);
        stickerView.setTag("text");
        stickerView.setColor(textColor);
        stickerView.setFont(fontPath);
        stickerView.setText(textContent);
        stickerView.setAlign((int) alignIcon.getTag());
        stickerView.setCircle((int) circleIcon.getTag());
    }

    /**
     * Focusable serves as the selection mark for text stickers. Clearing it on all of them
     * deselects every text sticker, and dispatchTouchEvent answers handle hits only on a focusable
     * one.
     */
    private void clearStickerFocus() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            try {
                if (canvasLayout.getChildAt(i) instanceof TextStickerView) {
                    canvasLayout.getChildAt(i).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i("log", e.getMessage());
            }
        }
    }

    /**
     * Drops editing state from every text sticker; an exception on one child is logged and the
     * loop continues.
     */
    private void clearStickerEdit() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            try {
                if (canvasLayout.getChildAt(i) instanceof TextStickerView) {
                    ((TextStickerView) canvasLayout.getChildAt(i)).setEdit(false);
                }
            } catch (Exception e) {
                Log.i("log", e.getMessage());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // textLayout stays null when the editor opened without a photo.
        if (textLayout != null && textLayout.getVisibility() == View.GONE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                hitSticker = false;
                // Event coordinates are shifted by the canvas offsets so they compare with sticker
                // geometry in canvas space.
                int x = ((int) ev.getX()) - BitmapUtils.getViewOffsetX(canvasLayout);
                int y = ((int) ev.getY()) - BitmapUtils.getViewOffsetY(canvasLayout);
                // Children are scanned from last to first, so the topmost drawn sticker wins, and
                // the loop stops at the first hit.
                for (int i = canvasLayout.getChildCount() - 1; i >= 0; i--) {
                    try {
                        if (canvasLayout.getChildAt(i) instanceof TextStickerView) {
                            final TextStickerView sticker = (TextStickerView) canvasLayout.getChildAt(i);
                            // Delete, flip and scale handles and the text area count only on the
                            // focused sticker. The body rect check further down works on any
                            // sticker.
                            if (sticker.isHitDelete(x, y) && sticker.isFocusable()) {
                                hitSticker = true;
                                break;
                            } else if (sticker.isHitFlip(x, y) && sticker.isFocusable()) {
                                hitSticker = true;
                                break;
                            } else if (sticker.isHitText(x, y) && sticker.isFocusable()) {
                                hitSticker = true;
                                // A text-area hit on a sticker with empty text shows the palette
                                // in selectList, and a pick recolors the first focused sticker
                                // marked for color. A sticker with text opens in the text editor
                                // instead.
                                if ((sticker.getText()).equals("")) {
                                    colorAdapter = new ColorPaletteAdapter(paletteColors, OtherEditActivity.this, selectList.getHeight());
                                    selectList.setAdapter(colorAdapter);
                                    colorAdapter.setOnItemClickListener(new ColorPaletteAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, String item) {
                                            for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                                                try {
                                                    if (canvasLayout.getChildAt(i) instanceof TextStickerView) {
                                                        final TextStickerView sticker = (TextStickerView) canvasLayout.getChildAt(i);
                                                        if (sticker.isFocusable()) {
                                                            if (sticker.isSelectedForColor()) {
                                                                sticker.applyColor(Color.parseColor(item));
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Loads the sticker into the overlay: mode 1, editing flag
                                    // set, alignment and shadow tags restored with their icons and
                                    // preview settings, then its color, font and text, and finally
                                    // the keyboard.
                                    titleView.setText(getResources().getString(R.string.edittext));
                                    editMode = 1;
                                    sticker.setEdit(true);
                                    textLayout.setVisibility(View.VISIBLE);
                                    fontList.setVisibility(View.GONE);
                                    editText.setVisibility(View.VISIBLE);
                                    alignIcon.setTag(sticker.getAlign());
                                    editText.requestFocus();
                                    if (alignIcon.getTag().equals(1)) {
                                        textPreview.setGravity(Gravity.CENTER);
                                        alignIcon.setImageResource(R.drawable.ic_centertextalignment);
                                    } else if (alignIcon.getTag().equals(2)) {
                                        textPreview.setGravity(Gravity.LEFT);
                                        alignIcon.setImageResource(R.drawable.ic_alignleft);
                                    } else if (alignIcon.getTag().equals(3)) {
                                        textPreview.setGravity(Gravity.RIGHT);
                                        alignIcon.setImageResource(R.drawable.ic_alignright);
                                    }
                                    circleIcon.setTag(sticker.getCircle());
                                    if (circleIcon.getTag().equals(0)) {
                                        circleIcon.setImageResource(R.drawable.ic_circle);
                                        textPreview.setShadowLayer(0.0f, 0, 0, Color.WHITE);
                                    } else if (circleIcon.getTag().equals(1)) {
                                        circleIcon.setImageResource(R.drawable.ic_circlepressed);
                                        textPreview.setShadowLayer(1.6f, 4f, 4f, Color.WHITE);
                                    }
                                    applyTextStyle(sticker.getColor(), sticker.getFont(), sticker.getText());
                                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                }
                                break;
                            } else if (sticker.isHitScale(x, y) && sticker.isFocusable()) {
                                hitSticker = true;
                                break;
                            } else if (sticker.getContentRect().contains(x, y)) {
                                hitSticker = true;
                                if (!(sticker.isFocusable())) {
                                    clearStickerFocus();
                                    sticker.setFocusable(true);
                                    sticker.bringToFront();
                                }
                                // A second tap within 300 ms opens the text sticker for editing
                                if (doubleTapPending && (System.currentTimeMillis() - lastTapTime) <= 300) {
                                    doubleTapPending = false;
                                    // Double-tapping a sticker with empty text only uses up the
                                    // pending tap.
                                    if (!(sticker.getText().equals(""))) {
                                        titleView.setText(getResources().getString(R.string.edittext));
                                        editMode = 1;
                                        sticker.setEdit(true);
                                        textLayout.setVisibility(View.VISIBLE);
                                        fontList.setVisibility(View.GONE);
                                        editText.setVisibility(View.VISIBLE);
                                        alignIcon.setTag(sticker.getAlign());
                                        editText.requestFocus();
                                        if (alignIcon.getTag().equals(1)) {
                                            textPreview.setGravity(Gravity.CENTER);
                                            alignIcon.setImageResource(R.drawable.ic_centertextalignment);
                                        } else if (alignIcon.getTag().equals(2)) {
                                            textPreview.setGravity(Gravity.LEFT);
                                            alignIcon.setImageResource(R.drawable.ic_alignleft);
                                        } else if (alignIcon.getTag().equals(3)) {
                                            textPreview.setGravity(Gravity.RIGHT);
                                            alignIcon.setImageResource(R.drawable.ic_alignright);
                                        }
                                        circleIcon.setTag(sticker.getCircle());
                                        if (circleIcon.getTag().equals(0)) {
                                            circleIcon.setImageResource(R.drawable.ic_circle);
                                            textPreview.setShadowLayer(0.0f, 0, 0, Color.WHITE);
                                        } else if (circleIcon.getTag().equals(1)) {
                                            circleIcon.setImageResource(R.drawable.ic_circlepressed);
                                            textPreview.setShadowLayer(1.6f, 4f, 4f, Color.WHITE);
                                        }
                                        applyTextStyle(sticker.getColor(), sticker.getFont(), sticker.getText());
                                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                } else {
                                    // A first tap, or any tap after the 300 ms window, starts a
                                    // new pending double tap. Taps at 1000 and 1250 ms open the
                                    // editor, while taps at 1000 and 1400 ms restart the wait.
                                    doubleTapPending = true;
                                    lastTapTime = System.currentTimeMillis();
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.i("log", e.getMessage());
                    }
                }
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Taps on the color palette keep the current sticker focused
                Rect filterRect = new Rect(0, selectList.getTop(), canvasSize, selectList.getTop() + selectList.getHeight());
                // A tap that missed every sticker drops focus. The exception is while the palette
                // adapter is shown: taps inside the palette's band keep focus so a color can be
                // chosen.
                if (!hitSticker) {
                    if (selectList.getAdapter() != colorAdapter) {
                        clearStickerFocus();
                    } else if (!filterRect.contains((int) ev.getX(), (int) ev.getY())) {
                        clearStickerFocus();
                    }
                }
            }
        }
        // Exceptions from normal dispatch are swallowed, and the event is then reported as not
        // handled.
        boolean returnValue = false;
        try {
            returnValue = super.dispatchTouchEvent(ev);
        } catch (Exception e) {

        }
        return returnValue;
    }

    /**
     * Lists frame assets but keeps only the thumbnails, each prefixed with the folder. The adapter
     * shows these previews, and applyFrame later derives the full image from the path.
     */
    private void loadFrames() {
        try {
            assetNames = getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> framesList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    framesList.add("frames/" + name);
                }
            }
            // The filtered list replaces assetNames, so adapter positions line up with the
            // thumbnails only.
            assetNames = framesList.toArray(new String[framesList.size()]);
            frameAdapter = new FrameAdapter(assetNames, this);
            selectList.setAdapter(frameAdapter);
            setupFrameListener();
        }
    }

    /**
     * Unlike frames, every file in the folder is shown. Each name gets the folder prefix so it
     * becomes a full asset path for the loader.
     */
    private void loadPatterns() {
        try {
            assetNames = getAssets().list("pattern");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            for (int i = 0; i < assetNames.length; i++) {
                assetNames[i] = "pattern/" + assetNames[i];
            }
            frameAdapter = new FrameAdapter(assetNames, this);
            selectList.setAdapter(frameAdapter);
            setupFrameListener();
        }
    }

    /**
     * Lists text image assets; setupFrameListener routes them by the substrings their paths
     * contain.
     */
    private void loadTexts() {
        try {
            assetNames = getAssets().list("texts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            for (int i = 0; i < assetNames.length; i++) {
                assetNames[i] = "texts/" + assetNames[i];
            }
            frameAdapter = new FrameAdapter(assetNames, this);
            selectList.setAdapter(frameAdapter);
            setupFrameListener();
        }
    }

    /**
     * Lists sticker assets, which reach addStickerItem through the sticker_ substring.
     */
    private void loadStickers() {
        try {
            assetNames = getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            for (int i = 0; i < assetNames.length; i++) {
                assetNames[i] = "stickers/" + assetNames[i];
            }
            frameAdapter = new FrameAdapter(assetNames, this);
            selectList.setAdapter(frameAdapter);
            setupFrameListener();
        }
    }

    /**
     * Lists the snaps folder for the emoji tab; a click is routed by whichever substring in
     * setupFrameListener the path contains.
     */
    private void loadSnaps() {
        try {
            assetNames = getAssets().list("snaps");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            for (int i = 0; i < assetNames.length; i++) {
                assetNames[i] = "snaps/" + assetNames[i];
            }
            frameAdapter = new FrameAdapter(assetNames, this);
            selectList.setAdapter(frameAdapter);
            setupFrameListener();
        }
    }

    /**
     * Keeps only names containing thumb_effect_0 and passes the list's current height to the
     * adapter. Taps go through setupEffectListener.
     */
    private void loadEffects() {
        try {
            assetNames = getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> framesList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_effect_0")) {
                    framesList.add("effects/" + name);
                    Log.d("loglog", "loadeffects:effect list:: " + name);
                }
            }
            assetNames = framesList.toArray(new String[framesList.size()]);
            effectAdapter = new EffectAdapter(assetNames, this, selectList.getHeight());
            selectList.setAdapter(effectAdapter);
            setupEffectListener();
        }
    }

    /**
     * Fills fontList with font asset paths. A pick sets only the typeface, because applyTextStyle
     * receives empty color and text.
     */
    private void loadFonts() {
        try {
            fontNames = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontNames != null) {
            for (int i = 0; i < fontNames.length; i++) {
                fontNames[i] = "fonts/" + fontNames[i];
            }
            FontAdapter fontAdapter = new FontAdapter(fontNames, this);
            fontList.setAdapter(fontAdapter);
            fontAdapter.setOnItemClickListener(new FontAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, String item) {
                    applyTextStyle("", item, "");
                }
            });
        }
    }

    /**
     * An empty argument leaves that property as it is, so one call can change just the color, font
     * or text. New text goes to both the preview and the field, and the field's watcher then
     * writes it to the preview again. Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse.
     */
    private void applyTextStyle(String color, String font, String text) {
        if (!text.equals("")) {
            textPreview.setText(text);
            editText.setText(text);
            this.textContent = text;
        }
        if (!color.equals("")) {
            textPreview.setTextColor(Color.parseColor(color));
            this.textColor = color;
        }
        if (!font.equals("")) {
            textPreview.setTypeface(Typeface.createFromAsset(getAssets(), font));
            this.fontPath = font;
        }
    }

    /**
     * Hides the keyboard using the focused view's window token; with nothing focused it does
     * nothing.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Locks or unlocks the tab icons and canvas clicks while the text overlay is open or closed.
     */
    private void setViewsClickable(boolean clickable) {
        frameIcon.setClickable(clickable);
        backgroundIcon.setClickable(clickable);
        stickerIcon.setClickable(clickable);
        emojiIcon.setClickable(clickable);
        textIcon.setClickable(clickable);
        abcIcon.setClickable(clickable);
        effectIcon.setClickable(clickable);
        canvasLayout.setClickable(clickable);
    }

    /**
     * Created as a field, so it already exists when onCreate wires it into the click and touch
     * handlers. It only ends edit mode on the selected sticker item.
     */
    TouchListener deselectListener = new TouchListener() {
        @Override
        public void onDeselect() {
            if (selectedItem != null) {
                selectedItem.setInEdit(false);
            }
        }
    };

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Request 100 is the share screen started after a save. When it returns OK, this screen
        // passes OK back and closes.
        if (resultCode == RESULT_OK && reqCode == 100) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * onInterstitialDismissed calls this method again, so each time it fires a new instance is created and
     * loaded.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this.getApplicationContext(),
                AppConfig.interstitialAdId);
        interstitialAd.loadAd();
        // Only dismissal has behavior here; load errors and the other callbacks are ignored.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadInterstitialAd();
            }

            @Override
            public void onError(Ad ad, AdError error) {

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
     * Shows the interstitial only when one exists and has finished loading; otherwise the call
     * does nothing.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
