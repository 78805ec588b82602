/*
 * One-line row for a linked talk: a fixed topic icon followed by a title that fills the rest of
 * the row and ellipsizes at the end. The views are built once in the constructor. bindData only
 * sets the title and the click target, so the row can be rebound when it is reused.
 */
package com.dralaro.reader.find.holder;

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

import app.feed.LinkGroupItem;

public class RecommendTalkContentView extends LinearLayout {
    public final Context context;
    public TextView titleView;

    public RecommendTalkContentView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * The row has a fixed height from a dimension resource, and its children are centred
     * vertically within it.
     */
    private void initViews() {
        LayoutParams params;
        int textViewMargin = ResourceUtil.getDimen(R.dimen.dp_4);
        int iconSize = ResourceUtil.getDimen(R.dimen.dp_16);
        int height = ResourceUtil.getDimen(R.dimen.dp_25);
        LayoutParams thisParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        setLayoutParams(thisParams);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // 话题icon
        params = new LayoutParams(iconSize, iconSize);
        params.rightMargin = textViewMargin;
        BKNImageView topicIcon = new BKNImageView(context);
        topicIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_topic));
        addView(topicIcon, params);

        // 标题文字
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, params);
    }

    /**
     * The title shows entry.talkName, while a tap opens topic detail with entry.talkId. The listener is
     * replaced on each bind, so a reused row opens the current entry.
     */
    public void bindData(final LinkGroupItem.LinkEntry entry){
        titleView.setText(entry.talkName);

        // The whole row is the click target, not just the title.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // 进入话题详情
                AppRouter.openTalkDetail(entry.talkId);
            }
        });

    }

}
