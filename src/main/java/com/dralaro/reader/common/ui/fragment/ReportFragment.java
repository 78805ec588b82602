/*
 * Builds one form that serves as either a feedback page or a report page, depending on the
 * presenter's isFeedback and isPosts flags. Feedback mode shows a free-text box and the account
 * rows, while report mode shows toggleable reason labels: ten in the posts variant and six
 * otherwise. Each reason toggle and each text edit recomputes whether the submit button is
 * enabled, and the submit click is handed to the presenter's submit. initViews reads the presenter
 * flags, so mPresenter must already be set when onCreateView runs.
 */
package com.dralaro.reader.common.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import account.VipUtil;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import feedback.FeedbackPresenter;
import app.text.SimpleTextWatcher;

public class ReportFragment extends BaseFragment<FeedbackPresenter> {

    public static final String SOURCE_ARG = "BUNDLE_SOURCE";
    public static final String SOURCE_ID_ARG = "BUNDLE_SOURCE_ID";
    public static final String SOURCE_NAME_ARG = "BUNDLE_SOURCE_NAME";

    /**
     * The posts variant binds all ten labels; the other report variant leaves reasonSix to
     * reasonNine null, and feedback mode binds none of them.
     */
    public TextView reasonOne, reasonTwo, reasonThree, reasonFour, reasonFive, reasonSix, reasonSeven, reasonEight, reasonNine, reasonOther;
    public TextView submitButton;
    public EditText contentInput;
    public TextView contentCount;
    public TextView usernameView;
    public TextView phoneView;
    /**
     * Filled by String.format with the trimmed content length as its single argument.
     */
    public String contentCountFormat;

