/*
 * Runs a full-screen media picker shown as a sheet sliding up over a snapshot of the screen
 * beneath it, and returns the user's choice through setResult. Startup is gated: storage
 * permission must be granted before setupContent builds the layout, loads albums through
 * albumCollection and shows the chosen album in a MediaSelectionFragment. Selection state lives in
 * selectedItemCollection, which the fragment reads via provideSelectedItemCollection and reports
 * back through onUpdate. Results come from three places: the apply button, the preview activity,
 * or camera capture and UCrop cropping via onActivityResult. Every finish() is routed through
 * animateTransition, which slides the sheet out before the activity really closes.
 */
package com.dralaro.reader.matisse.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.matisse.internal.entity.Album;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.matisse.internal.model.AlbumCollection;
import com.dralaro.reader.matisse.internal.ui.AlbumPreviewActivity;
import com.dralaro.reader.matisse.internal.ui.MediaSelectionFragment;
import com.dralaro.reader.matisse.internal.ui.adapter.AlbumMediaAdapter;
import com.dralaro.reader.matisse.internal.ui.widget.CheckRadioView;
import com.dralaro.reader.matisse.internal.ui.widget.IncapableDialog;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;
import com.yalantis.ucrop.UCrop;

import app.ad.ReaderAdManager;
import app.album.AlbumAdapter;
import app.permission.PermissionUtils;
import app.permission.ToastUtil;
import app.api.AppConstants;
import app.dialog.DialogManager;
import app.ui.ImageHelper;
import app.picker.PickerConfig;
import app.prefs.ConfigKeys;

import java.io.File;
import java.util.ArrayList;

import selection.AdHelper;

import app.file.FileProcessListener;

import media.FileSizeUtil;
import media.MediaStoreCompat;
import media.SingleMediaScanner;

import listener.CheckedListener;
import listener.SelectionListener;

import ui.album.AlbumDropdown;

