/*
 * Loads one month's month-ticket records for the attached fragment and hands them over as a list.
 * onCreate reads the list type from the fragment arguments first. loadRecords then uses that type
 * to pick the order or the charge endpoint, strips the year and month units from the given date to
 * build the "month" parameter, and maps each returned JSON object into a MonthTicketItem. Errors
 * hide the records, while any result, even an empty one, is shown. isLastPosition checks a
 * position against the fragment adapter's current item count.
 */
package app.user.presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.user.ui.fragment.MonthTicketRecordFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import userbean.MonthTicketItem;
import net.ellazo.Param;

/**
 * 月票记录
 */
public class MonthTicketRecordPresenter extends FragmentPresenter<MonthTicketRecordFragment> {

    /**
     * Selects the endpoint: 0 uses the order URL and any other value uses the charge URL. It is
     * set from the "BUNDLE_TYPE" argument in onCreate and defaults to 0.
     */
    public int type;

    public void loadRecords(String date) {
        SignedNetHelper.getInstance().getFromNet(
                type == 0 ?
                        ApiEndpoints.monthTicketOrderUrl :
                        ApiEndpoints.monthTicketChargeUrl,
                new TaggedLogCallback<JSONArray>("") {
                    @Override
                    public void onError(NetException neterr) {
                        super.onError(neterr);
                        // The callback can arrive after the fragment has detached, so the view is
                        // touched only while it is attached.
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().hideRecords();
                    }

                    @Override
                    public void onResult(JSONArray response, boolean fromCache) {
                        super.onResult(response, fromCache);
                        if (!isViewAttached()) {
                            return;
                        }
                        // A null or empty response still produces an empty list, so the view is
                        // always told what to show.
                        List list = new ArrayList<>();
                        if (response != null && response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jo = response.optJSONObject(i);
                                MonthTicketItem item = new MonthTicketItem();
                                item.title = jo.optString("title");
                                item.time = jo.optString("time");
                                item.desc = jo.optString("desc");
                                item.num = jo.optInt("num");
                                list.add(item);
                            }
                        }
                        getView().showRecords(list);
                    }
                },
                Param.ofType1("month", stripDateUnits(date)));
    }

    /**
     * 去掉年、月单位
     */
    public String stripDateUnits(String date) {
        // Removes every occurrence of the localized year and month unit strings, so a label made
        // of digits followed by each unit becomes just the digits.
        return date.replace(ResourceUtil.getString(R.string.year), "").replace(ResourceUtil.getString(R.string.month), "");
    }

    public boolean isLastPosition(int position) {
        // True only for the final index: with 5 items, position 4 gives true and position 5 gives
        // false.
        return getView().adapter.getItems().size() - 1 == position;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            // Without arguments, type keeps its current value, which is 0 on a fresh instance.
            type = bundle.getInt("BUNDLE_TYPE", 0);
        }
    }
}
