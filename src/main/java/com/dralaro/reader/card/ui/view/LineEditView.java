/*
 * Shows a borderless EditText above a 0.5dp line in the hint colour, stacked vertically, and wraps
 * common text, hint, length and input-type settings for it.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import constants.UiConstants;

/**
 * 横线EditText
 **/
public class LineEditView extends LinearLayout {
    public EditText editText;
    /**
     * Holds whichever layout params were created last: first the EditText's params, then the
     * line's, then those from setViewHeight or setMultiLine.
     */
    public LinearLayout.LayoutParams lineParams;

    public LineEditView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        int color = ResourceUtil.getColor(R.color.Reading_Text_16);
        setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(context);
        editText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE);
        editText.setSingleLine();
        editText.setIncludeFontPadding(false);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHintTextColor(color);
        editText.setBackground(null);
        // A height of 0 with weight 1 lets the EditText fill the height left above the line.
        lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        addView(editText, lineParams);

        View view = new View(context);
        view.setBackgroundColor(color);
        addView(view, lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_0_5)));
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public void clearText() {
        editText.setText("");
    }

    public String getText() {
        // Returns the text with surrounding whitespace trimmed.
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        // Null or empty text is ignored, so this cannot clear the field; clearText does that.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            editText.setSelection(editText.length());// 光标移动到文末
        }
    }

    public void setViewHeight(int height) {
        // Sets this view's own LinearLayout params to full width and the given height.
        this.lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        setLayoutParams(this.lineParams);
    }

    public void setHintAndMaxLength(String hint, int max) {
        // An empty hint keeps the current one; a max of 0 or less keeps the current filters, and
        // any other max replaces all filters.
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        if (max > 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(max)};
            editText.setFilters(filters);
        }
    }

    public void setMaxLength(int max) {
        // The empty hint means only the length limit changes.
        setHintAndMaxLength("", max);
    }

    public void setMultiLine() {
        editText.setSingleLine(false);
        // Wrap-content height replaces the weighted height, so the field grows with its lines.
        this.lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(this.lineParams);
    }

    public void setNumberInput() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public LineEditView(Context context, @Nullable AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public LineEditView(Context context, @Nullable AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        initView(context);
    }
}
