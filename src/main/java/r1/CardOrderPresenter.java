/*
 * Buys crystals with book coins for CardOrderFragment at a fixed PRICE each. onCreate reads the
 * owned count and an optional required count from the arguments, and a positive required count
 * switches on template mode. exchange checks the local coin balance, then posts the count; on
 * success it stores the new crystal total, returns it to the opening page as the cardMoney result
 * extra and refreshes the view.
 */
package r1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import account.BalanceManager;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardOrderFragment;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

/**
 * 用书币兑换晶石（1 晶石 = 20 书币）。带 requiredCount 打开时是“补足所需晶石”的模板模式。
 */
public class CardOrderPresenter extends FragmentPresenter<CardOrderFragment> {

    /** 每个晶石的书币价 */
    public static final int PRICE = 20;

    /** 要兑换的晶石数 */
    public int count = 1;
    /** 已有晶石 */
    public int ownedCount;
    /** 模板模式下需要的晶石总数 */
    public int requiredCount;
    public boolean isTemplate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        if (args != null) {
            ownedCount = args.getInt("cardMoney", 0);
            requiredCount = args.getInt("requiredCount", 0);
            // Only a positive requiredCount turns on template mode; without arguments all three
            // fields keep their defaults.
            isTemplate = requiredCount > 0;
        }
    }

    public void updateCardMoney(int cardMoney) {
        ownedCount = cardMoney;
    }

    /**
     * 书币不足时去充值，否则兑换 count 个晶石；成功后把新的晶石数回传给打开本页的页面
     */
    public void exchange() {
        if (count <= 0) {
            return;
        }
        // The cost is count times PRICE, e.g. 3 crystals need 60 coins; a lower balance opens
        // recharge instead of posting.
        if (BalanceManager.getBalance() < count * PRICE) {
            AppRouter.openRecharge(false);
            return;
        }
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.jewelExchangeUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                // Prefers the server's cardMoney; without it the total is computed locally, e.g. 5
                // owned plus 3 bought gives 8.
                ownedCount = data != null && data.has("cardMoney") ? data.optInt("cardMoney") : ownedCount + count;
                Intent intent = new Intent();
                intent.putExtra("cardMoney", ownedCount);
                getView().setResult(Activity.RESULT_OK, intent);
                getView().refreshState();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    ToastUtil.showToast(error == null ? null : error.msg);
                }
            }
        }, Param.ofType1("count", String.valueOf(count)));
    }
}
