/*
 * Shows a card's original image full screen, with actions to set it as the desktop or lock-screen
 * wallpaper or to download it. The URL and card id are read from the arguments in onAttach.
 * onCreateView builds the image view and a hidden action bar, then loads the image into a cache
 * path. On success it stores its own bitmap copy and the cached path and fades the action bar in.
 * Download asks for storage permissions and then writes a separate bitmap copy on a background
 * thread. The wallpaper actions copy the cached file into the image directory and pass it to
 * WallpaperHelper. While the page is resumed the window is marked secure, and it is unmarked on
 * pause.
 */
package com.dralaro.reader.card.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.common.ui.view.ScaleFrameLayout;
import com.dralaro.reader.common.ui.view.ScaleFullImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.io.File;

import stat.StatHelper;

import util.DrawableUtil;
import app.ui.BitmapUtil;
import viewutil.RotateAnimUtil;

import helper.WallpaperHelper;

import cn.hutool.core.thread.ThreadUtil;

import app.permission.PermissionUtils;
import app.permission.ToastUtil;

import config.PathUtil;
import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

public class OriginImageFragment extends BaseFragment {
    public static final String ORIGIN_URL_KEY = "origin_url";
    public static final String CARD_ID_KEY = "card_id";

    /**
     * These target codes are passed unchanged to WallpaperHelper as its type argument.
     */
    public static final int SET_DESKTOP = 1;
    public static final int SET_LOCK_SCREEN = 2;

    /**
     * originUrl and cardId are set in onAttach. bitmap and localPath stay null until the image has
     * loaded, and the actions use that as their readiness check.
     */
    public String originUrl;
    public String cardId;
    public Bitmap bitmap;
    public String localPath;

