/*
 * Drives the single-chapter order screen: syncOrderState asks the server for the chapter's order
 * state and either hands back download data at once or rebuilds orderBean and refreshes the view.
 * submitOrder then places the order, or on the incentive-free path reuses a download URL cached by
 * that sync. Every successful route ends in finishWithDownload, which returns chapter id, token
 * and URL to the caller as an OK result and closes the screen. onAttach must run first, since it
 * sets inspiritFreeMode and needOrderConfirm from the arguments and orderBean.
 */
package fee.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.fee.model.bean.FeeInfo;
import com.dralaro.reader.fee.ui.fragment.ChapterOrderFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import analytics.SwitchConfig;
import app.api.ApiEndpoints;
import app.fee.FeeHelper;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import browse.BrowseHistoryManager;
import net.ellazo.Param;
import reader.fee.order.FeeOrderUtils;

/**
 * 单章订阅
 */
public class ChapterOrderPresenter extends OrderPresenter<ChapterOrderFragment> {
    /**
     * token and downloadUrl are filled by syncOrderState only on the incentive-free path, and are
     * read later by canDirectDownload and as the fallback in finishWithDownload.
     */
    public String token; //购买下载token
    public String downloadUrl;
    public boolean needOrderConfirm = true;//是否需要订阅确认逻辑
    public boolean buyAtAdMode;//是否是广告模式购买
    //激励免费通道
    public boolean inspiritFreeMode;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getView().getArguments();
        // Missing arguments leave ad mode off. The incentive-free mode set below needs an
        // orderBean with mInspiritFree 1, the read-ad switch on, and an order that is neither
        // serial nor package.
        buyAtAdMode = bundle != null && bundle.getBoolean("ORDER_BUY_AT_AD_MODE", false);

