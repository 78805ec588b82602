/*
 * Builds one user row for the follow and fan lists: an info column with the avatar and nickname
 * above a one-line bio, and a fixed-size follow button on the right. The two public bind methods
 * differ only in which name field they read (userName or targetUserName). Both go through
 * bindUser, which sets the texts, hides an empty bio and colours the follow button from
 * followState.
 */
package com.dralaro.reader.user.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.view.CommonAvatarNameView;
import com.dralaro.reader.widget.view.CommonFollowView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import userbean.FollowItemBean;

/**
 * 用户关注/粉丝列表条目：头像昵称、简介与关注按钮
 */
public class UserFollowItemView extends LinearLayout {
    public CommonAvatarNameView avatarNameView;
    public TextView descView;
    public CommonFollowView followView;

    public UserFollowItemView(@NonNull Context context) {
        super(context);
        int horizontalMargin = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(horizontalMargin, AppConstants.DP_12, horizontalMargin, AppConstants.DP_12);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the info column take all the width that the fixed dp_72 by
        // dp_24 follow button leaves, with a DP_12 gap before the button.
        LayoutParams infoParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        infoParams.rightMargin = AppConstants.DP_12;
        addView(infoLayout, infoParams);

        avatarNameView = new CommonAvatarNameView(context);
        infoLayout.addView(avatarNameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        descView = new TextView(context);
        descView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        descView.setMaxLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_6);
        infoLayout.addView(descView, descParams);

        followView = new CommonFollowView(context);
        followView.setIconColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
        addView(followView, new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_72), ResourceUtil.getDimen(R.dimen.dp_24)));
    }

    /**
     * 粉丝列表（FansPresenter 解析的字段）
     */
    public void bind(FollowItemBean item, int position) {
        // Reads item.userName, while bindFollow reads item.targetUserName. The row therefore shows
        // whichever name that field holds for the chosen method.
        bindUser(item.avatar, item.userName, item.name, item.description, item.followState);
    }

    /**
     * 关注列表（FollowPresenter 解析的字段）
     */
    public void bindFollow(FollowItemBean item, int position) {
        bindUser(item.avatar, item.targetUserName, item.name, item.description, item.followState);
    }

    private void bindUser(String avatar, String userName, String nick, String desc, int followState) {
        avatarNameView.setUserInfo(avatar, nick, userName);
        descView.setText(desc);
        // When the bio is empty, only the avatar row remains, and the row's vertical centring
        // keeps it level with the button.
        descView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
        // 状态 3、4 为未关注
        boolean notFollowed = followState == 3 || followState == 4;
        // notFollowed chooses between two background pairs. For example, followState 4 gets
        // BranColor_Main_L2 and BranColor_Main_L3, while any other state, such as 1, gets
        // DividedLine and Bg_FloatContentCard.
        followView.setFollowState(followState);
        followView.setBackgroundColors(
                ResourceUtil.getColor(notFollowed ? R.color.BranColor_Main_L2 : R.color.DividedLine),
                ResourceUtil.getColor(notFollowed ? R.color.BranColor_Main_L3 : R.color.Bg_FloatContentCard));
        // The text colour tests only state 3. State 3 uses BranColor_Main_D, while state 4 shares
        // Text_40 with the followed states, so the two unfollowed states look different only in
        // text colour.
        followView.setTextColor(ResourceUtil.getColor(followState == 3 ? R.color.BranColor_Main_D : R.color.Text_40));
    }
}
