/*
 * Loads recharge gears and shows at most gearCount of them: 9 when a custom amount is offered, 10
 * otherwise. The rest wait in hiddenGears as a pool that refills the list when visible gears are
 * removed. Gears whose needCheckExpired is true are timed against server time: fetchServerTime
 * stores a server timestamp with the boot clock, and getCurrentServerTime extrapolates from that
 * pair. scheduleCountDown runs a one-second CountDownTimer that updates remaining-time text and
 * drops gears past their stopTime. The timer is cancelled in onPause and rebuilt, with an expiry
 * sweep, in onResume.
 */
package fee.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.AppRouter;
import app.reading.helper.ReadingUiHelper;
import net.ellazo.ResultCallbackAdapter;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.fee.model.bean.RechargeGearInfo;
import com.dralaro.reader.fee.model.bean.RechargeInfo;
import com.dralaro.reader.fee.ui.fragment.RechargeFragment;
import com.dralaro.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值2方案Presenter
 */
public class RechargePresenter2 extends RechargePresenter<RechargeFragment> {
    public CountDownTimer countDownTimer;//倒计时
    /**
     * serverTime stays 0 until the first successful sync, and scheduleCountDown treats 0 as having
     * no time base and starts no timer.
     */
    public long serverTime;
    public long syncRealtime;//同步服务器时间时的开机时长
    public int gearCount;//显示档位数
    public List<RechargeGearInfo> gearList;//档位列表
    public boolean showCustom; //是否显示自定义
    public int customAmount; //自定义金额
    /**
     * hiddenGears holds the gears beyond gearCount in server order, and is set to null rather than
     * left empty once drained.
     */
    public List<RechargeGearInfo> hiddenGears;
    public boolean closeAfterSuccess;//当充值成功后后是否关闭界面
    /**
     * selectedGear starts as the first visible gear; removeGear moves it to the new first gear, or
     * to null, when the selected one is removed.
     */
    public RechargeGearInfo selectedGear;//当前选中档位

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            closeAfterSuccess = bundle.getBoolean("BUNDLE_CLOSE_AFTER_SUCCESS", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleCountDown(true);
    }

