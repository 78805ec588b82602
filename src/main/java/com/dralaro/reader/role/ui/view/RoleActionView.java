/*
 * Shows a role as a full-size background image under a scalable container, and the container holds
 * either a static image or a PAG animation. setData calls computeOffset, then replaces params with
 * the role's action-name-to-file map from OrderLauncher.loadRoleResources, and tries the default
 * action before falling back to the png. When the default animation ends with loopState 0,
 * pagListener plays a random entry of actionList once with loopState 2. When that ends,
 * showNextAction restarts the default. The zoom methods animate the container's scale from
 * offsetRatio, so computeOffset must run before them. Actions and zooms are skipped while a
 * non-null config reports the page hidden or not interactive.
 */
package com.dralaro.reader.role.ui.view;

import presenter.RoleDetailPresenter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.sdk.pag.BKNPAGView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.HashMap;

import util.DrawableUtil;

import org.libpag.PAGFile;
import org.libpag.PAGView;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

import order.OrderLauncher;

@SuppressLint("ViewConstructor")
public class RoleActionView extends FrameLayout {
    /**
     * Chooses the container's gravity and scale pivot (top edge or bottom edge), whether the local
     * background file is used, and how often the default animation repeats.
     */
    public final boolean isLeft;
    /**
     * Length in milliseconds of each zoom animation.
     */
    public final int animDuration = 300;

    /**
     * Offset heights of 100dp and 48dp; computeOffset picks one from the config state.
     */
    public float largeHeight;
    public float smallHeight;
    public int screenHeight;
    public float halfScreenWidth;
    /**
     * Vertical space kept free above the character; loadStaticImage and animateZoom both subtract
     * or translate by it.
     */
    public float offsetHeight;
    /**
     * Example: a screenHeight of 2000 with an offsetHeight of 300 px gives 0.15, so the shrunk
     * container is drawn at 0.85.
     */
    public float offsetRatio; // transY / screenHeight
    /**
     * Scale relative to the shrunk base size 1 - offsetRatio; a value of 1 means the container is
     * at its base, and setZoomed uses that to skip a redundant zoom back.
     */
    public float scale = 1f;

    /**
     * Maps an action name to a local file path, plus the "background" key for the preview image;
     * setData replaces the whole map when the role changes.
     */
    public HashMap<String, String> params;
    public String roleId;
    public String roleName;

    public BKNImageView backgroundImage;
    public FrameLayout container;
    public BKNImageView staticImage;
    public BKNPAGView pagView;

    /**
     * pagPath is handed to showAction as an action key and resolved through params; imagePath is
     * loaded directly as a file path.
     */
    public String pagPath;
    public String imagePath;

    // 动作状态：0，默认动画，结束后随机播放动作；1，单次动作；2，单次动作，结束后恢复默认动画
    public int loopState = 0;
    /**
     * Action keys from which one is picked at random each time the default animation ends.
     */
    public ArrayList<String> actionList;
    public RoleDetailPresenter config;

    /**
     * config may be null; showAction and the zoom methods then act as if the page were visible and
     * interactive.
     */
    public RoleActionView(@NonNull Context context, boolean isLeft, RoleDetailPresenter config) {
        super(context);
        this.isLeft = isLeft;
        this.config = config;
        initViews();
    }

    /**
     * Returns null for an absent key, which callers treat like an empty path.
     */
    private String getParam(String key) {
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return null;
    }

    /**
     * Clears the composition as well as stopping, so the hidden view keeps no animation that could
     * later be resumed.
     */
    private void stopPag() {
        pagView.stop();
        pagView.setComposition(null);
        pagView.setVisibility(GONE);
    }

    private void hideStaticImage() {
        staticImage.setVisibility(GONE);
    }

