/*
 * Loads one actor's card album from cardByActorUrl, sending the actorId taken from the arguments.
 * The reply is split into four lists, one per rarity array, and each card is parsed by
 * CardSeriesPresenter.parseCard. Once bookName, pickUrl and all four lists are set, the fragment
 * is asked to redraw. A null reply or a network error shows the error view instead.
 */
package presenter;

import android.os.Bundle;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardBookFragment;

import model.CardBookItem;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import r1.CardSeriesPresenter;
import router.CardNavigator;

/**
 * 一个角色的卡册：按稀有度（UR、SSR、SR、R）分行的卡牌，以及去抽卡的链接
 */
public class CardBookPresenter extends FragmentPresenter<CardBookFragment> {

    public String actorId;
    public String bookName;
    /** 抽卡页链接，为空时按钮置灰 */
    public String pickUrl;
    /**
     * loadData replaces each list rather than appending to it. A missing array in the reply gives
     * an empty list.
     */
    public ArrayList<CardBookItem> urCards = new ArrayList<>();
    public ArrayList<CardBookItem> ssrCards = new ArrayList<>();
    public ArrayList<CardBookItem> srCards = new ArrayList<>();
    public ArrayList<CardBookItem> rCards = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        // Stays null when there are no arguments.
        actorId = args == null ? null : args.getString(CardNavigator.KEY_ACTOR_ID);
    }

    public void loadData() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.cardByActorUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // The reply is ignored if the page was closed while the request was running.
                if (!isViewAttached()) {
                    return;
                }
                if (data == null) {
                    getView().showError();
                    return;
                }
                bookName = data.optString("bookName");
                // A missing key becomes an empty string, not null.
                pickUrl = data.optString("pickUrl");
                urCards = parseCards(data.optJSONArray("urCards"));
                ssrCards = parseCards(data.optJSONArray("ssrCards"));
                srCards = parseCards(data.optJSONArray("srCards"));
                rCards = parseCards(data.optJSONArray("rCards"));
                getView().updateViews();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().showError();
                }
            }
        }, Param.ofType1("actorId", actorId));
    }

    /**
     * Entries that are not JSON objects are skipped, so the result can be shorter than the array.
     */
    private static ArrayList<CardBookItem> parseCards(JSONArray array) {
        ArrayList<CardBookItem> cards = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    cards.add(CardSeriesPresenter.parseCard(obj));
                }
            }
        }
        return cards;
    }
}
