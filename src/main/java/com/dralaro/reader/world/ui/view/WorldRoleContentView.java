/*
 * Builds a rounded card for one world role: an avatar on the left, then a column with a title and
 * an optional tag above a two-line description, and a like icon with its count to the right of
 * that column. The constructor builds the whole tree once, and bindData fills it from a
 * WorldRoleInfo.RoleItem and may run again on the same view. The layoutParams field serves as
 * scratch while building, so each child keeps the instance it was given and the field ends up
 * holding the last one.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import model.WorldRoleInfo;

import util.NumberUtil;

import constants.UiConstants;

import app.image.ImageCallback;

import app.image.ImageLoader;

import viewfactory.TextViewFactory;

public class WorldRoleContentView extends LinearLayout {
    public Context context;
    public LayoutParams layoutParams; // view 布局参数
    public RoundImageView avatarView; // 封面图
    public TextView titleView; // 标题
    public TextView likeCountView; // 点赞数量
    public TextView tagView; // 分类
    public TextView descriptionView; // 描述
    public ImageView likeIconView; // 点赞图片
    /**
     * Used both for the avatar view's size and as the target size for decoding the avatar bitmap.
     */
    public int avatarSize;

    public WorldRoleContentView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        int minWidth = ResourceUtil.getDimen(R.dimen.dp_215);
        int maxWidth = ResourceUtil.getDimen(R.dimen.dp_76);
        int tagPaddingVertical = UiConstants.PADDING_TINY;
        int tagPadding = UiConstants.SPACING_SMALL;
        int avatarRadius = UiConstants.SPACING_MEDIUM;
        int textPaddingHorizontal = UiConstants.PADDING_NORMAL;
        int textPaddingLeft = UiConstants.PADDING_CONTENT;
        int likePadding = UiConstants.ICON_SIZE;
        avatarSize = ResourceUtil.getDimen(R.dimen.dp_60);
        int descriptionTextSize = UiConstants.TEXT_SIZE_DESCRIPTION;
        int tagTextSize = UiConstants.TEXT_SIZE_TAG;
        int likeCountTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal6);
        int titleTextSize = UiConstants.TEXT_SIZE_TITLE;
        int titleColor = UiConstants.COLOR_TEXT_TITLE;
        int tagTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite2nd);
        int descriptionColor = ResourceUtil.getColor(R.color.Text_FloatWhite3rd);
        int descriptionLineSpace = ResourceUtil.getDimen(R.dimen.LineSpace_Normal4);
        setPadding(textPaddingHorizontal, 0, textPaddingHorizontal, 0);
        setOrientation(HORIZONTAL);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatimgcontents_radius_12));
        setGravity(Gravity.CENTER_VERTICAL);
        // The card's own size: width from dp_215 and height from dp_76, stored in minWidth and
        // maxWidth respectively.
        layoutParams = new LayoutParams(minWidth, maxWidth);
        setLayoutParams(layoutParams);

        layoutParams = new LayoutParams(avatarSize, avatarSize);
        avatarView = new RoundImageView(context);
        avatarView.setLayoutParams(layoutParams);
        avatarView.setRadius(avatarRadius);
        // The starting scale type; bindData sets it again in each image callback.
        avatarView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(avatarView);

        // The detail column gets weight 1 and is later placed in bottomLinearLayout, where it
        // takes the width the like column leaves.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        LinearLayout detailLayout = new LinearLayout(context);
        detailLayout.setLayoutParams(layoutParams);
        detailLayout.setPadding(textPaddingLeft, 0, 0, 0);
        detailLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleLinearLayout = new LinearLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = textPaddingHorizontal;
        titleLinearLayout.setLayoutParams(layoutParams);
        titleLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The title wraps its content on one line, so the tag follows right after it, and the
        // title is cut with an ellipsis once the row is full.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView = TextViewFactory.createTextView(context);
        titleView.setLayoutParams(layoutParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(titleColor);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLinearLayout.addView(titleView);

        // The tag has its own padding and small rounded background, with the same value used for
        // the gap to the title and for its horizontal padding.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = tagPadding;
        tagView = TextViewFactory.createTextView(context);
        tagView.setLayoutParams(layoutParams);
        tagView.setPadding(tagPadding, tagPaddingVertical, tagPadding, tagPaddingVertical);
        tagView.setTextColor(tagTextColor);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        tagView.setMaxLines(1);
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatimgcontents_radius_3));
        titleLinearLayout.addView(tagView);
        detailLayout.addView(titleLinearLayout);

        // Limited to two lines with an ellipsis; font padding is off so the line spacing set here
        // alone decides the gap between lines.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionView = TextViewFactory.createTextView(context);
        descriptionView.setLayoutParams(layoutParams);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
        descriptionView.setLineSpacing(descriptionLineSpace, 1.0f);
        descriptionView.setTextColor(descriptionColor);
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setIncludeFontPadding(false);
        detailLayout.addView(descriptionView);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout flowerLayout = new LinearLayout(context);
        flowerLayout.setLayoutParams(layoutParams);
        // The params object was already given to flowerLayout, so the margin set on that same
        // object afterwards still applies to it.
        layoutParams.leftMargin = likePadding;
        flowerLayout.setOrientation(LinearLayout.VERTICAL);
        flowerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // likePadding serves both as the icon's square size and as the like column's left margin.
        layoutParams = new LayoutParams(likePadding, likePadding);
        layoutParams.bottomMargin = tagPadding;
        likeIconView = new BKNImageView(context);
        likeIconView.setLayoutParams(layoutParams);
        likeIconView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_common_dianzan));
        likeIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        flowerLayout.addView(likeIconView);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        likeCountView = TextViewFactory.createTextView(context);
        likeCountView.setLayoutParams(layoutParams);
        likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, likeCountTextSize);
        likeCountView.setTextColor(descriptionColor);
        likeCountView.setMaxLines(1);
        likeCountView.setEllipsize(TextUtils.TruncateAt.END);
        flowerLayout.addView(likeCountView);

        // Bottom gravity lines up the bottom of the detail column with the bottom of the like
        // column; this row takes the card's width after the avatar.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        LinearLayout bottomLinearLayout = new LinearLayout(context);
        bottomLinearLayout.setLayoutParams(layoutParams);
        bottomLinearLayout.setOrientation(HORIZONTAL);
        bottomLinearLayout.setGravity(Gravity.BOTTOM);
        bottomLinearLayout.addView(detailLayout);
        bottomLinearLayout.addView(flowerLayout);
        addView(bottomLinearLayout);
    }

    public void bindData(WorldRoleInfo.RoleItem itemInfo) {
        // Each callback sets its scale type because a view bound before may have been left in the
        // other one: MATRIX for a loaded bitmap, FIT_XY for the default avatar shown on failure.
        ImageLoader.loadPathFull(itemInfo.avatarUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                avatarView.setScaleType(ImageView.ScaleType.MATRIX);
                avatarView.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {
                avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
                avatarView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.book_detail_user_default));
            }
        }, avatarSize, avatarSize, Bitmap.Config.RGB_565);
        titleView.setText(itemInfo.name);
        // The tag is hidden when null or empty, and made visible again otherwise, so a view that
        // was rebound shows the right state.
        if (TextUtils.isEmpty(itemInfo.tag)) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setVisibility(VISIBLE);
            tagView.setText(itemInfo.tag);
        }
        likeCountView.setText(NumberUtil.format(itemInfo.likeCount));
        descriptionView.setText(itemInfo.description);
    }
}
