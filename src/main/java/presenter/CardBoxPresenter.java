/*
 * Loads the card gift box offer for one book, derives how many SR and R cards can go into the
 * exchange, and tracks the user's current selection. onCreate reads the book id from the fragment
 * arguments. loadData fetches cardGiftListUrl with that id and parses both card lists. It then
 * derives owned totals and the balanced maxima, copies any saved receiver address, and asks the
 * view to show content and refresh its summary. onSelectedCountChanged runs on each per-card step,
 * keeps both selected counts non-negative and refreshes the same summary. All state lives in
 * public fields that the fragment reads directly.
 */
package presenter;

import android.os.Bundle;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardBoxExchangeFragment;

import model.CardBookItem;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import r1.CardSeriesPresenter;
import router.CardNavigator;

/**
 * 卡牌换礼盒：用 SR 卡加 ratio 倍的 R 卡兑换一个实物礼盒。
 * 同时是每张卡的选择监听（CardBoxView）：选择数变化后刷新汇总。
 */
public class CardBoxPresenter extends FragmentPresenter<CardBoxExchangeFragment> {

    /**
     * Sent as the bookId query parameter; it is 0 when the page was opened without arguments or
     * without the key.
     */
    public int bookId;
    public String bookName;
    public String boxName;
    /** 运费（书币），0 表示包邮 */
    public int fee;
    /** 每张 SR 卡需要搭配的 R 卡数 */
    public int ratio;
    /**
     * Both lists are replaced as a whole on each successful load rather than appended to, so a
     * reload never doubles them.
     */
    public ArrayList<CardBookItem> srCards = new ArrayList<>();
    public ArrayList<CardBookItem> rCards = new ArrayList<>();
    /** 已选张数 */
    public int srSelected;
    /**
     * Changed one step at a time by onSelectedCountChanged and never below zero.
     */
    public int rSelected;
    /** 拥有张数 */
    public int srTotal;
    public int rTotal;
    /** 最多可选张数（按 ratio 配平后） */
    public int srMax;
    public int rMax;
    /** 已保存的收货信息 */
    public String receiverName;
    public String receiverPhone;
    public String province;
    public String city;
    public String district;
    public String street;
    public String detailAddress;
    public String postcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        bookId = args == null ? 0 : args.getInt(CardNavigator.KEY_BOOK_ID, 0);
    }

    public void loadData() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.cardGiftListUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // The response can arrive after the fragment is gone; returning early keeps the
                // callback from touching a detached view.
                if (!isViewAttached()) {
                    return;
                }
                // A null body only stops the loading indicator; every field keeps the value from
                // any earlier load.
                if (data == null) {
                    getView().hideLoading();
                    return;
                }
                bookName = data.optString("bookName");
                boxName = data.optString("boxName");
                fee = data.optInt("fee");
                // Clamped to at least 1 so the division below can never divide by zero; a missing,
                // zero or negative ratio becomes 1.
                ratio = Math.max(1, data.optInt("ratio", 1));
                srCards = parseCards(data.optJSONArray("srCards"));
                rCards = parseCards(data.optJSONArray("rCards"));
                srTotal = countOwned(srCards);
                rTotal = countOwned(rCards);
                // As many SR cards as the R cards can match, and the R cards those SR cards need.
                srMax = Math.min(srTotal, rTotal / ratio);
                // Example: srTotal 5, rTotal 7, ratio 3 gives srMax = min(5, 7 / 3 = 2) = 2 and
                // rMax = 6, so one R card is left over by the integer division.
                rMax = srMax * ratio;
                // The receiver fields are only overwritten when the object is present, so a
                // response without it keeps any address from an earlier load.
                JSONObject receiver = data.optJSONObject("receiver");
                if (receiver != null) {
                    receiverName = receiver.optString("name");
                    receiverPhone = receiver.optString("phone");
                    province = receiver.optString("province");
                    city = receiver.optString("city");
                    district = receiver.optString("district");
                    street = receiver.optString("street");
                    detailAddress = receiver.optString("detailAddress");
                    postcode = receiver.optString("postcode");
                }
                getView().showContent();
                getView().updateSummary();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    /**
     * 一张卡的选择数加一（increase）或减一
     */
    public void onSelectedCountChanged(boolean increase, boolean isSr) {
        // Each call moves a count by exactly one, and the max(0, …) clamp absorbs extra
        // decrements: srSelected 0 with a decrease stays 0.
        int delta = increase ? 1 : -1;
        if (isSr) {
            srSelected = Math.max(0, srSelected + delta);
        } else {
            rSelected = Math.max(0, rSelected + delta);
        }
        // Unlike the load callback, this method can be called with no view attached, so the
        // summary refresh is guarded.
        if (isViewAttached()) {
            getView().updateSummary();
        }
    }

    /**
     * Sums ownedCount over every entry, so a card held in several copies counts once per copy; an
     * empty list gives 0.
     */
    private static int countOwned(ArrayList<CardBookItem> cards) {
        int total = 0;
        for (CardBookItem card : cards) {
            total += card.ownedCount;
        }
        return total;
    }

    /**
     * A null array yields an empty list and non-object entries are skipped; each object is turned
     * into a CardBookItem by CardSeriesPresenter.parseCard.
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
