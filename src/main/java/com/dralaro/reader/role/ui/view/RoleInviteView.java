/*
 * Shows a clickable pill whose look follows the presenter: hidden when presenter.canInvite is
 * false, an impression style with the remaining impression count once presenter.invited is true,
 * and otherwise an invite style with a second line showing the code count. setRoleData only stores
 * the presenter, and its fields are read when updateView or a click runs, so callers must call
 * updateView after those fields change. Both background drawables are loaded once in initView and
 * swapped on each update.
 */
package com.dralaro.reader.role.ui.view;

import presenter.RoleDetailPresenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import statistics.StatisticsHelper;
import constants.UiConstants;
import app.login.LoginChecker;

/**
 * Invite / impression pill whose background, text and second line depend on presenter.canInvite and
 * presenter.invited.
 */
public class RoleInviteView extends LinearLayout {
    public BKNTextView tvInvite;
    public BKNTextView tvCode;
    /**
     * Loaded once and reused by updateView: drawableNormal for the invite style,
     * drawableImpression for the impression style.
     */
    public Drawable drawableNormal;
    public Drawable drawableImpression;
    public RoleDetailPresenter presenter;

    public RoleInviteView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        drawableNormal =
                ResourceUtil.getDrawable(R.drawable.shape_cardcolor_dark_radius_20);
        drawableImpression =
                ResourceUtil.getDrawable(R.drawable.shape_bg_newusertimetop_radius);

        setOrientation(VERTICAL);
        setPadding(
                UiConstants.innerPadding, UiConstants.margin, UiConstants.innerPadding, UiConstants.margin);
        LayoutParams selfLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(selfLayoutParams);

        // 邀请语
        tvInvite = new BKNTextView(context);
        // These text settings match the invite branch of updateView, so the pill looks the same
        // before the first update.
        tvInvite.setText(ResourceUtil.getString(R.string.role_invite));
        tvInvite.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.inviteTextSize);
        tvInvite.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        tvInvite.getPaint().setFakeBoldText(true);
        LayoutParams inviteLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(tvInvite, inviteLayoutParams);

        // 邀请码
        tvCode = new BKNTextView(context);
        // The second line shows a code count of 1 until updateView writes the presenter's count.
        tvCode.setText(ResourceUtil.getString(R.string.role_one_invite_code, 1));
        tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.codeTextSize);
        tvCode.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3));
        LayoutParams codeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeLayoutParams.topMargin = UiConstants.smallGap;
        addView(tvCode, codeLayoutParams);

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Clicks need login and presenter.canInvite to be true. When presenter.invited is true an event
                // is tracked. Otherwise presenter.inviteActorId is passed to onSelectActor if it is not empty.
                // With p false and t empty, nothing happens.
                if (!LoginChecker.isLoggedIn()) {
                    return;
                }
                if (presenter != null && presenter.canInvite) {
                    if (presenter.invited || TextUtils.isEmpty(presenter.inviteActorId)) {
                        if (presenter.invited) {
                            StatisticsHelper.track("brinotro_actor_like_score");
                        }
                    } else {
                        presenter.getView().onSelectActor(presenter.inviteActorId);
                    }
                }
            }
        });
    }

    /**
     * 更新视图
     */
    public void updateView() {
        // Without a presenter the view keeps its last state, visibility included.
        if (null == presenter) {
            return;
        }

        // When invites are not allowed the pill is removed from layout and the rest is skipped.
        if (!presenter.canInvite) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Each branch resets background, text size, colour, bold and the second line's visibility,
        // so switching between styles leaves no leftover styling.
        if (presenter.invited) {
            // 已有印象，展示剩余印象数
            setBackground(drawableImpression);
            // Starts with a count of 100. A negative presenter.shownImpressionCount keeps this text, since only
            // values of 0 or more overwrite it.
            tvInvite.setText(
                    ResourceUtil.getString(R.string.role_impression_remain, 100));
            tvInvite.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.impressionTextSize);
            tvInvite.setTextColor(UiConstants.accentColor);
            tvInvite.getPaint().setFakeBoldText(false);
            // The code line is hidden in impression style, so only the remaining-count text shows.
            tvCode.setVisibility(GONE);

            int impressionCount = presenter.shownImpressionCount;
            if (impressionCount > 0) {
                tvInvite.setText(ResourceUtil.getString(R.string.role_impression_remain,
                        impressionCount));
            } else if (impressionCount == 0) {
                tvInvite.setText(ResourceUtil.getString(R.string.role_impression_remain_null));
            }

        } else {
            // 没有印象 展示邀请码数量
            setBackground(drawableNormal);
            tvInvite.setText(ResourceUtil.getString(R.string.role_invite));
            tvInvite.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.inviteTextSize);
            tvInvite.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
            tvInvite.getPaint().setFakeBoldText(true);
            tvCode.setVisibility(VISIBLE);

            // A negative codeCount keeps tvCode's earlier text, either the initial count of 1 or
            // the last value written; 0 shows the R.string.free text instead of a count.
            int codeCount = presenter.codeCount;
            if (codeCount > 0) {
                tvCode.setText(ResourceUtil.getString(R.string.role_one_invite_code,
                        codeCount));
            } else if (codeCount == 0) {
                tvCode.setText(ResourceUtil.getString(R.string.free));
            }
        }
    }

    /**
     * Only stores the presenter; updateView must run afterwards to apply it.
     */
    public void setRoleData(RoleDetailPresenter mRoleData) {
        this.presenter = mRoleData;
    }
}
