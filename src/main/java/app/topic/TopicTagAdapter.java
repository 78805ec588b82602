/*
 * Supplies topic chips to a flow layout, showing at most five entries, each built as a
 * TalkLabelView. createView creates the view, gives it 5dp start and end margins and calls
 * bindView. bindView styles the chip as either the "add" entry or a normal topic and wires its
 * delete icon to removeItem for the bound position. Topics that cannot be deleted are dimmed and
 * disabled, while the add entry keeps its default state.
 */
package app.topic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.ugc.model.bean.SearchTalkBean;
import com.dralaro.reader.ugc.ui.weight.TalkLabelView;
import com.dralaro.reader.widget.flowlayout.FlowLayout;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.flowlayout.TagFlowAdapter;

/**
 * 话题标签适配器，用于流式布局展示话题标签。
 */
public class TopicTagAdapter extends TagFlowAdapter<SearchTalkBean> {

    /**
     * getItemCount caps the count at this value: 8 topics show 5, 3 show 3, and a null list shows
     * none.
     */
    public final int maxVisibleCount = 5;

    public Context context;
    public Drawable tagIcon;
    public Drawable closeIcon;
    public Drawable addIcon;

    /**
     * The three icons are built once and shared by every chip this adapter creates.
     */
    public TopicTagAdapter(Context context) {
        this.context = context;
        this.tagIcon = ImageUtil.getVectorDrawable(R.drawable.ic_topic_tag);
        this.closeIcon = ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Text_60), ResourceUtil.getDimen(R.dimen.dp_12));
        this.addIcon = ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, ResourceUtil.getColor(R.color.Text_16), ResourceUtil.getDimen(R.dimen.dp_12));
    }

    @Override
    public int getItemCount() {
        return dataList != null ? (dataList.size() > maxVisibleCount ? maxVisibleCount : dataList.size()) : 0;
    }

    @Override
    public View createView(FlowLayout parent, int index, SearchTalkBean bean) {
        TalkLabelView labelView = new TalkLabelView(context);
        TalkLabelHolder holder = new TalkLabelHolder(labelView);
        // The cast requires TalkLabelView's own layout params to be ConstraintLayout params.
        final ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) labelView.getLayoutParams();
        layoutParams.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_5));
        layoutParams.setMarginStart(ResourceUtil.getDimen(R.dimen.dp_5));
        bindView(holder, index, bean);
        return holder.labelView;
    }

    public static class TalkLabelHolder {

        public TalkLabelView labelView;

        public TalkLabelHolder(View view) {
            labelView = (TalkLabelView) view;
        }
    }

    public void bindView(TalkLabelHolder holder, final int position, SearchTalkBean bean) {
        holder.labelView.deleteIcon.setImageDrawable(closeIcon);    //设置删除按钮图标
        // The add entry gets a divider-colored border, muted text and the add icon; other topics
        // use the brand colors and the topic icon.
        if (bean.isAddItem) {
            Drawable bg = ImageUtil.getShapeRoundBg(
                    ResourceUtil.getDimen(R.dimen.dp_0_5),
                    ResourceUtil.getColor(R.color.DividedLine),
                    ResourceUtil.getDimen(R.dimen.dp_400),
                    ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
            holder.labelView.tagLayout.setBackground(bg);
            holder.labelView.tagText.setText(ResourceUtil.getString(R.string.publisher_topic_add));
            holder.labelView.tagText.setTextColor(ResourceUtil.getColor(R.color.Text_16));
            holder.labelView.talkIcon.setImageDrawable(addIcon);
        } else {
            Drawable bg = ImageUtil.getShapeRoundBg(
                    ResourceUtil.getDimen(R.dimen.dp_0_5),
                    ResourceUtil.getColor(R.color.BranColor_Main_L2),
                    ResourceUtil.getDimen(R.dimen.dp_400),
                    ResourceUtil.getColor(R.color.BranColor_Main_L3));
            holder.labelView.tagLayout.setBackground(bg);
            holder.labelView.tagText.setTextColor(ResourceUtil.getColor(R.color.Text_80));
            holder.labelView.talkIcon.setImageDrawable(tagIcon);
        }
        // Runs for both kinds, so on the add entry it replaces the text set above.
        holder.labelView.tagText.setText(bean.talkName);
        if (bean.enableDel) {
            holder.labelView.tagLayout.setAlpha(1f);
            holder.labelView.tagLayout.setEnabled(true);
            holder.labelView.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            // A non-deletable add entry keeps its default alpha, enabled state and delete icon
            // visibility.
            if (!bean.isAddItem) {
                holder.labelView.tagLayout.setAlpha(0.5f);
                holder.labelView.tagLayout.setEnabled(false);
                holder.labelView.deleteIcon.setVisibility(View.GONE);
            }
        }
        // The listener removes the position captured at bind time.
        holder.labelView.deleteIcon.setOnClickListener(v -> removeItem(position));
    }
}
