/*
 * Lays out up to three image thumbnails in a horizontal row and reports taps by index through an
 * OnItemClickListener. The three ThemeImageView children are created once in the constructor. The
 * setters only resize, show, hide and load into them, and they hide the whole row when given no
 * images. Square sizes come from splitting the screen width, less a side allowance, into thirds.
 * setImageList also reads w and h query parameters from a lone image URL to pick a landscape or
 * portrait frame.
 */
package com.dralaro.reader.user.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.ImageLoader;

import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import listener.OnItemClickListener;

import java.util.List;

public class CommonItemImage extends LinearLayout {

    /**
     * Number of child image views; every loop below assumes exactly this many children exist.
     */
    private final static int ROW_COUNT = 3;
    public int itemSize96;
    public int itemSize80;
    public int itemSize64;
    public int itemSize48;
    public int gap = ResourceUtil.getDimen(R.dimen.dp_4);
    public int radius = ResourceUtil.getDimen(R.dimen.dp_8);
    public int sideMargin = ResourceUtil.getDimen(R.dimen.dp_16);
    public int portraitWidth = ResourceUtil.getDimen(R.dimen.dp_180);
    public int landscapeHeight = ResourceUtil.getDimen(R.dimen.dp_184);
    public int portraitHeight = ResourceUtil.getDimen(R.dimen.dp_240);
    /**
     * Read once per instance when the fields initialise, and the itemSize values are derived from
     * this copy.
     */
    public int screenWidth = ScreenUtil.getScreenWidth();
    public OnItemClickListener listener;

    public CommonItemImage(@NonNull Context context) {
        this(context, null);
    }

    public CommonItemImage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonItemImage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setPadding(0, 0, 0, 0);
        this.setGravity(Gravity.START);
        initChildren();
    }

    private void initChildren() {
        // Each size is a third of the screen width minus an allowance. For example, with a 1080 px
        // screen and dp_48 at 144 px, itemSize48 is (1080 - 144) / 3 = 312.
        itemSize64 = (screenWidth - ResourceUtil.getDimen(R.dimen.dp_64)) / 3;
        itemSize48 = (screenWidth - ResourceUtil.getDimen(R.dimen.dp_48)) / 3;
        itemSize80 = (screenWidth - ResourceUtil.getDimen(R.dimen.dp_80)) / 3;
        itemSize96 = (screenWidth - ResourceUtil.getDimen(R.dimen.dp_96)) / 3;
        for (int i = 0; i < ROW_COUNT; i++) {
            // Children start as itemSize48 squares. The first two get a right gap of 2 * gap and
            // the last gets none, so spacing sits only between the images.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize48, itemSize48);
            if (i == 0) {
                lp.setMargins(0, 0, gap * 2, 0);
            } else if (i == 1) {
                lp.setMargins(0, 0, gap * 2, 0);
            }
            ThemeImageView imageView = new ThemeImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setRadius(radius);
            imageView.setLayoutParams(lp);
            // Copied into a final local so each listener reports its own position 0 to 2. The
            // listener field is read at click time, so setListener can be called after
            // construction.
            final int index = i;
            imageView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, index);
                    }
                }
            });
            addView(imageView);
        }
    }

    public void setImages(String[] images, boolean isFour) {
        setImageUrls(images, isFour, false);
    }

    public void setImageUrls(String[] images, boolean isFour, boolean isLarge) {
        if (images == null || images.length == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        for (int i = 0; i < ROW_COUNT; i++) {
            RoundImageView imageView = (RoundImageView) getChildAt(i);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // isFour picks the smaller pair (64 when large, 48 otherwise) and the larger pair
            // applies when it is false (96 when large, 80 otherwise). All three children are
            // resized, hidden ones included.
            lp.height = lp.width = isFour ? (isLarge ? itemSize64 : itemSize48) : (isLarge ? itemSize96 : itemSize80);
            // Images beyond the third are ignored, and children past the last image are hidden.
            if (i < images.length) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.loadUrl(images[i]).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public void setImageList(List<String> images) {
        if (images == null || images.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        for (int i = 0; i < ROW_COUNT; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (i < images.size()) {
                LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
                imageView.setVisibility(View.VISIBLE);
                // Only a lone image gets an aspect-aware frame; with two or three images, each one
                // is an itemSize64 square.
                if (images.size() == 1) {
                    String width = null;
                    String height = null;
                    if (!TextUtils.isEmpty(images.get(i))) {
                        Uri uri = Uri.parse(images.get(i));
                        width = uri.getQueryParameter("w");
                        height = uri.getQueryParameter("h");
                    }

                    // If either parameter is missing, the view keeps whatever size it had from its
                    // previous bind, which starts as itemSize48.
                    if (width != null && height != null) {
                        try {
                            int w = Integer.parseInt(width);
                            int h = Integer.parseInt(height);
                            // Strictly wider than tall counts as landscape and spans the screen
                            // less three side margins; a square image counts as portrait.
                            if (w > h) {
                                lp.width = ScreenUtil.getScreenWidth() - sideMargin * 3;
                                lp.height = landscapeHeight;
                            } else {
                                lp.width = portraitWidth;
                                lp.height = portraitHeight;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            lp.height = lp.width = itemSize64;
                        }
                    }
                } else {
                    lp.height = lp.width = itemSize64;
                }
                // The computed frame size is passed to the loader so the request matches the
                // displayed size.
                ImageLoader.loadUrl(images.get(i)).setSize(lp.width, lp.height).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refreshTheme() {
        // Only ThemeImageView children are touched, and each one gets setNightMode(true).
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ThemeImageView) {
                ((ThemeImageView) child).setNightMode(true);
            }
        }
    }
}
