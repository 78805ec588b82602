/*
 * Builds, entirely in code, a bottom panel of extra options for an audiobook: a card with cover,
 * title and author that opens the book detail page, an update-notification row with a switch that
 * is shown only when the presenter's finished flag is false, and a report row. Every displayed
 * value and the book id are read from fields on AudioMorePresenter, so those fields must be filled
 * before onCreateView runs. onCreateView builds the views, then attaches the click handlers, then
 * calls the presenter's subscription check. A tap on the switch row goes through PushSwitchHelper,
 * and on success the new state is stored on the presenter and published as the fragment result.
 */
package com.dralaro.reader.audio.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.login.LoginChecker;
import analytics.AnalyticsHelper;
import app.api.AppConstants;
import app.ui.ImageHelper;
import app.audio.presenter.AudioMorePresenter;
import push.PushManager;
import push.PushSwitchHelper;
import app.permission.AppRouter;

/**
 * mPresenter holds the book data and the subscription flag that the view builder, the click
 * handlers and the result intent all share.
 */
public class AudioMoreFragment extends BaseFragment<AudioMorePresenter> {

    public static final String KEY_BOOK_NAME         = "BOOK_NAME";
    public static final String KEY_BOOK_AUTHOR       = "BOOK_AUTHOR";
    public static final String KEY_BOOK_CHAPTER_NAME = "BOOK_CHAPTER_NAME";
    public static final String KEY_BOOK_COVER_URL    = "bookCoverUrl";
    public static final String KEY_IS_FINISH         = "IS_FINISH";
    public static final String KEY_BG_COLOR          = "BG_COLOR";

    /**
     * These are assigned in initViews and read in bindListeners, so they are null until
     * onCreateView has run.
     */
    public LinearLayout rootLayout;
    public LinearLayout reportLayout;
    public LinearLayout bookDetailLayout;
    public LinearLayout updateNotifyLayout;
    /**
     * Its checked state decides which direction a tap requests, and it changes only when the
     * push-switch call reports success.
     */
    public SwitchView   updateNotifySwitch;

    /**
     * Builds the tree top-down and keeps the root in rootLayout, which onCreateView returns.
     * Presenter fields are copied into the views here, so later changes to those fields do not
     * reach the text or the cover.
     */
    private void initViews() {
        int dividerHeight      = ResourceUtil.getDimen(R.dimen.divider_line);
        int coverWidth         = ResourceUtil.getDimen(R.dimen.dp_39);
        int itemHeight         = ResourceUtil.getDimen(R.dimen.dp_56);
        int secondary_textcolor = ResourceUtil.getColor(R.color.Reading_Text_40);
        int primary_textcolor  = ResourceUtil.getColor(R.color.Reading_Text_80);
        int divider_color      = ResourceUtil.getColor(R.color.DividedLine);
        int card_bgcolor       = ResourceUtil.getColor(R.color.Bg_FloatContentCardLight);

        // rootLayout
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackground(ImageHelper.createVerticalRoundRect(mPresenter.bgColor, AppConstants.PANEL_CORNER_RADIUS, true, false));
        // Top padding equal to the panel corner radius keeps the first card clear of the rounded
        // top edge.
        rootLayout.setPadding(0, AppConstants.PANEL_CORNER_RADIUS, 0, 0);
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLp);

        // bookDetailLayout
        bookDetailLayout = new LinearLayout(getContext());
        bookDetailLayout.setOrientation(LinearLayout.HORIZONTAL);
        bookDetailLayout.setPadding(AppConstants.CARD_PADDING, AppConstants.CARD_PADDING, AppConstants.CARD_PADDING, AppConstants.CARD_PADDING);
        bookDetailLayout.setGravity(Gravity.CENTER_VERTICAL);
        bookDetailLayout.setBackground(ImageHelper.createVerticalRoundRect(card_bgcolor, AppConstants.CARD_PADDING, true, true));
        LinearLayout.LayoutParams bookDetailLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookDetailLp.leftMargin = bookDetailLp.rightMargin = AppConstants.PAGE_HORIZONTAL_MARGIN;
        rootLayout.addView(bookDetailLayout, bookDetailLp);

        // bookCoverView
        BookCoverView bookCoverView = new BookCoverView(getContext());
        bookCoverView.setCoverWidth(coverWidth);
        bookCoverView.setImage(mPresenter.coverUrl);
        LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coverLp.rightMargin = AppConstants.SMALL_ICON_SIZE;
        bookDetailLayout.addView(bookCoverView, coverLp);

