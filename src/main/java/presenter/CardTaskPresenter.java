/*
 * Loads the daily and regular card tasks and claims their rewards. requestData fetches both lists
 * from activityTasksUrl and hands them to the view. submitTask posts one claim to activityGiftUrl.
 * On success it adds the reward to cardMoney, shows the reward text and tells the caller's
 * TaskRefresher. cardMoney therefore totals the rewards claimed while this presenter lives;
 * fromReader is read once in onCreate for the page to use.
 */
package presenter;

import android.os.Bundle;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardTaskFragment;

import model.CardTask;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 卡牌任务：每日任务与常规任务，领取任务奖励（钻石）
 */
public class CardTaskPresenter extends FragmentPresenter<CardTaskFragment> {

    /**
     * Told when a task's reward has been received, so its button can change.
     */
    public interface TaskRefresher {
        void refresh();
    }

    /**
     * Both lists are replaced on each successful load and become empty, never null, when their
     * array is missing.
     */
    public ArrayList<CardTask> dayTasks = new ArrayList<>();
    public ArrayList<CardTask> commonTasks = new ArrayList<>();
    /** 本页领到的钻石，关闭页面时回传给抽卡页 */
    public int cardMoney;
    /** 从阅读页打开：“去完成”回到阅读页，否则关闭本页 */
    public boolean fromReader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        // False when there are no arguments or the flag is absent.
        fromReader = args != null && args.getBoolean("fromReader", false);
    }

    public void requestData() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.activityTasksUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                // A null body gives two empty lists, and the view still hides its loading state
                // and refreshes.
                dayTasks = parseTasks(data == null ? null : data.optJSONArray("dayTasks"));
                commonTasks = parseTasks(data == null ? null : data.optJSONArray("commonTasks"));
                getView().hideLoading();
                getView().refreshTaskLists();
            }

            @Override
            public void onError(NetException error) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading();
                ToastUtil.showToast(error == null ? null : error.msg);
            }
        });
    }

    /**
     * 领取任务奖励（sign 为 true 时是签到）；成功后累计钻石、提示奖励并刷新该任务的按钮
     */
    public void submitTask(final TaskRefresher refresher, boolean sign, final String rewardText, String taskType,
                           final int rewardNum, String desc, String taskId) {
        // Only taskId, taskType and sign are sent; rewardText and rewardNum are kept by the
        // callback for use after success.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.activityGiftUrl, new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data, boolean isFromCache) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // The reward is added only on success and only while the view is attached,
                        // so a claim that finishes after the page closes is not counted.
                        cardMoney += rewardNum;
                        ToastUtil.showToast(rewardText);
                        // The refresher is optional; with a null one no task button is updated.
                        if (refresher != null) {
                            refresher.refresh();
                        }
                    }

                    @Override
                    public void onError(NetException error) {
                        if (isViewAttached()) {
                            ToastUtil.showToast(error == null ? null : error.msg);
                        }
                    }
                }, Param.ofType1("taskId", taskId), Param.ofType1("taskType", taskType),
                Param.ofType1("sign", sign ? "1" : "0"));
    }

    /**
     * Non-object entries are skipped but still advance i, so rank is the 1-based position in the
     * server array: when the second entry is not an object, the ranks are 1 and 3.
     */
    private static ArrayList<CardTask> parseTasks(JSONArray array) {
        ArrayList<CardTask> tasks = new ArrayList<>();
        if (array == null) {
            return tasks;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            CardTask task = new CardTask();
            task.taskId = obj.optString("taskId");
            task.taskType = obj.optString("taskType");
            task.desc = obj.optString("desc");
            task.rewardText = obj.optString("rewardText");
            task.rewardNum = obj.optInt("rewardNum");
            task.rank = i + 1;
            task.status = obj.optInt("status");
            // signed and toComplete are true only for the value 1; any other number or a missing
            // key gives false.
            task.signed = obj.optInt("signed") == 1;
            task.toComplete = obj.optInt("toComplete") == 1;
            task.link = obj.optString("link");
            tasks.add(task);
        }
        return tasks;
    }
}