    private void initViews(ViewGroup root) {
        contentCountFormat = ResourceUtil.getString(R.string.report_content_count);
        ViewGroup reasonLayout = root.findViewById(R.id.report_reason_layout);
        contentInput = root.findViewById(R.id.report_content);
        if (mPresenter.isFeedback) {  // 意见反馈
            reasonLayout.setVisibility(View.GONE);
            contentInput.setHint(R.string.report_feedback_hint);
            root.findViewById(R.id.report_tips).setVisibility(View.GONE);
            root.findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
            usernameView = root.findViewById(R.id.account_username);
            phoneView = root.findViewById(R.id.account_userphone);
            usernameView.setText(ResourceUtil.getString(R.string.my_account_username, VipUtil.getUserName()));
            // TextUtils.isEmpty treats null as empty, so the phone row is hidden both when the
            // token is null and when it is an empty string.
            phoneView.setVisibility(TextUtils.isEmpty(VipUtil.getToken()) ? View.GONE : View.VISIBLE);
            phoneView.setText(ResourceUtil.getString(R.string.my_account_user_phone, VipUtil.getToken()));

        } else {  // 举报
            root.findViewById(R.id.ll_info).setVisibility(View.GONE);
            // A single listener is shared by every reason label. A label's selected state is the
            // only record of whether that reason was chosen.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling before the refresh lets the button reflect the new state. For
                    // example, deselecting the only selected reason disables submit.
                    v.setSelected(!v.isSelected());
                    refreshSubmitEnabled();
                }
            };
            // 帖子举报
            if (mPresenter.isPosts) {
                // The posts variant hides the general reason block and shows its own block, so
                // only one set of labels is visible at a time.
                reasonLayout.setVisibility(View.GONE);
                ViewGroup postsReasonLayout = root.findViewById(R.id.report_reason_posts_layout);
                postsReasonLayout.setVisibility(View.VISIBLE);
                reasonOne = postsReasonLayout.findViewById(R.id.report_reason_posts_one);
                reasonTwo = postsReasonLayout.findViewById(R.id.report_reason_posts_two);
                reasonThree = postsReasonLayout.findViewById(R.id.report_reason_posts_three);
                reasonFour = postsReasonLayout.findViewById(R.id.report_reason_posts_four);
                reasonFive = postsReasonLayout.findViewById(R.id.report_reason_posts_five);
                reasonSix = postsReasonLayout.findViewById(R.id.report_reason_posts_six);
                reasonSeven = postsReasonLayout.findViewById(R.id.report_reason_posts_seven);
                reasonEight = postsReasonLayout.findViewById(R.id.report_reason_posts_eight);
                reasonNine = postsReasonLayout.findViewById(R.id.report_reason_posts_nine);
                reasonOther = postsReasonLayout.findViewById(R.id.report_reason_posts_other);

                reasonSix.setOnClickListener(listener);
                reasonSeven.setOnClickListener(listener);
                reasonEight.setOnClickListener(listener);
                reasonNine.setOnClickListener(listener);
            }
            else {
                reasonOne = reasonLayout.findViewById(R.id.report_reason_one);
                reasonTwo = reasonLayout.findViewById(R.id.report_reason_two);
                reasonThree = reasonLayout.findViewById(R.id.report_reason_three);
                reasonFour = reasonLayout.findViewById(R.id.report_reason_four);
                reasonFive = reasonLayout.findViewById(R.id.report_reason_five);
                reasonOther = reasonLayout.findViewById(R.id.report_reason_other);
            }
            // Both branches assign reasonOne to reasonFive and reasonOther, so these six listeners
            // can be attached in either variant.
            reasonOne.setOnClickListener(listener);
            reasonTwo.setOnClickListener(listener);
            reasonThree.setOnClickListener(listener);
            reasonFour.setOnClickListener(listener);
            reasonFive.setOnClickListener(listener);
            reasonOther.setOnClickListener(listener);
        }

        submitButton = root.findViewById(R.id.report_submit);
        submitButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.submit();
            }
        });
        // Must come after submitButton is assigned. With empty text, or with no reason selected
        // yet, the button starts disabled.
        refreshSubmitEnabled();

        // contentCount must be found before refreshContentCount, which writes to it.
        contentCount = root.findViewById(R.id.report_content_count);
        refreshContentCount();
        // Keeps the counter and the enabled state in step with every edit, since neither is
        // recomputed anywhere else.
        contentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshContentCount();
                refreshSubmitEnabled();
            }
        });
    }

    /**
     * Only reached outside feedback mode, where reasonOne to reasonFive and reasonOther are bound.
     * reasonSix to reasonNine are null-checked because only the posts variant binds them.
     */
    private boolean hasSelectedReason() {
        return reasonOne.isSelected() || reasonTwo.isSelected() || reasonThree.isSelected()
                || reasonFour.isSelected() || reasonFive.isSelected() || (reasonSix != null && reasonSix.isSelected()) || (reasonSeven != null && reasonSeven.isSelected())
                || (reasonEight != null && reasonEight.isSelected()) || (reasonNine != null && reasonNine.isSelected()) || reasonOther.isSelected();
    }

    private void refreshContentCount() {
        // Counts characters after trimming. For example, "  ab " shows 2.
        contentCount.setText(String.format(contentCountFormat, getContentText().length()));
    }

    private void refreshSubmitEnabled() {
        // Feedback mode needs non-blank text, and report mode needs at least one selected reason.
        // Text typed in report mode does not affect the button.
        boolean enable = mPresenter.isFeedback ? !TextUtils.isEmpty(getContentText()) : hasSelectedReason();
        submitButton.setEnabled(enable);
    }

    public String getContentText() {
        // The trim makes input that is only whitespace count as empty, which keeps submit disabled
        // in feedback mode.
        return contentInput.getText().toString().trim();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_report, null, false);
        // initViews binds every field that the later callbacks use, so it has to run before the
        // view is returned.
        initViews(view);
        return view;
    }

    @Override
    public String getTitle() {
        // Uses the same isFeedback flag as initViews, so the title always matches the form shown.
        return ResourceUtil.getString(mPresenter.isFeedback ? R.string.problem_feedback : R.string.report);
    }

    @Override
    public String getPageName() {
        return "举报页";
    }
}
