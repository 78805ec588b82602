/*
 * Shows the detail panel for one video. loadData fetches the audioPlayUrl endpoint for videoId,
 * copies the name, cover, category, status, episode count, level names and labels from the
 * response's book object into fields, and renderContent pushes those fields into the fragment's
 * views. renderContent also loads the cover at screen size and, once a bitmap arrives, extracts a
 * colour from it to tint the info panel's background. refreshFollowState copies the push switch
 * for this video onto the update toggle. Every async callback checks isViewAttached before
 * touching the fragment.
 */
package video.presenter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.video.fragment.VideoMoreFragment;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.bookstore.util.ContentParser;
import app.feed.TitleValueItem;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.ui.BitmapUtil;
import app.model.BookInfo;
import net.ellazo.Param;
import push.PushSwitchHelper;

import org.json.JSONObject;

public class VideoMorePresenter extends FragmentPresenter<VideoMoreFragment> {
    /**
     * Sent as bookId; it is -1 when the argument is missing.
     */
    public int videoId;
    public BookInfo book;

    public String bookName;
    public String coverUrl;
    public String category;
    /**
     * These defaults apply until a response with a book object overwrites them, and renderContent
     * runs only once book is set.
     */
    public int chapterCount = 0;
    /**
     * The inverse of book.finished; it chooses the subtitle status text and whether the divider
     * and update row show.
     */
    public boolean isUpdating = true;
    public String firstLevelName;
    public String secondLevelName;
    /**
     * Replaced by a new list on each response that has a book object, and left empty when the tag
     * pairs come back null or empty.
     */
    public ArrayList<TitleValueItem> labels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getView().getArguments();
        if (argument != null) {
            videoId = argument.getInt("BUNDLE_VIDEO_ID", -1);
        }
    }

    // Used when there is no network or the request failed
    private void showError() {
        getView().compositeView.setVisibility(View.VISIBLE);
        getView().compositeView.showError();
        getView().contentLayout.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void renderContent() {
        getView().compositeView.setVisibility(View.GONE);
        getView().contentLayout.setVisibility(View.VISIBLE);

        // The cover view gets the URL directly; the separate full-size load below is used only to
        // pick the background colour.
        getView().bookCover.setImage(coverUrl);
        getView().nameView.setText(bookName);
        getView().descView.setText(category);
        if (isUpdating) {
            // The subtitle joins the episode-count text and the status text with a bullet; for
            // example, 12 episodes gives the count string, a bullet, then the in-updating string.
            getView().subtitleView.setText(ResourceUtil.getString(R.string.video_all_episode, chapterCount) + " \u2022 " + ResourceUtil.getString(R.string.in_updating));
            getView().dividerView.setVisibility(View.VISIBLE);
            getView().updateLayout.setVisibility(View.VISIBLE);
        } else {
            getView().subtitleView.setText(ResourceUtil.getString(R.string.video_all_episode, chapterCount) + " \u2022 " + ResourceUtil.getString(R.string.read_book_status_completed));
            getView().dividerView.setVisibility(View.GONE);
            getView().updateLayout.setVisibility(View.GONE);
        }
        // The detail row shows only when both level names are non-empty, and they are joined with
        // a bullet.
        if (!TextUtils.isEmpty(firstLevelName) && !TextUtils.isEmpty(secondLevelName)) {
            getView().detailView.setVisibility(View.VISIBLE);
            getView().detailView.setText(firstLevelName + " \u2022 " + secondLevelName);
        } else {
            getView().detailView.setVisibility(View.GONE);
        }

        // A null or empty label list hides the label row instead of showing an empty one.
        if (labels != null && labels.size() > 0) {
            getView().labelLayout.setTagBackground(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
            getView().labelLayout.setLabels(labels, 4);
            getView().labelLayout.setVisibility(View.VISIBLE);
        } else {
            getView().labelLayout.setVisibility(View.GONE);
        }

        // The image is requested at the full screen width and height in ARGB_8888. The placeholder
        // callback does nothing, so only the final bitmap leads to a colour.
        ImageLoader.loadPathFull(coverUrl, new ImageCallback() {
            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable placeholder) {

            }

            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                // The extracted colour becomes the info panel background, as a rounded shape built
                // with AppConstants.DP_12.
                BitmapUtil.extractColor(coverUrl, bitmap, 1, new BitmapUtil.BlurCallback() {
                    @Override
                    public void onResult(final int nightColor) {
                        // The colour comes back through a callback, possibly after the view has
                        // been detached, hence this check.
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().infoLayout.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_12, nightColor));
                    }
                });
            }
        }, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), Bitmap.Config.ARGB_8888);
    }


    public void refreshFollowState() {
        // When offline, the toggle keeps its current state.
        if (NetUtil.isInvalid()) {
            return;
        }
        PushSwitchHelper.checkBookPush(new PushSwitchHelper.OnSwitchQueryListener() {
            @Override
            public void onSuccess(boolean on) {
                if (!isViewAttached()) {
                    return;
                }
                getView().switchUpdate.setChecked(on);
            }
        }, videoId);
    }

    @SuppressLint("SetTextI18n")
    public void loadData() {
        if (NetUtil.isInvalid()) {
            showError();
            return;
        }
        getView().compositeView.setVisibility(View.VISIBLE);
        getView().compositeView.showLoading();
        getView().contentLayout.setVisibility(View.GONE);
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.audioPlayUrl, new ToastCallback<JSONObject>(ResourceUtil.getString(R.string.common_error_page_retry)) {
            @Override
            public void onError(final NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                showError();
            }

            @Override
            public void onResult(final JSONObject json, boolean fromCache) {
                super.onResult(json, fromCache);
                // The attachment check comes before parsing here, so a detached view leaves every
                // field unchanged, unlike the end screen, which parses first.
                if (!isViewAttached()) {
                    return;
                }
                JSONObject jo = json.optJSONObject("book");
                if (jo != null) {
                    book = ContentParser.parseBook(jo);
                    // The name and cover come from the raw keys showName and picUrl, while
                    // category, status and count come from the book returned by parseBook.
                    bookName = jo.optString("showName");
                    coverUrl = jo.optString("picUrl");
                    category = book.category;
                    isUpdating = !book.finished;
                    chapterCount = book.chapterNum;
                    firstLevelName = jo.optString("levelOneName");
                    secondLevelName = jo.optString("levelTwoName");

                    labels = new ArrayList<>();
                    // Tag pairs are built from the labelIds and labelNames strings together; only
                    // a non-empty result is copied into labels.
                    List<TitleValueItem> labelList = ContentParser.buildTagPairs(jo.optString("labelIds"), jo.optString("labelNames"));
                    if (labelList != null && labelList.size() > 0) {
                        labels.addAll(labelList);
                    }
                }

                // If this response lacks a book object but an earlier load set book, the fields
                // from that earlier load are rendered.
                if (book != null) {
                    renderContent();
                } else {
                    showError();
                }
            }
        }, Param.ofType1("bookId", String.valueOf(videoId)));
    }
}
