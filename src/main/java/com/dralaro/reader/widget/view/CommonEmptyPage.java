/*
 * Empty-data hint page whose initContent fills in the default empty image and text during
 * construction; callers may replace either one later with setImageRes or setDesc.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.brinotro.reader.R;

/**
 * 默认提示无数据页
 */
public class CommonEmptyPage extends CommonDefaultPage {
    public CommonEmptyPage(Context context) {
        super(context);
    }

    public CommonEmptyPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initContent() {
        setPageContent(R.drawable.empty_common, R.string.common_data_empty);
    }
}
