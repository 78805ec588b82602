/*
 * Drives the end-of-video screen for one video id taken from the fragment arguments. loadData
 * fetches the audioPlayUrl endpoint, parses the book and its recommendations into the book and
 * recommend fields, and then calls either showContent or showError to replace the loading view.
 * showContent reads both fields and is called only where book is non-null. refreshFollowState
 * separately asks the push-switch helper about the same id and sets the update toggle. Each
 * callback checks isViewAttached before touching the fragment, because responses can arrive after
 * the view is gone.
 */
package video.presenter;

import android.os.Bundle;
import android.view.View;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.video.fragment.VideoEndFragment;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.ApiEndpoints;
import app.bookstore.util.ContentParser;
import app.feed.TopicGroupItem;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.model.BookInfo;
import net.ellazo.Param;
import push.PushSwitchHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEndPresenter extends FragmentPresenter<VideoEndFragment> {
    /**
     * Sent as bookId in the request; it is -1 when the argument is missing and stays 0 when there
     * are no arguments at all.
     */
    public int videoId;

    /**
     * Assigned only when a response carries a book object, so a later response without one keeps
     * the earlier value.
     */
    public BookInfo book;
    /**
     * Set only when recommendBooks has at least one entry, so null here means that no
     * recommendations were received.
     */
    public TopicGroupItem recommend;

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

    private void showContent() {
        getView().compositeView.setVisibility(View.GONE);
        getView().contentLayout.setVisibility(View.VISIBLE);
        // A finished book gets the already-finished title and no update-notify row; otherwise the
        // latest-update title is shown along with the row.
        if (book.finished) {
            getView().titleView.setText(ResourceUtil.getString(R.string.video_finish_already));
            getView().updateNotifyLayout.setVisibility(View.GONE);
        } else {
            getView().titleView.setText(ResourceUtil.getString(R.string.video_most_update));
            getView().updateNotifyLayout.setVisibility(View.VISIBLE);
        }
        // Up to three slots are filled from the first three topics. For example, with two topics,
        // slots one and two are bound and the third is set INVISIBLE rather than GONE, so the row
        // keeps its layout space. Topics after the third are not shown.
        if (recommend != null && recommend.topics != null && recommend.topics.size() >= 1) {
            getView().moreVideoTitle.setVisibility(View.VISIBLE);
            getView().firstVideoLayout.setVisibility(View.VISIBLE);

            BookInfo firsBook = recommend.topics.get(0);
            getView().firstCoverView.bindVideoInfo(firsBook);
            getView().firstTitleView.setText(firsBook.title);
            if (recommend.topics.size() >= 2) {
                getView().secondVideoLayout.setVisibility(View.VISIBLE);
                BookInfo secondBook = recommend.topics.get(1);
                getView().secondCoverView.bindVideoInfo(secondBook);
                getView().secondTitleView.setText(secondBook.title);
            } else {
                getView().secondVideoLayout.setVisibility(View.INVISIBLE);
            }

            if (recommend.topics.size() >= 3) {
                getView().thirdVideoLayout.setVisibility(View.VISIBLE);
                BookInfo thirdBook = recommend.topics.get(2);
                getView().thirdCoverView.bindVideoInfo(thirdBook);
                getView().thirdTitleView.setText(thirdBook.title);
            } else {
                getView().thirdVideoLayout.setVisibility(View.INVISIBLE);
            }
            // The play-next control and its countdown start only when at least one recommendation
            // exists.
            getView().playNextView.setVisibility(View.VISIBLE);
            getView().startCountDown();
        } else {
            // With no recommendations, every slot is hidden, play-next is removed and no countdown
            // starts.
            getView().playNextView.setVisibility(View.GONE);
            getView().moreVideoTitle.setVisibility(View.INVISIBLE);
            getView().firstVideoLayout.setVisibility(View.INVISIBLE);
            getView().secondVideoLayout.setVisibility(View.INVISIBLE);
            getView().thirdVideoLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshFollowState() {
        // Without network the toggle keeps whatever state it had, and no error is shown.
        if (NetUtil.isInvalid()) {
            return;
        }
        PushSwitchHelper.checkBookPush(new PushSwitchHelper.OnSwitchQueryListener() {
            @Override
            public void onSuccess(boolean on) {
                if (!isViewAttached()) {
                    return;
                }
                getView().updateSwitch.setChecked(on);
            }
        }, videoId);
    }

    public void loadData() {
        if (NetUtil.isInvalid()) {
            showError();
            return;
        }
        // Loading state: the composite view shows progress and the content stays hidden until a
        // callback swaps them.
        getView().compositeView.setVisibility(View.VISIBLE);
        getView().compositeView.showLoading();
        getView().contentLayout.setVisibility(View.GONE);
        // The retry string is passed to ToastCallback, and both overrides call super first, so its
        // handling runs before this screen reacts.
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
                // Parsing happens before the attachment check, so the fields are filled even if
                // the view has already gone away.
                super.onResult(json, fromCache);
                JSONObject jo = json.optJSONObject("book");
                if (jo != null) {
                    book = ContentParser.parseBook(jo);
                }

                JSONArray ja = json.optJSONArray("recommendBooks");
                // Elements are parsed in array order, so topic index matches array index and the
                // first three elements fill the three slots. An empty array leaves recommend
                // untouched.
                if (ja != null && ja.length() >= 1) {
                    ArrayList<BookInfo> recommendBooks = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        recommendBooks.add(ContentParser.parseBook(ja.optJSONObject(i)));
                    }
                    recommend = new TopicGroupItem();
                    recommend.topics = recommendBooks;
                }
                if (!isViewAttached()) {
                    return;
                }
                // A response without a book object is shown as an error, even if recommendations
                // arrived.
                if (book != null) {
                    showContent();
                } else {
                    showError();
                }
            }
        }, Param.ofType1("bookId", String.valueOf(videoId)));
    }
}
