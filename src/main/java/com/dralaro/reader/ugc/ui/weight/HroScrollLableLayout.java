/*
 * A horizontally scrolling strip that shows up to five tags, built in code from a fixed pool of
 * StarTagTextView children inside one horizontal LinearLayout. The strip starts hidden. setTags
 * either hides it for a null or empty list, or shows it and reuses the pool, showing and
 * relabelling the leading children and hiding the rest. Children are never added or removed after
 * construction.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

/**
 * 内部只保留最多五个child view，每次setdata的时候，就改变所有的child的
 * 状态，可见和不可见，以及文字等。
 */

public class HroScrollLableLayout extends BKNHorizontalScrollView {
    public LinearLayout container;

    public int          itemMargin = ResourceUtil.getDimen(R.dimen.dp_5);

    public int          paddingLeft = ResourceUtil.getDimen(R.dimen.dp_8);

    public HroScrollLableLayout(Context context) {
        this(context, null);
    }

    public HroScrollLableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers for itemMargin and paddingLeft run after super() returns and before
     * initTouchHelper, so both are set when the pool is built.
     */
    public HroScrollLableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchHelper();
    }

    private void initTouchHelper() {
        // Stays hidden until setTags receives a non-empty list.
        this.setVisibility(GONE);
        int height = ResourceUtil.getDimen(R.dimen.dp_26);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height);

        // Replaces any layout params from XML with a fixed 26dp height and wrapped width, given as
        // FrameLayout params.
        this.setLayoutParams(lp);
        container = new LinearLayout(getContext());
        container.setPadding(paddingLeft, 0, 0, 0);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The pool size of five must match the loop bound in setTags; a sixth tag would have no
        // child to show it.
        for (int i = 0; i < 5; i++) {
            container.addView(createTagView());
        }

        this.addView(container);
    }

    private StarTagTextView createTagView() {
        StarTagTextView tagTextView = new StarTagTextView(getContext());
        tagTextView.setVisibility(GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tagTextView.getLayoutParams();
        // The two lines below override left and right, so the net margins are 0 left, 0 top,
        // 2×itemMargin right and 2×itemMargin bottom.
        params.setMargins(0, 0, itemMargin, itemMargin * 2);
        params.leftMargin = 0;
        params.rightMargin = itemMargin * 2;
        return tagTextView;
    }

    public void setTags(List tags) {
        // Null and empty lists both hide the strip, but the children keep their previous
        // visibility and text.
        if (tags == null || tags.size() == 0) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            for (int i = 0; i < 5; i++) {
                if (container != null) {
                    View child = container.getChildAt(i);
                    // With 3 tags, children 0 to 2 are shown and 3 to 4 are hidden. With 7 tags,
                    // all five are shown and tags 5 and 6 are ignored.
                    if (i < tags.size()) {
                        child.setVisibility(VISIBLE);
                        // The list is untyped, so only String entries change the label. Any other
                        // entry shows the child with whatever text it already had.
                        if(tags.get(i) instanceof String) {
                            ((StarTagTextView) child).setText((String) tags.get(i));
                        }
                    } else {
                        child.setVisibility(GONE);
                    }
                }

            }
        }
    }
}
