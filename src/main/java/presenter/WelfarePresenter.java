package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ad.ui.fragment.ADWelfareFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.ui.state.ViewConfig;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

/**
 * The welfare centre (ADWelfareFragment): the weekly sign-in that earns read coupons and the daily
 * tasks (watch a reward video, visit a page).
 * <p>
 * welfareCheckInDataUrl answers {showCoupon, couponCount, couponLimit, signedDays, currentDay,
 * todaySigned, rewardCount}; welfareAllTaskDataUrl answers {showTasks, tasks: [{id, type
 * ("reward_video" | "redirect"), name, received, progress, total, reward, url}]}. A task is kept as
 * a ViewConfig with the same field names; its url is the page to open. welfareCheckInUrl signs in
 * today, welfareFinishTaskUrl starts a task, welfareGiftUrl takes a task's reward.
 */
public class WelfarePresenter extends FragmentPresenter<ADWelfareFragment> {

    public boolean showCoupon;
    public int couponCount;
    public int couponLimit;
    public int signedDays;
    public int currentDay;
    public boolean todaySigned;
    public int rewardCount;

    public boolean showTasks;
    public ArrayList<ViewConfig> taskList = new ArrayList<>();

    /** Reloads the sign-in state, then the tasks, then binds the page. */
    public void refresh() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.welfareCheckInDataUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                parseCheckIn(data);
                loadTasks();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().reloadPage();
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY);
    }

    public void parseCheckIn(JSONObject data) {
        if (data == null) {
            showCoupon = false;
            return;
        }
        showCoupon = data.optBoolean("showCoupon", true);
        couponCount = data.optInt("couponCount");
        couponLimit = data.optInt("couponLimit");
        signedDays = data.optInt("signedDays");
        currentDay = data.optInt("currentDay");
        todaySigned = data.optBoolean("todaySigned");
        rewardCount = data.optInt("rewardCount");
    }

    public void loadTasks() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.welfareAllTaskDataUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                parseTasks(data);
                getView().bindData();
            }

            @Override
            public void onError(NetException error) {
                if (!isViewAttached()) {
                    return;
                }
                showTasks = false;
                taskList.clear();
                getView().bindData();
            }
        }, AbsNetHelper.CacheMode.NET_ONLY);
    }

    public void parseTasks(JSONObject data) {
        taskList.clear();
        JSONArray tasks = data == null ? null : data.optJSONArray("tasks");
        if (tasks != null) {
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject obj = tasks.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                ViewConfig task = new ViewConfig();
                task.id = obj.optInt("id");
                task.type = obj.optString("type");
                task.name = obj.optString("name");
                task.received = obj.optBoolean("received");
                task.progress = obj.optInt("progress");
                task.total = obj.optInt("total");
                task.reward = obj.optInt("reward");
                task.url = obj.optString("url");
                task.imagePath = task.url;
                taskList.add(task);
            }
        }
        showTasks = data != null && data.optBoolean("showTasks", !taskList.isEmpty());
    }

    /** Signs in for today; the page is refreshed with the new state. */
    public void sign() {
        if (todaySigned) {
            return;
        }
        ToastUtil.showLoading();
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.welfareCheckInUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                ToastUtil.hideLoading();
                if (!isViewAttached()) {
                    return;
                }
                todaySigned = true;
                signedDays |= 1 << (currentDay - 1); // WeekSignView reads bit (day - 1) as that day signed
                if (data != null) {
                    parseCheckIn(data);
                    VipUtil.setStatus(couponCount); // 我的阅读券 (bindData) reads the account's count before refreshAccount answers
                }
                getView().bindData();
                VipUtil.refreshAccount(); // the coupons earned count in the account (my coupons, the ad-mode order price)
            }

            @Override
            public void onError(NetException error) {
                ToastUtil.hideLoading();
                ToastUtil.showToast(error != null && error.msg != null && error.msg.length() > 0
                        ? error.msg : ResourceUtil.getString(R.string.common_net_error));
            }
        });
    }

    /** Takes the reward of a task (a "redirect" task also opens its page). */
    public void receiveTask(final int taskId, final String type, final String url) {
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.welfareGiftUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                ViewConfig task = findTask(taskId);
                if (task != null) {
                    task.received = true;
                }
                getView().markTaskReceived(taskId);
                if ("redirect".equals(type) && url != null && url.length() > 0) {
                    AppRouter.jump(url);
                }
            }

            @Override
            public void onError(NetException error) {
                ToastUtil.showToast(error != null && error.msg != null && error.msg.length() > 0
                        ? error.msg : ResourceUtil.getString(R.string.common_net_error));
            }
        }, Param.ofType1("taskId", String.valueOf(taskId)), Param.ofType1("type", type));
    }

    /** Goes on with a started task: reports it and opens its page. */
    public void continueTask(int taskId, String type) {
        final ViewConfig task = findTask(taskId);
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.welfareFinishTaskUrl, new ResultCallbackAdapter<JSONObject>() {
        }, Param.ofType1("taskId", String.valueOf(taskId)), Param.ofType1("type", type));
        if (task != null && task.url != null && task.url.length() > 0) {
            AppRouter.jump(task.url);
        }
    }

    public ViewConfig findTask(int taskId) {
        for (ViewConfig task : taskList) {
            if (task.id == taskId) {
                return task;
            }
        }
        return null;
    }
}
