/*
 * Renders the top of a paragraph card: a quoted reference, an optional reward count, and an
 * optional attitude label with a matching background. onInitView looks up the child views. Only
 * under a ChapterTopicListPresenter does it copy the reading-theme, night-mode and skin state into
 * fields that later binds and the tag helpers read. bindData picks a label from mFaceKey, sets the
 * top margin from mIsFirst, and sets the reward strip's bottom padding from what ended up visible.
 * Icons and backgrounds are built on first use and reused by every later bind of the same holder.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.reply.ChapterTopicListPresenter;

import app.api.AppConstants;

import app.ui.TextFormatter;
import app.ui.ImageHelper;

@HolderLayoutId(R.layout.item_paragraph_card_top)
public class ParagraphCardTopViewHolder extends BaseXmlHolder<SimpleChapterBean> {

    /**
     * Set in onInitView and applied only to layoutReward when the reward count or the label is
     * showing.
     */
    public int bottomPadding;
    public BKNTextView tvRewardNumbers;
    public BKNImageView ivLabel;
    public BKNTextView tvLabel;
    public ViewGroup llCardLabel;
    public BKNTextView tvReference;

    /**
     * Lazily built by the tag helpers and kept for the holder's lifetime, so each is created at
     * most once per holder.
     */
    public Drawable caoIcon;
    public Drawable gengIcon;
    public Drawable zanIcon;
    public Drawable defaultBackground;

    public Drawable caoBackground;
    public Drawable gengBackground;
    public Drawable zanBackground;

    /**
     * These theme fields keep their defaults when the presenter is not a
     * ChapterTopicListPresenter. They are not changed after onInitView, which keeps the cached
     * drawables consistent with them.
     */
    public boolean isSkinDark = false;
    public SimpleReadSkinInfo skinInfo = null;
    public boolean isNightMode = false;
    public ViewGroup parentLayout;
    public ViewGroup layoutReward;

    public ParagraphCardTopViewHolder(@NonNull ViewGroup parent, int viewType) {
        super(parent, viewType);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        bottomPadding = AppConstants.DP_8;
        ivLabel = view.findViewById(R.id.iv_paragraph_card_label);
        tvLabel = view.findViewById(R.id.tv_paragraph_card_label);
        tvRewardNumbers = view.findViewById(R.id.tv_labels_reward_numbers);
        llCardLabel = view.findViewById(R.id.ll_card_label);
        tvReference = view.findViewById(R.id.tv_paragraph_ref);
        parentLayout = view.findViewById(R.id.parent_layout);
        layoutReward = view.findViewById(R.id.layout_reward);

        if (presenter instanceof ChapterTopicListPresenter) {
            isSkinDark = ((ChapterTopicListPresenter) presenter).isApplyThemeByReading();
            isNightMode = ((ChapterTopicListPresenter)presenter).isNightMode();
            skinInfo = ((ChapterTopicListPresenter) presenter).skinInfo;
            // Only the reading-theme case replaces the card background, using a rounded rect in
            // the content-card colour with an 18dp radius.
            if (isSkinDark) {
                this.view.setBackground(ImageHelper.createVerticalRoundRect(ReadingUiHelper.getContentCardBgColor(true, skinInfo), AppConstants.DP_18, true, false));
            }

            // Night colours for the label, reward text, reference and quote icon are set once
            // here; bindData never resets them.
            if (isNightMode) {
                int color40 = ResourceUtil.getColor(R.color.Reading_Text_40_night);
                int textColor16 = ResourceUtil.getColor(R.color.Reading_Text_16_night);
                tvLabel.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80_night));
                tvRewardNumbers.setTextColor(color40);
                tvReference.setTextColor(color40);
                ((ImageView)view.findViewById(R.id.iv_yinhao)).setColorFilter(textColor16, PorterDuff.Mode.SRC_IN);
            }
        }

    }

    @Override
    public void bindData(SimpleChapterBean data, int position) {
        // A zero or negative count hides the reward line. A positive count is formatted with
        // formatCompactCount and placed in the reward tips string together with the paragraph
        // word.
        if (data.mRewardNum > 0) {
            tvRewardNumbers.setText(ResourceUtil.getString(R.string.reward_topic_numbers_tips, ResourceUtil.getString(R.string.paragraph), TextFormatter.formatCompactCount(data.mRewardNum)));
            tvRewardNumbers.setVisibility(View.VISIBLE);
        } else {
            tvRewardNumbers.setVisibility(View.GONE);
        }

        // mFaceKey 1, 2 and 4 choose the label. Any other value hides the label and restores the
        // default background.
        if (data.mFaceKey > 0) {
            // The label strip is shown first and hidden again by the unmatched branch below. For
            // example, mFaceKey 3 ends with the default background and no label.
            llCardLabel.setVisibility(View.VISIBLE);

            if (data.mFaceKey == 1) {
                showCaoTag();
                tvLabel.setText(ResourceUtil.getString(R.string.attitude_label_cao_desc));
            } else if (data.mFaceKey == 2) {
                showGengTag();
                tvLabel.setText(ResourceUtil.getString(R.string.attitude_label_geng_desc));
            } else if (data.mFaceKey == 4) {
                showZanTag();
                tvLabel.setText(ResourceUtil.getString(R.string.attitude_label_zan_desc));
            } else {
                showDefaultBackground();
                llCardLabel.setVisibility(View.GONE);
            }
        } else {
            showDefaultBackground();
            llCardLabel.setVisibility(View.GONE);
        }

        // The cast requires the parent to supply MarginLayoutParams. The top margin is written on
        // every bind, so recycled cards do not keep another item's value.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // The first card sits flush at the top, and every later card gets a 12dp gap above it.
        if (data.mIsFirst) {
            marginLayoutParams.topMargin = 0;
        } else {
            marginLayoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        }

        tvReference.setText(data.mReference);


        // This is checked after both views have their visibility for this item. With mRewardNum 0
        // and mFaceKey 0, the strip gets no padding; if either one shows, it gets bottomPadding.
        if (tvRewardNumbers.getVisibility() == View.GONE && llCardLabel.getVisibility() == View.GONE) {
            layoutReward.setPadding(0, 0, 0, 0);
        } else {
            layoutReward.setPadding(0, 0, 0, bottomPadding);
        }
    }

    private void showDefaultBackground() {
        // Built once from the theme state captured in onInitView, then shared by every later bind
        // that shows no label.
        if (defaultBackground == null) {
            defaultBackground = ReadingUiHelper.getQuotedBgDrawable(isSkinDark, skinInfo);
        }
        parentLayout.setBackground(defaultBackground);
    }

    private void showCaoTag() {
        if (caoIcon == null) {
            // mutate gives this icon its own state, so the colour filter does not tint other uses
            // of the same vector drawable. The day or night colour is fixed when the icon is first
            // built.
            caoIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_paragraph_tag_cao).mutate();
            caoIcon.setColorFilter(ResourceUtil.getColor(isNightMode? R.color.Reading_Cao_Number_night : R.color.Reading_Cao_Number), PorterDuff.Mode.SRC_IN);
        }
        ivLabel.setImageDrawable(caoIcon);

        // The background follows the same lazy pattern, using the reading-theme flag and skin
        // captured at init.
        if (caoBackground == null) {
            caoBackground = ReadingUiHelper.getCaoBgDrawable(isSkinDark, skinInfo);
        }
        parentLayout.setBackground(caoBackground);
    }

    /**
     * Works like showCaoTag, with the geng icon, its day or night colour, and the geng background.
     */
    private void showGengTag() {
        if (gengIcon == null) {
            gengIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_paragraph_tag_geng).mutate();
            gengIcon.setColorFilter(ResourceUtil.getColor(isNightMode? R.color.Reading_Geng_Number_night : R.color.Reading_Geng_Number), PorterDuff.Mode.SRC_IN);
        }
        ivLabel.setImageDrawable(gengIcon);

        if (gengBackground == null) {
            gengBackground = ReadingUiHelper.getGengBgDrawable(isSkinDark, skinInfo);
        }
        parentLayout.setBackground(gengBackground);
    }

    /**
     * Works like showCaoTag, with the zan icon, its day or night colour, and the zan background.
     */
    private void showZanTag() {
        if (zanIcon == null) {
            zanIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_paragraph_tag_zan).mutate();
            zanIcon.setColorFilter(ResourceUtil.getColor(isNightMode? R.color.Reading_Zan_Number_night : R.color.Reading_Zan_Number), PorterDuff.Mode.SRC_IN);
        }
        ivLabel.setImageDrawable(zanIcon);

        if (zanBackground == null) {
            zanBackground = ReadingUiHelper.getZanBgDrawable(isSkinDark, skinInfo);
        }
        parentLayout.setBackground(zanBackground);
    }

}
