/*
 * Consumption record screen with four tabs: book, video, reward and other. The base tab-page
 * fragment builds the pages with OrderRecordPresenter, getTabTitles fixes their order, and
 * initTabPages registers the row holders.
 */
package com.dralaro.reader.user.ui.fragment;

import com.dralaro.reader.base.fragment.BaseSimpleTabPageFragment;
import com.dralaro.reader.user.ui.holder.OrderRecordItemHolder;
import com.dralaro.reader.user.ui.holder.RewardRecordItemHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.user.presenter.OrderRecordPresenter;

/**
 * 类描述：消费记录
 */
public class OrderRecordFragment extends BaseSimpleTabPageFragment<OrderRecordPresenter> {

    @Override
    public String[] getTabTitles() {
        // The tabs appear in the order of this array, from first to last.
        return new String[]{
                ResourceUtil.getString(R.string.book),
                ResourceUtil.getString(R.string.video_history),
                ResourceUtil.getString(R.string.read_menu_reward_detail),
                ResourceUtil.getString(R.string.report_reason_other)};
    }

    @Override
    public void initTabPages() {
        // Type 11 rows use OrderRecordItemHolder, and type 16 rows use RewardRecordItemHolder.
        setTabItemType(11, OrderRecordItemHolder.class);
        setTabItemType(16, RewardRecordItemHolder.class);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.order_record_title);
    }

    @Override
    public String getPageName() {
        return "消费记录";
    }
}
