/*
 * Stacks the profile header vertically: a UserHomeFixHeadView on top, a spacer view dp_2 high,
 * then an AuthorWorksView that starts GONE. isSelf is passed straight to the header.
 */
package com.dralaro.reader.user.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralaro.reader.user.ui.holder.AuthorWorksView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

@SuppressLint("ViewConstructor")
public class UserHomeHeadView extends LinearLayout {
    // 用户头像信息View
    public UserHomeFixHeadView fixHeadView;

    // 作者作品
    public AuthorWorksView authorWorksView;

    /**
     * This two-argument constructor is the only one, which is why the ViewConstructor lint check
     * is suppressed; the view is built in code, not inflated from XML.
     */
    public UserHomeHeadView(Context context, boolean isSelf) {
        super(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with a height that fits the
        // children.
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(VERTICAL);
        initChildViews(isSelf);
    }

    private void initChildViews(boolean isSelf) {
        LayoutParams lp = new LayoutParams(-1, -2);
        fixHeadView = new UserHomeFixHeadView(getContext(), isSelf);
        addView(fixHeadView, lp);

        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, ResourceUtil.getDimen(R.dimen.dp_2)));
        addView(view);

        // 作品部分
        LayoutParams worksParams = new LayoutParams(-1, -2);
        authorWorksView = new AuthorWorksView(getContext());
        authorWorksView.setVisibility(View.GONE);
        addView(authorWorksView, worksParams);
    }
}
