/*
 * Backs a picker screen that searches books or topics and returns the chosen one to the caller.
 * Book and topic searches share one request handle, so starting either one cancels the request
 * still in flight and only the latest keyword's results are shown. onCreate reads the mode and the
 * ids of topics already chosen from the arguments. Choosing an item returns it under
 * "bundle_key_select" with RESULT_OK and finishes the screen.
 */
package app.reply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.model.bean.SearchBookBean;
import com.dralaro.reader.ugc.model.bean.SearchTalkBean;
import com.dralaro.reader.ugc.ui.fragment.PublishSelectFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.recycler.ListItem;
import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishSelectPresenter extends FragmentPresenter<PublishSelectFragment> {
    /**
     * Sent as the size parameter by both searches; book search always asks for page 1, so at most
     * one page of results appears.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Comma-joined ids of topics already chosen, read from the "talkIds" argument.
     */
    public String searchCall;
    /**
     * Handle of whichever search is in flight; it is replaced by every new search.
     */
    public AbsNetHelper.RequestHandle isBookSelect;
    public boolean selectType;
    public int searchKey;

    /**
     * Exact match against the split ids; "a,b" with "b" gives true, and a null list gives false.
     */
    public boolean isSelected(String id) {
        if (searchCall != null) {
            List<String> talks = Arrays.asList(searchCall.split(","));
            return talks.contains(id);
        }
        return false;
    }

    /**
     * Each entry takes the book id, name, author and cover from the response, with resourceType
     * defaulting to 1. Entries are tagged with viewType 1 and the keyword, and results with
     * resourceType 3 are dropped.
     */
    public void searchBooks(final String keyword) {
        if (isBookSelect != null) {
            isBookSelect.cancel();
        }
        isBookSelect = SignedNetHelper.getInstance().getFromNet(ApiEndpoints.searchBookUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) return;
                getView().recyclerView.showError();
            }

            @Override
            public void onResult(JSONObject o, boolean isCache) {
                super.onResult(o, isCache);
                if (!isViewAttached()) return;
                JSONArray array = o.optJSONArray("books");
                ArrayList<ListItem> list = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        SearchBookBean bean = new SearchBookBean();
                        bean.bookId = array.optJSONObject(i).optInt("bid");
                        bean.name = array.optJSONObject(i).optString("showName");
                        bean.author = array.optJSONObject(i).optString("authorName");
                        bean.cover = array.optJSONObject(i).optString("picUrl");
                        bean.resourceType = array.optJSONObject(i).optInt("resourceType", 1);
                        bean.key = keyword;
                        bean.viewType = 1;
                        // resourceType 为 3 的结果不展示
                        if (bean.resourceType != 3) {
                            list.add(bean);
                        }
                    }
                }
                getView().recyclerView.showItems(list, true);
            }
        }, Param.ofType1("searchStr", keyword),
                Param.ofType1("versionTag", String.valueOf(2)),
                Param.ofType1("size", String.valueOf(PAGE_SIZE)),
                Param.ofType1("page", String.valueOf(1)));
    }

    /**
     * The response is a bare array; each topic is tagged with viewType 2 and the keyword.
     */
    public void searchTalks(final String keyword) {
        if (isBookSelect != null) {
            isBookSelect.cancel();
        }
        isBookSelect = SignedNetHelper.getInstance().getFromNet(ApiEndpoints.talkSuggestUrl, new TaggedLogCallback<JSONArray>("CCC") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) return;
                getView().recyclerView.showError();
            }

            @Override
            public void onResult(JSONArray array, boolean isCache) {
                super.onResult(array, isCache);
                if (!isViewAttached()) return;
                ArrayList<ListItem> list = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        SearchTalkBean bean = new SearchTalkBean();
                        bean.talkId = array.optJSONObject(i).optString("talkID");
                        bean.talkName = array.optJSONObject(i).optString("talkName");
                        bean.key = keyword;
                        bean.viewType = 2;
                        list.add(bean);
                    }
                }
                getView().recyclerView.showItems(list, true);
            }
        }, Param.ofType1("size", String.valueOf(PAGE_SIZE)),
                Param.ofType1("input", keyword));
    }

    /**
     * Returns the chosen book to the caller and closes the screen.
     */
    public void selectBook(SearchBookBean bean) {
        Intent intent = new Intent();
        intent.putExtra("bundle_key_select", bean);
        getView().setResult(Activity.RESULT_OK, intent);
        getView().finish();
    }

    /**
     * Returns the chosen topic the same way, under the same result key as books.
     */
    public void selectTalk(SearchTalkBean dataItem) {
        Intent intent = new Intent();
        intent.putExtra("bundle_key_select", dataItem);
        getView().setResult(Activity.RESULT_OK, intent);
        getView().finish();
    }

    /**
     * Both the mode and selectType come from the argument "bundle_key_select", and selectType is
     * true only when it equals 1; without arguments both stay false or 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            this.searchKey = bundle.getInt("bundle_key_select");
            this.searchCall = bundle.getString("talkIds");
            this.selectType = searchKey == 1 ?
                    true : false;
        }
    }


}
