/*
 * A row of three labelled counters (roast, "geng", like) with a dot and count each, plus a
 * reward-count line. The constructors inflate nothing: applyTheme inflates view_attitude_labels,
 * binds every field and applies day or night styling. It must therefore run before setCounts,
 * which only fills the views it found. In night mode, icons are drawn at half opacity and count
 * texts use the night color.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.FontUtil;
import app.ui.ImageHelper;
import app.ui.TextFormatter;

import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 章评 吐槽 赞的带数字的标签
 */
public class AttitudeLabelsView extends RelativeLayout {
    public ViewGroup genLayout;
    public ViewGroup roastLayout;
    public ViewGroup likeLayout;
    public TextView genCountView;
    public TextView roastCountView;
    public TextView likeCountView;
    public TextView rewardNumView;

    public AttitudeLabelsView(Context context) {
        super(context);
    }

    public AttitudeLabelsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AttitudeLabelsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void applyTheme(boolean isNight) {
        // This one color serves both the count text in night mode and the shared dot background
        // below.
        int color = isNight ? ResourceUtil.getColor(R.color.Reading_Text_80_night) :
                ResourceUtil.getColor(R.color.Reading_Text_80);
        LayoutInflater.from(getContext()).inflate(R.layout.view_attitude_labels, this);
        // A single drawable instance is set as the background of all three dot views.
        Drawable dotBg = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), color);
        // 吐槽
        roastLayout = findViewById(R.id.layout_label_cao);
        // Each label layout reuses the same child ids, so lookups are scoped to that layout rather
        // than to the whole view.
        roastCountView = roastLayout.findViewById(R.id.tv_label_count);
        // mutate() keeps the alpha change from affecting other users of the same vector icon.
        Drawable roast = ImageHelper.loadVectorDrawable(R.drawable.icon_menu_cao).mutate();
        if (isNight) {
            // 127 out of the 0–255 alpha range draws the icon at about half opacity.
            roast.setAlpha(127);
            roastCountView.setTextColor(color);
        }
        ((ImageView) roastLayout.findViewById(R.id.iv_label_icon)).setImageDrawable(roast);
        roastLayout.findViewById(R.id.view_dot).setBackground(dotBg);
        FontUtil.applyFont(roastCountView);

        // 耿直
        genLayout = findViewById(R.id.layout_label_geng);
        genCountView = genLayout.findViewById(R.id.tv_label_count);
        Drawable geng = ImageHelper.loadVectorDrawable(R.drawable.icon_menu_geng).mutate();
        if (isNight) {
            geng.setAlpha(127);
            genCountView.setTextColor(color);
        }
        ((ImageView) genLayout.findViewById(R.id.iv_label_icon)).setImageDrawable(geng);
        genLayout.findViewById(R.id.view_dot).setBackground(dotBg);
        FontUtil.applyFont(genCountView);

        // 赞
        likeLayout = findViewById(R.id.layout_label_zan);
        likeCountView = likeLayout.findViewById(R.id.tv_label_count);
        Drawable zan = ImageHelper.loadVectorDrawable(R.drawable.icon_menu_zan).mutate();
        if (isNight) {
            zan.setAlpha(127);
            likeCountView.setTextColor(color);
        }
        ((ImageView) likeLayout.findViewById(R.id.iv_label_icon)).setImageDrawable(zan);
        likeLayout.findViewById(R.id.view_dot).setBackground(dotBg);
        FontUtil.applyFont(likeCountView);

        // 打赏数
        rewardNumView = findViewById(R.id.tv_labels_reward_numbers);

        // Only night mode overrides the reward text color; day mode keeps the color from the
        // layout.
        if (isNight) {
            rewardNumView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40_night));
        }
    }

    /**
     * bean must be non-null, and applyTheme must already have run. A positive count shows that
     * label's dot and formatted count.
     */
    public void setCounts(SimpleChapterBean bean) {
        if (bean.mStem > 0) {
            genLayout.findViewById(R.id.view_dot).setVisibility(View.VISIBLE);
            genCountView.setVisibility(View.VISIBLE);
            genCountView.setText(TextFormatter.formatCount(bean.mStem));

        } else {
            // A zero or negative count leaves the count hidden and adds dp_28 of right padding to
            // the label instead.
            genLayout.setPadding(0, 0, ResourceUtil.getDimen(R.dimen.dp_28), 0);
        }
        if (bean.mRoast > 0) {
            roastLayout.findViewById(R.id.view_dot).setVisibility(View.VISIBLE);
            roastCountView.setVisibility(View.VISIBLE);
            roastCountView.setText(TextFormatter.formatCount(bean.mRoast));

        } else {
            roastLayout.setPadding(0, 0, ResourceUtil.getDimen(R.dimen.dp_28), 0);
        }
        if (bean.mLike > 0) {
            likeLayout.findViewById(R.id.view_dot).setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(TextFormatter.formatCount(bean.mLike));
        } else {
            likeLayout.setPadding(0, 0, ResourceUtil.getDimen(R.dimen.dp_28), 0);
        }
        if (bean.mRewardNum > 0) {
            rewardNumView.setVisibility(View.VISIBLE);
            // The tip is filled with the unit name, which is "paragraph" when mParagraphId is
            // positive and "chapter" otherwise, followed by the formatted reward count.
            rewardNumView.setText(ResourceUtil.getString(R.string.reward_topic_numbers_tips,
                   ResourceUtil.getString(bean.mParagraphId > 0 ? R.string.paragraph : R.string.chapter),
                    TextFormatter.formatCount(bean.mRewardNum)));
        } else {
            rewardNumView.setVisibility(GONE);
        }
    }
}
