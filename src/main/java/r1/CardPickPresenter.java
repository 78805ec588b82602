/*
 * Drives the card draw page for one series. onCreate reads the series id; loadData fetches the
 * series index, parses it into an AwardInfo and copies the balance, costs and free-draw flag into
 * fields that draw later checks. draw only guards the balance locally and opens the draw result
 * page with the series id and count, and that page performs the draw. parseAwardInfo reuses
 * CardSeriesPresenter.parseCard for the pool's cards.
 */
package r1;

import android.util.Pair;

import android.os.Bundle;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;

import com.dralaro.framework.model.route.RouterHelper;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardPickFragment;
import com.dralaro.reader.card.ui.fragment.CardPickResultFragment;

import model.AwardInfo;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import presenter.CardPickResultPresenter;

/**
 * 抽卡页：系列信息（奖池、奖励进度、价格与余额）和单抽/十连
 */
public class CardPickPresenter extends FragmentPresenter<CardPickFragment> {

    public String seriesId;
    /** 晶石余额 */
    public int diamondBalance;
    public int singleDrawCost;
    public int tenDrawCost;
    public boolean freeDraw;
    /** 单抽不再弹确认框 */
    public boolean skipConfirm;
    public AwardInfo awardInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        seriesId = args == null ? null : args.getString(CardPickFragment.SERIES_ID_KEY);
    }

    public void loadData() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.raffleIndexUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // A null response is ignored without any message, leaving the previous fields in
                // place.
                if (!isViewAttached() || data == null) {
                    return;
                }
                AwardInfo info = parseAwardInfo(data);
                awardInfo = info;
                // Copied out of info so draw can price a request without reading awardInfo.
                diamondBalance = info.diamondBalance;
                singleDrawCost = info.singleCost;
                tenDrawCost = info.tenCost;
                freeDraw = info.freeDraw;
                getView().bindSeriesInfo(info);
                getView().updateSingleDrawButton(freeDraw, singleDrawCost);
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    ToastUtil.showToast(error == null ? null : error.msg);
                }
            }
        }, Param.ofType1("seriesId", seriesId));
    }

    /**
     * 抽 count 张：余额不足时提示，否则打开抽卡结果页，由结果页发起抽卡并展示
     */
    public void draw(int count) {
        // A count of 1 costs nothing while freeDraw is set and singleDrawCost otherwise; any other
        // count is charged tenDrawCost. E.g. a balance of 50 with tenDrawCost 90 stops here with a
        // toast.
        int cost = count == 1 ? (freeDraw ? 0 : singleDrawCost) : tenDrawCost;
        if (cost > diamondBalance) {
            ToastUtil.showToast("晶石不足");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(CardPickResultPresenter.KEY_SERIES_ID, seriesId);
        bundle.putInt(CardPickResultPresenter.KEY_COUNT, count);
        // The result page is opened for a result, in a new activity as the newActivity flag asks.
        bundle.putBoolean("newActivity", true);
        RouterHelper.startActivityOrFragmentForResult(CardPickResultFragment.class, bundle, 29);
    }

    private static AwardInfo parseAwardInfo(JSONObject data) {
        AwardInfo info = new AwardInfo();
        info.seriesId = data.optString("seriesId");
        info.seriesName = data.optString("seriesName");
        info.ssrImageUrl = data.optString("ssrImageUrl");
        info.cardImageUrl = data.optString("cardImageUrl");
        // The balance arrives under cardMoney, and freeDraw is true only when the server sends the
        // integer 1.
        info.diamondBalance = data.optInt("cardMoney");
        info.singleCost = data.optInt("singleCost");
        info.tenCost = data.optInt("tenCost");
        info.freeDraw = data.optInt("freeDraw") == 1;
        info.endTime = data.optString("endTime");
        JSONArray images = data.optJSONArray("imageUrls");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                // Every entry is kept, so imageUrls matches the array's length; an entry with no
                // value becomes an empty string.
                info.imageUrls.add(images.optString(i));
            }
        }
        JSONArray cards = data.optJSONArray("cards");
        if (cards != null) {
            for (int i = 0; i < cards.length(); i++) {
                JSONObject c = cards.optJSONObject(i);
                if (c != null) {
                    // Non-object entries are skipped, so cards can be shorter than the array.
                    info.cards.add(CardSeriesPresenter.parseCard(c));
                }
            }
        }
        JSONArray awards = data.optJSONArray("awards");
        if (awards != null) {
            for (int i = 0; i < awards.length(); i++) {
                JSONObject a = awards.optJSONObject(i);
                if (a == null) {
                    continue;
                }
                AwardInfo.Detail detail = new AwardInfo.Detail();
                detail.name = a.optString("name");
                detail.description = a.optString("description");
                // current and total default to 0 when the server omits them.
                detail.current = a.optInt("current");
                detail.total = a.optInt("total");
                detail.type = a.optInt("type");
                JSONArray pics = a.optJSONArray("images");
                if (pics != null) {
                    // Sized to the array and filled only in the second slot of each pair; the
                    // first slot stays null.
                    detail.images = new Pair[pics.length()];
                    for (int j = 0; j < pics.length(); j++) {
                        detail.images[j] = Pair.create((String) null, pics.optString(j));
                    }
                }
                info.awards.add(detail);
            }
        }
        return info;
    }
}