    /**
     * Draw order is background, then container; inside the container the static image sits under
     * the PAG view. The local LayoutParams variable shadows the params field only inside this
     * method.
     */
    private void initViews() {
        params = new HashMap<>();

        halfScreenWidth = ScreenUtil.getScreenWidth() / 2f;
        screenHeight = ScreenUtil.getScreenHeight();
        largeHeight = ResourceUtil.getDimen(R.dimen.dp_100);
        smallHeight = ResourceUtil.getDimen(R.dimen.dp_48);

        backgroundImage = new BKNImageView(getContext());
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(backgroundImage, params);

        container = new FrameLayout(getContext());
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = UiConstants.contentTopMargin;
        // Anchors the container to the top for the left view and to the bottom otherwise, which
        // matches the pivot chosen in applyScale.
        params.gravity = (isLeft ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
        addView(container, params);

        staticImage = new BKNImageView(getContext());
        staticImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        container.addView(staticImage, params);

        pagView = new BKNPAGView(getContext());
        // Starts invisible, so pause and resume leave it alone until an animation is actually
        // shown.
        pagView.setVisibility(View.INVISIBLE);
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pagView, params);
    }

    /**
     * Checks the text after the last dot with a case-sensitive match: "a/idle.pag" is true, while
     * "idle.PAG" and "idle" are false.
     */
    private boolean isPagFile(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            int position = imagePath.lastIndexOf(".");
            if (position != -1) {
                String suffix = imagePath.substring(position + 1);
                return TextUtils.equals(suffix, "pag");
            }
        }
        return false;
    }

    /**
     * Tries the sources in order: the preview file under "background" (only while a non-null
     * config is visible and interactive), then localBgPath (left view only), then the remote url.
     * A missing or undecodable file falls through to the next source.
     */
    private void loadBackground(String url, String localBgPath) {
        // 优先展示本地图片
        String localPreviewPath = getParam("background");
        if (config != null && config.pageVisible && config.isInteractive && FileUtil.isExists(localPreviewPath)) {
            Bitmap bitmap = ImageLoader.decodeBitmap(localPreviewPath);
            if (bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
                return;
            }
        }

        // setData passes an empty localBgPath, so only showStatic can reach this branch.
        if (isLeft && FileUtil.isExists(localBgPath)) {
            Bitmap bitmap = ImageLoader.decodeBitmap(localBgPath);
            if (bitmap != null) {
                backgroundImage.setImageBitmap(bitmap);
                return;
            }
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.loadPathFull(
                url,
                new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        backgroundImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {
                    }
                },
                ScreenUtil.getScreenWidth(),
                1,
                ImageLoader.getDefaultConfig()
        );
    }

    /**
     * newWidth actually holds the target height (screen height minus offset), and newHeight holds
     * the width derived from the aspect ratio. Example: a 600x1200 image, screenHeight 2000,
     * offset 300 and screen width 1080 give a height of 1700, a width of 850 and a left margin of
     * 115, which centres the image. If the size is unknown, the layout is left as it is and the
     * load width is 1.
     */
    private void loadStaticImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Pair<Integer, Integer> wh = DrawableUtil.getImageSize(path);
        int newWidth = (int) (screenHeight - offsetHeight);
        int newHeight;
        if (wh != null) {
            newHeight = (int) ((wh.first / (float) wh.second) * newWidth);
            FrameLayout.LayoutParams params = (LayoutParams) staticImage.getLayoutParams();
            params.width = newHeight;
            params.height = newWidth;
            params.leftMargin = (ScreenUtil.getScreenWidth() - newHeight) / 2;
        } else {
            newHeight = 1;
        }
        ImageLoader.loadPathFull(
                path,
                new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        staticImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {
                    }
                },
                newHeight,
                newWidth,
                ImageLoader.getDefaultConfig()
        );
    }

    /**
     * index runs from 0 to 1 during an animation. With zoomOut the scale grows from 1 - r to 1;
     * without it the scale shrinks from 1 to 1 - r. Example with r = 0.15: zoomOut at index 1
     * gives s = 1 and scale of about 1.176, and the other way gives s = 0.85 and scale = 1.
     */
    private void applyScale(float index, boolean zoomOut) {
        float s;
        if (zoomOut) {
            s = 1 - offsetRatio + index * offsetRatio;
        } else {
            s = 1 - index * offsetRatio;
        }
        if (s < 0) {
            return;
        }
        container.setPivotX(halfScreenWidth);
        container.setPivotY(isLeft ? 0 : screenHeight);
        // Resets any translation left by animateZoom, so the pivot alone keeps the character
        // anchored to its edge.
        container.setTranslationY(0);
        container.setScaleX(s);
        container.setScaleY(s);
        scale = s / (1 - offsetRatio);
    }

    /**
     * Returns false when blocked by config, when the action is empty, or when it has no mapped
     * path; callers then fall back to the static image. With isStatic set, a PAG that fails to
     * load falls back to this.imagePath. The method still returns true in that case.
     */
    private boolean showAction(String action, boolean isStatic, boolean isLoop, boolean isLastPag) {
        if (config != null && (!config.pageVisible || !config.isInteractive)) {
            return false;
        }
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        String imagePath = getParam(action);
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }

        if (isPagFile(imagePath)) {
            //播放动画这里隐藏静态图片
            hideStaticImage();
            playPag(imagePath, isStatic ? this.imagePath : null, isLoop, isLastPag);
        } else {
            // 播放静态图片这里停止动画
            stopPag();
            staticImage.setVisibility(View.VISIBLE);
            loadStaticImage(imagePath);
        }
        return true;
    }

    /**
     * Removes the listener before adding it, so repeated calls register it only once and each end
     * fires one callback.
     */
    private void playPag(String path, String fallbackImage, boolean isLoop, boolean isLast) {
        PAGFile pagFile = PAGFile.Load(path);
        if (pagFile != null) {
            pagView.show();
            pagView.removeListener(pagListener);
            pagView.setComposition(pagFile);
            pagView.addListener(pagListener);
            // A looped action plays once; loopState 2 (isLast) returns to the default when it
            // ends, and loopState 1 stops on its final frame.
            if (isLoop) {
                pagView.setRepeatCount(1);
                loopState = isLast ? 2 : 1;
            } else {
                // For the default animation, the left view gets repeat count 0, which libpag
                // treats as endless, so no end event follows. The right view repeats 3 to 6 times,
                // from (int)(3 + [0,1) * 4), and then a random action starts.
                pagView.setRepeatCount(isLeft ? 0 : (int) (3 + Math.random() * 4));
                loopState = 0;
            }
            pagView.restart();
        } else if (!TextUtils.isEmpty(fallbackImage)) {
            stopPag();
            staticImage.setVisibility(View.VISIBLE);
            loadStaticImage(fallbackImage);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // public
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void setZoomed(boolean zoomed) {
        // Nothing to undo when unzooming at base scale.
        if (!zoomed && scale == 1f) {
            return;
        }
        if (config != null && (!config.pageVisible || !config.isInteractive)) {
            return;
        }

        // Enlarges through applyScale, and also shrinks that way unless the container is above 1
        // after animateZoom(true); in that case animateZoom(false) reverses that path.
        if (zoomed || container.getScaleX() <= 1) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(animDuration);
            animator.addUpdateListener(animation -> applyScale((Float) animation.getAnimatedValue(), zoomed));
            animator.start();
        } else {
            animateZoom(false);
        }
    }

    /**
     * At value 0 the container is at 1 - r, shifted down by offsetHeight; at value 1 it is at 1 +
     * 0.3 with no shift, pivoted at the top. For example, r = 0.15 goes from 0.85 to 1.3. zoomOut
     * false runs the same path backwards. scale tracks it from 1 up to 1/(1 - r).
     */
    public void animateZoom(boolean zoomOut) {
        if (config != null && (!config.pageVisible || !config.isInteractive)) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(animDuration);
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            if (!zoomOut) {
                value = 1 - value;
            }
            scale = 1 + ((1 / (1 - offsetRatio)) - 1) * value;
            float s = 1 - offsetRatio + value * (offsetRatio + 0.3f);
            container.setPivotX(halfScreenWidth);
            container.setPivotY(0);
            container.setTranslationY(offsetHeight * (1 - value));
            container.setScaleX(s);
            container.setScaleY(s);
        });
        animator.start();
    }

    /**
     * Plays the action once; isLast true makes its end restart the default animation.
     */
    public void showActionWithLoop(String action, boolean isLast) {
        showAction(action, false, true, isLast);
    }

    /**
     * Only a visible, playing PAG view is stopped, and resume restarts only a visible, stopped
     * one, so a hidden view stays hidden.
     */
    public void pause() {
        if (pagView != null) {
            if (pagView.getVisibility() == View.VISIBLE && pagView.isPlaying()) {
                pagView.stop();
            }
        }
    }

    public void resume() {
        if (pagView != null) {
            if (pagView.getVisibility() == View.VISIBLE && !pagView.isPlaying()) {
                pagView.play();
            }
        }
    }

    /**
     * Null config gives the large offset; visible and interactive gives 100dp; visible but not
     * interactive gives 48dp; hidden gives 0. An offset of 0 makes offsetRatio 0, so every scale
     * step stays at 1.
     */
    public void computeOffset() {
        // 计算偏移高度及其占屏幕高度的比例
        if (config == null) {
            offsetHeight = largeHeight;
        } else if (config.pageVisible) {
            if (config.isInteractive) {
                offsetHeight = largeHeight;
            } else {
                offsetHeight = smallHeight;
            }
        } else {
            offsetHeight = 0;
        }
        offsetRatio = offsetHeight / screenHeight;
    }

    /**
     * Restarts the default action; if showAction refuses, the static png is shown instead.
     */
    public void showNextAction() {
        if (!showAction(pagPath, true, false, false)) {
            stopPag();
            staticImage.setVisibility(View.VISIBLE);
            loadStaticImage(imagePath);
        }
    }

    /**
     * Plays pag as a direct path, not through params and without the config check, and uses png as
     * the fallback. A non-PAG value is itself loaded as an image when non-empty.
     */
    public void showStatic(String pag, String png, String url, String localBg) {
        loadBackground(url, localBg);
        applyScale(1, isLeft);
        if (isPagFile(pag)) {
            hideStaticImage();
            playPag(pag, png, false, false);
        } else {
            stopPag();
            staticImage.setVisibility(VISIBLE);
            loadStaticImage(TextUtils.isEmpty(pag) ? png : pag);
        }
    }

    public void setData(String roleId, String roleName, String pagPath, ArrayList<String> actionList, String pngPath, String bgUrl, boolean needZoom) {
        // Must run first, so applyScale and loadStaticImage use the offsets for the current
        // config.
        computeOffset();
        if (needZoom) {
            applyScale(1, isLeft);
        }

        // For the same role, only the background is refreshed, so the running animation is not
        // restarted.
        if (TextUtils.equals(this.roleId, roleId) && TextUtils.equals(this.roleName, roleName)) {
            loadBackground(bgUrl, "");
            return;
        }
        this.roleId = roleId;
        this.roleName = roleName;
        this.imagePath = pngPath;
        this.pagPath = pagPath;
        this.actionList = actionList;
        params.clear();
        params = OrderLauncher.loadRoleResources(roleId, roleName);

        if (!showAction(this.pagPath, true, false, false)) {
            staticImage.setVisibility(View.VISIBLE);
            loadStaticImage(pngPath);
            stopPag();
        }

        loadBackground(bgUrl, "");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // listener
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public final PAGView.PAGViewListener pagListener = new PAGView.PAGViewListener() {
        @Override
        public void onAnimationStart(PAGView view) {

        }

        // loopState 0 starts a random action, or the default again when actionList is empty; 2
        // returns to the default; 1 does nothing. The work is posted, so the new composition is
        // set after this callback returns.
        @Override
        public void onAnimationEnd(PAGView view) {
            switch (loopState) {
                case 0: {
                    pagView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (actionList != null && actionList.size() > 0) {
                                // Uniform index in the range 0 to size - 1.
                                int index = (int) (Math.random() * actionList.size());
                                showActionWithLoop(actionList.get(index), true);
                            } else {
                                showNextAction();
                            }
                        }
                    });
                    break;
                }
                case 2: {
                    pagView.post(new Runnable() {
                        @Override
                        public void run() {
                            showNextAction();
                        }
                    });
                    break;
                }
            }
        }

        @Override
        public void onAnimationCancel(PAGView view) {

        }

        @Override
        public void onAnimationUpdate(PAGView view) {

        }

        @Override
        public void onAnimationRepeat(PAGView view) {

        }
    };
}
