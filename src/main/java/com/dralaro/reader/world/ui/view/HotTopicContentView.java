/*
 * Builds a fixed-height horizontal row: a small topic icon followed by a one-line title that fills
 * the rest of the row. bind puts an entry's talk name in the title and sets a click listener that
 * records a module click through BookstoreTracker and then opens the talk detail for that entry's
 * id.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

import app.bookstore.util.BookstoreTracker;

import app.feed.LinkGroupItem;

public class HotTopicContentView extends LinearLayout {

    public final Context context;
    public TextView titleView;

    public HotTopicContentView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Full width with a fixed dp_34 height; gravity centres the icon and text vertically.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_34)));
        setPadding(ResourceUtil.getDimen(R.dimen.dp_16), 0, ResourceUtil.getDimen(R.dimen.dp_16), 0);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams imageLayoutParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_16), ResourceUtil.getDimen(R.dimen.dp_16));
        imageLayoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_4);
        BKNImageView topicImage = new BKNImageView(context);
        topicImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_topic));
        topicImage.setLayoutParams(imageLayoutParams);
        addView(topicImage);

        // MATCH_PARENT width lets the title take whatever width is left after the icon and its
        // margin.
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleView = new TextView(context);
        titleView.setLayoutParams(textLayoutParams);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        // Long titles stay on one line and end in an ellipsis.
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
    }

    /**
     * Each call replaces the click listener, so a reused row always routes to the last bound
     * entry.
     */
    public void bind(final LinkGroupItem item, final LinkGroupItem.LinkEntry entry) {
        titleView.setText(entry.talkName);

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The entry's talkId is passed as a string in the fourth argument and the other
                // free arguments are empty strings, before routing to the talk detail.
                BookstoreTracker.trackModuleClick(item, item.showName, "", String.valueOf(entry.talkId), "", "");
                AppRouter.openTalkDetail(entry.talkId);
            }
        });
    }
}
