/*
 * Builds, entirely in code, the panel shown when a video ends: a header with a close button, a
 * scrollable body with an update-reminder switch row and three recommended-video tiles, and a
 * bottom row with back and play-next buttons. onCreateView creates every view, keeps the
 * interactive ones in public fields, wires their click handlers, and then asks the
 * VideoEndPresenter to load data and refresh the follow state. The presenter's recommend.topics
 * list is what finishWithEpisode reads. Choosing a tile, pressing play-next, or letting the
 * five-second countdown from startCountDown run out sets an OK result carrying the chosen topic's
 * bookId and closes the panel. onPause stops that countdown.
 */
package com.dralaro.reader.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.video.view.VideoCoverView;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.login.LoginChecker;

import push.PushManager;
import push.PushSwitchHelper;

import video.presenter.VideoEndPresenter;

/**
 * The view fields stay null until onCreateView runs, and startCountDown and onPause both use
 * playNextView, so they depend on the view tree already being built.
 */
public class VideoEndFragment extends BaseFragment<VideoEndPresenter> {

    /**
     * Bundle key string for the video id, exposed publicly; no code in this class reads it.
     */
    public static final String KEY_VIDEO_ID = "BUNDLE_VIDEO_ID";
    public LinearLayout contentLayout;
    public BKNImageView closeButton;
    public BKNTextView titleView;
    public BKNTextView playNextView;
    public LinearLayout firstVideoLayout;
    public LinearLayout secondVideoLayout;
    public LinearLayout thirdVideoLayout;
    public LinearLayout updateNotifyLayout;
    public SwitchView updateSwitch;
    public CommonCompositeView compositeView;
    /**
     * Holds at most one auto-play timer. startCountDown and onPause cancel it and set it to null,
     * so a stale timer cannot later call finishWithEpisode after a restart or a pause.
     */
    public CountDownTimer countDownTimer;
    public BKNTextView backButton;
    public BKNTextView moreVideoTitle;
    /**
     * Each cover view is constructed with the same itemWidth as its tile, so cover and title line
     * up in every column.
     */
    public VideoCoverView firstCoverView;
    public VideoCoverView secondCoverView;
    public VideoCoverView thirdCoverView;
    public BKNTextView firstTitleView;
    public BKNTextView secondTitleView;
    public BKNTextView thirdTitleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        // textColor is shared by the header, the bell icon and the row texts. rowHeight (dp_56)
        // sizes both the reminder row and the "more videos" heading.
        int textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        int rowHeight = ResourceUtil.getDimen(R.dimen.dp_56);
        // The root FrameLayout stacks compositeView first and contentLayout second, both matching
        // the parent, so the content is drawn over the composite view.
        FrameLayout layout = new FrameLayout(getContext());
        layout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_24));

        compositeView = new CommonCompositeView(getContext());
        FrameLayout.LayoutParams compositeLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.addView(compositeView, compositeLp);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.addView(contentLayout, contentLp);

        LinearLayout titleRow = new LinearLayout(getContext());
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        // Only the left edge gets padding. The close button's own 14-unit padding supplies the
        // spacing on the right.
        titleRow.setPadding(AppConstants.PADDING_HORIZONTAL, 0, 0, 0);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_48);
        contentLayout.addView(titleRow, titleLp);

        titleView = new BKNTextView(getContext());
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(textColor);
        titleView.setText(ResourceUtil.getString(R.string.video_finish_already));
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        titleRow.addView(titleView, textLp);

        closeButton = new BKNImageView(getContext());
        closeButton.setPadding(AppConstants.DP_14, AppConstants.DP_14, AppConstants.DP_14, AppConstants.DP_14);
        closeButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Reading_Text_80)));
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(AppConstants.DP_48, AppConstants.DP_48);
        titleRow.addView(closeButton, backLp);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        // The scroll area has a fixed dp_309 height. Content taller than that scrolls, while
        // bottomRow stays directly below it in contentLayout.
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_309));
        contentLayout.addView(scrollView, scrollLp);

        LinearLayout detailLayout = new LinearLayout(getContext());
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        detailLayout.setPadding(AppConstants.PADDING_HORIZONTAL, 0, AppConstants.PADDING_HORIZONTAL, 0);
        LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollView.addView(detailLayout, detailLp);

        updateNotifyLayout = new LinearLayout(getContext());
        updateNotifyLayout.setOrientation(LinearLayout.HORIZONTAL);
        updateNotifyLayout.setGravity(Gravity.CENTER_VERTICAL);
        updateNotifyLayout.setPadding(AppConstants.PADDING_HORIZONTAL, 0, AppConstants.PADDING_HORIZONTAL, 0);
        updateNotifyLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_reading_bg_floatcontentcard_light_radius_12));
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        detailLayout.addView(updateNotifyLayout, rowLp);

        AppCompatImageView lingdangImg = new BKNImageView(getContext());
        lingdangImg.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_lingdang, textColor));
        LinearLayout.LayoutParams lingdangLp =
                new LinearLayout.LayoutParams(AppConstants.DP_16, AppConstants.DP_16);
        updateNotifyLayout.addView(lingdangImg, lingdangLp);

        BKNTextView lingdangText = new BKNTextView(getContext());
        lingdangText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        lingdangText.setTextColor(textColor);
        lingdangText.setText(ResourceUtil.getString(R.string.read_menu_update_notify_switch));
        lingdangText.setSingleLine();
        lingdangText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lingdangTextLp =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lingdangTextLp.leftMargin = AppConstants.DP_6;
        lingdangTextLp.rightMargin = AppConstants.DP_6;
        updateNotifyLayout.addView(lingdangText, lingdangTextLp);

        updateSwitch = new SwitchView(getContext());
        // The switch starts off. The click handler never flips it locally; it only sets the state
        // reported back by PushSwitchHelper.
        updateSwitch.setChecked(false);
        LinearLayout.LayoutParams switchLp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        updateNotifyLayout.addView(updateSwitch, switchLp);

        moreVideoTitle = new BKNTextView(getContext());
        moreVideoTitle.getPaint().setFakeBoldText(true);
        moreVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        moreVideoTitle.setTextColor(textColor);
        moreVideoTitle.setText(ResourceUtil.getString(R.string.more_nice_video));
        moreVideoTitle.setPadding(0, AppConstants.DP_24, 0, 0);
        LinearLayout.LayoutParams videoTitleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        detailLayout.addView(moreVideoTitle, videoTitleLp);

        LinearLayout videoCoverLayout = new LinearLayout(getContext());
        videoCoverLayout.setOrientation(LinearLayout.HORIZONTAL);
        videoCoverLayout.setPadding(0, AppConstants.DP_8, 0, AppConstants.DP_32);
        LinearLayout.LayoutParams videoCoverLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailLayout.addView(videoCoverLayout, videoCoverLp);


        // The screen width minus two DP_32 widths is split into three equal tiles. This remainder
        // is where the detail padding and the middle tile's margins must fit. For example, with a
        // 1080-pixel screen and a DP_32 of 96 pixels, (1080 - 192) / 3 = 296 pixels per tile.
        // Integer division drops up to 2 pixels.
        int itemWidth = (ScreenUtil.getScreenWidth() - AppConstants.DP_32 * 2) / 3;

        firstVideoLayout = new LinearLayout(getContext());
        firstVideoLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(
                itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        videoCoverLayout.addView(firstVideoLayout, firstLp);

        firstCoverView = new VideoCoverView(getContext(), itemWidth);
        LinearLayout.LayoutParams firstImgLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstVideoLayout.addView(firstCoverView, firstImgLp);
        firstTitleView = new BKNTextView(getContext());
        firstTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        firstTitleView.setTextColor(AppConstants.COLOR_TEXT_80);
        // Each tile title starts with the same string as the section heading.
        firstTitleView.setText(ResourceUtil.getString(R.string.more_nice_video));
        firstTitleView.setPadding(0, AppConstants.DP_10, 0, 0);
        firstTitleView.setSingleLine();
        firstTitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams firstTextLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstVideoLayout.addView(firstTitleView, firstTextLp);

        secondVideoLayout = new LinearLayout(getContext());
        secondVideoLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams secondLp = new LinearLayout.LayoutParams(
                itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the middle tile has side margins, which give the gap between all three tiles.
        secondLp.leftMargin = AppConstants.PADDING_HORIZONTAL;
        secondLp.rightMargin = AppConstants.PADDING_HORIZONTAL;
        videoCoverLayout.addView(secondVideoLayout, secondLp);

        secondCoverView = new VideoCoverView(getContext(), itemWidth);
        LinearLayout.LayoutParams secondImgLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondVideoLayout.addView(secondCoverView, secondImgLp);
        secondTitleView = new BKNTextView(getContext());
        secondTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        secondTitleView.setTextColor(AppConstants.COLOR_TEXT_80);
        secondTitleView.setText(ResourceUtil.getString(R.string.more_nice_video));
        secondTitleView.setPadding(0, AppConstants.DP_10, 0, 0);
        secondTitleView.setSingleLine();
        secondTitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams secondTextLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondVideoLayout.addView(secondTitleView, secondTextLp);

        thirdVideoLayout = new LinearLayout(getContext());
        thirdVideoLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams thirdLp = new LinearLayout.LayoutParams(
                itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        videoCoverLayout.addView(thirdVideoLayout, thirdLp);

        thirdCoverView = new VideoCoverView(getContext(), itemWidth);
        LinearLayout.LayoutParams thirdImgLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        thirdVideoLayout.addView(thirdCoverView, thirdImgLp);
        thirdTitleView = new BKNTextView(getContext());
        thirdTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        thirdTitleView.setTextColor(AppConstants.COLOR_TEXT_80);
        thirdTitleView.setText(ResourceUtil.getString(R.string.more_nice_video));
        thirdTitleView.setPadding(0, AppConstants.DP_10, 0, 0);
        thirdTitleView.setSingleLine();
        thirdTitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams thirdTextLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        thirdVideoLayout.addView(thirdTitleView, thirdTextLp);

        LinearLayout bottomRow = new LinearLayout(getContext());
        bottomRow.setPadding(AppConstants.PADDING_HORIZONTAL, 0, AppConstants.PADDING_HORIZONTAL, AppConstants.DP_9);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bottomRowLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(bottomRow, bottomRowLp);

        backButton = new BKNTextView(getContext());
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        backButton.setTextColor(AppConstants.COLOR_TEXT_80);
        backButton.setText(ResourceUtil.getString(R.string.back));
        backButton.setSingleLine();
        backButton.setGravity(Gravity.CENTER);
        backButton.setEllipsize(TextUtils.TruncateAt.END);
        backButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_content_card_dividedline));
        LinearLayout.LayoutParams backButtonLp = new LinearLayout.LayoutParams(
                0, AppConstants.DP_38, 1f);
        bottomRow.addView(backButton, backButtonLp);

        playNextView = new BKNTextView(getContext());
        playNextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        playNextView.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        // The initial count of 5 matches the 5000 ms timer in startCountDown, so the label does
        // not jump when the timer starts.
        playNextView.setText(ResourceUtil.getString(R.string.video_end_play_next, 5));
        playNextView.setSingleLine();
        playNextView.setGravity(Gravity.CENTER);
        playNextView.setEllipsize(TextUtils.TruncateAt.END);
        playNextView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_episode_current_radius));
        LinearLayout.LayoutParams playNextViewLp = new LinearLayout.LayoutParams(
                0, AppConstants.DP_38, 1f);
        playNextViewLp.leftMargin = AppConstants.DP_12;
        bottomRow.addView(playNextView, playNextViewLp);
        // Listeners, including the retry handler on compositeView, are in place before loadData
        // and refreshFollowState start.
        bindClickListeners();
        mPresenter.loadData();
        mPresenter.refreshFollowState();
        return layout;
    }

    /**
     * Close and back both finish without setting a result. The three tiles map to topic indices 0,
     * 1 and 2. Play-next uses index 0, the same target as the first tile and the countdown.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
        backButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
        playNextView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finishWithEpisode(0);
            }
        });

        firstVideoLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finishWithEpisode(0);
            }
        });
        secondVideoLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finishWithEpisode(1);
            }
        });
        thirdVideoLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finishWithEpisode(2);
            }
        });
        updateNotifyLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // When the login check fails, the handler returns and neither the switch nor the
                // server-side setting changes.
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                // A permission check is needed only when turning the reminder on. If the switch is
                // off and system notifications are disabled, the notification settings are opened
                // and no request is sent. Turning the reminder off skips this check.
                if (!updateSwitch.isChecked() && !PushSwitchHelper.areNotificationsEnabled()) {
                    PushManager.openNotificationSettings(getContext());
                    return;
                }
                // Requests the opposite of the current switch state for mPresenter.videoId. The
                // switch is updated only in onSuccess, with the value the callback reports.
                PushSwitchHelper.setBookPushSwitch(!updateSwitch.isChecked(), mPresenter.videoId, new PushSwitchHelper.OnSwitchQueryListener() {
                    @Override
                    public void onSuccess(boolean bOpen) {
                        // The callback can arrive after the view is gone, so UI updates are
                        // skipped unless the presenter still reports the view as attached.
                        if (!mPresenter.isViewAttached()) {
                            return;
                        }
                        showToast(bOpen ? "开启更新提醒" : "关闭更新提醒");
                        updateSwitch.setChecked(bOpen);
                    }
                });
            }
        });

        // Retry reruns the same two presenter calls that onCreateView makes.
        compositeView.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                mPresenter.loadData();
                mPresenter.refreshFollowState();
            }
        });

    }

    private void showToast(String strMessage) {
    }

    /**
     * Closes with an OK result only when a topic exists at nEpisodeIndex. The result intent
     * carries that topic's bookId under the BUNDLE_FROM_VIDEO_END_ACTIVITY key. If recommend or
     * topics is null, or the list is too short (for example two topics and index 2), nothing
     * happens and the panel stays open.
     */
    private void finishWithEpisode(int nEpisodeIndex) {
        if(mPresenter.recommend != null && mPresenter.recommend.topics != null && mPresenter.recommend.topics.size() > nEpisodeIndex) {
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_FROM_VIDEO_END_ACTIVITY", mPresenter.recommend.topics.get(nEpisodeIndex).bookId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Any earlier timer is cancelled first, so repeated calls never leave two timers running. Each
     * call restarts the countdown from five seconds, with one-second ticks.
     */
    public void startCountDown() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 1 makes the label count 5, 4, 3, 2, 1 instead of 4 to 0. For example, a
                // first tick at 4998 ms remaining gives 4 + 1 = 5, and a tick at 999 ms gives 0 +
                // 1 = 1.
                int countDown = (int) (millisUntilFinished / 1000) + 1;
                if(countDown == 0) {
                    return;
                }
                playNextView.setText(ResourceUtil.getString(R.string.video_end_play_next, countDown));
            }

            @Override
            public void onFinish() {
                // The label switches to the no-count text before trying topic 0. If there are no
                // topics, the panel stays open showing that text.
                playNextView.setText(ResourceUtil.getString(R.string.video_end_play_next_none));
                finishWithEpisode(0);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels the auto-play, and nothing here restarts it on resume. Only another
        // startCountDown call does.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // The label is reset so that no stale number remains after the timer is stopped.
        playNextView.setText(ResourceUtil.getString(R.string.video_end_play_next_none));
    }

    @Override
    public String getPageName() {
        return "\u89c6\u9891\u5c3e\u9875";
    }
}
