/*
 * Drives a picture-album viewer fragment. onCreate reads the book id, an optional actor id and the
 * target picture or insert id from the arguments. loadPicList fetches album entries and turns each
 * one into a PicChapter page appended to the view's picList, then chooses the starting page.
 * loadInsertUsers fills one page's bullet-comment items, and layoutBullets assigns those items
 * times and lanes; publishBullet posts a new bullet. The page list and currentIndex live on the
 * view, and every network callback returns early when the view is no longer attached.
 */
package app.publish;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.read.model.bean.AdAlbumItemBean;
import com.dralaro.reader.read.ui.fragment.ReadMultiPicFragment;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import picture.PicChapter;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;
import app.ugc.LikeHelper;

import analytics.AnalyticsHelper;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMultiPicPresenter extends FragmentPresenter<ReadMultiPicFragment> {
    /**
     * Fixed span added to each bullet's random step when computing its endPos and the page's total
     * duration.
     */
    private static final int STEP_LENGTH = 250;

    public int bookId;
    public String actorId;
    public InsertAlbumBean.AlbumItem picItem;
    public long targetPicId;
    public String targetInsertId;
    public PicChapter currentInsert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        if (null != bundle) {
            bookId = bundle.getInt("bookId");
            actorId = bundle.getString("ACTOR_ID");
            picItem = bundle.getParcelable("PIC_LIST");
            // When the key is absent this defaults to -1.
            targetPicId = bundle.getLong("TARGET_PIC_ID", -1);
            targetInsertId = bundle.getString("TARGET_INSERT_ID");
        }
    }

    public void loadPicList() {
        // When offline, the error view is shown and no request is made.
        if (NetUtil.isInvalid()) {
            getView().showErrorView(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        // A null or empty actorId selects the album endpoint; otherwise the actor insert endpoint
        // is used.
        String api = TextUtils.isEmpty(actorId) ? ApiEndpoints.picAlbumUrl : ApiEndpoints.bookInsertActorUrl;
        SignedNetHelper.getInstance().getFromNet(api, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException exp) {
                super.onError(exp);
                if (!isViewAttached()) {
                    return;
                }
                // For code 10000 the server message is also toasted; the retry error page is shown
                // for every error.
                if (exp.code == 10000) {
                    ToastUtil.showToast(exp.msg);
                }
                getView().showErrorView(ResourceUtil.getString(R.string.common_error_page_retry));
            }

            @Override
            public void onResult(JSONObject json, boolean isCache) {
                super.onResult(json, isCache);
                if (!isViewAttached()) {
                    return;
                }
                JSONArray array = json.optJSONArray("items");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        // Each page's URL list starts with the entry's own picUrl (vertical flag
                        // -1) when present, followed by the entries of picList.
                        ArrayList<AdAlbumItemBean> urlList = new ArrayList<>();
                        if (obj != null) {
                            if (!TextUtils.isEmpty(obj.optString("picUrl"))) {
                                urlList.add(new AdAlbumItemBean(obj.optString("picUrl"), "", -1));
                            }

                            JSONArray picArray = obj.optJSONArray("picList");
                            if (picArray != null && picArray.length() > 0) {
                                // 倒序添加图集
                                for (int j = picArray.length() - 1; j >= 0; j--) {
                                    JSONObject picObj = picArray.optJSONObject(j);
                                    if (picObj != null) {
                                        urlList.add(new AdAlbumItemBean(picObj.optString("picUrl"), "", picObj.optInt("vertical")));
                                    }
                                }
                            }

                            // The starting page is matched by numeric id when there is no actor,
                            // and by insertId when there is one. A later match overwrites an
                            // earlier one, and with no match currentIndex keeps its value. The
                            // index used is the array position i.
                            if (TextUtils.isEmpty(actorId)) {
                                if (obj.optInt("id") == targetPicId) {
                                    getView().currentIndex = i;
                                }
                            } else {
                                if (TextUtils.equals(obj.optString("insertId"), targetInsertId)) {
                                    getView().currentIndex = i;
                                }
                            }

                            String seriesId = "";
                            String seriesName = "";
                            JSONArray seriesArray = obj.optJSONArray("seriesList");
                            // Only the first series is used; without a series list, both values
                            // stay as empty strings.
                            if (seriesArray != null && seriesArray.length() > 0) {
                                JSONObject seriesObj = seriesArray.optJSONObject(0);
                                seriesId = seriesObj.optString("seriesId");
                                seriesName = seriesObj.optString("seriesName");
                            }

                            // The like state comes from LikeHelper.hasLikeType3 for the entry's
                            // insertId.
                            PicChapter chapter = new PicChapter(obj.optInt("id"), obj.optInt("bookId"), obj.optInt("chapterId"),
                                    obj.optInt("paragraphId", -1), obj.optString("insertId"), obj.optString("chapterName"),
                                    obj.optString("picCaption"), seriesId, seriesName, 0, urlList, 0, LikeHelper.hasLikeType3(obj.optString("insertId")));
                            getView().picList.add(chapter);
                        }
                    }
                }

                if (getView().picList != null && getView().picList.size() > 0) {
                    getView().hideStateView();
                    // currentInsert tracks the page at currentIndex, which is then selected before
                    // the adapter is built.
                    currentInsert = getView().picList.get(getView().currentIndex);
                    getView().selectPage(getView().currentIndex);
                    getView().initPicAdapter();
                } else {
                    getView().showEmptyView();
                }
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("actorId", actorId),
                Param.ofType1("page", "1"), Param.ofType1("size", "100"));
    }

    /**
     * Rebuilds the bullet items of the page at position: it clears them, adds author entries, then
     * adds user entries, and shuffles them together. It then lays out bullets and updates the like
     * count and bottom view.
     */
    public void loadInsertUsers(int bookId, String insertId, final int position) {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.barrageListUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException exp) {
                super.onError(exp);
                if (!isViewAttached()) {
                    return;
                }
                if (exp.code == 10000) {
                    ToastUtil.showToast(exp.msg);
                }
            }

            @Override
            public void onResult(JSONObject json, boolean isCache) {
                super.onResult(json, isCache);
                if (!isViewAttached()) {
                    return;
                }

                // Every access to position is guarded by a size check so an out-of-range position
                // adds nothing.
                if (getView().picList != null && getView().picList.size() > position) {
                    getView().picList.get(position).items.clear();
                }

                JSONArray authorArray = json.optJSONArray("authorList");
                if (authorArray != null && authorArray.length() > 0) {
                    for (int i = 0; i < authorArray.length(); i++) {
                        JSONObject obj = authorArray.optJSONObject(i);
                        // Authors are added first, with isAuthor set to true.
                        if (obj != null && getView().picList != null && getView().picList.size() > position) {
                            getView().picList.get(position).items.add(buildUserBean(obj, true));
                        }
                    }
                }

                JSONArray userArray = json.optJSONArray("userList");
                if (userArray != null && userArray.length() > 0) {
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject obj = userArray.optJSONObject(i);
                        if (obj != null && getView().picList != null && getView().picList.size() > position) {
                            getView().picList.get(position).items.add(buildUserBean(obj, false));
                        }
                    }
                }

                if (getView().picList != null && getView().picList.size() > position && getView().picList.get(position) != null && null != getView().picList.get(position).items) {
                    // The shuffle mixes author and user entries into a random order.
                    Collections.shuffle(getView().picList.get(position).items);
                }
                // layoutBullets works on the page at currentIndex.
                layoutBullets(false);

                // A missing likeNum yields 0.
                getView().picList.get(position).likeCount = json.optInt("likeNum");
                getView().bottomView.setFigureInfo(getView().picList.get(position));
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("insertId", insertId));
    }

    private PicChapter.PicItem buildUserBean(JSONObject json, boolean isAuthor) {
        // Coordinates are read as doubles and truncated, so 12.7 becomes 12. A null json yields
        // null.
        return null != json ? new PicChapter.PicItem(isAuthor, json.optString("content"), (int) json.optDouble("positionX"), (int) json.optDouble("positionY")) : null;
    }

    /**
     * Assigns each bullet on the current page a start time, end time and lane. startPos is a
     * running offset, and endPos is startPos + 250 + a random step of 4000 to 5000. Bullets share
     * a lane until the group closes, at which point start jumps 400 to 700 and the lane
     * increments. Otherwise start advances by 400 to 600.
     */
    public void layoutBullets(boolean isScroll) {
        if (getView().picList != null && getView().picList.size() > getView().currentIndex && getView().picList.get(getView().currentIndex).items != null) {
            int start = 0;
            int step = 0;
            int lane = 0;
            int count = 0;
            for (int i = 0; i < getView().picList.get(getView().currentIndex).items.size(); i++) {
                // Math.random() * 1001 truncates to 0..1000, so step falls in 4000..5000.
                step = (int) (Math.random() * 1001) + 4000;
                int interval = (int) (Math.random() * 201) + 400;

                getView().picList.get(getView().currentIndex).items.get(i).startPos = start;
                getView().picList.get(getView().currentIndex).items.get(i).endPos = start + STEP_LENGTH + step;
                getView().picList.get(getView().currentIndex).items.get(i).groupId = lane;
                count++;
                // && binds tighter than ||, so the coin flip only applies for counts 10 to 14. A
                // group always closes at 15, at the last item, or right away when isScroll is set.
                if (count >= 10 && count < 15 && new Random().nextBoolean() || count == 15 || i == getView().picList.get(getView().currentIndex).items.size() - 1 || isScroll) {
                    // isScroll forces only the first bullet into a lane of its own.
                    if (isScroll) {
                        isScroll = false;
                    }
                    count = 0;

                    start += (int) (Math.random() * 301) + 400;
                    lane++;
                } else {
                    start += interval;
                }
            }
            // The duration adds the last item's step to the offset after the final jump. For
            // example, with one bullet, step 4500 and a jump of 500, endPos is 4750 and duration
            // is 500 + 250 + 4500 = 5250.
            getView().picList.get(getView().currentIndex).duration = start + STEP_LENGTH + step;

            getView().topView.bindChapter(getView().picList.get(getView().currentIndex), getView().getPageColor(getView().currentIndex));
        }
    }

    /**
     * 发布弹幕
     *
     * @param content  弹幕内容
     * @param positionX 发布位置X
     * @param positionY 发布位置Y
     */
    public void publishBullet(int chapterId, int adId, String insertId, final String content, final int positionX, final int positionY) {
        // When offline, only a toast is shown and nothing is posted.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.barrageSubmitUrl, new ResultCallbackAdapter<String>() {
            @Override
            public void onError(NetException exp) {
                super.onError(exp);
                if (!isViewAttached()) {
                    return;
                }
                // Code 8001 shows the server message; any other failure shows the generic
                // publish-failed text.
                if (exp.code == 8001) {
                    ToastUtil.showToast(exp.msg);
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.read_publish_failed_tips));
                }
                // The failure is tracked with the server message as failReason.
                AnalyticsHelper.track("bookRead_figureBulletResult", "bookId", bookId, "chapterId", String.valueOf(chapterId), "ADId", String.valueOf(adId),
                        "isSuccess", false, "failReason", exp.msg);
            }

            @Override
            public void onResult(String s, boolean isCache) {
                if (!isViewAttached()) {
                    return;
                }
                // On success, the bullet is added to the view locally at the given coordinates
                // rather than by reloading the list.
                ToastUtil.showToast(ResourceUtil.getString(R.string.read_publish_success_tips));
                getView().addComment(content, positionX, positionY);
                AnalyticsHelper.track("bookRead_figureBulletResult", "bookId", bookId, "chapterId", String.valueOf(chapterId), "ADId", String.valueOf(adId),
                        "isSuccess", true);
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("insertId", insertId),
                Param.ofType1("content", content), Param.ofType1("positionX", String.valueOf(positionX)),
                Param.ofType1("positionY", String.valueOf(positionY)));
    }


}
