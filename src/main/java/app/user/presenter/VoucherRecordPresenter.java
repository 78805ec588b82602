/*
 * Loads the user's vouchers in a single request and splits them into effective and invalid lists.
 * Each VoucherBean is flagged with the list it came from, and both lists go to the fragment in one
 * showVoucherLists call. Both callbacks return early when the view is no longer attached, so a
 * detached fragment is never touched.
 */
package app.user.presenter;

import androidx.annotation.NonNull;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.recycler.ListItem;
import bean.VoucherBean;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.user.ui.fragment.VoucherRecordFragment;

import java.util.ArrayList;

import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description ：充值券记录
 */
public class VoucherRecordPresenter extends FragmentPresenter<VoucherRecordFragment> {
    public void loadVouchers() {
        SignedNetHelper.getInstance().get(ApiEndpoints.queryVoucherUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) return;
                // On a request failure, the fragment is switched to its loading page.
                getView().showLoadingPage();
            }

            @Override
            public void onResult(JSONObject object, boolean fromCache) {
                if (!isViewAttached()) return;

                // A missing or empty array yields an empty list, not null, so showVoucherLists
                // always receives two lists.
                JSONArray effectList = object.optJSONArray("effective");
                ArrayList<ListItem> effectVoucher = new ArrayList<>();
                if (effectList != null && effectList.length() > 0) {
                    for (int i=0;i<effectList.length();i++) {
                        effectVoucher.add(parseVoucher(true, effectList.optJSONObject(i)));
                    }
                }

                JSONArray invalidList = object.optJSONArray("invalid");
                ArrayList<ListItem> invalidVoucher = new ArrayList<>();
                if (invalidList != null && invalidList.length() > 0) {
                    for (int i=0;i<invalidList.length();i++) {
                        invalidVoucher.add(parseVoucher(false, invalidList.optJSONObject(i)));
                    }
                }
                getView().showVoucherLists(effectVoucher, invalidVoucher);
            }
        });
    }

    /**
     * Argument order is the effect flag, updateTime, expireDateMsg, desc, balance, then total, and
     * it must match the VoucherBean constructor.
     */
    private VoucherBean parseVoucher(boolean effect, @NonNull  JSONObject obj) {
        VoucherBean bean = new VoucherBean(
                effect,
                obj.optString("updateTime"),
                obj.optString("expireDateMsg"),
                obj.optString("desc"),
                obj.optInt("balance"),
                obj.optInt("total"));
        return bean;
    }
}
