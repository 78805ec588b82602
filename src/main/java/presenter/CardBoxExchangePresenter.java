/*
 * Collects one gift-box exchange order from the fragment arguments and submits it to
 * cardGiftExchangeUrl. The order holds the book, the chosen cards as display text and as an
 * id-to-count map, the box remark, the fee and a delivery address. Only bookId, cardIds, the
 * address id and the name, phone, region and detail fields are posted. Success shows a toast and
 * closes the page with RESULT_OK; failure shows the server's message and the page stays open.
 */
package presenter;

import android.app.Activity;
import android.os.Bundle;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardBoxExchangeSuccessFragment;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

import router.CardNavigator;

/**
 * 礼盒兑换确认：选好的卡（来自换礼盒页）、收货地址与运费，提交兑换
 */
public class CardBoxExchangePresenter extends FragmentPresenter<CardBoxExchangeSuccessFragment> {

    public int bookId;
    public String bookName;
    /** 所选卡的展示文字（JSON 数组） */
    public String cardBoxIds;
    /** 卡 ID 到张数（JSON 对象），提交用 */
    public String cardIds;
    /** 礼盒与数量，如 “礼盒*2” */
    public String remark;
    /** 运费（书币） */
    public int fee;
    /** 收货地址 */
    public String infoId;
    public boolean isDefault;
    public String name;
    public String phone;
    public String province;
    public String city;
    public String district;
    public String street;
    public String detailAddress;
    public String postcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        // Without arguments every field keeps its default: bookId 0, fee 0, all strings null.
        if (args == null) {
            return;
        }
        bookId = args.getInt(CardNavigator.KEY_BOOK_ID, 0);
        bookName = args.getString(CardNavigator.KEY_BOOK_NAME);
        // The display names go into cardBoxIds and the id-to-count map into cardIds; submit posts
        // only cardIds.
        cardBoxIds = args.getString("cardNames");
        cardIds = args.getString("cardIds");
        fee = args.getInt("fee", 0);
        remark = args.getString("boxInfo");
        name = args.getString("NAME");
        phone = args.getString("PHONE");
        province = args.getString("PRO");
        city = args.getString("CITY");
        district = args.getString("DIS");
        // street and postcode are read here, but submit does not send them.
        street = args.getString("STREET");
        detailAddress = args.getString("DETAIL_ADDRESS");
        postcode = args.getString("POSTCODE");
    }

    /**
     * 提交兑换；成功后提示并带 RESULT_OK 关闭
     */
    public void submit() {
        // The parameters are built when submit is called. addressId is infoId, or an empty string
        // while infoId is null.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.cardGiftExchangeUrl, new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data, boolean isFromCache) {
                        // The reply is ignored if the page was closed while the request was
                        // running.
                        if (!isViewAttached()) {
                            return;
                        }
                        ToastUtil.showToast("兑换成功");
                        // setResult comes before finish so that the caller receives RESULT_OK.
                        getView().setResult(Activity.RESULT_OK);
                        getView().finish();
                    }

                    @Override
                    public void onError(NetException error) {
                        if (isViewAttached()) {
                            // On failure the page stays open, so submit can be called again.
                            ToastUtil.showToast(error == null ? null : error.msg);
                        }
                    }
                },
                Param.ofType1("bookId", String.valueOf(bookId)),
                Param.ofType1("cards", cardIds),
                Param.ofType1("addressId", infoId == null ? "" : infoId),
                Param.ofType1(ApiEndpoints.consigneeName, name),
                Param.ofType1(ApiEndpoints.consigneePhone, phone),
                Param.ofType1(ApiEndpoints.province, province),
                Param.ofType1(ApiEndpoints.city, city),
                Param.ofType1(ApiEndpoints.district, district),
                Param.ofType1(ApiEndpoints.address, detailAddress));
    }
}