    /**
     * 申请保存存储卡权限
     * 保存原图
     */
    private void requestStoragePermission() {
        // Only permissions that are still denied are requested; when none remain the image is
        // saved at once.
        String[] permissions = PermissionUtils.getDeniedPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        if (permissions.length == 0) {//全部权限都已获取
            saveImage();
        } else {//申请权限
            PermissionUtils.requestPermissionsInternal(permissions, 0, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean isGrantedAll) {
                    // A partial denial ends here with no save and no toast.
                    if (isGrantedAll) {
                        saveImage();
                    }
                }
            });
        }
    }

    private void saveImage() {
        // Nothing is saved once the field bitmap has been recycled, for example after onDestroy.
        if (ImageUtil.isRecycle(bitmap)) {
            return;
        }
        ToastUtil.showLoading();
        final Context context = getContext();
        // The copy is made on the calling thread and then owned by the background task, so
        // recycling the field in onDestroy cannot break a save in progress. Bitmap.copy may return
        // null, which leads to the failure toast.
        final Bitmap saveBitmap = bitmap.copy(bitmap.getConfig(), false);
        ThreadUtil.execute(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                // A millisecond timestamp keeps file names distinct between separate saves.
                String fileName = System.currentTimeMillis() + "_bkn";
                if (saveBitmap != null && BitmapUtil.saveImage(context, saveBitmap, fileName)) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.download_tips_success, ""));
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.download_tips_failed, ""));
                }
                // The worker recycles its own copy after writing, whether the write succeeded or
                // not.
                if (saveBitmap != null) {
                    saveBitmap.recycle();
                }
                ToastUtil.hideLoading();
            }
        });
    }

    /**
     * 设置壁纸
     *
     * @param type 1->桌面  2->锁屏
     */
    private void setWallpaper(final int type) {
        // localPath is set only by a successful load, so this does nothing before the image
        // arrives.
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        ToastUtil.showLoading();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The name comes from originUrl.hashCode(), so the same URL always gives the same
                // file name; a negative hash gives a name that starts with a minus sign.
                File file = new File(PathUtil.getImageDir(), originUrl.hashCode() + ".jpg");
                boolean success = FileUtil.copy(localPath, file);
                if (success) {
                    // The file provider authority is the package name plus ".fileprovider"; type
                    // chooses between the desktop and the lock screen.
                    WallpaperHelper.setWallpaper(getContext(), file.getPath(),
                            ToastUtil.getPackageName() + ".fileprovider", type);
                } else {
                    ToastUtil.showToast("应用失败");
                }
                ToastUtil.hideLoading();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() must be non-null here. An empty URL only raises a toast, and the page is
        // still built.
        originUrl = getArguments().getString(ORIGIN_URL_KEY);
        cardId = getArguments().getString(CARD_ID_KEY);
        if (TextUtils.isEmpty(originUrl)) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.params_error));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));

        FrameLayout imageContainer = new ScaleFrameLayout(getContext());
        frameLayout.addView(imageContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // A final one-element array lets the anonymous load callback reach the image view.
        final ScaleFullImageView[] smallView = new ScaleFullImageView[1];
        smallView[0] = new ScaleFullImageView(getContext());
        imageContainer.addView(smallView[0]);

        int padding = ResourceUtil.getDimen(R.dimen.dp_7);
        int sideMargin = UiConstants.itemSpacing;
        int verPadding = ResourceUtil.getDimen(R.dimen.dp_26);
        int height = ResourceUtil.getDimen(R.dimen.dp_30);
        int width = ResourceUtil.getDimen(R.dimen.dp_80);
        int bgColor = ResourceUtil.getColor(R.color.Reading_Text_60);
        int tvColor = ResourceUtil.getColor(R.color.Text_FloatWhite);

        final LinearLayout bottomBarLayout = new LinearLayout(getContext());
        // The action bar stays hidden until the image has loaded; a failed load leaves it hidden.
        bottomBarLayout.setVisibility(View.GONE);
        bottomBarLayout.setPadding(sideMargin, verPadding, UiConstants.verticalPadding, verPadding);
        // The bar is clickable so that taps on it are consumed and do not reach the image
        // container beneath.
        bottomBarLayout.setClickable(true);
        bottomBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 桌面
        BKNTextView deskBtn = new BKNTextView(getContext());
        deskBtn.setBackground(ImageUtil.getShapeRoundBg(0, 0, UiConstants.cornerRadius, bgColor));
        deskBtn.setGravity(Gravity.CENTER);
        deskBtn.setTextColor(tvColor);
        deskBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.buttonTextSize);
        deskBtn.setText(ResourceUtil.getString(R.string.origin_image_desk));
        bottomBarLayout.addView(deskBtn, new LinearLayout.LayoutParams(width, height));
        // 锁屏
        BKNTextView lockBtn = new BKNTextView(getContext());
        lockBtn.setBackground(ImageUtil.getShapeRoundBg(0, 0, UiConstants.cornerRadius, bgColor));
        lockBtn.setGravity(Gravity.CENTER);
        lockBtn.setTextColor(tvColor);
        lockBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.buttonTextSize);
        lockBtn.setText(ResourceUtil.getString(R.string.origin_image_lock));
        LinearLayout.LayoutParams lockBtnParams = new LinearLayout.LayoutParams(width, height);
        lockBtnParams.leftMargin = sideMargin;
        bottomBarLayout.addView(lockBtn, lockBtnParams);
        // 下载
        BKNImageView downloadBtn = new BKNImageView(getContext());
        downloadBtn.setBackground(ImageUtil.getShapeRoundBg(0, 0, UiConstants.cornerRadius, bgColor));
        downloadBtn.setPadding(padding, padding, padding, padding);
        downloadBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        downloadBtn.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_download, tvColor));
        LinearLayout.LayoutParams downloadBtnParams = new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_30), height);
        downloadBtnParams.leftMargin = sideMargin;
        bottomBarLayout.addView(downloadBtn, downloadBtnParams);

        FrameLayout.LayoutParams bottomBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom end corner over the image.
        bottomBarLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        frameLayout.addView(bottomBarLayout, bottomBarLayoutParams);

        int backSize = UiConstants.iconButtonSize;
        int backPadding = UiConstants.innerPadding;
        BKNImageView closeBtn = new BKNImageView(getContext());
        closeBtn.setBackground(ImageUtil.getShapeRoundBg(0, 0, UiConstants.cornerRadius, bgColor));
        closeBtn.setPadding(backPadding, backPadding, backPadding, backPadding);
        closeBtn.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, tvColor));
        FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(backSize, backSize);
        // Subtracting the padding lines up the arrow glyph, not its padded box, with the edge
        // margin.
        closeBtnParams.leftMargin = UiConstants.edgeMargin - backPadding;
        // Centres the button in a band the height of the title bar, placed below the status bar.
        // For example, a 48 px band, a 32 px button and a 24 px status bar give (48 - 32) / 2 + 24
        // = 32 px.
        closeBtnParams.topMargin = (ResourceUtil.getDimen(R.dimen.titlebar_height) - backSize) / 2 + BarUtil.getStatusBarHeight();
        frameLayout.addView(closeBtn, closeBtnParams);

        // 加载网络图
        String localPath = PathUtil.getCachePath(originUrl) + ".jpg";
        ImageLoader.loadImageWithCallback(originUrl, localPath, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                OriginImageFragment.this.localPath = localPath;
                // The fragment keeps its own copy so it can recycle it in onDestroy without
                // touching the loader's bitmap.
                OriginImageFragment.this.bitmap = bitmap.copy(bitmap.getConfig(), false);
                DrawableUtil.prepare(OriginImageFragment.this.bitmap);
                smallView[0].setImageBitmap(OriginImageFragment.this.bitmap);
                // Fades the action bar in over 300 ms, from alpha 0 to 1.
                RotateAnimUtil.fadeIn(bottomBarLayout, 300L, 0.0F, 1.0F);
                bottomBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {
                // On failure only a toast appears, and the action bar stays hidden.
                ToastUtil.showToast(ResourceUtil.getString(R.string.data_error));
            }
        });

        closeBtn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        deskBtn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Ignored until a bitmap has loaded; the stat event is sent only when the action
                // goes ahead.
                if (bitmap == null) {
                    return;
                }
                StatHelper.onEvent("卡牌原图", "cardId", cardId, "设为桌面");
                setWallpaper(SET_DESKTOP);
            }
        });

        lockBtn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (bitmap == null) {
                    return;
                }
                StatHelper.onEvent("卡牌原图", "cardId", cardId, "设为锁屏");
                setWallpaper(SET_LOCK_SCREEN);
            }
        });

        downloadBtn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                requestStoragePermission();
                // The download event is logged as soon as the permission request starts, whether
                // or not a save follows.
                StatHelper.onEvent("卡牌原图", "cardId", cardId, "下载");
            }
        });

        return frameLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles only the fragment's copy; a save in progress uses its own copy.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume when leaving: the light status bar comes back and FLAG_SECURE is
        // cleared.
        BarUtil.setStatusBarLightMode(getActivity(), true);
        if (AbsAppHelper.getCurActivity() != null) {
            AbsAppHelper.getCurActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While visible, the status bar leaves light mode and the current activity's window gets
        // FLAG_SECURE, which blocks screenshots and screen recording. The flag is skipped when
        // there is no current activity.
        BarUtil.setStatusBarLightMode(getActivity(), false);
        if (AbsAppHelper.getCurActivity() != null) {
            AbsAppHelper.getCurActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public String getPageName() {
        return "卡牌查看原图页";
    }

    @Override
    public String getUmengEventId() {
        return "drawCard_pageShow";
    }
}
