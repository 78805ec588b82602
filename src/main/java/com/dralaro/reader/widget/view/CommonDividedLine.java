/*
 * Draws a thin divider by filling a plain View with the DividedLine color. The one- and
 * two-argument constructors also set match-parent width and dp_0_5 height layout params. Calling
 * the three-argument constructor directly sets only the color.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class CommonDividedLine extends View {

    public CommonDividedLine(Context context) {
        this(context, null);
    }

    public CommonDividedLine(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initLine();
    }

    public CommonDividedLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
    }

    private void initLine() {
        int lineHeight = ResourceUtil.getDimen(R.dimen.dp_0_5);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
        setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
    }
}
