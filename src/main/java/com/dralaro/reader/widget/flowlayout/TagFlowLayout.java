/*
 * Rebuilds its child tags from a TagFlowAdapter whenever an adapter is set or the adapter reports
 * a change, then lays them out as a FlowLayout. refreshTags clears all children, asks the adapter
 * for one view per item and wires each view's click to the optional OnTagClickListener along with
 * the item's adapter position.
 */
package com.dralaro.reader.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.flowlayout.TagFlowAdapter;

/**
 * 由 TagFlowAdapter 提供标签的流式布局；适配器数据变化时重建标签
 */
public class TagFlowLayout extends FlowLayout implements TagFlowAdapter.OnDataChangedListener {

    public interface OnTagClickListener {
        void onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowAdapter adapter;
    public OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers this layout as the adapter's change listener before building, so later data
     * changes rebuild the tags; a null adapter just clears the children.
     */
    public void setAdapter(TagFlowAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChangedListener(this);
        }
        refreshTags();
    }

    public TagFlowAdapter getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /**
     * Every change notification discards all tag views and creates new ones.
     */
    @Override
    public void onChanged() {
        refreshTags();
    }

    @SuppressWarnings("unchecked")
    private void refreshTags() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // A null view from createView is skipped, but positions stay adapter indices, so the
        // position reported for a later tag is not shifted.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View tagView = adapter.createView(this, i, adapter.getItem(i));
            if (tagView == null) {
                continue;
            }
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tag is clicked, so one set after setAdapter
                    // still receives clicks.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }
}
