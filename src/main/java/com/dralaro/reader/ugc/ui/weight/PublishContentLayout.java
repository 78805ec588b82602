/*
 * Content area of the publish screen, inflated from one layout: a title field, a mention-aware
 * body editor, a horizontal picture list, the book review block and a flow layout of topic tags.
 * Construction order matters: views are looked up first, then adapters are bound to them, and
 * listeners come last because the topic click listener reads topicAdapter. The topic list always
 * starts with an "add" entry that cannot be deleted; topics added later follow it, and the id,
 * name and count getters skip it. Tapping the add entry opens the topic picker with the ids
 * already chosen.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.topic.TopicTagAdapter;

import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.ugc.model.bean.SearchTalkBean;
import com.dralaro.reader.ugc.ui.holder.AddViewHolder;
import com.dralaro.reader.ugc.ui.holder.SelectionPicViewHolder;
import com.dralaro.reader.ugc.ui.weight.edit.MentionEditText;
import com.dralaro.reader.widget.flowlayout.TagFlowLayout;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.text.SimpleTextWatcher;

import app.items.PositionItem;
import app.permission.AppRouter;

/**
 * 书评、点评的内容层：标题、正文、图片、书籍
 */
public class PublishContentLayout extends LinearLayout {
    public RecyclerView picRecyclerView;
    public EditText titleEditText;
    public MentionEditText contentEditText;
    public PublishBookReview bookReview;
    public BaseAdapter picAdapter;
    public TagFlowLayout topicLayout;
    public TopicTagAdapter topicAdapter;

    public PublishContentLayout(Context context) {
        this(context, null);
    }

    public PublishContentLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishContentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initAdapters();
        initListeners();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_content, this);
        picRecyclerView = findViewById(R.id.publish_select_pic);
        titleEditText = findViewById(R.id.publish_editor_title);
        topicLayout = findViewById(R.id.publish_topic_group);
        contentEditText = findViewById(R.id.publish_editor);
        bookReview = findViewById(R.id.publish_bookreview);
    }

    private void initListeners() {
        titleEditText.clearFocus();
        titleEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    titleEditText.setTextAppearance(getContext(), R.style.Text_Header4);
                    titleEditText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                } else {
                    titleEditText.setTextAppearance(getContext(), R.style.Text_Normal1);
                    titleEditText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                }
            }
        });

        topicLayout.setOnTagClickListener((view, position, parent) -> {
            // Only the add entry reacts to a tap; taps on chosen topics are ignored here.
            if (topicAdapter.getItem(position).isAddItem) {
                // Passes the currently chosen ids, comma-joined by getTopicIds, to the picker.
                AppRouter.openPublishSelectPost(2, getTopicIds());
            }
        });
    }

    private void initAdapters() {
        // pic
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        picRecyclerView.setLayoutManager(lm);
        picAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                int count = getItems().size();
                // At most one item shows nothing: with just the seeded item, the count is 0. Four
                // items show 4, and twelve items show only the first 9.
                return count > 1 ? Math.min(count, 9) : 0;
            }
        };
        picAdapter.registerItemType(1, SelectionPicViewHolder.class)
                .registerItemType(0, AddViewHolder.class);
        picRecyclerView.setAdapter(picAdapter);
        // Seeds the list with a single positional item, so it starts non-empty but, per
        // getItemCount, shows nothing.
        picAdapter.addItem(new PositionItem(1));

        // topic
        topicAdapter = new TopicTagAdapter(getContext());
        topicLayout.setAdapter(topicAdapter);
        // Builds the permanent add entry: it is marked as the add item, cannot be deleted and uses
        // the "add topic" label.
        SearchTalkBean item = new SearchTalkBean();
        item.enableDel = false;
        item.isAddItem = true;
        item.talkName = ResourceUtil.getString(R.string.publisher_topic_add);
        topicAdapter.addData(item);
    }

    public void addTopic(SearchTalkBean talk) {
        // Topics added this way can be deleted by the user, unlike those from addFixedTopic.
        talk.enableDel = true;
        topicAdapter.addData(talk);
    }

    public void addFixedTopic(SearchTalkBean talk) {
        // Fixed topics are added like normal ones but cannot be deleted. They still count in the
        // ids, names and count.
        talk.enableDel = false;
        topicAdapter.addData(talk);
    }

    /**
     * Comma-joins the ids in list order, skipping the add entry. For example, [add, id 3, id 7]
     * gives "3,7", and a list with only the add entry gives "".
     */
    public String getTopicIds() {
        StringBuilder builder = new StringBuilder();
        List<SearchTalkBean> topics = topicAdapter.getDataList();

        for (SearchTalkBean bean : topics) {
            if (!bean.isAddItem) {
                // A comma is added only after something has been appended, so there is never a
                // leading or trailing comma.
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(bean.talkId);
            }
        }
        return builder.toString();
    }

    /**
     * Same joining rule as getTopicIds, applied to talkName. For example, [add, "A", "B"] gives
     * "A,B".
     */
    public String getTopicNames() {
        StringBuilder builder = new StringBuilder();
        List<SearchTalkBean> topics = topicAdapter.getDataList();

        for (SearchTalkBean bean : topics) {
            if (!bean.isAddItem) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(bean.talkName);
            }
        }
        return builder.toString();
    }

    /**
     * Counts every entry except the add entry. For example, the add entry plus two topics gives 2.
     */
    public int getTopicCount() {
        int count = 0;
        List<SearchTalkBean> topics = topicAdapter.getDataList();

        for (SearchTalkBean bean : topics) {
            if (!bean.isAddItem) {
                count++;
            }
        }
        return count;
    }

}