        // book name and author
        LinearLayout cell_layout = new LinearLayout(getContext());
        cell_layout.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 gives the title column the leftover width, so long names
        // ellipsize instead of pushing the detail label and arrow off the row.
        LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
        bookDetailLayout.addView(cell_layout, cellLp);

        //bookname
        BKNTextView book_name = new BKNTextView(getContext());
        book_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header5));
        // Bold is faked on the paint, so the title looks bold without a bold typeface.
        book_name.getPaint().setFakeBoldText(true);
        book_name.setTextColor(primary_textcolor);
        book_name.setText(mPresenter.bookName);
        book_name.setSingleLine();
        book_name.setEllipsize(TextUtils.TruncateAt.END);
        cell_layout.addView(book_name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // author
        BKNTextView author = new BKNTextView(getContext());
        author.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        author.setTextColor(secondary_textcolor);
        author.setText(mPresenter.author);
        author.setSingleLine();
        author.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams authorLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        authorLp.topMargin = AppConstants.TEXT_LINE_GAP;
        cell_layout.addView(author, authorLp);

        //book_detail
        BKNTextView book_detail = new BKNTextView(getContext());
        book_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        book_detail.setTextColor(secondary_textcolor);
        book_detail.setText(ResourceUtil.getString(R.string.read_menu_book_detail));
        book_detail.setSingleLine();
        book_detail.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailLp.leftMargin = AppConstants.CARD_PADDING;
        detailLp.rightMargin = AppConstants.ARROW_GAP;
        bookDetailLayout.addView(book_detail, detailLp);

        // book detail icon
        AppCompatImageView book_detail_icon = new BKNImageView(getContext());
        book_detail_icon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, secondary_textcolor));
        LinearLayout.LayoutParams detailIcLp = new LinearLayout.LayoutParams(AppConstants.SMALL_ICON_SIZE, AppConstants.SMALL_ICON_SIZE);
        bookDetailLayout.addView(book_detail_icon, detailIcLp);

        // updateNotifyLayout
        updateNotifyLayout = new LinearLayout(getContext());
        updateNotifyLayout.setOrientation(LinearLayout.HORIZONTAL);
        updateNotifyLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams notifyLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        notifyLp.leftMargin = notifyLp.rightMargin = AppConstants.PAGE_HORIZONTAL_MARGIN;
        // The icon and the label are added only for unfinished books. Otherwise the row stays
        // detached and never shows.
        if (!mPresenter.finished) {
            rootLayout.addView(updateNotifyLayout, notifyLp);
            // update notify icon
            AppCompatImageView update_notify_icon = new BKNImageView(getContext());
            update_notify_icon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_lingdang, primary_textcolor));
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(AppConstants.ICON_SIZE, AppConstants.ICON_SIZE);

            updateNotifyLayout.addView(update_notify_icon, iconLp);
            // update notify
            BKNTextView update_notify_textview = new BKNTextView(getContext());
            update_notify_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
            update_notify_textview.setTextColor(primary_textcolor);
            update_notify_textview.setText(ResourceUtil.getString(R.string.read_menu_update_notify_switch));
            update_notify_textview.setSingleLine();
            update_notify_textview.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
            descLp.leftMargin = descLp.rightMargin = AppConstants.ICON_TEXT_GAP;
            updateNotifyLayout.addView(update_notify_textview, descLp);
        }
        // update notify switch
        updateNotifySwitch = new SwitchView(getContext());
        LinearLayout.LayoutParams switchLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateNotifyLayout.addView(updateNotifySwitch, switchLp);

        // The divider goes with the notification row, so it appears only when that row was added
        // above.
        if (!mPresenter.finished) {
            // updateNotifyLayout line
            View updateNotifyline = new View(getContext());
            updateNotifyline.setBackgroundColor(divider_color);
            LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
            rootLayout.addView(updateNotifyline, lineLp);
        }

        // reportLayout
        reportLayout = new LinearLayout(getContext());
        reportLayout.setOrientation(LinearLayout.HORIZONTAL);
        reportLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams reportLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        reportLp.leftMargin = reportLp.rightMargin = AppConstants.PAGE_HORIZONTAL_MARGIN;
        rootLayout.addView(reportLayout, reportLp);

        // report icon
        AppCompatImageView report_icon = new BKNImageView(getContext());
        report_icon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_tanhao, primary_textcolor));
        LinearLayout.LayoutParams repIconLp = new LinearLayout.LayoutParams(AppConstants.ICON_SIZE, AppConstants.ICON_SIZE);
        reportLayout.addView(report_icon, repIconLp);
        // report
        BKNTextView report_textview = new BKNTextView(getContext());
        report_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        report_textview.setTextColor(primary_textcolor);
        report_textview.setText(ResourceUtil.getString(R.string.read_menu_report));
        report_textview.setSingleLine();
        report_textview.setEllipsize(TextUtils.TruncateAt.END);
        // The weighted label fills the row and pushes the arrow to the end edge.
        LinearLayout.LayoutParams reportTxtLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
        reportTxtLp.leftMargin = reportTxtLp.rightMargin = AppConstants.ICON_TEXT_GAP;
        reportLayout.addView(report_textview, reportTxtLp);
        // arrow
        AppCompatImageView report_arrow = new BKNImageView(getContext());
        report_arrow.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, secondary_textcolor));
        LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(AppConstants.CARD_PADDING, AppConstants.CARD_PADDING);
        reportLayout.addView(report_arrow, arrowLp);
    }

    /**
     * Must run after initViews, because every listener is set on a field that initViews assigns.
     * Each handler is a ClickUtil.OnAvoidQuickClickListener.
     */
    private void bindListeners() {
        reportLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                trackButtonClick("举报");
                Bundle bundle = new Bundle();
                // The presenter's characterId is sent under the chapterId key together with the
                // chapter name, and the book id is turned into a string for the route.
                bundle.putInt("chapterId", mPresenter.characterId);
                bundle.putString("chapterName", mPresenter.chapterName);
                AppRouter.openReport(2, String.valueOf(mPresenter.bookId), mPresenter.bookName, bundle);
            }
        });

        bookDetailLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                trackButtonClick("书详");
                AppRouter.openBookDetail(mPresenter.bookId);
            }
        });
        updateNotifyLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // If LoginChecker.checkLogin() returns false, the handler stops before any switch
                // change or settings jump.
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                // Turning on from the off state while system notifications are disabled opens the
                // notification settings and sends no request. Example: switch off and
                // notifications disabled opens settings; switch on always requests false.
                if (!updateNotifySwitch.isChecked() && !PushSwitchHelper.areNotificationsEnabled()) {
                    PushManager.openNotificationSettings(AudioMoreFragment.this.getContext());
                } else {
                    // Requests the opposite of the switch's current state. The switch is not
                    // flipped here, only in onSuccess with the value it reports.
                    PushSwitchHelper.setBookPushSwitch(!updateNotifySwitch.isChecked(), mPresenter.bookId, new PushSwitchHelper.OnSwitchQueryListener() {
                        @Override
                        public void onSuccess(boolean isOn) {
                            // The callback can arrive after the view is gone. Returning then
                            // leaves the switch, the presenter flag and the result untouched.
                            if (!mPresenter.isViewAttached()) {
                                return;
                            }
                            trackButtonClick(isOn ? "开启更新提醒" : "关闭更新提醒");
                            updateNotifySwitch.setChecked(isOn);

                            // subscribed must be set before setUpdateNotifyResult, which reads it
                            // into the result intent.
                            mPresenter.subscribed = isOn;
                            setUpdateNotifyResult();
                        }
                    });
                }
            }
        });
    }

    private void trackButtonClick(String buttonName) {
        // Each click is logged under one event name with the book id and a fixed label for the
        // button.
        AnalyticsHelper.track("bookRead_audioFunctionClick", "bookId", mPresenter.bookId, "buttonName", buttonName);
    }

    /**
     * Packs presenter.subscribed under AUDIO_UPDATE_NOTIFY and sets it as the result with
     * RESULT_OK. Calling it again replaces the earlier result with the current flag.
     */
    public void setUpdateNotifyResult() {
        Intent resultData = new Intent();
        resultData.putExtra("AUDIO_UPDATE_NOTIFY", mPresenter.subscribed);
        setResult(Activity.RESULT_OK, resultData);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The views come first, because bindListeners and the subscription check both act on the
        // fields they create.
        initViews();
        bindListeners();
        mPresenter.checkSubscribed();
        return rootLayout;
    }

    @Override
    public String getPageName() {
        return "听书更多设置页";
    }

}
