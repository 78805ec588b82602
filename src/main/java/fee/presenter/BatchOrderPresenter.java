/*
 * Drives a batch chapter-purchase screen on top of the shared order presenter. On attach it reads
 * the second-page flag from the fragment arguments and picks card and accent colors from night
 * mode, the loaded skin, or the day resources. requestBatchOrder asks the server to create an
 * order for a chapter count and cancels any request still pending; its result replaces orderBean
 * so the fragment can refresh. submitOrder then pays for orderBean's order id. On success it
 * either returns a chapter id to the calling activity, fetches chapter URLs and shows a popup, or
 * just finishes the activity.
 */
package fee.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.api.ApiEndpoints;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.fee.model.bean.FeeDownloadInfo;
import com.dralaro.reader.fee.model.bean.FeeInfo;
import com.dralaro.reader.fee.model.bean.FeeSkinInfo;
import com.dralaro.reader.fee.ui.fragment.BatchOrderFragment;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;

import app.fee.FeeHelper;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import app.net.SignedNetHelper;
import app.net.ToastCallback;

import reader.fee.order.FeeOrderUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import reader.ad.ReadingUtil;

import app.reading.helper.ReadingUiHelper;

/**
 * 批量订阅 Presenter
 */
public class BatchOrderPresenter extends OrderPresenter<BatchOrderFragment> {
    /**
     * Set once in onAttach and zero before that. Night mode takes a night resource; a day-mode
     * applied skin supplies its own color; otherwise the day resource is used. accentColor follows
     * the same rule.
     */
    public int floatCardColor;
    public int accentColor;
    /**
     * Comes from the fragment arguments and is false when absent. It only matters after a
     * successful submit that returns download info: true makes a second request for chapter URLs
     * before the page closes.
     */
    public boolean isSecondNotFullPage;
    /**
     * Handle of the in-flight order-creation request, kept so the next requestBatchOrder can
     * cancel it. Both the result and any error that does not close the page set it back to null.
     */
    public AbsNetHelper.RequestHandle pendingRequest;
    public int lastChapterCount = -1;

