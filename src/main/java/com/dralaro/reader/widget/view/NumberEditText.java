/*
 * Wraps one EditText inflated from view_number_edittext, exposing its text and letting callers set
 * a hint, a length cap and either numeric or hidden password input.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brinotro.reader.R;

public class NumberEditText extends RelativeLayout {
    public EditText editText;

    /**
     * The view is inflated and editText looked up inside the constructor, so every other method
     * can use the field straight away.
     */
    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_number_edittext, this);
        editText = findViewById(R.id.et_number);
    }

    public EditText getEditText() {
        return editText;
    }

    public int getTextLength() {
        return editText.getText().toString().length();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHintAndMaxLength(int hintId, int length) {
        editText.setHint(hintId);
        // setFilters replaces any filters already on the field, so only this cap remains; with
        // length 6, typed or pasted characters beyond the sixth are dropped.
        InputFilter[] filters = {new InputFilter.LengthFilter(length)};
        editText.setFilters(filters);
    }

    public void setNumberInputType() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setPasswordInputType() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
