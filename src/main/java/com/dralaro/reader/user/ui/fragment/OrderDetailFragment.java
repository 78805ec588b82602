/*
 * Consumption detail list: the base recycler fragment loads rows through OrderDetailPresenter, and
 * this class only binds item type 12 to OrderDetailItemHolder and supplies the title and page
 * name.
 */
package com.dralaro.reader.user.ui.fragment;

import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;
import com.dralaro.reader.user.ui.holder.OrderDetailItemHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.user.presenter.OrderDetailPresenter;

/**
 * 类描述：消费详情
 */

public class OrderDetailFragment extends BaseRecyclerViewFragment<OrderDetailPresenter> {

    public static String AUDIO_BOOK_FLAG_KEY = "IS_AUDIO_BOOK";
    public static String VIDEO_BOOK_FLAG_KEY = "IS_VIDEO_BOOK";


    @Override
    public void initContent() {
        // Rows whose item type is 12 are drawn by OrderDetailItemHolder.
        setItemType(12, OrderDetailItemHolder.class);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.order_detail_title);
    }

    @Override
    public String getPageName() {
        return "消费详情";
    }
}
