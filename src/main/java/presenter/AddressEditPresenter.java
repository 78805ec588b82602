/*
 * Holds one delivery address and saves it to the server. onCreate copies every field from the
 * fragment arguments; a missing INFO_ID leaves infoId null, which means a new address. save posts
 * all fields and the default flag to consigneeSaveUrl. On success it keeps the flag and adopts the
 * server's id when the reply has one, then closes the page with INFO_ID in the result intent. On
 * failure it only shows a toast and the page stays open.
 */
package presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.AddressEditFragment;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

/**
 * 编辑或新建收货地址。编辑时地址由参数带入（与地址列表回传的键相同），保存后带 RESULT_OK 关闭页面。
 */
public class AddressEditPresenter extends FragmentPresenter<AddressEditFragment> {

    /** 地址 ID，为空表示新建 */
    public String infoId;
    /**
     * save sends these fields exactly as they are, so any edit must be written into them before
     * save is called.
     */
    public String name;
    public String phone;
    public String province;
    public String city;
    public String district;
    public String detail;
    public boolean isDefault;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments every field stays null and isDefault stays false, the same as for a
        // brand-new address.
        Bundle args = getView().getArguments();
        if (args != null) {
            infoId = args.getString("INFO_ID");
            name = args.getString("NAME");
            phone = args.getString("PHONE");
            province = args.getString("PRO");
            city = args.getString("CITY");
            district = args.getString("DIS");
            detail = args.getString("DETAIL_ADDRESS");
            isDefault = args.getBoolean("IS_DEFAULT", false);
        }
    }

    /**
     * 提交地址
     *
     * @param asDefault 是否设为默认地址
     */
    public void save(final boolean asDefault) {
        // The parameters are built when save is called, so changing the fields afterwards does not
        // affect a request already sent.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.consigneeSaveUrl, new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data, boolean isFromCache) {
                        // The result is dropped if the page was closed while the request was
                        // running.
                        if (!isViewAttached()) {
                            return;
                        }
                        isDefault = asDefault;
                        // A new address takes its id from the reply. When the reply has no id, the
                        // existing infoId (possibly null) is returned instead.
                        if (data != null && data.has("id")) {
                            infoId = data.optString("id");
                        }
                        Intent intent = new Intent();
                        intent.putExtra("INFO_ID", infoId);
                        // The caller reads INFO_ID from this intent to learn which address was
                        // saved.
                        getView().setResult(Activity.RESULT_OK, intent);
                        getView().finish();
                    }

                    @Override
                    public void onError(NetException error) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // On failure the page stays open with its fields unchanged, so save can
                        // simply be called again.
                        ToastUtil.showToast(error == null ? null : error.msg);
                    }
                },
                Param.ofType1("id", infoId == null ? "" : infoId),
                Param.ofType1(ApiEndpoints.consigneeName, name),
                Param.ofType1(ApiEndpoints.consigneePhone, phone),
                Param.ofType1(ApiEndpoints.province, province),
                Param.ofType1(ApiEndpoints.city, city),
                Param.ofType1(ApiEndpoints.district, district),
                Param.ofType1(ApiEndpoints.address, detail),
                Param.ofType1("isDefault", asDefault ? "1" : "0"));
    }
}
