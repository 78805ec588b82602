/*
 * Shows one selectable cover tile: a rounded cover with a selection badge in its bottom-end
 * corner, and a title of up to three lines beneath it. initViews sizes the tile so that three
 * share the screen width, then hides its content. bindItem reveals the tile and loads the cover
 * from a URL and title pair, and clear hides it again. updateSelection swaps the badge icon
 * without touching the bound item.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.image.ImageCallback;
import app.image.ImageLoader;

import constants.UiConstants;

public class CardExchangeContentView extends LinearLayout {
    public FrameLayout coverContainer;
    public RoundImageView coverView;
    public BKNTextView titleView;
    public Drawable selectedIcon;
    public Drawable normalIcon;
    public BKNImageView badgeView;
    public int imageWidth;
    public int imageHeight;
    /**
     * Holds the URL from the most recent bindItem, so image callbacks that arrive after the tile
     * was rebound to another item can be dropped.
     */
    private String boundCoverUrl;

    public CardExchangeContentView(Context context) {
        super(context);
        initViews(context);
    }

    public CardExchangeContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardExchangeContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        selectedIcon = ResourceUtil.getDrawable(R.drawable.ic_editstate_select);
        normalIcon = ResourceUtil.getDrawable(R.drawable.ic_editstate_select_nor);
        // Three tiles share the screen width left after a dp_88 allowance, each with a 3:4 cover.
        // For example, (1080 − 264) / 3 = 272 px wide and 272 × 4 / 3 = 362 px tall, with integer
        // division truncating.
        imageWidth = (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_88)) / 3;
        imageHeight = imageWidth * 4 / 3;

        setOrientation(VERTICAL);
        coverContainer = new FrameLayout(context);
        addView(coverContainer, new LinearLayout.LayoutParams(imageWidth, imageHeight));

        coverView = new RoundImageView(context);
        coverView.setRadiusAndStroke(UiConstants.SPACE_TIGHT, false);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverContainer.addView(coverView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        badgeView = new BKNImageView(context);
        badgeView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UiConstants.BADGE_SIZE, UiConstants.BADGE_SIZE);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        coverContainer.addView(badgeView, params);

        titleView = new BKNTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_LABEL);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = UiConstants.SPACE_ITEM;
        addView(titleView, titleParams);

        // INVISIBLE rather than GONE keeps the space of an unbound tile, so a row of tiles keeps
        // its height before binding.
        coverContainer.setVisibility(INVISIBLE);
        titleView.setVisibility(INVISIBLE);
    }

    /**
     * item.first is the cover URL and item.second is the title.
     */
    public void bindItem(Pair<String, String> item) {
        coverContainer.setVisibility(VISIBLE);
        titleView.setVisibility(VISIBLE);

        boundCoverUrl = item.first;
        ImageLoader.loadPathFull(item.first, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                // Without this check, a slower load for an earlier URL could overwrite the cover
                // of the item now shown.
                if (!TextUtils.equals(item.first, boundCoverUrl)) {
                    return;
                }
                coverView.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
            }
        }, imageWidth, imageHeight, Bitmap.Config.RGB_565);

        titleView.setText(item.second);
    }

    /**
     * Empties the title and hides the tile. The cover bitmap stays set until a later bind replaces
     * it.
     */
    public void clear() {
        titleView.setText("");
        coverContainer.setVisibility(INVISIBLE);
        titleView.setVisibility(INVISIBLE);
    }

    /**
     * Only the badge changes, so selection can be toggled without reloading the cover.
     */
    public void updateSelection(boolean isSelected) {
        badgeView.setImageDrawable(isSelected ? selectedIcon : normalIcon);
    }
}
