/*
 * Holder that binds a book to an author work item view, giving it a width for its statistics area
 * and telling it whether it is the first or the last item, so it can draw the matching background.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.user.ui.widget.AuthorWorkItemView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

public class WorksViewHolder extends BaseHolder<AuthorWorkItemView, SimpleBookBean> {

    public WorksViewHolder(@NonNull AuthorWorkItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(SimpleBookBean data, int position) {
        // The statistics area gets the screen width minus dp_148. For example, if dp_148 resolves
        // to 444 px, a 1080 px wide screen leaves 636 px.
        int widthOfStatisticsLayout = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_148);
        view.setBook(data, widthOfStatisticsLayout);
        // First is judged from the adapter position, last from the flag carried by the data
        // itself.
        view.updateBackground(data.isLastItem, position == 0);
    }
}
