/*
 * Renders one numbered task row: a rank, a description of up to two lines, a reward text and an
 * action button. The button's label, colours and click action follow the task's status. bindTask
 * fills the row and picks one of several button states. Submitting through the presenter hands it
 * the refresher, which runs updateButton to put the button into its done state. When the
 * description wraps, a global layout listener shifts the reward text to sit after the widest
 * description line. onLayout centres the rank when the description is a single line.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import router.CardNavigator;
import app.permission.ToastUtil;

import model.CardTask;

import presenter.CardTaskPresenter;
import presenter.CardTaskPresenter.TaskRefresher;

import util.TextStyleUtil;

import text.TextMeasure;

import constants.UiConstants;

public class CardTaskView extends LinearLayout {

    /**
     * A method reference to updateButton, passed to presenter.submitTask so that code can move
     * this row to its done state. As a final field, it is one stable object for the view's
     * lifetime.
     */
    public final TaskRefresher refresher = CardTaskView.this::updateButton;

    public View dividerView;
    public BKNTextView rankView;
    public BKNTextView descView;
    public BKNTextView rewardView;
    public BKNTextView actionButton;

    /**
     * pendingBackground backs the to-complete, done and inactive claim buttons.
     * completedBackground backs the active claim and sign buttons.
     */
    public Drawable pendingBackground;
    public Drawable completedBackground;
    public int subTextColor;
    public int textColor;
    public int whiteTextColor;
    /**
     * A fixed button width, taken from the to-complete label plus extra width. Every label shares
     * this one size, which keeps the description budget in bindTask stable.
     */
    public int buttonWidth;
    public String toCompleteText;
    public String receiveRewardText;
    /**
     * Copied from the last bound task, so updateButton picks the matching done text even when it
     * runs later through refresher.
     */
    public boolean signed;
    /**
     * The listener installed by the last bindTask for a wrapping description. It is kept so the
     * next bind can remove it before adding its own.
     */
    private ViewTreeObserver.OnGlobalLayoutListener descLayoutListener;

    public CardTaskView(Context context) {
        super(context);
        initViews(context);
    }

    public CardTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardTaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        pendingBackground = ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius);
        completedBackground = ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius);

        whiteTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
        textColor = ResourceUtil.getColor(R.color.Reading_Text_16);
        int rankColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        subTextColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        int rewardColor = ResourceUtil.getColor(R.color.CardColor_Dark);

        toCompleteText = ResourceUtil.getString(R.string.to_complete);
        receiveRewardText = ResourceUtil.getString(R.string.new_user_receive_reward);

        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        dividerView = new View(context);
        dividerView.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_0_5));
        addView(dividerView, dividerParams);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setPadding(0, UiConstants.SPACE_ROW, 0, UiConstants.SPACE_ROW);
        contentLayout.setOrientation(HORIZONTAL);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        rankView = new BKNTextView(context);
        rankView.getPaint().setFakeBoldText(true);
        rankView.setTextColor(rankColor);
        rankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
        TextStyleUtil.setBoldText(rankView);
        // The rank column has a fixed width and the full row height, so descriptions line up
        // across rows.
        LayoutParams itemLayoutParams = new LayoutParams(UiConstants.RANK_WIDTH, LayoutParams.MATCH_PARENT);
        contentLayout.addView(rankView, itemLayoutParams);

        descView = new BKNTextView(context);
        descView.setTextColor(subTextColor);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        descView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        contentLayout.addView(descView, itemLayoutParams);

        rewardView = new BKNTextView(context);
        rewardView.setPadding(UiConstants.SPACE_ROW, 0, 0, 0);
        rewardView.getPaint().setFakeBoldText(true);
        rewardView.setGravity(Gravity.CENTER_VERTICAL);
        rewardView.setTextColor(rewardColor);
        rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_EMPHASIS);
        Paint.FontMetrics fontMetrics = descView.getPaint().getFontMetrics();

        // reward text is as tall as one line of the description
        int rewardHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // Weight 1 gives the reward all the space left between the description and the button.
        itemLayoutParams = new LayoutParams(0, rewardHeight, 1);
        contentLayout.addView(rewardView, itemLayoutParams);

        actionButton = new BKNTextView(context);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(0, UiConstants.SPACE_ITEM, 0, UiConstants.SPACE_ITEM);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_LABEL);
        buttonWidth = TextMeasure.measureWidth(toCompleteText, UiConstants.TEXT_SIZE_LABEL, false) + UiConstants.BUTTON_EXTRA_WIDTH;
        itemLayoutParams = new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.leftMargin = UiConstants.SPACE_BLOCK;
        itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        contentLayout.addView(actionButton, itemLayoutParams);
    }

    public void bindTask(final CardTask task, final CardTaskPresenter presenter) {
        if (task == null) {
            return;
        }

        signed = task.signed;
        // The row with rank 1 has no divider above it.
        dividerView.setVisibility(task.rank == 1 ? GONE : VISIBLE);
        rankView.setText(String.valueOf(task.rank));
        descView.setText(task.desc);
        rewardView.setText(task.rewardText);

        // Status 1 gets the active claim button. Status 0 branches on signed, toComplete, taskType
        // and link. Any other status goes straight to the done state.
        switch (task.status) {
            case 1:
                actionButton.setText(receiveRewardText);
                actionButton.setTextColor(whiteTextColor);
                actionButton.setBackground(completedBackground);
                actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        // Passes false as the second argument. The sign branch below passes true;
                        // otherwise the two submissions are the same.
                        presenter.submitTask(refresher, false, task.rewardText, task.taskType,
                                task.rewardNum, task.desc, task.taskId);
                    }
                });
                break;
            case 0:
                if (signed) {
                    actionButton.setText(ResourceUtil.getString(R.string.sign));
                    actionButton.setTextColor(whiteTextColor);
                    actionButton.setBackground(completedBackground);
                    actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                        @Override
                        public void onAvoidQuickClick(View v) {
                            presenter.submitTask(refresher, true, task.rewardText, task.taskType,
                                    task.rewardNum, task.desc, task.taskId);
                        }
                    });
                } else if (task.toComplete) {
                    actionButton.setText(toCompleteText);
                    actionButton.setBackground(pendingBackground);
                    actionButton.setTextColor(subTextColor);
                    actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                        @Override
                        public void onAvoidQuickClick(View v) {
                            // When the presenter was opened from the reader, the button returns
                            // there; otherwise it finishes the presenter's screen.
                            if (presenter.fromReader) {
                                CardNavigator.backToReader();
                            } else {
                                presenter.getView().finish();
                            }
                        }
                    });
                } else {
                    actionButton.setBackground(pendingBackground);
                    // Task type "3" shows the claim label, but its click does nothing.
                    if (TextUtils.equals(task.taskType, "3")) {
                        actionButton.setText(receiveRewardText);
                        actionButton.setTextColor(textColor);
                        actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                            @Override
                            public void onAvoidQuickClick(View v) {
                            }
                        });
                    } else if (TextUtils.isEmpty(task.link)) {
                        actionButton.setText(receiveRewardText);
                        actionButton.setTextColor(textColor);
                        actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                            @Override
                            public void onAvoidQuickClick(View v) {
                                CardNavigator.openUrl(task.link);
                            }
                        });
                    } else {
                        // A task with a non-empty link shows the to-complete label and opens that
                        // link.
                        actionButton.setText(toCompleteText);
                        actionButton.setTextColor(subTextColor);
                        actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                            @Override
                            public void onAvoidQuickClick(View v) {
                                CardNavigator.openUrl(task.link);
                            }
                        });
                    }
                }
                break;
            default:
                // Any status other than 0 or 1 is shown as already done, using the signed flag set
                // above.
                updateButton();
                break;
        }

        int rewardWidth = TextMeasure.measureWidth(task.rewardText, UiConstants.TEXT_SIZE_EMPHASIS, true);
        // The description's budget is the screen width minus a dp_100 allowance, the button and
        // the reward. breakText then counts how many characters of the description fit on one line
        // of that width.
        int width = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_100) - buttonWidth - rewardWidth;
        int count = descView.getPaint().breakText(task.desc, true, width, null);
        LayoutParams params = (LayoutParams) descView.getLayoutParams();
        // Removing the previous bind's listener stops rebinds from stacking listeners that would
        // compute with stale text and widths.
        if (descLayoutListener != null) {
            descView.getViewTreeObserver().removeOnGlobalLayoutListener(descLayoutListener);
            descLayoutListener = null;
        }
        // Fewer fitting characters than the text's length means the description wraps.
        if (count < task.desc.length()) {
            // A fixed width makes the text wrap at the budget, and the rank gets top padding.
            params.width = width;
            rankView.setPadding(0, UiConstants.SPACE_INNER, 0, 0);

            // move the reward text next to the widest wrapped line of the description
            descLayoutListener = () -> {
                Layout layout = descView.getLayout();
                int widestLineWidth = 0;
                int lineCount = descView.getLayout().getLineCount();
                for (int i = 0; i < lineCount; i++) {
                    int start = layout.getLineStart(i);
                    int end = layout.getLineEnd(i);
                    widestLineWidth = Math.max(TextMeasure.measureWidth(task.desc.substring(start, end), UiConstants.TEXT_SIZE_BODY, false), widestLineWidth);
                }
                // The reward starts after the full-width description box, so it shifts left by the
                // unused width. For example, a width of 600 and a widest line of 450 give −150 px.
                rewardView.setTranslationX(widestLineWidth - width);
            };
            descView.getViewTreeObserver().addOnGlobalLayoutListener(descLayoutListener);
        } else {
            // In the single-line case the description sizes to its text, any shift left by an
            // earlier wrapped bind is undone, and the reward is centred in its box.
            params.width = LayoutParams.WRAP_CONTENT;
            rankView.setPadding(0, 0, 0, 0);
            rewardView.setTranslationX(0);
            ((LayoutParams) rewardView.getLayoutParams()).gravity = Gravity.CENTER;
        }
    }

    private void updateButton() {
        // The done label depends on signed, and tapping the button only shows that same label as a
        // toast.
        String text = ResourceUtil.getString(signed ? R.string.sign_already : R.string.has_receive);
        actionButton.setText(text);
        actionButton.setTextColor(textColor);
        actionButton.setBackground(pendingBackground);
        actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ToastUtil.showToast(text);
            }
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A one-line description gets the rank centred vertically beside it.
        if (descView.getLineCount() == 1) {
            rankView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
