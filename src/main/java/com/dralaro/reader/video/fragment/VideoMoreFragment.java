/*
 * Builds a video's "more" panel entirely in code and then asks the presenter to load its data. The
 * panel is a fixed-height frame that holds a CommonCompositeView under a vertical column with a
 * title row and a scrolling body of info, update-reminder and report rows. onCreateView creates
 * every view and keeps the ones used elsewhere in public fields. It then calls setupListeners, and
 * finally the presenter's loadData and refreshFollowState. When clicked, the listeners read
 * videoId and bookName from mPresenter, toggle the book push switch through PushSwitchHelper, open
 * the report route through AppRouter, and rerun the same two presenter loads on error retry.
 */
package com.dralaro.reader.video.fragment;

import static app.api.AppConstants.DP_12;
import static app.api.AppConstants.DP_14;
import static app.api.AppConstants.DP_16;
import static app.api.AppConstants.DP_3;
import static app.api.AppConstants.DP_48;
import static app.api.AppConstants.DP_6;
import static app.api.AppConstants.DP_8;
import static app.api.AppConstants.PADDING_HORIZONTAL;

import android.os.Bundle;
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

import app.permission.AppRouter;
import com.dralaro.reader.base.fragment.BaseFragment;
import push.PushManager;
import push.PushSwitchHelper;
import video.presenter.VideoMorePresenter;
import com.dralaro.reader.video.view.FoldVideoDesView;
import com.dralaro.reader.widget.flowlayout.BKNLabelLayout;
import listener.OnItemClickListener;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.SwitchView;
import app.login.LoginChecker;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * Typed on VideoMorePresenter through BaseFragment, which supplies the inherited mPresenter field;
 * every listener and both initial loads go through that field.
 */
public class VideoMoreFragment extends BaseFragment<VideoMorePresenter> {

    public static final String BUNDLE_KEY_VIDEO_ID = "BUNDLE_VIDEO_ID";

    /**
     * Outer column that lies over the composite view. onCreateView later declares a local with the
     * same name, so only the title row and the scroll view are added to this field; every other
     * row goes into the inner scrolling column.
     */
    public LinearLayout contentLayout;
    public LinearLayout infoLayout;
    public BKNImageView closeView;
    public BKNTextView nameView;
    public BKNTextView subtitleView;
    public BKNTextView detailView;
    public BKNLabelLayout labelLayout;
    public FoldVideoDesView descView;
    public LinearLayout updateLayout;
    public SwitchView switchUpdate;
    public LinearLayout reportLayout;
    public View dividerView;
    public BookCoverView bookCover;
    public CommonCompositeView compositeView;