    /**
     * Pull-to-refresh reloads the order through requestBatchOrder, always passing a count of 0.
     */
    public final BasePageView.OnRefreshListener refreshListener = new BasePageView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestBatchOrder(0);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // This must run first: the parent onAttach fills orderBean and makes sure skinInfo is
        // non-null, and the day-mode branch below reads skinInfo.
        super.onAttach(activity);
        Bundle bundle = getView().getArguments();
        if (null != bundle) {
            isSecondNotFullPage = bundle.getBoolean("BUNDLE_IS_SECOND_NOTFULL_PAGE", false);
        }
        // isReadingNightMode is true only when the page was opened from the reading page and the
        // reader is in night mode. In that case the skin is ignored even if it is applied.
        if (isReadingNightMode()) {
            floatCardColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night);
            accentColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD_night);
        } else {
            FeeSkinInfo skin = skinInfo;
            if (skin.isApplySkin) {
                floatCardColor = skin.colorReadingBgFloatContentCardLight;
                accentColor = skin.colorBranColorOtherOrangeD;
            } else {
                floatCardColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
                accentColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
            }
        }
    }

    /**
     * The request is built from the current orderBean's book and chapter ids, so each call after a
     * result uses the ids of the order just returned. Cancelling the previous handle first keeps
     * an older response for a different count from later overwriting orderBean.
     */
    public void requestBatchOrder(int count) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        ReadingUtil.logInfo("批量订单获取, chapterCount=" + count);
        pendingRequest = SignedNetHelper.getInstance().getFromNet(ApiEndpoints.batchChapterOrderCreateUrl,
                batchCallback,
                Param.ofType1("bookId", String.valueOf(orderBean.mBookId)),
                Param.ofType1("chapterId", String.valueOf(orderBean.mChapterId)),
                Param.ofType1("count", String.valueOf(count)));
    }

    public final ResultCallbackAdapter<FeeInfo> batchCallback = new ResultCallbackAdapter<FeeInfo>() {
        @Override
        public void onError(NetException e) {
            if (!isViewAttached()) {
                return;
            }
            // handleOrderError decides whether the error ends the flow. It is passed whether the
            // order is serial or package (resource type 2 or 3). When it returns true the page
            // finishes; otherwise the pending handle is cleared and the fragment shows the error
            // message.
            if (ReadingUtil.handleOrderError(isSerialOrder() || isPackageOrder(), e, isReadingNightMode())) {
                getView().finish();
            } else {
                pendingRequest = null;
                getView().showLoadError(e.msg);
            }
        }

        @Override
        public void onResult(FeeInfo feeInfo, boolean isFromCache) {
            // Responses that arrive after the view has detached are dropped, so neither orderBean
            // nor the view is touched then.
            if (!isViewAttached()) {
                return;
            }
            ReadingUtil.logInfo("批量订单获取, 成功");
            pendingRequest = null;
            // The whole order bean is rebuilt from the response. The next submitOrder therefore
            // pays the new order id, and a later requestBatchOrder uses its ids.
            orderBean = FeeOrderUtils.buildOrderBean(feeInfo);
            getView().refreshOrderInfo();
        }
    };

    /**
     * Requires a non-null orderBean, which the parent onAttach enforces by finishing the page when
     * none was passed. A progress indicator is turned on before the submit request. On failure,
     * the tracked free type is the error code and message joined by a dash, and the amount is the
     * fragment's selectedChapterCount.
     */
    public void submitOrder() {
        String errMsg = ResourceUtil.getString(R.string.order_submit_failed);
        SignedNetHelper.getInstance().setProgress(true, null);
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.batchChapterOrderSubmitUrl,
                new ToastCallback<FeeInfo>(errMsg, isReadingNightMode()) {

                    @Override
                    public void onError(NetException e) {
                        if (isViewAttached()) {
                            trackFreeType("批量订阅",
                                    getView().selectedChapterCount, e.code, e.msg,
                                    "订阅模式");
                        }
                        super.onError(e);
                    }

                    @Override
                    public void onResult(FeeInfo feeInfo, boolean isFromCache) {
                        // The success toast and FeeHelper.markAction run before the attachment
                        // check, so they happen even if the view has gone. Only the tracking and
                        // navigation below need the view.
                        ToastUtil.showToast(ResourceUtil.getString(R.string.order_submit_success),
                                isReadingNightMode());
                        FeeHelper.markAction(orderBean.mBookId);
                        if (!isViewAttached()) {
                            return;
                        }
                        trackPurchaseSimple("批量订阅",
                                getView().selectedChapterCount,
                                "订阅模式");
                        // For resource types 2 and 3 the caller receives RESULT_OK with the
                        // chapter id from downloadInfo, or 0 when downloadInfo is missing, plus
                        // BUNDLE_IGNORE_DOWNLOAD_URL set to true.
                        if (isSerialOrder() || isPackageOrder()) {
                            Intent intent = new Intent();
                            FeeDownloadInfo downloadInfo = feeInfo.downloadInfo;
                            int chapterId = downloadInfo != null ? downloadInfo.chapterId : 0;
                            intent.putExtra("BUNDLE_CHAPTER_ID", chapterId);
                            intent.putExtra("BUNDLE_IGNORE_DOWNLOAD_URL", true);
                            getView().getActivity().setResult(Activity.RESULT_OK, intent);
                            getView().getActivity().finish();
                        } else if (feeInfo.action != null && feeInfo.downloadInfo != null) {
                            // 订阅成功且返回了下载信息
                            int bookId = feeInfo.downloadInfo.bookId;
                            String encData = feeInfo.downloadInfo.encData;
                            // The second request sends encData and reads the first entry of the
                            // returned urls array. Its id and url go back to the caller, and the
                            // popup gets the next chapter number: for example, id 120 gives 121.
                            // Without the flag, the popup gets -1 as its chapter and the activity
                            // closes at once.
                            if (isSecondNotFullPage) {
                                SignedNetHelper.getInstance().setProgressState(true, null, isReadingNightMode());
                                SignedNetHelper.getInstance().getFromNet(ApiEndpoints.encChaptersDownloadUrl, new ResultCallbackAdapter<JSONObject>() {
                                    @Override
                                    public void onError(NetException e) {
                                        if (isViewAttached()) {
                                            ToastUtil.showToast(ResourceUtil.getString(R.string.data_error), isReadingNightMode());
                                            getView().getActivity().finish();
                                        }
                                    }

                                    @Override
                                    public void onResult(JSONObject o, boolean isNoMore) {
                                        if (!isViewAttached()) {
                                            return;
                                        }
                                        JSONArray areaArr = o.optJSONArray("urls");
                                        if (areaArr != null && areaArr.length() > 0) {
                                            JSONObject chapterObject = areaArr.optJSONObject(0);
                                            int chapterId = chapterObject.optInt("id");
                                            String downloadUrl = chapterObject.optString("url");
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra("BUNDLE_CHAPTER_ID", chapterId);
                                            resultIntent.putExtra("BUNDLE_DOWNLOAD_URL", downloadUrl);
                                            resultIntent.putExtra("ORDER_FINISH_BY_BATCH", true);
                                            getView().getActivity().setResult(Activity.RESULT_OK, resultIntent);
                                            getView().getActivity().finish();
                                            ReadingUiHelper.showPopup(bookId, encData, chapterId + 1, null);
                                        } else {
                                            ToastUtil.showToast(ResourceUtil.getString(R.string.data_error), isReadingNightMode());
                                            getView().getActivity().finish();
                                        }
                                    }
                                }, Param.ofType1("encData", encData));
                            } else {
                                ReadingUiHelper.showPopup(bookId, encData, -1, null);
                                getView().getActivity().finish();
                            }
                        } else {
                            // If the order is neither serial nor package and the response lacks an
                            // action or download info, the activity just closes.
                            getView().getActivity().finish();
                        }
                    }
                },
                Param.ofType1("orderId", orderBean.mOrderId));
    }
}
