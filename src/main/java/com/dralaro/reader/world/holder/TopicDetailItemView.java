/*
 * Builds, entirely in code, a vertical topic card. From top to bottom it holds a title row with a
 * topic icon, the content text, a row with follow and post counts, a divider, and a pinned-entry
 * row with a fixed badge, a one-line summary and an arrow. The constructor stores the context and
 * runs initViews once, which creates every child and adds them in that order. bindData only fills
 * text and toggles visibility on those same children, so a recycled view is rebound in place. The
 * divider and the pinned row are shown or hidden together, depending on whether the bound topic
 * has pinned text.
 */
package com.dralaro.reader.world.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.feed.TalkInfo;
import app.permission.AppRouter;

/**
 * 话题详情item
 */
public class TopicDetailItemView extends LinearLayout {

    public Context context;

    public TextView titleView; // 标题
    public TextView contentView; // 内容
    public TextView followView; // 关注量
    public TextView postView; // 贴数
    public LinearLayout tagRow; // 话题 - 内容
    public TextView summaryView; // 话题 - 文本
    /**
     * Spacer line above the pinned row; bindData always sets its visibility to match tagRow's.
     */
    public View dividerView;

    public TopicDetailItemView(@NonNull Context context) {
        super(context);

        // initViews passes this field to every child it creates, so it has to be assigned before
        // the call; swapping the two lines would hand every child a null context.
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The view sets its own LayoutParams so that it spans the parent's width and leaves a
        // small dp_2 gap below itself when items are stacked.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_2);
        setLayoutParams(lp);
        // Top padding is 0 because the title row's own dp_8 top margin supplies that space; the
        // dp_17 bottom padding closes the card.
        setPadding(ResourceUtil.getDimen(R.dimen.dp_16), 0, ResourceUtil.getDimen(R.dimen.dp_16), ResourceUtil.getDimen(R.dimen.dp_17));
        setOrientation(LinearLayout.VERTICAL);

        LayoutParams titleRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout titleRow = new LinearLayout(context);
        titleRowParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_8);
        titleRow.setLayoutParams(titleRowParams);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleRow);

        // Width 0 with weight 1 gives the title all of the row's free width, so a long title ends
        // in an ellipsis on one line instead of widening the row.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleParams.weight = 1;
        Drawable icon = ResourceUtil.getDrawable(R.drawable.ic_topic);
        // setCompoundDrawables draws the icon at its current bounds, not its intrinsic size, so
        // the dp_16 square bounds must be set first; with unset bounds the icon would have zero
        // size.
        icon.setBounds(0, 0, ResourceUtil.getDimen(R.dimen.dp_16), ResourceUtil.getDimen(R.dimen.dp_16));
        titleView.setCompoundDrawables(icon, null, null, null);
        titleView.setCompoundDrawablePadding(ResourceUtil.getDimen(R.dimen.dp_4));
        titleView.setLayoutParams(titleParams);
        // ResourceUtil.getDimen values are used as pixels here and in every margin, so
        // COMPLEX_UNIT_PX keeps the text from being scaled a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        titleView.setMaxLines(1);
        titleView.setPadding(0, 0, ResourceUtil.getDimen(R.dimen.dp_4), 0);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleRow.addView(titleView);

        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        contentView = new TextView(context);
        contentView.setLayoutParams(contentParams);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        contentView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal3), 1f);
        contentView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite2nd));
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        addView(contentView);

        LayoutParams contentRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentRowParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        LinearLayout contentRow = new LinearLayout(context);
        contentRow.setLayoutParams(contentRowParams);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams followParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This margin is the only gap between the follow and post counts, which sit side by side
        // at their natural widths.
        followParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_8);
        followView = new TextView(context);
        followView.setLayoutParams(followParams);
        followView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        followView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite3rd));
        contentRow.addView(followView);

        LayoutParams postParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        postView = new TextView(context);
        postView.setLayoutParams(postParams);
        postView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        postView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite3rd));
        contentRow.addView(postView);

        addView(contentRow);

        dividerView = new View(context);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_0_5));
        dividerParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        dividerParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_17);
        dividerView.setLayoutParams(dividerParams);
        dividerView.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine_FloatImg));
        addView(dividerView);

        LayoutParams tagRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tagRow = new LinearLayout(context);
        tagRow.setLayoutParams(tagRowParams);
        tagRow.setGravity(Gravity.CENTER_VERTICAL);
        tagRow.setOrientation(LinearLayout.HORIZONTAL);

        // The badge is a local view with fixed resource text, so bindData never changes it; it is
        // visible whenever tagRow is.
        LayoutParams letTopParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        letTopParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_4);
        TextView letTop = new TextView(context);
        letTop.setLayoutParams(letTopParams);
        letTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        letTop.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        letTop.setPadding(ResourceUtil.getDimen(R.dimen.dp_4), ResourceUtil.getDimen(R.dimen.dp_1), ResourceUtil.getDimen(R.dimen.dp_4), ResourceUtil.getDimen(R.dimen.dp_2));
        letTop.setText(ResourceUtil.getString(R.string.let_it_top));
        letTop.setBackground(ResourceUtil.getDrawable(R.drawable.shape_functioncolor_botificationred_radius_3));
        tagRow.addView(letTop);

        // Weight 1 makes the summary fill the space between the badge and the arrow, which keeps
        // the arrow at the right edge while long text is cut to one line.
        LayoutParams summaryParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        summaryParams.weight = 1;
        summaryView = new TextView(context);
        summaryView.setLayoutParams(summaryParams);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        summaryView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        summaryView.setSingleLine();
        summaryView.setEllipsize(TextUtils.TruncateAt.END);
        tagRow.addView(summaryView);

        BKNImageView arrowView = new BKNImageView(context);
        arrowView.setLayoutParams(new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_10), ResourceUtil.getDimen(R.dimen.dp_10)));
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.Text_FloatWhite)));
        tagRow.addView(arrowView);

        addView(tagRow);
    }

    @SuppressLint("SetTextI18n")
    public void bindData(TalkInfo info) {
        // A null topic leaves every child as the previous bind left it, including its texts and
        // the click listener.
        if (info == null) {
            return;
        }

        titleView.setText(info.title);
        contentView.setText(info.content);
        // Each count is the number followed directly by the resource suffix; for example,
        // followCount 120 becomes "120" plus the follow_number string, with no separator added.
        followView.setText(info.followCount + ResourceUtil.getString(R.string.follow_number));
        postView.setText(info.postCount + ResourceUtil.getString(R.string.post_number));

        // The pinned row and the divider appear only when at least one of pinnedTitle or
        // pinnedContent is non-empty; if both are empty or null, both views are hidden.
        if (TextUtils.isEmpty(info.pinnedTitle) && TextUtils.isEmpty(info.pinnedContent)) {
            tagRow.setVisibility(GONE);
            dividerView.setVisibility(GONE);
        } else {
            tagRow.setVisibility(VISIBLE);
            dividerView.setVisibility(VISIBLE);
            // pinnedTitle wins; for example, with pinnedTitle empty and pinnedContent "abc", the
            // summary shows "abc".
            summaryView.setText(TextUtils.isEmpty(info.pinnedTitle) ? info.pinnedContent : info.pinnedTitle);
        }

        // The listener is replaced on every non-null bind, so a recycled view routes with the
        // latest topic's pinnedId; it is also set while the row is GONE, and it cannot be tapped
        // then.
        tagRow.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openTopicDetail(info.pinnedId);
            }
        });
    }
}
