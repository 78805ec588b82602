/*
 * Drives a two-tab list screen. Tab 0 loads series from seriesPageUrl and tab 1 loads the user's
 * cards from cardListUrl; both read an items array and send no initial params. parseItem turns
 * each JSON object into a SeriesItem or a MyCardBean depending on the tab. The fields hold the
 * current tab and the smelt-mode state. getSmeltCardId walks the view's card list and builds a
 * JSON object of the chosen counts.
 */
package cardpresenter;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.api.ApiEndpoints;
import app.list.TabListPresenter;
import app.recycler.ListItem;

import com.dralaro.reader.card.bean.MyCardBean;
import com.dralaro.reader.card.ui.fragment.CardSquareFragment;

import net.ellazo.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.SeriesItem;
import router.CardNavigator;

/**
 * 卡牌广场：第 0 页是卡牌系列，第 1 页是我的卡牌；我的卡牌可进入熔炼模式选卡熔炼。
 */
public class SquarePresenter extends TabListPresenter<CardSquareFragment> {

    /** 打开时直接进入“我的卡牌”页并显示熔炼入口 */
    public boolean showSmeltEntry;
    /** 1 表示“我的卡牌”加载完成后进入熔炼模式 */
    public int pendingSmeltState;
    /** 1 为熔炼模式 */
    public int smeltMode;
    public int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        // Only a tab argument of 1 turns the entry on; missing arguments or any other value leave
        // it off.
        showSmeltEntry = args != null && args.getInt(CardNavigator.KEY_TAB, 0) == 1;
    }

    @Override
    public String[] getUrls() {
        // The array order matches the tab indexes: index 0 is series and index 1 is cards.
        return new String[]{ApiEndpoints.seriesPageUrl, ApiEndpoints.cardListUrl};
    }

    @Override
    public Map<Integer, Param[]> getInitialParams() {
        return new HashMap<>();
    }

    @Override
    public String[] getListKeys() {
        return new String[]{"items", "items"};
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject data, int pos, int tabIndex) {
        // Any tab other than 0 is parsed as a card.
        if (tabIndex == 0) {
            SeriesItem item = new SeriesItem();
            item.viewType = CardSquareFragment.ITEM_TYPE_SERIES;
            item.id = data.optString("seriesId");
            item.title = data.optString("seriesName");
            item.coverUrl = data.optString("coverUrl");
            item.startTime = data.optString("startTime");
            item.endTime = data.optString("endTime");
            item.ended = data.optBoolean("ended");
            return (T) item;
        }
        MyCardBean card = new MyCardBean();
        card.viewType = CardSquareFragment.ITEM_TYPE_MY_CARD;
        card.cardId = data.optString("cardId");
        card.cardName = data.optString("cardName");
        card.thumbUrl = data.optString("thumbUrl");
        card.code = data.optString("code");
        card.own = data.optInt("own");
        // The JSON value "grade" is stored in the field named gradle.
        card.gradle = data.optInt("grade");
        return (T) card;
    }

    public void loadPage(int tabIndex, boolean loadMore) {
        loadData(tabIndex, loadMore);
    }

    public void setCurrentTab(int tab) {
        currentTab = tab;
    }

    public boolean isSmeltMode() {
        // Any value other than 1 counts as normal mode.
        return smeltMode == 1;
    }

    public void setSmeltMode(int mode) {
        smeltMode = mode;
    }

    public void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        // A disabled view is also dimmed to 40% opacity.
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * 选中熔炼的卡：卡 ID 到张数的 JSON 对象，没有选中时为 "{}"
     */
    public String getSmeltCardId() {
        JSONObject selected = new JSONObject();
        // With no view attached, no cards are read and the result is "{}".
        List<ListItem> cards = getView() == null ? null : getView().getMyCardList().getItems();
        if (cards != null) {
            for (ListItem item : cards) {
                // Only cards with smeltNum above zero are added. For example, card A with 2 and
                // card B with 0 give {"A":2}.
                if (item instanceof MyCardBean && ((MyCardBean) item).smeltNum > 0) {
                    try {
                        selected.put(((MyCardBean) item).cardId, ((MyCardBean) item).smeltNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return selected.toString();
    }
}
