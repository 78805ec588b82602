/*
 * A reusable row that shows a topic's time, like state, like count and reply count. init inflates
 * the layout and finds the child views, and all three constructors call it. The like and reply
 * areas pass their clicks to an ActionListener that can be set at any time. bind only fills in
 * text and like state, and never touches the listener.
 */
package com.dralaro.reader.ugc.ugcout.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.TextFormatter;

import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.brinotro.reader.R;

/**
 * 通用讨论页点赞、回复、日期row
 */
public class TopicBottomView extends ConstraintLayout {

    /**
     * These child views are public so that callers can change them directly.
     */
    public ViewGroup likeLayout;
    public ViewGroup replyLayout;
    public BKNTextView timeView;
    public LikeView likeView;
    public BKNTextView likeCountView;
    public BKNTextView replyCountView;
    public ActionListener listener;

    public TopicBottomView(@NonNull Context context) {
        super(context);
        init();
    }

    public TopicBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // The layout is attached to this view, so the findViewById calls below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.author_topic_bottom, this);
        timeView = findViewById(R.id.tv_author_topic_time);
        likeLayout = findViewById(R.id.layout_like);
        // The like icon and the reply count are looked up inside their own parent layouts rather
        // than in the whole row.
        likeView = likeLayout.findViewById(R.id.lottie_like_view);
        likeCountView = findViewById(R.id.tv_topic_like_num);
        replyLayout = findViewById(R.id.layout_reply);
        replyCountView = replyLayout.findViewById(R.id.tv_topic_reply_num);

        // The listener is read when the click happens, so setListener can be called after init.
        // While it is null, clicks do nothing.
        likeLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (listener != null) {
                    // The like icon and the count text are passed along so the listener can update
                    // both.
                    listener.onLikeClick(likeView, likeCountView);
                }
            }
        });
        replyLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (listener != null) {
                    listener.onReplyClick();
                }
            }
        });
    }

    public void bind(long createTime, int replyCount, int likeCount, boolean isLiked) {
        // The time is shown as a short relative string, the like count is capped, and the reply
        // count is shown as a badge label.
        timeView.setText(TextFormatter.formatRelativeTimeShort(createTime));
        likeCountView.setText(TextFormatter.formatCountCapped(likeCount));
        replyCountView.setText(TextFormatter.formatBadgeLabel(replyCount));
        likeView.setLiked(isLiked);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callers put their like and reply handling here, and the view forwards the clicks to it.
     */
    public interface ActionListener {
        void onLikeClick(LikeView likeView, TextView likeTextView);

        void onReplyClick();
    }
}
