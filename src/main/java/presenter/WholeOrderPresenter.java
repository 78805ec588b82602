/*
 * Runs the whole-book purchase in two calls that must come in order. requestOrderInfo creates an
 * order from the inherited orderBean and stores the server's price, balances and order id in
 * orderInfo. submit posts that order id and, on success, finishes the page with a result. submit
 * does nothing until requestOrderInfo has succeeded, and requestOrderInfo does nothing without an
 * orderBean. onAttach takes the price and page colours from the inherited skinInfo.
 */
package presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;

import com.brinotro.reader.R;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.fee.model.bean.FeeSkinInfo;
import com.dralaro.reader.fee.ui.fragment.WholeOrderFragment;
import com.dralaro.utils.ResourceUtil;

import fee.presenter.OrderPresenter;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

/**
 * 整本购买：读取整本的价格与余额，提交批量订购；完成后带 ORDER_FINISH_BY_BATCH 关闭
 */
public class WholeOrderPresenter extends OrderPresenter<WholeOrderFragment> {

    /**
     * 整本订单信息
     */
    public static class OrderInfo {
        public int mResourceType;
        public int mBookId;
        public String mBookName;
        public int mChapterCount;
        public int mPrice;
        public int mAmount;
        public int mAmountVoucher;
        public int mNeedMoney;
        public String mOrderId;
    }

    /**
     * Null until requestOrderInfo succeeds; isOrderLoaded and submit both test it.
     */
    public OrderInfo orderInfo;

    /** 价格等强调色 */
    public int themeColor = ResourceUtil.getColor(R.color.BranColor_Main_Main);
    /** 状态页背景色 */
    public int pageColor;
    /** 皮肤 */
    public FeeSkinInfo themeInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        themeInfo = skinInfo;
        // Skin colours apply only for an applied skin opened from the reading page in day mode.
        // Otherwise themeColor keeps the default main colour and pageColor stays 0.
        if (skinInfo != null && skinInfo.isApplySkin && fromReadingPage && !isNightMode()) {
            themeColor = skinInfo.colorBranColorOtherOrangeD;
            pageColor = skinInfo.colorReadingBgFloatCard;
        }
    }

    public boolean isNightMode() {
        return isReadingNightMode();
    }

    public boolean isAudio() {
        return orderBean != null && orderBean.mResourceType == 2;
    }

    public boolean isOrderLoaded() {
        return orderInfo != null;
    }

    public Drawable getBackgroundDrawable() {
        return getFloatCardDrawable();
    }

    public void trackClick(String buttonName, int amount) {
        // Every tracked click is tagged with the "whole" purchase kind.
        trackPurchaseSimple(buttonName, amount, "whole");
    }

    /**
     * 创建整本订单，读取价格与余额
     */
    public void requestOrderInfo() {
        // Without an orderBean, no request is sent and the view is not told.
        if (orderBean == null) {
            return;
        }
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.batchChapterOrderCreateUrl, new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data, boolean isFromCache) {
                        if (!isViewAttached()) {
                            return;
                        }
                        if (data == null) {
                            // A null body is reported through showToast(null) and leaves orderInfo
                            // unchanged.
                            getView().showToast(null);
                            return;
                        }
                        OrderInfo info = new OrderInfo();
                        // Resource type and book id come from the local orderBean; the book name
                        // falls back to it when the response has no bookName.
                        info.mResourceType = orderBean.mResourceType;
                        info.mBookId = orderBean.mBookId;
                        info.mBookName = data.optString("bookName", orderBean.mBookName);
                        info.mChapterCount = data.optInt("chapterCount");
                        info.mPrice = data.optInt("price");
                        info.mAmount = data.optInt("amount");
                        info.mAmountVoucher = data.optInt("amountVoucher");
                        // What is left to pay after balance and voucher, with a floor of 0. Price
                        // 500, amount 300 and voucher 100 give 100; price 200 with the same
                        // balances gives 0, not -200.
                        info.mNeedMoney = Math.max(0, info.mPrice - info.mAmount - info.mAmountVoucher);
                        info.mOrderId = data.optString("orderId");
                        // Assigned only after every field is filled, so isOrderLoaded never sees a
                        // half-built order.
                        orderInfo = info;
                        getView().refreshOrderInfo();
                    }

                    @Override
                    public void onError(NetException error) {
                        if (isViewAttached()) {
                            getView().showToast(error == null ? null : error.msg);
                        }
                    }
                }, Param.ofType1("bookId", String.valueOf(orderBean.mBookId)),
                Param.ofType1("whole", "1"));
    }

    /**
     * 提交整本订单；成功后告诉阅读页是批量订购完成的
     */
    public void submit() {
        // Nothing is sent before requestOrderInfo has stored an order.
        if (orderInfo == null) {
            return;
        }
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.batchChapterOrderSubmitUrl, new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data, boolean isFromCache) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // The extra lets the receiver of RESULT_OK tell a batch purchase from
                        // other finishes.
                        Intent intent = new Intent();
                        intent.putExtra("ORDER_FINISH_BY_BATCH", true);
                        getView().setResult(Activity.RESULT_OK, intent);
                        getView().finish();
                    }

                    @Override
                    public void onError(NetException error) {
                        if (isViewAttached()) {
                            // A null error passes null to showToast.
                            getView().showToast(error == null ? null : error.msg);
                        }
                    }
                }, Param.ofType1("bookId", String.valueOf(orderInfo.mBookId)),
                Param.ofType1("orderId", orderInfo.mOrderId));
    }
}
