/*
 * Recycler holder that sets up a BookTopicItemView once in onInitView and binds each TopicBean
 * through unbindItem with no theme style, giving it card padding, a rounded background and 8dp
 * margins.
 */
package com.dralaro.reader.world.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

public class BookTopicViewHolder extends BaseHolder<BookTopicItemView, TopicBean> {

    public BookTopicViewHolder(@NonNull BookTopicItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        // Inflates the children here so every later bind finds them. A null style means
        // bindContent uses resource colors and keeps the bean's existing contentSpan.
        view.recycleItem(null);
        view.setPadding(AppConstants.DP_16, view.getBottomPadding(), AppConstants.DP_16, 0);
        view.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getColor(R.color.Bg_FloatContentCardLight)));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // recycleItem installed MarginLayoutParams, so this check normally passes; any other
        // params type would get no margins.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = AppConstants.DP_8;
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = AppConstants.DP_8;
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = AppConstants.DP_8;
        }
    }

    @Override
    public void bindData(TopicBean data, int position) {
        view.unbindItem(null, data);
    }
}
