/*
 * Builds, in code alone, one voucher record row: a vertical stack with a title and amount on the
 * first line, a name and date on the second, and a thin divider pinned to the bottom edge. The
 * constructor creates every child once through initViews, and bind only swaps texts and colors on
 * those same children, so one row can be bound again to a different record. Valid records show the
 * remaining balance in the normal colors. Invalid ones show the amount, with the title, amount and
 * date switched to the dim color the name line always uses.
 */
package com.dralaro.reader.user.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import bean.VoucherBean;

import app.api.AppConstants;

public class VoucherRecordView extends FrameLayout {
    public Context context;
    public TextView titleView;
    public TextView amountView;
    public TextView nameView;
    public TextView dateView;
    public View dividerView;
    /**
     * Dim color read once in initViews. nameView always uses it, and bind applies it to the other
     * three texts for invalid records.
     */
    public int textColor;

    public VoucherRecordView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        textColor = ResourceUtil.getColor(R.color.Text_16);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 内容
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, AppConstants.DP_10, 0, AppConstants.DP_10);
        // Added before the divider, so the divider, drawn later by the FrameLayout, sits over the
        // bottom of the content's padding rather than under it.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        // 底部分割线
        dividerView = new View(getContext());
        dividerView.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.divider_line), Gravity.BOTTOM));


        LinearLayout titleLL = new LinearLayout(context);
        LinearLayout.LayoutParams titleLLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLLLP.setMargins(AppConstants.PADDING_HORIZONTAL, 0, AppConstants.PADDING_HORIZONTAL, 0);
        titleLL.setLayoutParams(titleLLLP);
        titleLL.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleLL);

        // Zero width with weight 1 lets the title take whatever width the amount leaves, so a long
        // title is cut to one line ending in an ellipsis while the amount keeps its natural width.
        LinearLayout.LayoutParams titleViewLP = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleViewLP.weight = 1;
        titleView = new TextView(context);
        titleView.setLayoutParams(titleViewLP);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLL.addView(titleView);

        LinearLayout.LayoutParams amountViewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        amountView = new TextView(context);
        amountView.setLayoutParams(amountViewLP);
        amountView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        titleLL.addView(amountView);

        LinearLayout nameLL = new LinearLayout(context);
        LinearLayout.LayoutParams nameLLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLLLP.setMargins(AppConstants.PADDING_HORIZONTAL, AppConstants.DP_6, AppConstants.PADDING_HORIZONTAL, 0);
        nameLL.setLayoutParams(nameLLLP);
        nameLL.setOrientation(LinearLayout.HORIZONTAL);
        nameLL.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(nameLL);

        // Same weighted-width arrangement as the title line: the name ellipsizes and the date
        // keeps its width.
        LinearLayout.LayoutParams nameViewLP = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameViewLP.weight = 1;
        nameView = new TextView(context);
        nameView.setLayoutParams(nameViewLP);
        nameView.setTextColor(textColor);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameLL.addView(nameView);

        LinearLayout.LayoutParams dateViewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dateView = new TextView(context);
        dateView.setLayoutParams(dateViewLP);
        dateView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        nameLL.addView(dateView);
    }

    public void bind(VoucherBean data, int position) {
        titleView.setText(data.title);
        // Valid vouchers show the balance, invalid ones the amount. For example, a record with
        // balance 30 and amount 50 shows 30 through voucher_format while valid and 50 once
        // invalid.
        amountView.setText(ResourceUtil.getString(R.string.voucher_format, data.isValid ? data.balance : data.amount));
        nameView.setText(data.name);
        dateView.setText(data.date);

        // Both branches set all three colors because the same view is bound again. Without the
        // else branch, a row that once showed an invalid record would stay dimmed for a valid one.
        // nameView is left out since its color is the same in both cases.
        if (!data.isValid) {
            titleView.setTextColor(textColor);
            amountView.setTextColor(textColor);
            dateView.setTextColor(textColor);
        } else {
            titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
            amountView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
            dateView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        }
    }

}
