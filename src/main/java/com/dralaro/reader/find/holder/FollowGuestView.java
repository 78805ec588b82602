/*
 * Empty-page view shown to guests: a card with rounded top corners, padded from the top, with a
 * tip text and a login-now action that opens the login screen. Both constructors run the same
 * setup, so it applies whether the view is built in code or inflated from XML.
 */
package com.dralaro.reader.find.holder;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.view.CommonEmptyPage;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

public class FollowGuestView extends CommonEmptyPage {

    public FollowGuestView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setBackgroundResource(R.drawable.shape_bg_contentcard_bk_top_radius_24);
        setPadding(0, ResourceUtil.getDimen(R.dimen.dp_72), 0, 0);
        setDescRes(R.string.follow_guest_tips);
        setJumpActionRes(R.string.login_now, new Runnable() {
            @Override
            public void run() {
                AppRouter.openLogin();
            }
        });
    }

    public FollowGuestView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
}
