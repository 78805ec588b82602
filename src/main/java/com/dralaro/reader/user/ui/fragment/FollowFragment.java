/*
 * Two-tab page showing followed users and followed talks, built on a simple tab page base. Results
 * from opened pages keep follow state in step: request code 10 carries a user name with an int
 * status, and 12 carries a talk id with a boolean.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;

import app.user.presenter.FollowPresenter;
import com.dralaro.reader.base.fragment.BaseSimpleTabPageFragment;
import com.dralaro.reader.user.ui.holder.TalkViewHolder;
import com.dralaro.reader.user.ui.holder.UserViewHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * Description:我的关注
 */
public class FollowFragment extends BaseSimpleTabPageFragment<FollowPresenter> {

    // 入参 用户名
    public static final String BUNDLE_USER_NAME_KEY = "BUNDLE_KEY_USER_NAME";

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Code 10 results are matched by user name; -1 is the default for a missing status and
            // skips the update.
            if (requestCode == 10) {
                if (data != null) {
                    String userName = data.getStringExtra("user_name");
                    int followStatus = data.getIntExtra("follow_status", -1);
                    if (followStatus != -1) {
                        mPresenter.updateFollowByUsername(userName, followStatus);
                    }
                }
            } else if (requestCode == 12) {
                if (data != null) {
                    String talkId = data.getStringExtra("talkId");
                    // A missing extra defaults to false, so a code 12 result without it is applied
                    // as not following.
                    boolean followStatus = data.getBooleanExtra("follow_status", false);
                    mPresenter.updateFollowByTalkId(talkId, followStatus);
                }
            }
        }
    }

    @Override
    public int getDefaultTab() {
        // Index 0 opens the user tab, the first entry in getTabTitles.
        return 0;
    }

    @Override
    public String[] getTabTitles() {
        return new String[]{ResourceUtil.getString(R.string.follow_tab_user), ResourceUtil.getString(R.string.follow_tab_talk)};
    }

    @Override
    public void initTabPages() {
        // Types are registered in the same order as the tab titles: 1 for users, 2 for talks.
        setTabItemType(1, UserViewHolder.class);
        setTabItemType(2, TalkViewHolder.class);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.follow_title);
    }

    @Override
    public boolean enableGesture() {
        // Returning false turns off gesture handling for this page.
        return false;
    }

}
