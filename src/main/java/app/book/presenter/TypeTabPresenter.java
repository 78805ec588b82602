/*
 * Loads a list of category tabs, then for the chosen tab fetches category groups and labels in
 * parallel and merges them into list rows for the fragment once both have answered. loadTabs
 * fetches the tabs and starts both child requests for the first tab, and reloadTab starts them for
 * any other tab. currentPreference holds the latest tab's cid so callbacks for an older tab are
 * dropped. The two loaded flags gate refreshView so it builds once per pair of answers.
 * refreshView posts to the UI thread, packs categories two per row and labels three per row, then
 * clears both lists.
 */
package app.book.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.feed.BooleanItem;
import app.feed.KeyValueListItem;
import app.feed.TagItem;
import app.net.SignedNetHelper;
import app.net.SilentCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import config2.Triple;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.ui.fragment.TypeTabFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeTabPresenter extends FragmentPresenter<TypeTabFragment> {
    /**
     * Each pair is a group title and its entries; each triple holds display name, picture URL and
     * the detail route from formatCategoryUrl. A category response sets it and refreshView clears
     * it to null after display, so null there means no fresh category data.
     */
    public List<Pair<String, List<Triple<String, String, String>>>> categoryGroups;
    /**
     * Each pair is a label name and the label-list route from formatLabelUrl; set and cleared the
     * same way as categoryGroups.
     */
    public List<Pair<String, String>> labelGroups;
    /**
     * Always the first row of any list refreshView builds; only set when loadTabs receives at
     * least one tab.
     */
    public KeyValueListItem categoryTabs;
    public String urlFormat;
    /**
     * Both flags are cleared before each pair of requests, and set again by either success or
     * failure of the last tab's requests. refreshView only goes ahead when both are true.
     */
    public volatile boolean categoryLoaded;
    public volatile boolean labelLoaded;
    /**
     * Cid of the tab whose responses are still wanted; both request methods write it, and each
     * callback compares it with the value it captured.
     */
    private volatile String currentPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Route, then two key/value pairs as a query string, e.g. formatCategoryUrl("12",
        // "Fantasy") gives the category route followed by "?categoryId=12&categoryName=Fantasy".
        urlFormat = "%s?%s=%s&%s=%s";
    }

    public void loadTabs() {
        // Sent with the user's pay type as preference; a failure only ends the view's refresh.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.classificationTopUrl, new SilentCallback<JSONArray>() {
            @Override
            public void onError(NetException e) {
                // The answer can arrive after the fragment is detached, so nothing touches the
                // view then.
                if (!isViewAttached()) {
                    return;
                }
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().finishRefresh();
                    }
                });
            }

            @Override
            public void onResult(JSONArray jsonArray, boolean fromCache) {
                if (!isViewAttached()) {
                    return;
                }
                // Each entry pairs showName as its label with cid as its value; the value is later
                // sent as preference to both child requests.
                ArrayList<KeyValueListItem.KeyValueEntry> tabs = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);

                    KeyValueListItem.KeyValueEntry tab = new KeyValueListItem.KeyValueEntry(
                            data.optString("showName"),
                            data.optString("cid"));

                    tabs.add(tab);
                }

                if (tabs.size() == 0) {
                    ToastUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 没有分类数据
                            getView().setListData(null, true);
                        }
                    });
                    return;
                }

                categoryTabs = new KeyValueListItem(tabs);

                // Cleared before sending so a leftover true from an earlier load cannot let
                // refreshView build with only one new answer.
                categoryLoaded = false;
                labelLoaded = false;
                // The first tab's cid is the default selection.
                requestCategories(tabs.get(0).value);
                requestLabels(tabs.get(0).value);

            }
        }, Param.ofType1("preference", VipUtil.getPayType()));
    }

    /**
     * Repeats the two-request step of loadTabs for another tab's cid without fetching the tabs
     * again.
     */
    public void reloadTab(String value) {
        categoryLoaded = false;
        labelLoaded = false;
        requestCategories(value);
        requestLabels(value);
    }

    private void requestCategories(String value) {
        // Both request methods write the same value, so any answer carrying an older value, e.g.
        // tab "a" arriving after reloadTab("b"), is ignored and leaves the flags untouched.
        currentPreference = value;
        // Sends the tab's cid as preference plus versionTag 2.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.classificationLevelTreeUrl, new SilentCallback<JSONArray>() {
            @Override
            public void onError(NetException e) {
                if (!TextUtils.equals(value, currentPreference)) {
                    return;
                }
                // A failure still marks this half done so the other answer can trigger
                // refreshView; categoryGroups is not rebuilt, so unless an old list is left over
                // it stays null and refreshView only ends the refresh.
                categoryLoaded = true;
                refreshView();
            }

            @Override
            public void onResult(JSONArray jsonArray, boolean fromCache) {
                if (!TextUtils.equals(value, currentPreference)) {
                    return;
                }
                // Each answer builds a new list that replaces the previous one.
                categoryGroups = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);

                    String groupTitle = data.optString("showName");
                    JSONArray categoryArray = data.optJSONArray("items");
                    List<Triple<String, String, String>> items = new ArrayList<>();
                    if (categoryArray != null) {
                        for (int j = 0; j < categoryArray.length(); j++) {
                            JSONObject category = categoryArray.optJSONObject(j);

                            String cid = category.optString("cid");
                            String showName = category.optString("showName");
                            String picUrl = category.optString("picUrl");
                            // Entries lacking a name or cid are skipped, and a group left with no
                            // entries, including one with no items array, is not added.
                            if (TextUtils.isEmpty(showName) || TextUtils.isEmpty(cid)) {
                                continue;
                            }
                            items.add(Triple.create(showName, picUrl, formatCategoryUrl(cid, showName)));
                        }
                    }

                    if (items.size() > 0) {
                        categoryGroups.add(Pair.create(groupTitle, items));
                    }
                }

                categoryLoaded = true;
                refreshView();
            }
        }, Param.ofType1("preference", value), Param.ofType1("versionTag", String.valueOf(2)));

    }

    private void requestLabels(String value) {
        currentPreference = value;
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.labelListUrl, new SilentCallback<JSONArray>() {
            @Override
            public void onError(NetException e) {
                if (!TextUtils.equals(value, currentPreference)) {
                    return;
                }
                labelLoaded = true;
                refreshView();
            }

            @Override
            public void onResult(JSONArray jsonArray, boolean fromCache) {
                if (!TextUtils.equals(value, currentPreference)) {
                    return;
                }
                // Labels come as a flat list with no grouping.
                labelGroups = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.optJSONObject(i);

                    String labelIds = data.optString("labelIds");
                    String labelName = data.optString("showLabelName");
                    // Labels lacking ids or a name are skipped.
                    if (TextUtils.isEmpty(labelIds) || TextUtils.isEmpty(labelName)) {
                        continue;
                    }

                    labelGroups.add(Pair.create(labelName, formatLabelUrl(labelIds, labelName)));
                }

                labelLoaded = true;
                refreshView();
            }
        }, Param.ofType1("level", "2"), Param.ofType1("preference", value));
    }

    /**
     * Synchronized so the check and reset of both flags happen as one step among callers, letting
     * only one call per pair of answers go on to build.
     */
    private synchronized void refreshView() {
        if (!categoryLoaded || !labelLoaded) {
            return;
        }
        // Reset at once so a later call does nothing until both flags are set again.
        categoryLoaded = false;
        labelLoaded = false;
        ToastUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                // A null list means that request failed since the last display, so only the
                // refresh is ended.
                if (categoryGroups == null || labelGroups == null) {
                    getView().finishRefresh();
                } else {
                    List<ListItem> items = new ArrayList<>();
                    // add category tabs
                    items.add(categoryTabs);
                    int count = 0;
                    // When both lists are empty the tabs row is followed by BooleanItem(true);
                    // otherwise the rows end with BooleanItem(false).
                    if (categoryGroups.size() == 0 && labelGroups.size() == 0) { //显示空引导页
                        items.add(new BooleanItem(true));
                    } else {
                        // add category group items
                        count = categoryGroups.size();
                        for (int i = 0; i < count; i++) {
                            Pair<String, List<Triple<String, String, String>>> pair = categoryGroups.get(i);
                            int categoryCount = pair.second.size();
                            // Packs two entries per row, e.g. a group of 5 gives rows (1,2),
                            // (3,4), (5,null).
                            for (int j = 0; j < categoryCount; ) {
                                Triple<String, String, String> first = pair.second.get(j++);
                                Triple<String, String, String> second = null;
                                if (j < categoryCount) {
                                    second = pair.second.get(j++);
                                }

                                TagItem item = new TagItem(true, first.first, first.second, first.third,
                                        second == null ? null : second.first,
                                        second == null ? null : second.second,
                                        second == null ? null : second.third);

                                items.add(item);
                            }
                        }

                        // add label items
                        if (labelGroups != null && labelGroups.size() > 0) {
                            // A header row with the book_tag text comes before the label rows.
                            items.add(new TagItem(ResourceUtil.getString(R.string.book_tag)));
                            count = labelGroups.size();
                            // Packs three labels per row, e.g. 7 labels give (1,2,3), (4,5,6),
                            // (7,null,null).
                            for (int i = 0; i < count; ) {
                                Pair<String, String> first = labelGroups.get(i++);
                                Pair<String, String> second = null;
                                Pair<String, String> third = null;
                                if (i < count) {
                                    second = labelGroups.get(i++);
                                }
                                if (i < count) {
                                    third = labelGroups.get(i++);
                                }

                                TagItem item = new TagItem(false, first.first, first.second,
                                        second == null ? null : second.first,
                                        second == null ? null : second.second,
                                        third == null ? null : third.first,
                                        third == null ? null : third.second);

                                items.add(item);
                            }
                        }
                        items.add(new BooleanItem(false));
                    }
                    getView().setListData(items, true);

                    // Cleared after display so the next build needs fresh answers for both lists.
                    categoryGroups = null;
                    labelGroups = null;
                }
            }
        });
    }

    /**
     * Builds the category detail route with cid and name as query values.
     */
    private String formatCategoryUrl(String cid, String showName) {
        return String.format(urlFormat, AppRouter.URL_CATEGORY_DETAIL, "categoryId",
                cid, "categoryName", showName);
    }

    /**
     * Builds the label list route with the label ids and name as query values.
     */
    private String formatLabelUrl(String labelIds, String labelName) {
        return String.format(urlFormat, AppRouter.URL_LABEL_LIST, "labelId",
                labelIds, "labelName", labelName);
    }
}