    public void loadGears() {
        // Guests are sent to login and the list shows its failed state instead of requesting
        // gears.
        if (VipUtil.isGuest()) {//跳转至登陆
            AppRouter.openLogin();
            showLoadFailed("");
            return;
        }
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.gearListUrl, rechargeCallback);

    }

    public final ResultCallbackAdapter<RechargeInfo> rechargeCallback = new ResultCallbackAdapter<RechargeInfo>() {

        @Override
        public void onResult(RechargeInfo info, boolean isCache) {
            if (!isViewAttached()) return;
            // With 12 items and showCustom true, gearCount is 9: items 0–8 become gearList and
            // items 9–11 go to hiddenGears. With 9 or fewer items everything is visible and the
            // pool is null.
            if (info.items != null && info.items.size() > 0) {
                showCustom = info.showCustom;
                customAmount = info.customAmount;
                gearCount = showCustom ? 9 : 10;
                //比对档位
                if (info.items.size() <= gearCount) {
                    gearList = new ArrayList<>(info.items);
                    hiddenGears = null;
                } else {//剪裁档位
                    gearList = new ArrayList<>(info.items.subList(0, gearCount));
                    hiddenGears = new ArrayList<>(info.items.subList(gearCount, info.items.size()));
                }

                selectedGear = gearList.get(0);
                // When any gear is timed, the list is shown only after server time arrives, so its
                // countdown text has a time base; otherwise it is shown at once.
                if (hasExpiringGear()) {
                    fetchServerTime();
                } else {
                    getView().setGearList(true);
                }
            } else {
                showNoGears();
            }
        }

        @Override
        public void onError(NetException exception) {
            showLoadFailed(exception.msg);
        }
    };

    private void showNoGears() {
        if (!isViewAttached()) return;
        getView().hideContent();
    }

    private void showLoadFailed(String message) {
        if (!isViewAttached()) return;
        getView().setGearList(false);
    }

    private void fetchServerTime() {
        ReadingUiHelper.requestServerTime(new ReadingUiHelper.ServerTimeCallback() {
            @Override
            public void onResult(boolean success, long timestamp) {
                // The server timestamp and elapsedRealtime are captured together.
                // scheduleCountDown runs without an expiry sweep because the gears were just
                // loaded.
                if (success) {
                    serverTime = timestamp;
                    syncRealtime = SystemClock.elapsedRealtime();
                    scheduleCountDown(false);
                    getView().setGearList(true);
                } else {
                    showLoadFailed("");
                }
            }
        });
    }

    private boolean hasExpiringGear() {
        if (gearList != null && gearList.size() > 0) {
            for (RechargeGearInfo gearInfo : gearList) {
                if (gearInfo.needCheckExpired()) {
                    return true;
                }
            }
        } else if (hiddenGears != null && hiddenGears.size() > 0) {
            for (RechargeGearInfo gearInfo : hiddenGears) {
                if (gearInfo.needCheckExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void scheduleCountDown(boolean checkExpired) {
        if (!isViewAttached()) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (gearList == null || gearList.isEmpty() || serverTime == 0) {
            return;
        }

        long currentTime = getCurrentServerTime();
        boolean itemsChanged = false;
        if (checkExpired) {
            // Walking from the end keeps the indices of gears not yet visited valid while expired
            // ones are removed.
            for (int i = gearList.size() - 1; i >= 0; i--) {
                RechargeGearInfo gearInfo = gearList.get(i);
                if (gearInfo.needCheckExpired() && gearInfo.stopTime < currentTime) {
                    removeGear(gearInfo, i);
                    itemsChanged = true;
                }
            }

            if (itemsChanged) {
                // fillGears may start a timer through a nested scheduleCountDown when it adds a
                // timed gear. That timer is cancelled because this call goes on to build its own
                // from the refilled list.
                fillGears(false);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        }

        long endMillis = 0L;
        // Only timed gears ending within three days (259,200,000 ms) get mNeedTimeCountDown. For
        // example, gears ending one hour and two days ahead are both flagged and endMillis is the
        // two-day stopTime, while a gear ending five days ahead shows no countdown.
        long countDownThreshold = currentTime + 3 * 24 * 60 * 60 * 1000;
        int size = gearList.size();
        for (int i = 0; i < size; i++) {
            RechargeGearInfo gearInfo = gearList.get(i);
            gearInfo.mNeedTimeCountDown = false;
            if (gearInfo.needCheckExpired() && gearInfo.stopTime < countDownThreshold) {
                gearInfo.mNeedTimeCountDown = true;
                if (gearInfo.stopTime > endMillis) {
                    endMillis = gearInfo.stopTime;
                }
            }
        }

        if (endMillis > 0) {
            // The timer lasts until the latest flagged stopTime and fires every second. onTick and
            // onFinish run the same handler, so the final expiry is applied too.
            countDownTimer = new CountDownTimer(endMillis - currentTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtil.i("充值", "onTick");
                    dispatchCountDownTick();
                }

                @Override
                public void onFinish() {
                    LogUtil.i("充值", "onFinish");
                    dispatchCountDownTick();
                }
            }.start();
            LogUtil.i("充值", "开始倒计时");
        }
    }

    private void dispatchCountDownTick() {
        if (!isViewAttached() || gearList == null || gearList.isEmpty()) {
            return;
        }

        long currentTime = getCurrentServerTime();
        boolean itemsChanged = false;

        // Only flagged gears are checked: expired ones are removed back to front, the rest get
        // their remaining-time text, and the list is refilled afterwards if anything was removed.
        for (int i = gearList.size() - 1; i >= 0; i--) {
            RechargeGearInfo gearInfo = gearList.get(i);
            if (!gearInfo.mNeedTimeCountDown) {
                continue;
            }
            if (gearInfo.stopTime <= currentTime) {
                removeGear(gearInfo, i);
                itemsChanged = true;
            } else {
                getView().updateItemText(i, gearInfo.getFormatLeftTime(currentTime));
            }
        }

        if (itemsChanged) {
            fillGears(false);
        }
    }

    public long getCurrentServerTime() {
        // Server time is extrapolated with the boot clock, which wall-clock changes do not move:
        // serverTime 1,000,000 synced at realtime 5,000 gives 1,003,000 at realtime 8,000.
        return serverTime + SystemClock.elapsedRealtime() - syncRealtime;
    }

    private void removeGear(@NonNull RechargeGearInfo gear, int position) {
        gearList.remove(position);
        // Selection moves to the first remaining gear. The change is signalled before
        // removeItemAt, so the new first gear is at adapter position 1 when the removed gear was
        // at 0, and at 0 otherwise.
        if (selectedGear == gear) {
            boolean first = position == 0;
            if (gearList.size() > 0) {
                selectedGear = gearList.get(0);
            } else {
                selectedGear = null;
            }
            getView().priceList.getAdapter().notifyItemChanged(first ? 1 : 0);
        }
        getView().removeItemAt(position);
    }

    private void fillGears(boolean scheduleCountDown) {
        if (!isViewAttached()) {
            return;
        }
        boolean needScheduleCountDown = false;
        if (gearList != null && gearList.size() < gearCount && hiddenGears != null && !hiddenGears.isEmpty()) {
            long currentTime = getCurrentServerTime();
            int insertIndex = gearList.size();
            int insertCount = 0;
            boolean newLabelGear = false;
            // Pool gears are taken from the front, and timed gears already past stopTime are
            // dropped rather than shown. For example, with gearCount 9, 8 visible and pool
            // [expired A, B], A is discarded, B is appended at index 8, insertCount is 1 and the
            // pool becomes null.
            do {
                RechargeGearInfo gear = hiddenGears.remove(0);
                if (!gear.needCheckExpired() || gear.stopTime >= currentTime) {
                    gearList.add(gear);
                    if (gear.needCheckExpired()) {
                        newLabelGear = true;
                    }
                    insertCount++;
                }
                if (hiddenGears.size() == 0) {
                    hiddenGears = null;
                }
            } while (hiddenGears != null && gearList.size() < gearCount);

            if (insertCount > 0) {
                getView().priceList.getAdapter().notifyItemRangeInserted(insertIndex, insertCount);
            }

            // A newly shown timed gear needs a fresh timer; the scheduleCountDown flag only forces
            // a reschedule when that has not already happened here.
            if (newLabelGear) {
                needScheduleCountDown = true;
                scheduleCountDown(false);
            }
        }

        if (scheduleCountDown && !needScheduleCountDown) {
            scheduleCountDown(false);
        }
    }

    /**
     * 移除类型为2或4的档位
     */
    public void removeUnsupportedGears() {
        // Types 2 and 4 are purged from the pool first so fillGears cannot bring them back.
        if (hiddenGears != null) {
            for (int i = hiddenGears.size() - 1; i >= 0; i--) {
                RechargeGearInfo gearInfo = hiddenGears.get(i);
                if (gearInfo.type == 2 || gearInfo.type == 4) {
                    hiddenGears.remove(i);
                }
            }
            if (hiddenGears.size() == 0) {
                hiddenGears = null;
            }
        }

        if (gearList != null) {
            boolean needFill = false;
            for (int i = gearList.size() - 1; i >= 0; i--) {
                RechargeGearInfo gearInfo = gearList.get(i);
                if (gearInfo.type == 2 || gearInfo.type == 4) {
                    needFill = true;
                    removeGear(gearInfo, i);
                }
            }

            // fillGears(true) refills the gaps and rebuilds the countdown over the changed list.
            if (needFill) {
                fillGears(true);
            }
        }
    }

}