public class MatisseActivity extends AppCompatActivity implements
        AlbumCollection.AlbumCallbacks, MediaSelectionFragment.SelectionProvider, View.OnClickListener,
        AlbumMediaAdapter.CheckStateListener, AlbumMediaAdapter.OnMediaClickListener,
        AlbumMediaAdapter.OnItemClickListener {

    /**
     * Keys of the result Intent: the selection URIs, the file paths, the full Item list, the
     * original-quality flag, and for the crop flow the cropped image URI.
     */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ITEM = "extra_result_item";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    public static final String EXTRA_RESULT_CROP_PATH = "extra_result_CROP_PATH";
    public static final String EXTRA_RESULT_CROP_URI = "extra_result_CROP_Uri";

    /**
     * Request codes passed to startActivityForResult and dispatchCaptureIntent, told apart again
     * in onActivityResult.
     */
    public static final int REQUEST_CODE_PREVIEW = 23;
    public static final int REQUEST_CODE_CAPTURE = 24;
    /**
     * Bundle key for originalEnable, written in onSaveInstanceState and read back in setupContent.
     */
    public static final String STATE_CHECK_STATE = "checkState";

    public final AlbumCollection albumCollection = new AlbumCollection();
    public MediaStoreCompat mediaStoreCompat;
    /**
     * Holds the current selection: its count, URIs, paths and items, plus bundle save and restore;
     * the fragment reaches it through provideSelectedItemCollection.
     */
    public AdHelper selectedItemCollection = new AdHelper(this);
    public TextView applyButton;
    public View fragmentContainer;
    public View bottomToolbar;
    public View emptyView;
    public CheckRadioView originalCheckView;
    public LinearLayout originalLayout;
    /**
     * Kept from onCreate because setupContent may run later, after the storage permission result,
     * and still needs the restored state.
     */
    public Bundle savedState;
    public PickerConfig selectionSpec;
    /**
     * Whether the user asked for original-quality files; it goes into every result Intent and the
     * preview launch.
     */
    public boolean originalEnable;

    //存储权限
    public String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    //相机权限
    public String cameraPermission = Manifest.permission.CAMERA;
    /**
     * Request codes for the permission dialogs; hasPermission and onRequestPermissionsResult use
     * them to pick the stored flag and the follow-up action.
     */
    public int requestCodeStorage = 1;
    public int requestCodeCamera = 2;
    /**
     * True while a show or hide animation runs; animateTransition ignores new calls until it is
     * cleared.
     */
    public boolean animating;
    public View maskView;
    public View contentView;
    /**
     * Top offset of the sheet in pixels, computed in initBackgroundAndLayout and used as the slide
     * distance when showing.
     */
    public int contentTopMargin;
    /**
     * Set only when the current activity is a BaseActivity whose snapshot bitmap is usable and the
     * spec asks for a background; stays false otherwise.
     */
    public boolean blurBackground;
    public RoundImageView backgroundImage;
    /**
     * Final scale of the background snapshot; it stays 0 when there is no snapshot, which
     * contentTopMargin treats as a scale of 1.
     */
    public float blurScale;

    /**
     * The dropdown lists albums from the adapter's cursor, and the adapter tracks the selected
     * album id so it can be marked in the list.
     */
    public AlbumAdapter albumCursorAdapter;
    public AlbumDropdown albumSpinner;


    public MatisseActivity() {
    }

    /**
     * The spec is read before super.onCreate so that it is set before any restored fragment can
     * read it during the super call.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 获取默认设置
        selectionSpec = PickerConfig.getDefault();
        super.onCreate(savedInstanceState);

        // 获取数据
        savedState = savedInstanceState;

        // 权限校验
        String[] permissionDenied = PermissionUtils.getDeniedPermissions(storagePermissions);
        // With every storage permission granted the UI is built at once; otherwise a dialog
        // explains the request, and setupContent runs later from onRequestPermissionsResult.
        if (permissionDenied.length == 0) {
            setupContent();
        } else {
            requestStoragePermission(permissionDenied);
        }
    }


    /**
     * Builds the sheet, wires its views and starts album loading; it needs storage access and an
     * initialised spec.
     */
    private void setupContent() {
        // The layout is not inflated yet at this point, so finish() here closes the activity at
        // once.
        if (!selectionSpec.hasInited) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Inflates contentView; every findViewById below depends on it.
        initBackgroundAndLayout();

        // Capture needs a strategy; a capture-enabled spec without one throws here rather than
        // failing later when the camera is launched.
        if (selectionSpec.captureEnabled) {
            mediaStoreCompat = new MediaStoreCompat(this);
            if (selectionSpec.captureStrategy != null) {
                mediaStoreCompat.setCaptureStrategy(selectionSpec.captureStrategy);
            } else {
                throw new RuntimeException("Don't forget to set CaptureStrategy.");
            }
        }
        ImageView closeView = contentView.findViewById(R.id.matisse_close);
        applyButton = contentView.findViewById(R.id.button_apply);
        fragmentContainer = contentView.findViewById(R.id.container);
        bottomToolbar = contentView.findViewById(R.id.bottom_toolbar);
        emptyView = contentView.findViewById(R.id.empty_view);
        originalLayout = contentView.findViewById(R.id.originalLayout);
        originalCheckView = contentView.findViewById(R.id.original);

        closeView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Text_80)));

        originalLayout.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // In crop mode one tap on an item goes straight to cropping, so the apply button and
        // bottom toolbar are hidden and the grid gets bottom padding instead.
        applyButton.setVisibility(selectionSpec.hasCrop ? View.GONE : View.VISIBLE);
        bottomToolbar.setVisibility(selectionSpec.hasCrop ? View.GONE : View.VISIBLE);
        fragmentContainer.setPadding(0, 0, 0, selectionSpec.hasCrop ? ResourceUtil.getDimen(R.dimen.dp_24) : 0);


        // Selection is restored before updateApplyButton so the first label already shows the
        // restored count.
        selectedItemCollection.onCreate(savedState);
        selectedItemCollection.setUnselectCapture(PickerConfig.getDefault().unselectCapture);

        if (savedState != null) {
            originalEnable = savedState.getBoolean(STATE_CHECK_STATE);
        }
        updateApplyButton();


        albumCursorAdapter = new AlbumAdapter(this, null, false);
        albumSpinner = new AlbumDropdown(this);
        // "-1" marks no album as selected until the dropdown reports a choice.
        albumCursorAdapter.setSelectedAlbumId("-1");
        albumSpinner.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the position so it survives a save and restore, then reads that row of
                // the adapter's cursor to build the Album to show.
                albumCollection.setStateCurrentSelection(position);
                Cursor cursor = albumCursorAdapter.getCursor();
                cursor.moveToPosition(position);
                Album album = Album.valueOf(albumCursorAdapter.getCursor());
                albumCursorAdapter.setSelectedAlbumId(album.getId());
                // The "all" album with capture enabled counts one extra cell for the camera entry,
                // so an otherwise empty "all" album is not shown as empty.
                if (album.isAll() && PickerConfig.getDefault().captureEnabled) {
                    album.addCaptureCount();
                }
                showAlbum(album);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // These views are looked up on the activity, not contentView; that works because
        // setContentView has already attached the inflated layout.
        albumSpinner.bind((TextView) findViewById(R.id.half_title), (BKNImageView) findViewById(R.id.iv_select_album_arrow), findViewById(R.id.view_select_album_mask));
        albumSpinner.setAnchorView(findViewById(R.id.layout_title));
        albumSpinner.setAdapter(albumCursorAdapter);

        // onCreate registers this activity as the callback, the restore brings back the saved
        // album position, and loadAlbums leads to onAlbumLoad or onAlbumReset.
        albumCollection.onCreate(this, this);
        albumCollection.onRestoreInstanceState(savedState);
        albumCollection.loadAlbums();
    }

    /**
     * Builds three stacked layers: the optional snapshot of the previous screen, a dimming mask,
     * and the picker content pushed down by contentTopMargin.
     */
    @SuppressLint("InflateParams")
    private void initBackgroundAndLayout() {

        Bitmap bitmap = null;
        // The snapshot comes from the current activity's decor view, which at this point is the
        // screen the picker was opened from.
        if (AbsAppHelper.getCurActivity() instanceof BaseActivity) {
            bitmap = ImageHelper.viewToBitmap(((BaseActivity) AbsAppHelper.getCurActivity()).getWindow().getDecorView());
            blurBackground = !ImageUtil.isRecycle(bitmap) && selectionSpec.showBackground;
        }

        int statusBarHeight = BarUtil.getStatusBarHeight();
        FrameLayout backgroundLayout = new FrameLayout(this);
        if (blurBackground && bitmap != null) {
            backgroundLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
            backgroundImage = new RoundImageView(this);
            backgroundImage.setRadius(AppConstants.DP_6 * 3);
            backgroundImage.setImageBitmap(bitmap);
            // Shrink factor that frees a status bar's height at the top; for a 2400 px snapshot
            // and a 100 px status bar it is 2300 / 2400, about 0.958.
            blurScale = (bitmap.getHeight() - statusBarHeight + 0.0f) / bitmap.getHeight();
            // Pivot at the bottom centre, so scaling pulls the snapshot's top edge down and leaves
            // a gap above it.
            backgroundImage.setPivotY(bitmap.getHeight());
            backgroundImage.setPivotX(bitmap.getWidth() / 2f);
            backgroundLayout.addView(backgroundImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        maskView = new View(this);
        maskView.setBackgroundColor(ResourceUtil.getColor(R.color.GeneralMaskLight));
        // Clickable so touches on the dimmed area are taken by the mask and do not reach views
        // below it.
        maskView.setClickable(true);
        backgroundLayout.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Status bar plus the scaled title bar and status bar heights; with a 100 px status bar, a
        // 150 px title bar and scale 0.958 this is 100 + (int) 239.5 = 339; without a snapshot the
        // scale is 1, giving 350.
        contentTopMargin = statusBarHeight + (int) ((ResourceUtil.getDimen(R.dimen.titlebar_height) + statusBarHeight) * (blurScale > 0 ? blurScale : 1));
        params.topMargin = contentTopMargin;

        // Inflated with no parent, so params set by addView below decide its size and margin.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_matisse, null);

        ((ImageView) contentView.findViewById(R.id.iv_test)).setImageBitmap(bitmap);
        backgroundLayout.addView(contentView, params);

        setContentView(backgroundLayout);
        BarUtil.setStatusBarImmersive(this, false);
        // Starts the slide-in; it runs only after contentView is set, otherwise animateTransition
        // would finish the activity.
        animateTransition(true);
    }

    /**
     * Gets the album cursor from albumCollection and shows the album stored at the current
     * selection position.
     */
    @Override
    public void onAlbumLoad(final Cursor cursor) {
        albumCursorAdapter.swapCursor(cursor);
        // 在主线程下一轮消息中选中当前相册
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so the selection and album display run after this callback
        // returns and the adapter has taken the new cursor.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Moves the shared cursor to the saved position before Album.valueOf reads the row
                // from it.
                cursor.moveToPosition(albumCollection.getCurrentSelection());

                albumSpinner.setSelection(MatisseActivity.this, albumCollection.getCurrentSelection());
                Album album = Album.valueOf(cursor);
                if (album.isAll() && PickerConfig.getDefault().captureEnabled) {
                    album.addCaptureCount();
                }
                showAlbum(album);
            }
        });
    }

    /**
     * Drops the old cursor so the adapter no longer reads a cursor that is being reset.
     */
    @Override
    public void onAlbumReset() {
        albumCursorAdapter.swapCursor(null);
    }

    @Override
    public AdHelper provideSelectedItemCollection() {
        return selectedItemCollection;
    }

    /**
     * Called when the check state changes; refreshes the apply button and passes the new URIs and
     * paths to any registered listener.
     */
    @Override
    public void onUpdate() {
        // notify bottom toolbar that check state changed.
        updateApplyButton();

        if (selectionSpec.selectionListener != null) {
            selectionSpec.selectionListener.onSelectionChanged(
                    selectedItemCollection.uris(),
                    selectedItemCollection.paths());
        }
    }


    @Override
    public void requestCapture() {
        // With camera permission the capture starts at once; otherwise a dialog asks first, and on
        // confirm the system request goes out with requestCodeCamera, so startCapture later runs
        // from onRequestPermissionsResult.
        if (PermissionUtils.isPermissionGranted(cameraPermission)) {
            startCapture();

        } else {
            DialogManager dialogManager = new DialogManager();
            dialogManager.showMessage(MatisseActivity.this, ResourceUtil.getString(R.string.permission_request_camera), ResourceUtil.getString(com.brinotro.reader.R.string.permission_setting));
            dialogManager.setCallback((index, data) -> {
                if (index == ToastUtil.RESULT_CONFIRM) {
                    PermissionUtils.requestPermissionsIfNeeded(MatisseActivity.this, new String[]{cameraPermission}, requestCodeCamera, R.string.permission_setting);

                }
            });
        }


    }

    /**
     * Reads the flag stored for a request code, defaulting to true; onRequestPermissionsResult
     * sets it to false after each result, so it reads true only before the first result. Other
     * codes return true.
     */
    private boolean hasPermission(int code) {
        boolean hasPermission = true;
        if (code == requestCodeStorage) {
            hasPermission = ConfigKeys.SYSTEM_NORMAL_STORE.getBoolean("PERMISSION_READ_WRITE", true);
        } else if (code == requestCodeCamera) {
            hasPermission = ConfigKeys.SYSTEM_NORMAL_STORE.getBoolean("PERMISSION_CAMERA", true);
        }
        return hasPermission;
    }

    /**
     * Shows the empty view for an "all" album with no items, or otherwise swaps in a new grid
     * fragment for the album.
     */
    private void showAlbum(Album album) {
        if (album.isAll() && album.isEmpty()) {
            // 如果选择了全部照片，并且数量为0的时候，显示空态
            fragmentContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            fragmentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            Fragment fragment = MediaSelectionFragment.newInstance(album);
            // The fragment is tagged with its class name so onActivityResult can find it to
            // refresh the grid; commitAllowingStateLoss does not throw if this runs after state
            // has been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, MediaSelectionFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Explains the storage request in a dialog; confirming asks the system, and any other choice
     * closes the picker at once without the slide-out.
     */
    private void requestStoragePermission(String[] permissions) {
        DialogManager dialogManager = new DialogManager();
        dialogManager.showMessage(this, ResourceUtil.getString(R.string.permission_request_file), ResourceUtil.getString(com.brinotro.reader.R.string.permission_setting)
        );
        dialogManager.setCallback((index, data) -> {
            if (index == ToastUtil.RESULT_CONFIRM) {
                PermissionUtils.requestPermissionsIfNeeded(MatisseActivity.this, permissions, requestCodeStorage, R.string.permission_setting);
            } else {
                finishActivity();
            }
        });

    }

    private void startCapture() {
        // The camera is blocked once the selection has reached the maximum, e.g. 9 of 9.
        if (selectedItemCollection.count() >= PickerConfig.getDefault().maxSelectableCount) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.matisse_upper_limit));
            return;
        }
        if (mediaStoreCompat != null) {
            // The static ad flag is set to false before the camera app opens; nothing in this
            // class sets it back.
            ReaderAdManager.adEnabled = false;
            // mediaStoreCompat exists only when capture is enabled in setupContent, so without it
            // nothing is launched.
            mediaStoreCompat.dispatchCaptureIntent(this, REQUEST_CODE_CAPTURE);
        }
    }

    @RequiresApi(api = 23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All granted: the storage code builds the UI, and any other code is taken as the camera
        // request and starts capture.
        if (PermissionUtils.allGranted(grantResults)) {
            if (requestCode == requestCodeStorage) {
                setupContent();
            } else {
                startCapture();
            }

        } else {
            // A stored false flag means a result for this code has come back before, so the app
            // settings screen is opened for the user to grant it there.
            if (!hasPermission(requestCode)) {
                PermissionUtils.openAppSettings(this, getPackageName());
            }
            // Without storage access the picker cannot run, so a storage denial closes it; a
            // camera denial leaves the picker open.
            if (requestCode == requestCodeStorage) {
                finishActivity();
            }
        }
        // Written after every result, granted or not, so the next denial for the same code opens
        // settings.
        if (requestCode == requestCodeStorage) {
            // 对拒绝过的权限弹窗进行check标识
            ConfigKeys.SYSTEM_NORMAL_STORE.putBoolean("PERMISSION_READ_WRITE", false);
        } else if (requestCode == requestCodeCamera) {
            ConfigKeys.SYSTEM_NORMAL_STORE.putBoolean("PERMISSION_CAMERA", false);

        }
    }

    /**
     * Saves the selection, the album position and originalEnable, all restored in setupContent.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        selectedItemCollection.onSaveInstanceState(outState);
        albumCollection.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CHECK_STATE, originalEnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        albumCollection.onDestroy();
        // Clears the listeners held on the spec, so they are not called again from it after this
        // activity is gone.
        selectionSpec.checkedListener = null;
        selectionSpec.selectionListener = null;
    }

    /**
     * Marks the result as cancelled; the back press then reaches the overridden finish() and the
     * sheet slides out.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked again on each start, so the picker also closes if the spec loses its initialised
        // state while the activity stays alive.
        if (!selectionSpec.hasInited) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Sets the apply button's enabled state, label, colours and background from the selection
     * count, then syncs the original-quality row.
     */
    private void updateApplyButton() {
        float radius = ResourceUtil.getDimen(R.dimen.dp_400);
        int color = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        Drawable bgDrawable = ImageUtil.getShapeRoundBg(Color.TRANSPARENT, Color.TRANSPARENT, radius, color);
        Drawable bgDrawableLight = ImageUtil.getShapeRoundBg(Color.TRANSPARENT, Color.TRANSPARENT, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_FloatImgContentL));
        int selectedCount = selectedItemCollection.count();
        // With nothing selected the button is disabled and uses the light background and dim text.
        if (selectedCount == 0) {
            applyButton.setEnabled(false);
            applyButton.setText(getString(R.string.matisse_button_apply, 0, selectionSpec.maxSelectableCount));
            applyButton.setBackground(bgDrawableLight);
            applyButton.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        } else if (selectedCount == 1 && selectionSpec.isSingleSelectionMode()) {
            applyButton.setText(getString(R.string.matisse_button_apply, 0, selectionSpec.maxSelectableCount));
            applyButton.setEnabled(true);
            applyButton.setBackground(bgDrawable);
            applyButton.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        } else {
            // Otherwise the label shows count and maximum, e.g. 3 and 9.
            applyButton.setBackground(bgDrawable);
            applyButton.setEnabled(true);
            applyButton.setText(getString(R.string.matisse_button_apply, selectedCount, selectionSpec.maxSelectableCount));
            applyButton.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        }

        // update original
        if (selectionSpec.originalable) {
            originalLayout.setVisibility(View.VISIBLE);
            updateOriginalState();
        } else {
            // INVISIBLE rather than GONE, so the hidden row still keeps its space in the toolbar.
            originalLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updateOriginalState() {
        // If original quality is on while a selected image is over the size limit, a dialog is
        // shown and the flag is turned off again.
        originalCheckView.setChecked(originalEnable);

        // 选中的照片是否有超过我们规定的大小
        if (countOversizedImages() > 0 && originalEnable) {
            IncapableDialog incapableDialog = IncapableDialog.newInstance(
                    "",
                    "照片太大了");
            incapableDialog.show(getSupportFragmentManager(),
                    IncapableDialog.class.getName());
            originalCheckView.setChecked(false);
            originalEnable = false;
        }
    }

    /**
     * Counts selected images larger than originalMaxSize after converting bytes to MB; e.g. a 12
     * MB photo with a limit of 10 counts, and non-image items are never counted.
     */
    private int countOversizedImages() {
        int total = selectedItemCollection.count();
        int remainCount = 0;
        for (int i = 0; i < total; i++) {
            Item item = selectedItemCollection.items().get(i);
            if (item.isImage() && FileSizeUtil.toMb(item.size) > selectionSpec.originalMaxSize) {
                remainCount++;
            }
        }

        return remainCount;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_apply) {
            Intent intent = new Intent();
            // The casts need uris() and paths() to return ArrayList instances, since Intent only
            // takes ArrayList extras.
            intent.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, (ArrayList<? extends Parcelable>) selectedItemCollection.uris());
            intent.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, (ArrayList<String>) selectedItemCollection.paths());
            intent.putParcelableArrayListExtra(EXTRA_RESULT_ITEM, selectedItemCollection.items());
            intent.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, originalEnable);
            // RESULT_OK is set before finish(), and the slide-out does not change it.
            setResult(RESULT_OK, intent);
            finish();
        } else if (view.getId() == com.brinotro.reader.R.id.originalLayout) {
            // Original quality cannot be turned on or off while any selected image is over the
            // limit; the dialog is shown and the flag stays as it is.
            int count = countOversizedImages();
            if (count > 0) {

                IncapableDialog incapableDialog = IncapableDialog.newInstance("", ResourceUtil.getString(R.string.picture_too_large));
                incapableDialog.show(getSupportFragmentManager(), IncapableDialog.class.getName());
                return;
            }
            originalEnable = !originalEnable;
            originalCheckView.setChecked(originalEnable);
            // The listener comes from the spec and onDestroy clears it, so it may be null here.
            CheckedListener listener = selectionSpec.checkedListener;
            if (listener != null) {
                listener.onCheckedChanged(originalEnable);
            }
        } else if (view.getId() == com.brinotro.reader.R.id.matisse_close) {
            finish();
        }
    }

    /**
     * Opens the preview with the album, the tapped item, a bundle of the current selection and the
     * original-quality flag; its result comes back with REQUEST_CODE_PREVIEW.
     */
    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
        Intent intent = new Intent(this, AlbumPreviewActivity.class);
        intent.putExtra("extra_album", album);
        intent.putExtra("extra_item", item);
        intent.putExtra("extra_default_bundle", selectedItemCollection.toBundle());
        intent.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, originalEnable);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    /**
     * Tapping an item starts compression and then cropping of its file.
     */
    @Override
    public void onItemClick(Item item) {
        compressAndCrop(item.getPath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result, e.g. the user backing out of the camera, leaves the
        // picker open and unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_PREVIEW) {
            // The preview returns its final selection, the collection type and the original flag,
            // whether or not the user applied.
            Bundle resultBundle = data.getBundleExtra("extra_result_bundle");
            ArrayList<Item> selected = resultBundle.getParcelableArrayList("state_selection");
            originalEnable = data.getBooleanExtra("extra_result_original_enable", false);
            int collectionType = resultBundle.getInt("state_collection_type", 0);
            // If the user applied in the preview, its selection becomes the picker's result
            // directly; the item list may be null, in which case the URI and path lists stay
            // empty.
            if (data.getBooleanExtra("extra_result_apply", false)) {
                Intent result = new Intent();
                ArrayList<Uri> selectedUris = new ArrayList<>();
                ArrayList<String> selectedPaths = new ArrayList<>();
                if (selected != null) {
                    for (Item item : selected) {
                        selectedUris.add(item.getContentUri());
                        selectedPaths.add(item.mPath);
                    }
                }

                result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selectedUris);
                result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths);
                result.putParcelableArrayListExtra(EXTRA_RESULT_ITEM, selected);
                result.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, originalEnable);
                setResult(RESULT_OK, result);
                finish();
            } else {
                // Without apply, the picker takes the preview's selection, redraws the grid and
                // updates the button; applyButton is null if setupContent never ran.
                selectedItemCollection.overwrite(selected, collectionType);
                Fragment mediaSelectionFragment = getSupportFragmentManager().findFragmentByTag(
                        MediaSelectionFragment.class.getSimpleName());
                if (mediaSelectionFragment instanceof MediaSelectionFragment) {
                    ((MediaSelectionFragment) mediaSelectionFragment).refreshMediaGrid();
                }
                if (applyButton != null)
                    updateApplyButton();
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE) {
            // The capture code is only sent when mediaStoreCompat exists, but a restored activity
            // may not have rebuilt it, so a null is logged and the result dropped.
            if (mediaStoreCompat == null) {
                LogUtil.e("Matisse", "mMediaStoreCompat is null");
                return;
            }

            Uri contentUri = mediaStoreCompat.getCurrentPhotoUri();
            String path = mediaStoreCompat.getCurrentPhotoPath();

            // 裁切
            if (selectionSpec.hasCrop) {
                // In crop mode the captured photo goes through compression and UCrop, and the
                // result is sent from the crop branch below.
                compressAndCrop(path);
            } else {
                Item currentItem = new Item();
                // -2 is the id given to this item built from the capture, since it has no media
                // store row read here.
                currentItem.id = -2L;
                currentItem.uri = contentUri;
                currentItem.mimeType = "image/jpeg";
                currentItem.mPath = path;
                // The Item list is the existing selection plus the capture, while the URI and path
                // lists hold only the capture.
                ArrayList<Item> selectItems = new ArrayList<>(selectedItemCollection.items());

                selectItems.add(currentItem);
                ArrayList<Uri> selectedUris = new ArrayList<>();
                selectedUris.add(contentUri);
                ArrayList<String> selectedPaths = new ArrayList<>();
                selectedPaths.add(path);
                Intent result = new Intent();
                result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selectedUris);
                result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths);
                result.putParcelableArrayListExtra(EXTRA_RESULT_ITEM, selectItems);
                setResult(RESULT_OK, result);
                // Only below Lollipop is the URI permission revoked here, right after the result
                // has been set.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    this.revokeUriPermission(contentUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Scans the new file so it shows up in the media store; the callback only logs.
                SingleMediaScanner singleMediaScanner = new SingleMediaScanner(getApplicationContext(), path, new SingleMediaScanner.ScanListener() {
                    @Override
                    public void onScanFinish() {
                        LogUtil.i("SingleMediaScanner", "scan finish!");
                    }
                });
                finish();
            }


        } else if (requestCode == UCrop.REQUEST_CROP) {
            // UCrop returns the cropped image's URI, which becomes the only extra in the result.
            Uri resultUri = UCrop.getOutput(data);
            LogUtil.i("output", "output!" + resultUri);
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_CROP_URI, resultUri);
            setResult(RESULT_OK, result);
            finish();
        }
    }


    /**
     * Calls the real finish and turns off the window transition, skipping the animated override
     * below.
     */
    private void finishActivity() {
        super.finish();
        ActivityUtil.overridePendingTransition(this, 0, 0);
    }

    /**
     * Every finish() call, including the library's and the back press, first plays the slide-out.
     */
    @Override
    public void finish() {
        exitAnimated();
    }

    private void exitAnimated() {
        animateTransition(false);
    }

    /**
     * Slides the sheet in or out over 200 ms while fading the mask and rescaling the snapshot; a
     * hide ends by calling finishActivity.
     */
    private void animateTransition(final boolean isShow) {
        // A call made while another animation runs is dropped, e.g. a finish() during the slide-in
        // does not close the activity.
        if (animating) {
            return;
        }
        // With no layout there is nothing to animate, so the activity closes at once; this is how
        // the early exits before inflation finish.
        if (contentView == null) {
            finishActivity();
            return;
        }
        animating = true;
        // Showing starts the sheet just below the screen (screen height minus its top margin);
        // hiding moves it down by its own height.
        int y = isShow ? ScreenUtil.getScreenHeight() - contentTopMargin : contentView.getHeight();
        float startAlpha = isShow ? 0f : 1f;
        float endAlpha = isShow ? 1f : 0f;
        final int translation = y;
        // Goes from 0 to 1 when showing and from 1 to 0 when hiding; the update listener turns
        // this value into alpha, offset and scale.
        ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                if (blurBackground) {
                    // At 0 the scale is 1, at 1 it is blurScale; with blurScale 0.958 a value of
                    // 0.5 gives 0.979, so the snapshot shrinks as the sheet rises.
                    float scale = blurScale + (1 - blurScale) * (1 - value);
                    backgroundImage.setScaleX(scale);
                    backgroundImage.setScaleY(scale);
                }

                maskView.setAlpha(value);
                // Offset is translation × (1 − value): full distance at 0, resting position at 1.
                contentView.setTranslationY(translation * (1 - value));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // The animating flag is cleared first, then a hide really closes the activity.
                if (!isShow) {
                    finishActivity();
                }
            }
        });
        animator.start();
    }

    /**
     * A path with no file only logs and returns. If compression fails, the original file is
     * cropped instead.
     */
    public void compressAndCrop(String path) {
        // FileUtil.getFile gives null for a path with no file, which ends here.
        File originFile = FileUtil.getFile(path);
        if (originFile == null) {
            LogUtil.e("compression", "file is null");
            return;
        }

        // The result comes back through the listener, and either outcome leads to startCrop.
        ImageHelper.compressImage(originFile, new FileProcessListener() {
            @Override
            public void onSuccess(File compressedFile, int count) {
                LogUtil.i("compression", " 压缩后大小 " + compressedFile.length());
                // Crops the compressed copy, not the original file.
                startCrop(Uri.fromFile(compressedFile));
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e("compression", "compress failed " + e);
                startCrop(Uri.fromFile(originFile));
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Sends the image to UCrop for a square crop written to a new file; the result comes back with
     * UCrop.REQUEST_CROP.
     */
    public void startCrop(Uri uri) {
        // 裁剪 uri
        long now = DateUtil.getNowMills();
        // The current time in milliseconds makes each output file name new, so earlier crops are
        // not overwritten.
        String imagePath = now + "_read_crop_headimg.jpg";
        File imageFile = null;
        // From Android Q the output goes to the public Pictures folder, and on older versions to
        // this app's cache directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String basePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getPath();
            imageFile = new File(basePath, imagePath);
        } else {
            imageFile = new File(getCacheDir(), imagePath);
        }
        Uri destinationUri = Uri.fromFile(imageFile);
        UCrop.Options options = new UCrop.Options();
        String title = ResourceUtil.getString(R.string.crop);
        //裁切页面title
        options.setToolbarTitle(title);
        //裁切页面取消按钮
        options.setToolbarCancelDrawable(R.drawable.ic_close);
        options.setToolbarWidgetColor(Color.WHITE);
        options.setAllowedGestures(1, 0, 1);
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(true);
        options.setMaxScaleMultiplier(5f);
        options.setImageToCropBoundsAnimDuration(350);
        options.setToolbarColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
        options.setStatusBarColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
        options.setCropFrameColor(ResourceUtil.getColor(R.color.DividedLine));
        UCrop uCrop = UCrop.of(uri, destinationUri);
        // A fixed 1:1 ratio with the output capped at 1080 × 1080 px.
        uCrop.withAspectRatio(1, 1);
        uCrop.withMaxResultSize(1080, 1080);
        uCrop.withOptions(options);
        uCrop.start(this);
    }
}