        //是否走激励免费通道
        inspiritFreeMode = orderBean != null && orderBean.mInspiritFree == 1 && SwitchConfig.isReadAdEnabled() && !isSerialOrder() && !isPackageOrder();
        // needOrderConfirm is false only when incentive-free mode is on and inspiritShow is 1;
        // because !inspiritFreeMode is tested first, orderBean is only read when inspiritFreeMode
        // is true, which already requires a non-null orderBean.
        needOrderConfirm = !inspiritFreeMode || orderBean.inspiritShow != 1;
    }

    /**
     * 请求订阅接口，获取当前订阅状态
     */
    public void syncOrderState(final boolean inspiritFree) {
        SignedNetHelper.getInstance().setProgressState(true, ResourceUtil.getString(R.string.common_syncing), isReadingNightMode());
        final String retryText = ResourceUtil.getString(R.string.sync_fail);
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.freeChapterOrderCreateUrl, new ToastCallback<FeeInfo>(retryText) {
            @Override
            public void onError(NetException exception) {
                super.onError(exception);
                // Error code 5003 also removes this book's browse-history entry in the background;
                // other codes get only the base callback's handling.
                if (exception.code == 5003) {
                    BrowseHistoryManager.deleteByResIdAsync(orderBean.mBookId);
                }
            }

            @Override
            public void onResult(FeeInfo info, boolean cached) {
                if (!isViewAttached()) return;
                // When no order page is needed, a normal order finishes straight away with the
                // returned download data. An incentive-free order only caches token and URL and
                // carries on, so the page still refreshes and the later submit can download
                // directly.
                if (info != null && info.action != null && !info.action.needShowOrder()) {
                    if (!inspiritFree) {
                        finishWithDownload(info);
                        return;
                    } else if (info.downloadInfo != null) {
                        token = info.downloadInfo.token;
                        downloadUrl = info.downloadInfo.downloadUrl;
                    }
                }
                // Any missing piece, including an incentive-free result without downloadInfo, ends
                // in the retry toast and leaves orderBean unchanged.
                if (info == null || info.action == null || info.downloadInfo == null) {
                    ToastUtil.showToast(retryText, isReadingNightMode());
                    return;
                }
                // orderBean is rebuilt from the response before the refresh, so a later
                // submitOrder sends the new order id.
                orderBean = FeeOrderUtils.buildOrderBean(info);
                getView().refresh(inspiritFree);
            }
        }, Param.ofType1("bookId", String.valueOf(orderBean.mBookId)),
                Param.ofType1("chapterId", String.valueOf(orderBean.mChapterId)),
                Param.ofType1("inspiritFree", String.valueOf(inspiritFree ? 1 : 0)),
                Param.ofType1("autoCommit", String.valueOf(false)));
    }

    /**
     * 是否可以直接下载
     *
     * @param inspiritFree 是否为激励免费
     */
    public boolean canDirectDownload(boolean inspiritFree) {
        // True only on the incentive-free path when syncOrderState cached a non-empty download
        // URL.
        return inspiritFree && !TextUtils.isEmpty(downloadUrl);
    }

    /**
     * 提交订阅
     */
    public void submitOrder(final boolean inspiritFree) {
        // With a cached URL no request is made; onOrderSuccess gets null, so finishWithDownload
        // falls back to the cached token and URL.
        if (canDirectDownload(inspiritFree)) { //直接走下载章节缓存
            onOrderSuccess(null, inspiritFree);
            return;
        }
        SignedNetHelper.getInstance().setProgress(true, null);
        final String submitFailed = ResourceUtil.getString(R.string.order_submit_failed);
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.chapterOrderSubmitUrl,
                new ToastCallback<FeeInfo>(submitFailed, isReadingNightMode()) {
                    @Override
                    public void onError(NetException exception) {
                        super.onError(exception);
                        trackFreeType("单章订阅", 1, exception.code, exception.msg, getView().adMode ? "广告模式" : "订阅模式");
                    }

                    @Override
                    public void onResult(FeeInfo result, boolean cached) {
                        // Any response counts as success; its download info is used if present,
                        // otherwise the cached fields.
                        onOrderSuccess(result, inspiritFree);
                    }
                }, Param.ofType1("orderId", orderBean.mOrderId),
                Param.ofType1("inspiritFree", String.valueOf(inspiritFree ? 1 : 0)),
                Param.ofType1("autoCommit", String.valueOf(false)));
    }

    /**
     * 返回下载信息并关闭页面
     *
     * @param info FeeInfo
     */
    private void finishWithDownload(FeeInfo info) {
        String token = null;
        String downloadUrl = null;
        if (info != null && info.downloadInfo != null) {
            token = info.downloadInfo.token;
            downloadUrl = info.downloadInfo.downloadUrl;
        } else {
            token = this.token;
            downloadUrl = this.downloadUrl;
        }

        // With no download URL from either source, or with the view detached, nothing is returned
        // and the screen stays open.
        if (!isViewAttached() || TextUtils.isEmpty(downloadUrl)) return;
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_CHAPTER_ID", orderBean.mChapterId);
        intent.putExtra("BUNDLE_TOKEN", token);
        intent.putExtra("BUNDLE_DOWNLOAD_URL", downloadUrl);
        getView().setResult(Activity.RESULT_OK, intent);
        getView().finish();
    }

    /**
     * 当订阅成功时
     */
    private void onOrderSuccess(FeeInfo result, boolean inspiritFree) {
        // The FeeHelper gear calls run only when the screen was opened in incentive-free mode;
        // which one runs depends on whether this order used that channel.
        if (inspiritFreeMode) {
            if (inspiritFree) {
                FeeHelper.isGearEligible(orderBean.mBookId, orderBean.mResourceType);
            } else {
                FeeHelper.isGearValid(orderBean.mBookId);
            }
        }
        // markAction and purchase tracking run for every successful order, before the screen
        // closes.
        FeeHelper.markAction(orderBean.mBookId);

        trackPurchaseSimple("单章订阅", 1, getView().adMode ? "广告模式" : "订阅模式");

        finishWithDownload(result);
    }

}
