/*
 * Builds the category list screen. It first fetches the top tabs, then for the chosen tab fetches
 * a category tree and a tag list at the same time and merges them into one list once both have
 * finished. Each finished request sets its loaded flag and calls publishList, which does nothing
 * until both flags are set and then builds the rows on the UI thread. currentPreference remembers
 * the most recently requested tab, so responses for an older tab are ignored. categories and tags
 * hold parsed data only between arrival and publishing, and publishList clears them afterwards.
 */
package app.book.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.ui.fragment.TypeListFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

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
import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类列表
 */
public class TypeListPresenter extends FragmentPresenter<TypeListFragment> {
	/**
	 * Parsed category groups: each pairs a group name with items of name, icon url and destination
	 * uri. The field is null until a successful response and is reset to null after each publish.
	 */
	public List<Pair<String, List<Triple<String, String, String>>>> categories;
	public List<Pair<String, String>> tags;
	/**
	 * Tab row placed first in every published list, set by loadTabs.
	 */
	public KeyValueListItem tabs;
	public String uriFormat;
	/**
	 * Written by network callbacks and read in publishList, and volatile so a read sees writes
	 * made on other threads.
	 */
	public volatile boolean categoriesLoaded;
	public volatile boolean tagsLoaded;
	/**
	 * The tab whose responses are still accepted. Both loaders set the same value, so a newer
	 * request makes pending callbacks for the old tab return early without setting their loaded
	 * flag.
	 */
	private volatile String currentPreference;

