/*
 * Polls the recharge order endpoint until the order reports a finished state or a ten-second limit
 * passes, then plays the success or failure animation. startPolling arms timeoutRunnable and runs
 * queryRunnable at once. queryCallback re-posts the query one second after each unfinished answer,
 * and both runnables use the handler taken from ToastUtil in onAttach. So startPolling may only be
 * called after onAttach found an order id, and onDestroy removes both runnables.
 */
package fee.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.fee.ui.fragment.RechargeResultFragment;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

/**
 * 充值结果页面
 */
public class RechargeResultPresenter extends FragmentPresenter<RechargeResultFragment> {
    public String orderId; //订单id
    public double amount;
    public String extra;
    public String message = "";
    public Handler handler;

    public static final int POLL_TIMEOUT_MS = 10 * 1000;
    public static final int POLL_INTERVAL_MS = 1000;
    /**
     * timeoutReached is read only when an unfinished answer arrives, so a query in flight at the
     * ten-second mark still completes and its answer decides the result.
     */
    public boolean timeoutReached;

    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timeoutReached = true;
            LogUtil.i(TAG, "等待时间到");
        }
    };

    public final Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            SignedNetHelper.getInstance().getWithParams(ApiEndpoints.rechargeOrderUrl, queryCallback, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("orderId", orderId));
        }
    };

    public final ResultCallbackAdapter<JSONObject> queryCallback = new ResultCallbackAdapter<JSONObject>() {
        @Override
        public void onError(NetException exception) {
            // A request error ends polling with failure and no retry; message keeps the error
            // text.
            if (!isViewAttached()) return;
            message = exception.msg;

            //取消超时循环
            handler.removeCallbacks(timeoutRunnable);

            getView().playResultAnimation(false);
        }

        @Override
        public void onResult(JSONObject object, boolean isCache) {
            if (!isViewAttached()) return;
            String seqType = object.optString("seqType");
            message = object.optString("msg");
            // seqType "3" counts as completed: amount and ext3 are kept and the pending timeout is
            // cancelled.
            if ("3".equals(seqType)) {
                amount = object.optDouble("amount");
                extra = object.optString("ext3");

                // 如果已经完成支付则取消超时循环等待
                handler.removeCallbacks(timeoutRunnable);

                getView().playResultAnimation(true);
            } else {
                // An unfinished answer before the limit queues the next query 1 s later; the first
                // unfinished answer after the limit ends with failure.
                if (timeoutReached) {
                    getView().playResultAnimation(false);
                } else {
                    // 间隔1秒继续循环
                    handler.postDelayed(queryRunnable, POLL_INTERVAL_MS);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            orderId = bundle.getString("BUNDLE_ORDER_ID");
        }

        // A missing order id closes the screen with a hint and leaves handler null.
        if (!hasOrderId()) {
            getView().finishWithHint(ResourceUtil.getString(R.string.params_error));
        } else {
            handler = ToastUtil.getHandler();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(queryRunnable);
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    public boolean hasOrderId() {
        return !TextUtils.isEmpty(orderId);
    }

    /**
     * 开始轮询，先在超时时间后设置终止，然后立即开始第一次查询
     */
    public void startPolling() {
        timeoutReached = false;
        handler.postDelayed(timeoutRunnable, POLL_TIMEOUT_MS);
        queryRunnable.run();
    }
}
