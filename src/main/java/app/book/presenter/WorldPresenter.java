/*
 * Loads the bookstore channel list and pushes it into the fragment's pager and tab strip, calls
 * the view's showLoginPrompt when the user is not verified or the load fails or comes back empty,
 * offers a delayed continue-reading bar, and passes pause and resume on to an optional listener.
 * loadFrequencies requests the list and hands the text to parseFrequencies, which filters and
 * sorts channels and then writes the fragment's fields and widgets directly.
 */
package app.book.presenter;

import android.os.Bundle;
import android.view.View;

import reader.persist.LeavingPositionStore;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.widget.view.FloatingContinueReadLayout;
import com.dralaro.reader.world.ui.fragment.WorldFragment;
import com.dralaro.utils.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.model.ChannelData;
import app.bookstore.util.BookstoreTracker;
import app.bookstore.util.WelfareManager;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.ToastUtil;
import net.ellazo.Param;

public class WorldPresenter extends FragmentPresenter<WorldFragment> {
    /**
     * Handle from the latest loadFrequencies request; stored here and not read in this presenter.
     */
    public AbsNetHelper.RequestHandle requestHandle;

    /**
     * 页面暂停/恢复时的回调
     */
    public interface LifecycleListener {
        void onPause();
        void onResume();
    }

    public LifecycleListener lifecycleListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read into a local so a setLifecycleListener call between the check and the call cannot
        // change which listener runs.
        LifecycleListener listener = lifecycleListener;
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LifecycleListener listener = lifecycleListener;
        if (listener != null) {
            listener.onResume();
        }
    }

    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    /**
     * isForce has no effect; every reload is a full network load.
     */
    public void reload(boolean isForce) {
        loadFrequencies();
    }

    public void showContinueRead() {
        // Only when the network check passes and a stored book id is positive.
        if (!NetUtil.isInvalid()) {
            int bookId = LeavingPositionStore.getLeavingBookId();
            if (bookId > 0) {
                // The bar is built and bound now but shown 1500 ms later, on the UI thread, and
                // only if the view is still attached.
                getView().continueReadLayout = new FloatingContinueReadLayout(getView().getContext(), getView().getParentFragment());
                getView().continueReadLayout.bindBook(bookId, LeavingPositionStore.getLeavingChapterName());
                ToastUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().continueReadLayout.show();
                                }
                            }
                        });
                    }
                }, 1500L);
            }
        }
    }

    private void showEmptyViewIfAttached() {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoginPrompt();
    }

    /**
     * 拉取数据
     */
    public void loadFrequencies() {
        // Unverified users get the prompt with no request sent.
        if (!VipUtil.isVerified()) { //未登录，直接显示空页面
            showEmptyViewIfAttached();
            return;
        }

        // Network only, with modelType 1, indexType 2 and the user's pay type.
        requestHandle = SignedNetHelper.getInstance().getWithParams(ApiEndpoints.frequencyListUrl, new TaggedLogCallback<JSONArray>(FragmentPresenter.TAG) {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                showEmptyViewIfAttached();
            }

            @Override
            public void onResult(JSONArray jsonArray, boolean fromCache) {
                // view detached
                if (!isViewAttached()) {
                    return;
                }
                // The tab view is shown and the common view hidden before the empty check, so
                // these apply even when the prompt follows.
                getView().binding.tabView.setVisibility(View.VISIBLE);
                getView().binding.commonView.setVisibility(View.GONE);
                if (jsonArray == null || jsonArray.length() == 0) {
                    showEmptyViewIfAttached();
                    return;
                }
                try {
                    // The array is turned back into text and parsed again; a parse failure shows
                    // the prompt.
                    parseFrequencies(jsonArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showEmptyViewIfAttached();
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("modelType", "1"), Param.ofType1("indexType", "2"), Param.ofType1("preference", VipUtil.getPayType()));
    }

    public void parseFrequencies(String content) throws JSONException {
        List<ChannelData> channelList = new ArrayList<>();
        JSONArray channelArray = new JSONArray(content);
        for (int i = 0; i < channelArray.length(); i++) {
            JSONObject jsonObject = channelArray.optJSONObject(i);

            ArrayList<ChannelData.ChannelTab> tabs = new ArrayList<>();
            // Each child becomes a tab of this channel; with no children the channel has an empty
            // tab list.
            JSONArray tabArray = jsonObject.optJSONArray("children");
            if (tabArray != null && tabArray.length() > 0) {
                for (int j = 0; j < tabArray.length(); j++) {
                    JSONObject tabJson = tabArray.optJSONObject(j);
                    ChannelData.ChannelTab channelTab = new ChannelData.ChannelTab(tabJson.optString("frequencyId"),
                            tabJson.optString("frequencyShowName"));
                    tabs.add(channelTab);
                }
            }

            int userTimeType = jsonObject.optInt("userTimeType");

            // For example a non-new user with userTimeType 1 loses that channel, while a new user
            // keeps every channel.
            if (WelfareManager.isNewUser() || userTimeType != 1) { //新用户显示所有，非新用户，只显示"非新用户限定"频道
                ChannelData channelData = new ChannelData(jsonObject.optString("frequencyId"),
                        jsonObject.optString("frequencyShowName"), tabs, jsonObject.optInt("sort"));
                channelList.add(channelData);
            }
        }

        // With no channels left the view keeps its current pager and tabs.
        if (channelList.isEmpty()) {
            return;
        }

        //按sort字段降序
        Collections.sort(channelList, (o1, o2) -> Integer.compare(o2.sort, o1.sort));
        // Channels are now in descending sort order, e.g. sorts 3, 10, 7 become 10, 7, 3; the
        // view's list is replaced in place and the adapter gets its own copy.
        getView().channels.clear();
        getView().channels.addAll(channelList);
        getView().binding.viewPage.removeAllViews();
        getView().pagerAdapter.setChannels(new ArrayList<>(channelList));
        getView().pagerAdapter.notifyDataSetChanged();
        getView().binding.viewPage.setVisibility(View.VISIBLE);

        // The show event is tracked only when the view was already at position 0; the position is
        // then reset to 0 either way.
        if (getView().currentPosition == 0) {
            BookstoreTracker.trackChannelShow(channelList.get(0).channelId, channelList.get(0).channelName, "首页频道");
        }
        getView().binding.viewPage.setCurrentItem(0);
        getView().currentPosition = 0;
        getView().resumeChannel(0);
        getView().binding.tabView.setTabs(new ArrayList<>(channelList));
        getView().binding.tabView.setViewPager(getView().binding.viewPage);
        // Posted so the first tab is selected after the tab view has taken the new tabs; the view
        // may be gone by then, and the color listener is set only on the first channel view.
        getView().binding.tabView.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().binding.tabView.selectTab(0, false);
                    if (getView().pagerAdapter != null && getView().pagerAdapter.getChannelViews() != null && getView().pagerAdapter.getChannelViews().size() > 0) {
                        getView().pagerAdapter.getChannelViews().get(0).setColorListener(getView().colorListener);
                    }
                }
            }
        });


    }
}
