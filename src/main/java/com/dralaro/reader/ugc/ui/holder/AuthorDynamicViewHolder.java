/*
 * Binds one author post card: body text plus one optional attachment, which is an image strip, a
 * vote, or a thanks-user row. onInitView looks up the child views once, sets the spacing and, when
 * the presenter is a ReadEngineCallback, applies reading night colors. bindData then picks the
 * attachment from the topic channel.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ugc.detail.ReadDynamicDetailPresenter;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.widget.view.TicketThanksUserView;
import com.dralaro.reader.widget.view.TopicImageView;
import com.dralaro.reader.widget.view.VoteView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.reading.callback.ReadEngineCallback;

/**
 * The BaseXmlHolder base inflates this layout; onInitView then looks up the views below inside it.
 */
@HolderLayoutId(R.layout.view_author_dynamic)
public class AuthorDynamicViewHolder extends BaseXmlHolder<TopicBean> {

    public ThemeFrameLayout dynamicTypeLayout;
    public TopicImageView topicImage;
    public TicketThanksUserView thanksUserView;
    public TextView contentView;
    public VoteView voteView;

    public AuthorDynamicViewHolder(@NonNull ViewGroup parent, int layoutResID) {
        super(parent, layoutResID);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        contentView = view.findViewById(R.id.tv_dynamic_content);
        dynamicTypeLayout = view.findViewById(R.id.layout_dynamic_type);
        // The three attachment views live inside dynamicTypeLayout, so hiding that container hides
        // all of them at once.
        topicImage = dynamicTypeLayout.findViewById(R.id.view_topic_image);
        voteView = dynamicTypeLayout.findViewById(R.id.view_vote);
        thanksUserView = dynamicTypeLayout.findViewById(R.id.view_thank_user);

        final int padding16 = AppConstants.DP_16;
        final int padding4 = AppConstants.DP_4;
        // Padding is 16 dp on every side. Margins of 16 dp left and right and 4 dp top and bottom
        // are set only when the params are RecyclerView's; with other params the margins are
        // skipped.
        view.setPadding(padding16, padding16, padding16, padding16);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams instanceof RecyclerView.LayoutParams) {
            ((RecyclerView.LayoutParams) layoutParams).setMargins(padding16, padding4, padding16, padding4);
        }

        // Theming needs a ReadEngineCallback presenter. With any other presenter, the text color,
        // link handling and background stay as the layout defines them.
        if(presenter instanceof ReadEngineCallback) {
            boolean isNightMode = ((ReadEngineCallback) presenter).isNightMode();
            dynamicTypeLayout.setNightMode(isNightMode);
            // LinkMovementMethod lets clickable spans inside contentSpan react to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            if(isNightMode) {
                int nightTextColor = ResourceUtil.getColor(R.color.Reading_Text_80_night);
                contentView.setTextColor(nightTextColor);
            }
            // The card background is a rounded shape built with DP_12 and the float-card color for
            // the current day or night mode.
            view.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_12, ResourceUtil.getColor(isNightMode ? R.color.Reading_Bg_FloatContentCard_night : R.color.Reading_Bg_FloatContentCard)));
        }
    }

    @Override
    public void bindData(TopicBean topic, int position) {
        contentView.setText(topic.contentSpan);
        // Each channel branch shows one attachment view and hides the other two. This matters
        // because a recycled holder may still show the attachment from its last topic.
        if(TextUtils.equals(topic.channel, "img_txt")) {
            if(topic.imgs != null && topic.imgs.size() > 0) {
                topicImage.setImageUrls(topic.imgs);
                topicImage.setVisibility(View.VISIBLE);
                dynamicTypeLayout.setVisibility(View.VISIBLE);
                voteView.setVisibility(View.GONE);
                thanksUserView.setVisibility(View.GONE);
            } else {
                // An img_txt topic with a null or empty image list hides the whole attachment area
                // and leaves only the text.
                dynamicTypeLayout.setVisibility(View.GONE);
            }
        } else if(TextUtils.equals(topic.channel, "vote")) {
            if(topic.voteBean != null) {
                voteView.setData(topic.voteBean, null, false, true, true);
                voteView.setVisibility(View.VISIBLE);
                dynamicTypeLayout.setVisibility(View.VISIBLE);
                thanksUserView.setVisibility(View.GONE);
                topicImage.setVisibility(View.GONE);
            } else {
                dynamicTypeLayout.setVisibility(View.GONE);
            }
        } else if(TextUtils.equals(topic.channel, "thank")) {
            if(topic.userInfo != null) {
                thanksUserView.setItems(topic.userInfo);
                thanksUserView.setVisibility(View.VISIBLE);
                dynamicTypeLayout.setVisibility(View.VISIBLE);
                voteView.setVisibility(View.GONE);
                topicImage.setVisibility(View.GONE);
            } else {
                dynamicTypeLayout.setVisibility(View.GONE);
            }
        } else {
            // Any channel other than img_txt, vote or thank hides the attachment area.
            dynamicTypeLayout.setVisibility(View.GONE);
        }
    }
}
