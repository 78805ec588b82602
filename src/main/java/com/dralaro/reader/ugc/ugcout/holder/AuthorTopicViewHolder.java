/*
 * Adapts AuthorTopicItemView to the list's holder base, styling it by the presenter type once at
 * view init and delegating each bind to the view. Under FollowPresenter the inner content gets
 * page padding and the card color inside a darker 8dp-padded outer background; under
 * UserHomePresenter the view gets page padding and 8dp side margins, and each bind also applies a
 * position-based card background.
 */
package com.dralaro.reader.ugc.ugcout.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.user.presenter.UserHomePresenter;

import app.find.follow.FollowPresenter;

import app.ui.card.ContentCardUtil;

/***
 * 关注频道及用户主页使用。
 */
public class AuthorTopicViewHolder extends BaseHolder<AuthorTopicItemView, TopicBean> {

    public AuthorTopicViewHolder(@NonNull AuthorTopicItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        // The presenter type is checked once at init; any other presenter leaves the view as it
        // was inflated.
        if (presenter instanceof FollowPresenter) {
            // The inner content holds the light card color and page padding, while the outer
            // view's darker color shows in its 8dp side padding, which gives the card an inset
            // look.
            view.getContentLayout().setPadding(AppConstants.PAGE_PADDING, 0, AppConstants.PAGE_PADDING, 0);
            view.getContentLayout().setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
            view.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

            view.setPadding(AppConstants.DP_8, 0, AppConstants.DP_8, 0);
            ConstraintLayout.MarginLayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(AppConstants.DP_8);
            lp.setMarginStart(AppConstants.DP_8);
        } else if (presenter instanceof UserHomePresenter) {
            view.setPadding(AppConstants.PAGE_PADDING, 0, AppConstants.PAGE_PADDING, 0);

            ConstraintLayout.MarginLayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(AppConstants.DP_8);
            lp.setMarginStart(AppConstants.DP_8);
            // Replaces the MATCH_PARENT/WRAP_CONTENT params set in AuthorTopicItemView with params
            // that add 8dp side margins.
            view.setLayoutParams(lp);
        }
    }

    @Override
    public void bindData(TopicBean bean, int position) {
        // The view is bound first; on user home the card background is then applied from the
        // holder, bean, position and divider line.
        view.bind(bean);
        if (presenter instanceof UserHomePresenter) {
            ContentCardUtil.applyCardBackground(this, bean, position, view.getDividerLine());
        }
    }
}
