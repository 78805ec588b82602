/*
 * Loads one page of books for a category detail screen, filtered by finish status and word count
 * and sorted by a chosen order. The filters arrive as the localized labels shown in the UI and are
 * turned into numeric codes by comparing them with string resources before the request. Books in
 * the response become BookInfo list items, entries that isFiltered reports are dropped, and the
 * view is told whether this page is the last.
 */
package app.book.presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.ui.fragment.TypeDetailFragment;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.ApiEndpoints;
import app.feed.ViewTypes;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.model.BookInfo;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类详情
 */
public class TypeDetailPresenter extends FragmentPresenter<TypeDetailFragment> {
	/**
	 * Fails fast when the network is unavailable: it shows the common network-error toast, calls
	 * onLoadFailed with isLoadMore and sends no request.
	 */
	public void loadBooks(final TypeDetailView view, final boolean isLoadMore, String id, int page, String status, String words, String type) {
		if (NetUtil.isInvalid()) {
			ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
			view.onLoadFailed(isLoadMore);
			return;
		}
		// The status label "all" maps to 0 and "serial" to 2, and anything else maps to 1. The
		// other two filters also fall through to their last code: a words label other than all,
		// 50w or 100w gives 3, and a type label other than popularity, recent update or recent
		// release gives 4.
		int intStatus = status.equals(ResourceUtil.getString(R.string.all)) ? 0 : ( status.equals(ResourceUtil.getString(R.string.serial)) ? 2 : 1 );
		int intWords = words.equals(ResourceUtil.getString(R.string.all)) ? 0 : words.equals(ResourceUtil.getString(R.string.words50w)) ? 1 :
			( words.equals(ResourceUtil.getString(R.string.words100w)) ? 2 : 3 );
		int intType = type.equals(ResourceUtil.getString(R.string.popularity)) ? 1 : type.equals(ResourceUtil.getString(R.string.recent_update)) ? 2 :
				(type.equals(ResourceUtil.getString(R.string.recent_release)) ? 3 : 4);
		SignedNetHelper.getInstance().getFromNet(ApiEndpoints.classificationListUrl, new ResultCallbackAdapter<JSONObject>() {
			@Override
			public void onResult(JSONObject result, boolean fromCache) {
				super.onResult(result, fromCache);
				JSONArray jsonArrayBooks = result.optJSONArray("books");
				ArrayList<ListItem> bookResultlist = new ArrayList<>();
				if (null != jsonArrayBooks && jsonArrayBooks.length() > 0) {
					for (int i = 0; i < jsonArrayBooks.length(); i++) {
						JSONObject jsonObject = jsonArrayBooks.optJSONObject(i);
						// The state text depends on isFinish: 1 selects the finished label, and
						// any other value selects the updating label.
						BookInfo bookInfo = new BookInfo(jsonObject.optInt(""), jsonObject.optString("showName"), jsonObject.optString(""),
														 jsonObject.optString("authorName"), jsonObject.optString("levelTwoName"), jsonObject.optInt("wordNum"),
														 ResourceUtil.getString(jsonObject.optInt("isFinish") == 1 ? R.string.book_state_finish : R.string.read_book_status_updating),
														 jsonObject.optString("description"), null, null, ViewTypes.BOOK_LIST_ITEM);
						bookInfo.setCornerMark(jsonObject.optBoolean("isVipLevelBook"), jsonObject.optString("cornerMarkUrl"));
						// resourceType falls back to 1 when the field is absent.
						bookInfo.resourceType = jsonObject.optInt("resourceType", 1);
						bookInfo.chapterNum = jsonObject.optInt("chapterNum");
						// Dropping filtered books means a page can hold fewer than ten items, and
						// onBooksLoaded may receive an empty list even when more pages exist.
						if (!bookInfo.isFiltered()) {
							bookResultlist.add(bookInfo);
						}
					}
					// With no page object the result counts as last. Otherwise it is last when
					// currentPage is not below totalPage: page 2 of 5 gives false, and page 5 of 5
					// gives true.
					JSONObject jsonObjectPage = result.optJSONObject("page");
					if (null == jsonObjectPage) {
						view.onBooksLoaded(bookResultlist, true);
					} else {
						int currentPage = jsonObjectPage.optInt("currentPage");
						int totalPage = jsonObjectPage.optInt("totalPage");
						view.onBooksLoaded(bookResultlist, currentPage < totalPage ? false : true);
					}
				} else {
					// A missing or empty books array also ends paging.
					view.onBooksLoaded(bookResultlist, true);
				}
			}

			@Override
			public void onError(NetException e) {
				super.onError(e);
				view.onLoadFailed(isLoadMore);
			}
		}, Param.ofType1("", id), Param.ofType1("size", "10"), Param.ofType1("page", String.valueOf(page)),
					  Param.ofType1("finishStatus", String.valueOf(intStatus)), Param.ofType1("wordCount", String.valueOf(intWords)),
					  Param.ofType1("sortType", String.valueOf(intType)));
	}

	/**
	 * Screen contract. In onBooksLoaded, isLast is true when no further page should be requested.
	 */
	public interface TypeDetailView {
		void onBooksLoaded(ArrayList<ListItem> result, boolean isLast);

		void onLoadFailed(boolean isLoadMore);
	}
}
