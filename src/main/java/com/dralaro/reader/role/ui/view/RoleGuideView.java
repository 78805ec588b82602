/*
 * Shows a full-screen guide overlay with one image scaled to the screen width and centered
 * vertically. A tap anywhere stores a true flag under a fixed key in the normal config store and
 * hides the view. The loader's drawable callback hides the view as well.
 */
package com.dralaro.reader.role.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import constants.UiConstants;

import app.image.ImageCallback;

import app.image.ImageLoader;

import app.prefs.ConfigKeys;

import util.DrawableUtil;

public class RoleGuideView extends FrameLayout {

    public RoleGuideView(Context context) {
        super(context);
        initView(context);
    }

    public RoleGuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoleGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BKNImageView imageView;

    private void initView(Context context) {
        imageView = new BKNImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(imageView, lp);

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The flag is stored when the guide is dismissed, not when it is shown.
                ConfigKeys.SYSTEM_NORMAL_STORE.putBoolean("ROLE_DETAIL_NEW_USER_GUIDE", true);
                setVisibility(GONE);
            }
        });
    }

    /**
     * The height keeps the image's aspect ratio at full screen width: for a 750x1334 image on a
     * 1080-pixel-wide screen, 1080 * 1334 / 750 truncates to 1920. The top margin splits what is
     * left of the screen height plus SCREEN_OFFSET into two halves, one above the image.
     */
    public void loadImage(String url) {
        // Stays 1 when the size is unknown; the layout then keeps WRAP_CONTENT and the loader is
        // asked for a height of 1 pixel.
        int height = 1;
        int width = ScreenUtil.getScreenWidth();
        Pair<Integer, Integer> imageSize = DrawableUtil.getImageSize(url);
        if (imageSize != null) {
            height = (int) (width * (1f * imageSize.second / imageSize.first));
            LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            lp.topMargin = (ScreenUtil.getScreenHeight() + UiConstants.SCREEN_OFFSET - height) / 2;
        }

        ImageLoader.loadPathFull(url, new ImageCallback() {

            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                // The dim background is applied only after the bitmap arrives, so the overlay
                // stays transparent while the image loads.
                setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_60));
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                setVisibility(GONE);
            }
        }, width, height, Bitmap.Config.ARGB_8888);

    }
}
