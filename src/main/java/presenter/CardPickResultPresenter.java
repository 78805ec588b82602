/*
 * Runs card draws for one series and holds the latest result for the result page. onCreate reads
 * the series id and a draw count from the arguments, and draws right away when the count is
 * positive; later single or ten-card draws call pickCards directly. Each success replaces the
 * drawn cards and updates the card back, the free-draw flag and both prices. It then has the view
 * refresh its price texts and play the entry animation. A failure shows the error text and resets
 * the draw buttons.
 */
package presenter;

import android.os.Bundle;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardPickResultFragment;

import model.CardBookItem;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import r1.CardSeriesPresenter;

/**
 * 抽卡结果页：打开时抽一次（系列与张数由抽卡页带入），页面上可以再单抽或十连
 */
public class CardPickResultPresenter extends FragmentPresenter<CardPickResultFragment> {

    /**
     * The argument keys under which the draw page passes the series and how many cards to draw.
     */
    public static final String KEY_SERIES_ID = "seriesId";
    public static final String KEY_COUNT = "count";

    public String seriesId;
    /** 本次抽到的卡 */
    public ArrayList<CardBookItem> items = new ArrayList<>();
    /** 卡背图 */
    public String cardBackUrl;
    /** 下一次单抽免费 */
    public boolean isFree;
    public int singlePrice;
    public int multiPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        // Without arguments seriesId stays null and no draw starts.
        if (args == null) {
            return;
        }
        seriesId = args.getString(KEY_SERIES_ID);
        int count = args.getInt(KEY_COUNT, 0);
        // A count of 0 or less, or a missing key, opens the page without drawing.
        if (count > 0) {
            pickCards(count);
        }
    }

    /**
     * 抽 count 张；成功后刷新价格并播放入场动画
     */
    public void pickCards(int count) {
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.cardPickUrl, new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onResult(JSONObject data, boolean isFromCache) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // The cards are built in a fresh list and then swapped in, so items is
                        // never left half filled; a null body or a missing "cards" array gives an
                        // empty result.
                        ArrayList<CardBookItem> list = new ArrayList<>();
                        JSONArray cards = data == null ? null : data.optJSONArray("cards");
                        if (cards != null) {
                            for (int i = 0; i < cards.length(); i++) {
                                JSONObject c = cards.optJSONObject(i);
                                if (c != null) {
                                    list.add(CardSeriesPresenter.parseCard(c));
                                }
                            }
                        }
                        items = list;
                        // When the body is null, the card back, free flag and prices keep their
                        // previous values while the view is still refreshed.
                        if (data != null) {
                            cardBackUrl = data.optString("cardBackUrl");
                            // True only when freeDraw is exactly 1; a missing key or any other
                            // number gives false.
                            isFree = data.optInt("freeDraw") == 1;
                            singlePrice = data.optInt("singleCost");
                            multiPrice = data.optInt("tenCost");
                        }
                        getView().updatePriceTexts();
                        getView().startEnterAnimation();
                    }

                    @Override
                    public void onError(NetException error) {
                        if (isViewAttached()) {
                            // The toast text is null when no exception object is passed.
                            ToastUtil.showToast(error == null ? null : error.msg);
                            getView().resetPickButtons();
                        }
                    }
                }, Param.ofType1("seriesId", seriesId), Param.ofType1("count", String.valueOf(count)));
    }
}
