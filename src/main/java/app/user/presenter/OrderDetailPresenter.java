/*
 * Lists the purchased chapters of one book through the shared list presenter, reading entries from
 * "content". onAttach takes bookId and two display flags from the fragment arguments. bookId is
 * sent as the only default parameter and is copied, with the flags, into every OrderDetailItem. A
 * missing or non-positive bookId closes the fragment with a parameter-error hint.
 */
package app.user.presenter;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dralaro.reader.user.ui.fragment.OrderDetailFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.list.ListPresenter;
import app.recycler.ListItem;
import record.OrderDetailItem;
import net.ellazo.Param;

public class OrderDetailPresenter extends ListPresenter<OrderDetailFragment> {

    public int bookId;
    public boolean showPrice;
    public boolean showDiscount;

    @Override
    public String getUrl() {
        return ApiEndpoints.assetChaptersListUrl;
    }

    @Override
    public String getListKey() {
        return "content";
    }

    @Override
    public Param[] getDefaultParams() {
        // bookId is read at call time, so onAttach must have set it before the list loads.
        return new Param[]{Param.ofType1("bookId", String.valueOf(bookId))};
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject json) {
        OrderDetailItem item = new OrderDetailItem();
        item.bookId = bookId;
        item.chapterId = json.optInt("chapterId");
        item.buyTypeDesc = json.optString("buyTypeDesc");
        item.title = json.optString("title");
        item.amountText = json.optString("amountText");
        item.time = json.optString("time");
        item.showPrice = showPrice;
        item.showDiscount = showDiscount;
        return (T) item;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getView().getArguments();
        if (args != null) {
            bookId = args.getInt("bookId");
            // The audio-book flag drives showPrice and the video-book flag drives showDiscount;
            // missing keys give false.
            showPrice = args.getBoolean(OrderDetailFragment.AUDIO_BOOK_FLAG_KEY);
            showDiscount = args.getBoolean(OrderDetailFragment.VIDEO_BOOK_FLAG_KEY);
        }

        // Also covers absent arguments, where bookId stays 0.
        if (bookId <= 0) {
            getView().finishWithHint(ResourceUtil.getString(R.string.params_error));
        }
    }
}
