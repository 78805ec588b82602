/*
 * Shows one reward as a vertical card: a two-line description, a fixed-size cover, a single-line
 * name, a progress line and a full-width action button. The constructor builds every child once,
 * and bindAward fills them from an AwardInfo.Detail. bindAward loads the first image, formats
 * progress from current and total, and enables the button only for a completed reward that has not
 * been received. The button's click opens a redemption page through CardNavigator, with the route
 * chosen by the detail's type.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import util.TextStyleUtil;

import model.AwardInfo;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

/**
 * 奖励 item 视图
 */
public class AwardItemView extends LinearLayout {
    public BKNTextView descriptionText;
    public BKNImageView coverImage;
    public BKNTextView nameText;
    public BKNTextView progressText;
    public BKNTextView actionButton;

    public AwardItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        int leftPadding = UiConstants.MARGIN_HORIZONTAL;
        int topAndBottomPadding = UiConstants.MARGIN_NORMAL;
        int smallMargin = UiConstants.MARGIN_SMALL;
        int tinyMargin = UiConstants.MARGIN_TINY;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sets a floor of dp_120 on the card's width. Most children wrap their content, so a
        // reward with short text would otherwise give a narrow card.
        setMinimumWidth(ResourceUtil.getDimen(R.dimen.dp_120));

        // 描述文案
        descriptionText = new BKNTextView(getContext());
        descriptionText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_DESC);
        descriptionText.setMaxLines(2);
        descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams descriptionTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descriptionTextLp.gravity = Gravity.CENTER_HORIZONTAL;
        descriptionTextLp.rightMargin = leftPadding;
        descriptionTextLp.leftMargin = leftPadding;
        descriptionTextLp.topMargin = tinyMargin;
        addView(descriptionText, descriptionTextLp);

        // 封面图
        coverImage = new BKNImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover has fixed pixel dimensions, and bindAward reads these same layout params as
        // the requested decode size. Changing them here also changes the size of the bitmap that
        // is loaded.
        LayoutParams coverImageLp = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_90),
                ResourceUtil.getDimen(R.dimen.dp_70));
        coverImageLp.topMargin = smallMargin;
        coverImageLp.bottomMargin = smallMargin;
        coverImageLp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(coverImage, coverImageLp);

        // 名称
        nameText = new BKNTextView(getContext());
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_INFO);
        LayoutParams nameTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameTextLp.leftMargin = nameTextLp.rightMargin = UiConstants.MARGIN_HORIZONTAL;
        nameTextLp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(nameText, nameTextLp);

        // 进度文案
        progressText = new BKNTextView(getContext());
        progressText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_INFO);
        LayoutParams progressTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressTextLp.gravity = Gravity.CENTER_HORIZONTAL;
        progressTextLp.topMargin = smallMargin;
        addView(progressText, progressTextLp);

        // 按钮
        actionButton = new BKNTextView(getContext());
        actionButton.setGravity(Gravity.CENTER);
        // The label is set once here. bindAward changes only the button's alpha and enabled state.
        actionButton.setText(ResourceUtil.getString(R.string.card_go_cash_award));
        actionButton.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        actionButton.setBackground(ImageUtil.getShapeRoundBg(0, 0, UiConstants.BUTTON_CORNER_RADIUS, ResourceUtil.getColor(R.color.CardColor_Main)));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_INFO);
        LayoutParams actionButtonLp = new LayoutParams(LayoutParams.MATCH_PARENT, UiConstants.BUTTON_HEIGHT);
        actionButtonLp.rightMargin = actionButtonLp.leftMargin = actionButtonLp.topMargin = topAndBottomPadding;
        actionButtonLp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(actionButton, actionButtonLp);
    }

    /**
     * awardId is used only by the button's click route, and isReceived only by the enabled check.
     * detail must be non-null because its fields are read without a check.
     */
    public void bindAward(final AwardInfo.Detail detail, final String awardId, boolean isReceived) {
        // 描述文案
        descriptionText.setText(detail.description);

        Pair<String, String>[] images = detail.images;
        // 名称
        nameText.setText(detail.name);

        // 封面图
        if (images != null && images.length > 0 && images[0] != null) {
            ImageLoader.loadPathFull(images[0].second, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    coverImage.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable failedDrawable) {
                }
            }, coverImage.getLayoutParams().width, coverImage.getLayoutParams().height, ImageLoader.getDefaultConfig());
        }

        // 进度文案
        String progress = ResourceUtil.getString(R.string.card_convert_progress_format, detail.current, detail.total);
        // The full line is the fixed prefix plus the formatted progress (for example from current
        // 3 and total 5). TextStyleUtil.highlight receives the whole line, the progress part and
        // CardColor_Dark.
        String progressTitle = "当前进度" + progress;
        SpannableString spannableString = TextStyleUtil.highlight(progressTitle, progress, ResourceUtil.getColor(R.color.CardColor_Dark));
        progressText.setText(spannableString);

        // 按钮
        if (detail.current == detail.total && !isReceived) {
            actionButton.setAlpha(1f);
            actionButton.setEnabled(true);
        } else {
            actionButton.setAlpha(0.4f);
            actionButton.setEnabled(false);
        }
        // The listener is attached in every case. Android does not deliver clicks to a disabled
        // view, so the route runs only while the button is enabled.
        actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Type 3 opens the redeem page with the award id alone. Every other type passes
                // the type along with the id.
                if (detail.type == 3) {
                    CardNavigator.openAwardRedeem(awardId);
                } else {
                    CardNavigator.openAwardRedeemWithType(awardId, detail.type);
                }
            }
        });
    }
}