    /**
     * Attaches handlers to the close button, label list, report row and update row, and sets the
     * retry action of the composite view. It may run only after onCreateView has assigned those
     * fields, or the first setter call throws NullPointerException.
     */
    private void setupListeners() {
        //关闭
        closeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
        //标签点击
        labelLayout.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        //举报点击事件
        reportLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                trackClick("举报");
                // Passes the video id and book name a second time, under chapter keys, in an extra
                // bundle. The id goes into the bundle as an int, but into the call below as a
                // string.
                Bundle nextChapter = new Bundle();
                nextChapter.putInt("chapterId", mPresenter.videoId);
                nextChapter.putString("chapterName", mPresenter.bookName);
                AppRouter.openReport(2, String.valueOf(mPresenter.videoId), mPresenter.bookName, nextChapter);
            }
        });
        //更新提醒
        updateLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A logged-out user gets no feedback here, because the click is dropped before any
                // switch or notification check.
                if (!LoginChecker.isLoggedIn()) {
                    return;
                }
                // Only turning the reminder on needs system notifications. If the switch is off
                // and notifications are disabled, the user is sent to settings and nothing is
                // toggled. Example: switch checked and notifications off sends false; switch
                // unchecked and notifications on sends true.
                if (!switchUpdate.isChecked() && !PushSwitchHelper.areNotificationsEnabled()) {
                    PushManager.openNotificationSettings(getContext());
                } else {
                    // Requests the inverse of the current switch state but leaves the switch alone
                    // until the callback, so the switch never shows a state the helper has not
                    // reported back.
                    PushSwitchHelper.setBookPushSwitch(!switchUpdate.isChecked(), mPresenter.videoId, new PushSwitchHelper.OnSwitchQueryListener() {
                        @Override
                        public void onSuccess(boolean isChecked) {
                            // 关闭界面
                            if (!mPresenter.isViewAttached()) {
                                return;
                            }
                            // 设置成功后同步本地开关
                            trackClick(isChecked ? "开启更新提醒" : "关闭更新提醒");
                            // isChecked comes from the helper, not from the requested value, so
                            // the switch follows whatever state the callback reports.
                            switchUpdate.setChecked(isChecked);
                        }
                    });
                }
            }
        });
        //异常-重试
        compositeView.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                // Retry repeats the same two loads that onCreateView ends with, so a failed first
                // load can be recovered without rebuilding any views.
                mPresenter.loadData();
                mPresenter.refreshFollowState();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Shared values: the scroll body height, one height used for both the update row and the
        // report row, and the main text colour. That colour is applied to every label and icon
        // except the detail line and the arrow, which use the lighter Reading_Text_40.
        final int recyViewHeight = ResourceUtil.getDimen(R.dimen.dp_450);
        final int updateHeight = ResourceUtil.getDimen(R.dimen.dp_56);
        final int textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        FrameLayout root = new FrameLayout(getContext());
        // The root has a fixed 480dp height instead of wrapping its content, so the panel keeps
        // one height whatever data arrives.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_480));
        root.setLayoutParams(layoutParams);
        root.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_24));
        // The composite view is added first, so the frame draws it below contentLayout, which
        // fills the same area.
        compositeView = new CommonCompositeView(getContext());
        FrameLayout.LayoutParams compositeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.addView(compositeView, compositeLp);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.addView(contentLayout, contentLp);
        //“更多”
        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The 48dp left padding mirrors the 48dp close button on the right. The weighted title box
        // is therefore inset equally on both sides, and its centred text sits at the row's
        // horizontal centre.
        titleLayout.setPadding(DP_48, 0, 0, 0);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DP_48);
        contentLayout.addView(titleLayout, titleLp);
        BKNTextView titleView = new BKNTextView(getContext());
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(textColor);
        titleView.setText(ResourceUtil.getString(R.string.more));
        LinearLayout.LayoutParams titleViewLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        titleLayout.addView(titleView, titleViewLp);
        //关闭按钮
        closeView = new BKNImageView(getContext());
        // 14dp of padding on each side of a 48dp square leaves a 20dp area for the icon while
        // keeping the full 48dp touch target.
        closeView.setPadding(DP_14, DP_14, DP_14, DP_14);
        closeView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, textColor));
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(DP_48, DP_48);
        titleLayout.addView(closeView, closeLp);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        // The scroll body has a fixed height; content taller than that scrolls rather than growing
        // the panel.
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, recyViewHeight);
        contentLayout.addView(scrollView, scrollLp);

        // This local shadows the contentLayout field. From here on, the info block, update row,
        // divider and report row are all added to this column inside the ScrollView.
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The 48dp bottom padding leaves empty space below the report row at the end of the
        // scroll.
        contentLayout.setPadding(PADDING_HORIZONTAL, 0, PADDING_HORIZONTAL, DP_48);
        scrollView.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        infoLayout = new LinearLayout(getContext());
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // infoLayout adds its own PADDING_HORIZONTAL inside the column's padding, so the cover and
        // text are inset by twice that amount while the update and report rows are inset once.
        infoLayout.setPadding(PADDING_HORIZONTAL, DP_12, PADDING_HORIZONTAL, DP_12);
        LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLp.bottomMargin = DP_12;
        contentLayout.addView(infoLayout, infoLp);

        LinearLayout titleSubtitle = new LinearLayout(getContext());
        titleSubtitle.setOrientation(LinearLayout.HORIZONTAL);
        titleSubtitle.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tsLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(titleSubtitle, tsLp);

        bookCover = new BookCoverView(getContext());
        int coverWidth = ResourceUtil.getDimen(R.dimen.dp_72);
        bookCover.setCoverWidth(coverWidth);
        LinearLayout.LayoutParams coLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleSubtitle.addView(bookCover, coLp);

        LinearLayout nameSubtitleDetailLayout = new LinearLayout(getContext());
        nameSubtitleDetailLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 lets the text column take whatever width remains after the 72dp
        // cover and the 8dp left margin.
        LinearLayout.LayoutParams nsdLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        nsdLp.leftMargin = DP_8;
        titleSubtitle.addView(nameSubtitleDetailLayout, nsdLp);

        nameView = new BKNTextView(getContext());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        nameView.setTextColor(textColor);
        nameView.getPaint().setFakeBoldText(true);
        // The name and the detail line are kept to one line and cut with a trailing ellipsis,
        // while the subtitle may wrap onto several lines.
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLp.topMargin = DP_3;
        nameSubtitleDetailLayout.addView(nameView, nameLp);

        subtitleView = new BKNTextView(getContext());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        subtitleView.setTextColor(textColor);
        LinearLayout.LayoutParams subtitleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleLp.topMargin = DP_6;
        nameSubtitleDetailLayout.addView(subtitleView, subtitleLp);

        detailView = new BKNTextView(getContext());
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        detailView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        detailView.setSingleLine();
        detailView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailLp.topMargin = DP_6;
        nameSubtitleDetailLayout.addView(detailView, detailLp);

        labelLayout = new BKNLabelLayout(getContext());
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelLp.topMargin = DP_3;
        nameSubtitleDetailLayout.addView(labelLayout, labelLp);

        descView = new FoldVideoDesView(getContext());
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descLp.topMargin = DP_12;
        // The description sits inside infoLayout below the cover row, so it spans the full info
        // width rather than only the text column.
        infoLayout.addView(descView, descLp);

        updateLayout = new LinearLayout(getContext());
        updateLayout.setOrientation(LinearLayout.HORIZONTAL);
        updateLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams updateLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, updateHeight);
        contentLayout.addView(updateLayout, updateLayoutLp);

        AppCompatImageView bellImg = new BKNImageView(getContext());
        bellImg.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_lingdang, textColor));
        LinearLayout.LayoutParams bellImgLp = new LinearLayout.LayoutParams(DP_16, DP_16);
        updateLayout.addView(bellImg, bellImgLp);

        BKNTextView updateTxt = new BKNTextView(getContext());
        updateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        updateTxt.setTextColor(textColor);
        updateTxt.setText(ResourceUtil.getString(R.string.read_menu_update_notify_switch));
        updateTxt.setSingleLine();
        updateTxt.setEllipsize(TextUtils.TruncateAt.END);
        // The label takes the remaining width, so the switch stays at the right edge; the 6dp
        // margins separate the label from the bell and the switch.
        LinearLayout.LayoutParams updateTxtLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        updateTxtLp.leftMargin = updateTxtLp.rightMargin = DP_6;
        updateLayout.addView(updateTxt, updateTxtLp);

        switchUpdate = new SwitchView(getContext());
        // Starts unchecked; in this class only the push-switch success callback changes it
        // afterwards.
        switchUpdate.setChecked(false);
        LinearLayout.LayoutParams updateLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        updateLayout.addView(switchUpdate, updateLp);

        dividerView = new View(getContext());
        dividerView.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        // A 0.5dp line that separates the update row from the report row.
        LinearLayout.LayoutParams dvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_0_5));
        contentLayout.addView(dividerView, dvLp);

        reportLayout = new LinearLayout(getContext());
        reportLayout.setOrientation(LinearLayout.HORIZONTAL);
        reportLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams reportLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, updateHeight);
        contentLayout.addView(reportLayout, reportLayoutLp);


        AppCompatImageView reportImg = new BKNImageView(getContext());
        reportImg.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_tanhao, textColor));
        LinearLayout.LayoutParams reportImgLp = new LinearLayout.LayoutParams(DP_16, DP_16);
        reportLayout.addView(reportImg, reportImgLp);

        BKNTextView reportTxt = new BKNTextView(getContext());
        reportTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        reportTxt.setTextColor(textColor);
        reportTxt.setText(ResourceUtil.getString(R.string.read_menu_report));
        reportTxt.setSingleLine();
        reportTxt.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams reportTxtLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        reportTxtLp.leftMargin = reportTxtLp.rightMargin = DP_6;
        reportLayout.addView(reportTxt, reportTxtLp);

        AppCompatImageView arrowImg = new BKNImageView(getContext());
        // The arrow uses the lighter detail colour and a smaller 12dp box than the 16dp row icons.
        arrowImg.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.Reading_Text_40)));
        LinearLayout.LayoutParams arrowImgLp = new LinearLayout.LayoutParams(DP_12, DP_12);
        reportLayout.addView(arrowImg, arrowImgLp);

        // setupListeners must follow the build steps above because it dereferences the view
        // fields; the presenter loads come last, once every field view exists.
        setupListeners();
        mPresenter.loadData();
        mPresenter.refreshFollowState();
        return root;
    }

    // Receives the label of a clicked menu action; currently does nothing
    private void trackClick(String text) {
    }

    @Override
    public String getPageName() {
        // A fixed page name, unlike the title text, which is read from string resources.
        return "更多";
    }
}
