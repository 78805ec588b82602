/*
 * Tabbed page of past monthly ticket rankings, with one tab per month counting back from a given
 * yyyyMM or from the current month. onCreate builds monthKeys and monthTitles, which getTabTitles
 * and getPageKeys then read. Every tab's items use viewType50 with PastTicketsRankItemHolder.
 */
package com.dralaro.reader.world.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import app.book.presenter.PastTicketsRankPresenter;
import app.feed.ViewTypes;
import app.ui.NumberParser;

import com.dralaro.reader.base.fragment.BaseSimpleTabPageFragment;
import com.dralaro.reader.world.holder.PastTicketsRankItemHolder;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import org.json.JSONObject;

public class PastTicketsRankFragment extends BaseSimpleTabPageFragment<PastTicketsRankPresenter> {

    public static final String KEY_CATE_ID = "BUNDLE_CATE_ID";//分类id
    public static final String KEY_TIME = "BUNDLE_TIME";//时间
    public String[] monthKeys;
    public String[] monthTitles;
    public int monthCount;//月数据

    @Override
    public void initTabPages() {
        // Each tab's list items are shown with PastTicketsRankItemHolder under viewType50.
        setTabItemType(ViewTypes.viewType50, PastTicketsRankItemHolder.class);

    }

    @Override
    public String[] getTabTitles() {
        return monthTitles;
    }

    @Override
    public String getPageName() {
        return "往期月票榜单页";

    }

    @Override
    public JSONObject getPageKeys() {
        // The page key is the first month title, or an empty string when there are no titles.
        return createPageKeys("pageExtend", monthTitles.length > 0 ? monthTitles[0] : "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At most twelve months are listed.
        monthKeys = new String[12];
        Bundle args = getArguments();
        String time = "";
        if (args != null) {
            time = args.getString(KEY_TIME);
        }
        if (TextUtils.isEmpty(time)) {
            // With no usable argument, the current month formatted as yyyyMM is used.
            time = DateUtil.getFormatStr(System.currentTimeMillis(), "yyyyMM");
        }
        monthCount = monthKeys.length;
        if (!TextUtils.isEmpty(time) && time.length() >= 6) {
            int y = NumberParser.parseInt(time.substring(0, 4));
            int m = NumberParser.parseInt(time.substring(4, 6));
            // The month is decremented before each key is built, so the first key is the month
            // before time. For example, "202403" gives 202402, then 202401, then 202312, and so
            // on.
            for (int i = 0, size = monthKeys.length; i < size; i++) {
                if (--m == 0) {
                    m = 12;
                    y--;
                }
                // Months below 10 are zero-padded, so year 2024 with month 2 becomes "202402".
                monthKeys[i] = y + (m > 9 ? String.valueOf(m) : "0" + m);
                // The list stops early at a January of 2023 or earlier. For example, "202303"
                // yields only 202302 and 202301, giving monthCount = 2.
                if (y <= 2023 && m <= 1) {
                    monthCount = i + 1;
                    break;
                }
            }
        }
        // Each title joins the four-digit year, the year string, the two-digit month and the month
        // string.
        monthTitles = new String[monthCount];
        for (int i = 0; i < monthCount; i++) {
            String monthKey = monthKeys[i];
            if (monthKey.length() >= 6) {
                monthTitles[i] = monthKey.substring(0, 4) + ResourceUtil.getString(R.string.year) + monthKey.substring(4, 6) + ResourceUtil.getString(R.string.month);
            }
        }
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.past_tickets_rank_list);
    }

    @Override
    public boolean isPreloadEnabled() {
        return true;
    }

    @Override
    public boolean isIndicatorVisible() {
        return true;
    }
}
