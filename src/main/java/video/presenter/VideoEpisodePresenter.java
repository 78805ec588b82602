/*
 * Builds the episode picker for one video. loadChapters requests the chapter catalog, marks each
 * chapter as past, current or next relative to currentChapterId, and passes the list and the
 * current chapter's index to refreshAndScrollTo. That method calls chaptersCheckUrl with the video
 * id and first-fee chapter id, then shows the items and scrolls to the index in both callbacks,
 * and also when there is no network. finishWithEpisode returns the chosen episode to the caller as
 * an activity result.
 */
package video.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.video.fragment.VideoEpisodeFragment;
import com.dralaro.utils.NetUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiEndpoints;
import app.audio.ChapterCatalog;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import episode.EpisodeInfo;
import net.ellazo.Param;
import reader.audio.control.AudioItem;

import org.json.JSONObject;

public class VideoEpisodePresenter extends FragmentPresenter<VideoEpisodeFragment> {
    public int videoId;
    /**
     * Sent as freeCount in the check request; it is -1 when the argument is missing.
     */
    public int currentFirstFeeChapterId;
    /**
     * Reference for the status of each chapter: smaller ids are past, an equal id is current,
     * larger ids are next.
     */
    public int currentChapterId;

    /**
     * Rebuilt from scratch on every catalog result and displayed by refreshAndScrollTo.
     */
    public ArrayList<ListItem> episodeItems;
    public List<AudioItem> chapters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getView().getArguments();
        if (argument != null) {
            videoId = argument.getInt("BUNDLE_VIDEO_ID", -1);
            currentChapterId = argument.getInt("BUNDLE_VIDEO_CURRENT_CHAPTER_ID", -1);
            currentFirstFeeChapterId = argument.getInt("BUNDLE_VIDEO_CURRENT_FIRST_FEE_CHAPTER_ID", -1);
        }
    }

     /**
      * position is the list index to bring into view once the items are shown.
      */
     private void refreshAndScrollTo(final int position) {
        if (NetUtil.isInvalid()) {
            // When offline, a toast reports the network error, but the list built from the catalog
            // is still shown.
            ToastUtil.showToast(R.string.common_net_error);
            getView().episodeList.showItems(episodeItems, true);
            getView().episodeList.getRecyclerView().scrollToPosition(position);
            return;
        }
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.chaptersCheckUrl, new TaggedLogCallback<JSONObject>("ReadEngine") {
            @Override
            public void onError(final NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                getView().episodeList.showItems(episodeItems, true);
                getView().episodeList.getRecyclerView().scrollToPosition(position);
            }

            @Override
            public void onResult(final JSONObject json, boolean fromCache) {
                if (!isViewAttached()) {
                    return;
                }
                if (json != null && TextUtils.equals(json.optString("saleType"), "SINGLE")) {

                    getView().episodeList.showItems(episodeItems, true);
                    getView().episodeList.getRecyclerView().scrollToPosition(position);
                } else {
                    getView().episodeList.showItems(episodeItems, true);
                    getView().episodeList.getRecyclerView().scrollToPosition(position);
                }
            }
        }, Param.ofType1("bookId", String.valueOf(videoId)),
                Param.ofType1("freeCount", String.valueOf(currentFirstFeeChapterId)));

    }

    public void finishWithEpisode(int currentEpisode) {
        Intent intent = new Intent();
        // The chosen episode is sent under the extra key selectEpisoDeActivity, and the receiver
        // must read it with exactly this spelling.
        intent.putExtra("selectEpisoDeActivity", currentEpisode);
        // The result must be set before finish, or the caller will not receive it.
        getView().setResult(Activity.RESULT_OK, intent);
        getView().finish();
    }

    public void loadChapters() {
        ChapterCatalog.requestCatalog(videoId, new ChapterCatalog.CatalogCallback() {
            @Override
            public void onResult(boolean fromCache, @NonNull ChapterCatalog catalog) {
                // The attachment check comes first, so a catalog that arrives after the view is
                // gone leaves chapters and episodeItems unchanged.
                if (!isViewAttached()) {
                    return;
                }
                chapters = catalog.getChapters();

                episodeItems = new ArrayList<>();
                // Stays 0 when no chapter matches currentChapterId, so the list opens at the top;
                // if the id appears more than once, the last match wins.
                int firstIndex = 0;
                if (chapters != null) {
                    for (int i = 0; i < chapters.size(); i++) {
                        int status;
                        // Example: with currentChapterId 5 and chapter ids 3, 5, 8, the statuses
                        // are past, current, next and firstIndex becomes 1.
                        if (chapters.get(i).chapterId < currentChapterId) {
                            status = EpisodeInfo.STATUS_PAST;
                        } else if (chapters.get(i).chapterId == currentChapterId) {
                            status = EpisodeInfo.STATUS_CURRENT;
                            firstIndex = i;
                        } else {
                            status = EpisodeInfo.STATUS_NEXT;
                        }
                        EpisodeInfo episodeInfo = new EpisodeInfo(chapters.get(i).chapterId, status);
                        episodeItems.add(episodeInfo);
                    }
                }

                // Also reached when chapters is null, in which case an empty list is shown at
                // position 0.
                refreshAndScrollTo(firstIndex);
            }
        });
    }
}
