/*
 * Loads one page of card series, each with the cards of its books, for CardSeriesFragment.
 * loadData reads the page index from the fragment, requests ten series, replaces seriesList with
 * that page and sets hasMore from the response before calling showData; errors call showError.
 * parseCard is shared with CardPickPresenter to read a single card.
 */
package r1;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardSeriesFragment;

import itemtype.HolderTypes;
import model.BookCard;
import model.CardBookItem;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 卡牌系列列表（每个系列带它的书），按页读取
 */
public class CardSeriesPresenter extends FragmentPresenter<CardSeriesFragment> {

    /** 最近一次读到的那一页 */
    public ArrayList<BookCard> seriesList = new ArrayList<>();
    public boolean hasMore;

    /**
     * 读取片段当前的页（CardSeriesFragment.pageIndex）
     */
    public void loadData() {
        // Captured when the request starts, so a later change to the fragment's pageIndex does not
        // affect this response.
        final int page = getView().pageIndex;
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.seriesPageUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                // Built in a new list and assigned at the end, so seriesList is replaced by this
                // page, not appended to.
                ArrayList<BookCard> list = new ArrayList<>();
                // A null response yields an empty page and hasMore false, shown through showData
                // rather than the error view.
                JSONArray array = data == null ? null : data.optJSONArray("items");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj == null) {
                            continue;
                        }
                        BookCard item = new BookCard();
                        item.viewType = HolderTypes.CARD_SERIES;
                        item.seriesId = obj.optString("seriesId");
                        item.title = obj.optString("seriesName");
                        item.finishedCount = obj.optInt("finishedCount");
                        JSONArray books = obj.optJSONArray("books");
                        if (books != null) {
                            for (int j = 0; j < books.length(); j++) {
                                JSONObject b = books.optJSONObject(j);
                                if (b != null) {
                                    // Each book entry is parsed as one card; non-object entries
                                    // are dropped.
                                    item.books.add(parseCard(b));
                                }
                            }
                        }
                        list.add(item);
                    }
                }
                seriesList = list;
                hasMore = data != null && data.optBoolean("hasNext", false);
                getView().showData();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().showError();
                }
            }
        }, Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", "10"));
    }

    /**
     * One card of a series.
     */
    public static CardBookItem parseCard(JSONObject obj) {
        CardBookItem card = new CardBookItem();
        // Missing string keys become empty strings and missing numbers 0, so callers never get
        // null text fields from this parser.
        card.id = obj.optString("cardId");
        card.name = obj.optString("cardName");
        card.rarity = obj.optInt("rarity");
        card.bookId = obj.optInt("bookId");
        card.coverUrl = obj.optString("coverUrl");
        card.backUrl = obj.optString("backUrl");
        card.frontUrl = obj.optString("frontUrl");
        card.bgUrl = obj.optString("bgUrl");
        card.borderUrl = obj.optString("borderUrl");
        card.ownedCount = obj.optInt("ownedCount");
        return card;
    }
}
