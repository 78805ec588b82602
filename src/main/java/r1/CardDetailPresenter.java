/*
 * Loads one card's detail for CardDetailFragment and shares its original image. onCreate must run
 * first: it reads the card id from the fragment arguments, and loadData sends that id to the card
 * detail endpoint. A successful response is parsed into a fresh CardDetail, including its series
 * books, stored in data and followed by updateViews; a null response or an error shows the error
 * page instead. share reads data, so it does nothing until a load has succeeded.
 */
package r1;

import android.os.Bundle;
import android.text.TextUtils;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.AppRouter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardDetailFragment;

import model.BookCard;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import router.CardNavigator;

/**
 * 卡牌详情
 */
public class CardDetailPresenter extends FragmentPresenter<CardDetailFragment> {

    /**
     * 一张卡牌的详情
     */
    public static class CardDetail {
        public String name;
        public String cardTitle;
        public String cardSubtitle;
        public String cardNote;
        public double price;
        public double discount;
        public String description;
        public int bookId;
        public String bookName;
        public String author;
        public String coverUrl;
        public String seriesId;
        /** 原图地址，为空时不能分享、不能看原图 */
        public String originUrl;
        /** 截止时间（毫秒），0 表示长期有效 */
        public long endTime;
        public ArrayList<BookCard> seriesBooks = new ArrayList<>();

        /**
         * An end time of 0 never expires; otherwise the card is expired once the clock passes it,
         * e.g. endTime 1000 with now at 2000 gives true.
         */
        public boolean isExpired() {
            return endTime > 0 && endTime < System.currentTimeMillis();
        }
    }

    public String cardId;
    public CardDetail data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        // A missing arguments bundle leaves cardId null, and loadData sends whatever is stored
        // here.
        cardId = args == null ? null : args.getString(CardNavigator.KEY_CARD_ID);
    }

    public void loadData() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.cardDetailUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject obj, boolean isFromCache) {
                // The response can arrive after the fragment is gone; stop without touching data
                // or the view.
                if (!isViewAttached()) {
                    return;
                }
                if (obj == null) {
                    getView().showErrorPage();
                    return;
                }
                CardDetail detail = new CardDetail();
                // optString gives an empty string for a missing key, so text fields are never
                // null; missing numbers default to 0.
                detail.name = obj.optString("cardName");
                detail.cardTitle = obj.optString("cardTitle");
                detail.cardSubtitle = obj.optString("cardSubtitle");
                detail.cardNote = obj.optString("cardNote");
                detail.price = obj.optDouble("price", 0);
                detail.discount = obj.optDouble("discount", 0);
                detail.description = obj.optString("description");
                detail.bookId = obj.optInt("bookId");
                detail.bookName = obj.optString("bookName");
                detail.author = obj.optString("author");
                detail.coverUrl = obj.optString("coverUrl");
                detail.seriesId = obj.optString("seriesId");
                detail.originUrl = obj.optString("originUrl");
                // A missing endTime becomes 0, which isExpired treats as never expiring.
                detail.endTime = obj.optLong("endTime");
                JSONArray books = obj.optJSONArray("seriesBooks");
                if (books != null) {
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject b = books.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so seriesBooks can be
                        // shorter than the array.
                        if (b == null) {
                            continue;
                        }
                        BookCard card = new BookCard();
                        card.seriesId = b.optString("seriesId");
                        card.title = b.optString("title");
                        card.bookId = b.optInt("bookId");
                        detail.seriesBooks.add(card);
                    }
                }
                // data is replaced only after the whole response is parsed, so the view never sees
                // a half-filled detail.
                data = detail;
                getView().updateViews();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().showErrorPage();
                }
            }
        }, Param.ofType1("cardId", cardId));
    }

    /**
     * 分享卡牌原图
     */
    public void share() {
        // Nothing to share before a successful load or when the card has no original image URL.
        if (data == null || TextUtils.isEmpty(data.originUrl)) {
            return;
        }
        AppRouter.shareBook(data.bookId, data.name, data.coverUrl, data.originUrl);
    }
}