	/**
	 * On error the tag list keeps its current value, normally null after a publish, so publishList
	 * only stops the refresh.
	 */
	private void loadTagsFromServer(String preference) {
		currentPreference = preference;
		SignedNetHelper.getInstance().getFromNet(ApiEndpoints.labelListUrl, new SilentCallback<JSONArray>() {
			@Override
			public void onError(NetException e) {
				if (!TextUtils.equals(preference, currentPreference)) {
					return;
				}
				tagsLoaded = true;
				publishList();
			}

			@Override
			public void onResult(JSONArray o, boolean fromCache) {
				if (!TextUtils.equals(preference, currentPreference)) {
					return;
				}
				tags = new ArrayList<>();
				for (int i = 0, len = o.length(); i < len; i++) {
					JSONObject object = o.optJSONObject(i);
					String id = object.optString("labelIds");
					String name = object.optString("showLabelName");
					// Tags with an empty id or name are skipped.
					if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
						tags.add(Pair.create(name, labelUri(id, name)));
					}
				}
				tagsLoaded = true;
				publishList();
			}
		}, Param.ofType1("level", "2"), Param.ofType1("preference", preference));
	}

	private void loadCategoriesFromServer(String preference) {
		currentPreference = preference;
		SignedNetHelper.getInstance().getFromNet(ApiEndpoints.classificationLevelTreeUrl, new SilentCallback<JSONArray>() {
			@Override
			public void onError(NetException e) {
				if (!TextUtils.equals(preference, currentPreference)) {
					return;
				}
				categoriesLoaded = true;
				publishList();
			}

			@Override
			public void onResult(JSONArray o, boolean fromCache) {
				if (!TextUtils.equals(preference, currentPreference)) {
					return;
				}
				// Items with an empty name or id are skipped, and a group left with no items is
				// dropped entirely.
				categories = new ArrayList<>();
				for (int i = 0, len = o.length(); i < len; i++) {
					JSONObject object = o.optJSONObject(i);
					String name = object.optString("showName");
					JSONArray itemJsonArrays = object.optJSONArray("items");
					List<Triple<String, String, String>> items = new ArrayList<>();
					if (itemJsonArrays != null) {
						for (int j = 0, len1 = itemJsonArrays.length(); j < len1; j++) {
							JSONObject itemJson = itemJsonArrays.optJSONObject(j);
							String id = itemJson.optString("");
							String nm = itemJson.optString("showName");
							String iconUrl = itemJson.optString("");
							if (!TextUtils.isEmpty(nm) && !TextUtils.isEmpty(id)) {
								items.add(Triple.create(nm, iconUrl, categoryUri(id, nm)));
							}
						}
					}
					if (items.size() > 0) {
						categories.add(Pair.create(name, items));
					}
				}
				categoriesLoaded = true;
				publishList();
			}
		}, Param.ofType1("preference", preference), Param.ofType1("versionTag", String.valueOf(2)));
	}

	/**
	 * Builds the router uri for a tag. For example, id 12 and name Romance give
	 * URL_LABEL_LIST?labelId=12&labelName=Romance.
	 */
	private String labelUri(String id, String title) {
		String dest = AppRouter.URL_LABEL_LIST;
		return String.format("%s?%s=%s&%s=%s", dest, "labelId", id,
							 "labelName", title);
	}

	private String categoryUri(String id, String title) {
		String dest = AppRouter.URL_CATEGORY_DETAIL;
		return String.format("%s?%s=%s&%s=%s", dest, "categoryId", id,
							 "categoryName", title);
	}

	/**
	 * Builds only once both loads have reported, whichever finishes second. The rows are assembled
	 * inside a UI-thread runnable. If either list is null because its load failed, only the
	 * refresh indicator is stopped.
	 */
	private void publishList() {
		if (categoriesLoaded && tagsLoaded) {
			ToastUtil.runOnUiThread(new Runnable() {
				public void run() {
					if (!isViewAttached()) {
						return;
					}
					if (categories == null || tags == null) {
						getView().finishRefresh();
						return;
					}
					List<ListItem> mData = new ArrayList<>();
					mData.add(tabs);
					// When both lists are empty, the result is the tabs row plus
					// BooleanItem(true). Otherwise it is the tabs row, the category rows, a tag
					// header with the tag rows, and BooleanItem(false) at the end.
					if (categories.size() == 0 && tags.size() == 0) {
						// 分类和标签都为空
						mData.add(new BooleanItem(true));
					} else {
						// 添加类别item
						for (int i = 0, size1 = categories.size(); i < size1; i++) {
							Pair<String, List<Triple<String, String, String>>> item = categories.get(i);
							// 每行放两个类别item
							for (int j = 0, size2 = item.second.size(); j < size2; ) {
								String leftTitle, leftUri, leftIconUrl;
								Triple<String, String, String> first = item.second.get(j++);
								leftIconUrl = first.second;
								leftTitle = first.first;
								leftUri = first.third;
								String rightTitle = null, rightUri = null, rightIconUrl = null;
								// With an odd number of items the last row has null right-hand
								// fields. For example, 5 items give rows (1,2), (3,4) and
								// (5,null).
								if (j < size2) {
									Triple<String, String, String> second = item.second.get(j++);
									rightIconUrl = second.second;
									rightTitle = second.first;
									rightUri = second.third;
								}
								mData.add(new TagItem(true, leftTitle, leftIconUrl,
													  leftUri, rightTitle, rightIconUrl, rightUri));
							}
						}
						// 添加标签item
						if (tags != null && tags.size() > 0) {
							mData.add(new TagItem(ResourceUtil.getString(R.string.book_tag)));
							// Tags go three per row. For example, 7 tags give (1,2,3), (4,5,6) and
							// (7,null,null).
							for (int i = 0, size1 = tags.size(); i < size1; ) {
								String title, uri;
								Pair<String, String> first = tags.get(i++);
								title = first.first;
								uri = first.second;
								String secondTitle = null, secondUri = null;
								String thirdTitle = null, thirdUri = null;
								if (i < size1) {
									Pair<String, String> second = tags.get(i++);
									secondTitle = second.first;
									secondUri = second.second;
								}
								if (i < size1) {
									Pair<String, String> third = tags.get(i++);
									thirdTitle = third.first;
									thirdUri = third.second;
								}
								// Tag rows pass title and uri pairs with no icon, unlike category
								// rows, which pass title, icon and uri.
								mData.add(new TagItem(false, title, uri,
													  secondTitle, secondUri, thirdTitle, thirdUri));
							}
						}
						mData.add(new BooleanItem(false));
					}
					getView().setListData(mData, true);

					// Because of this clearing, a repeated publish without fresh loads only stops
					// the refresh.
					categories = null;
					tags = null;
				}
			});
		}
	}

	/**
	 * Resets each flag before starting its load, so publishList waits for the new pair of
	 * responses.
	 */
	public void loadData(String tab) {
		categoriesLoaded = false;
		loadCategoriesFromServer(tab);
		tagsLoaded = false;
		loadTagsFromServer(tab);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uriFormat = "";
	}

	/**
	 * Fetches the tabs for the user's pay type. Each entry pairs showName with a value that later
	 * serves as the preference. An empty tab list sends null list data to the view. Otherwise the
	 * first tab is loaded the same way loadData does.
	 */
	public void loadTabs() {
		SignedNetHelper.getInstance().getFromNet(ApiEndpoints.classificationTopUrl, new SilentCallback<JSONArray>() {
														@Override
			public void onError(NetException e) {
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
			public void onResult(JSONArray o, boolean fromCache) {
				if (!isViewAttached()) {
					return;
				}
				ArrayList<KeyValueListItem.KeyValueEntry> tabs = new ArrayList<>();
				for (int i = 0; i < o.length(); i++) {
					JSONObject object = o.optJSONObject(i);
					tabs.add(new KeyValueListItem.KeyValueEntry(object.optString("showName"), object.optString("")));
				}
				if (tabs.size() == 0) {
					ToastUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getView().setListData(null, true);
						}
					});
				} else {
					TypeListPresenter.this.tabs = new KeyValueListItem(tabs);
					// 加载默认tab
					categoriesLoaded = false;
					// The first tab's value becomes the preference for both requests and the
					// accepted currentPreference.
					loadCategoriesFromServer(tabs.get(0).value);
					tagsLoaded = false;
					loadTagsFromServer(tabs.get(0).value);
				}
			}
		}, Param.ofType1("preference", VipUtil.getPayType()));
	}

}
