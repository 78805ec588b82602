/*
 * Presenter that holds the book details shown on the "more" page and the book's update-push
 * subscription state. onCreate fills the fields from the fragment arguments, with empty strings, 0
 * or defaults for keys that are missing. checkSubscribed queries PushSwitchHelper asynchronously
 * for bookId. On success it sets the fragment's switch, stores subscribed and calls
 * setUpdateNotifyResult, but only while the view is attached.
 */
package app.audio.presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.audio.ui.fragment.AudioMoreFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import push.PushSwitchHelper;

public class AudioMorePresenter extends FragmentPresenter<AudioMoreFragment> {
    // 书籍信息
    public String bookName;
    public String author;
    public String coverUrl;

    public boolean finished;
    public String chapterName;
    public int bookId;
    public int characterId;

    public int bgColor;
    public boolean subscribed = false; // 订阅状态


    public void checkSubscribed() {
        // bookId is read in onCreate, so calling this earlier queries book 0.
        PushSwitchHelper.checkBookPush(new PushSwitchHelper.OnSwitchQueryListener() {
            @Override
            public void onSuccess(boolean isSubscribed) {
                if (!isViewAttached()) {
                    return;
                }
                getView().updateNotifySwitch.setChecked(isSubscribed);
                // subscribed is stored before setUpdateNotifyResult runs, so the view sees the new
                // value if it reads the field there.
                subscribed = isSubscribed;
                getView().setUpdateNotifyResult();
            }
        }, bookId);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getView().getArguments();
        if (args != null) {
            // The card background color is the default both for a missing key and, in the else
            // branch, for missing arguments.
            bgColor = args.getInt("BG_COLOR", ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
            bookId = args.getInt("bookId", 0);
            characterId = args.getInt("characterId", 0);
            coverUrl = args.getString("bookCoverUrl", "");
            bookName = args.getString("BOOK_NAME", "");
            author = args.getString("BOOK_AUTHOR", "");
            // An absent IS_FINISH flag counts as finished.
            finished = args.getBoolean("IS_FINISH", true);
            chapterName = args.getString("BOOK_CHAPTER_NAME", "");
        } else {
            bgColor = ResourceUtil.getColor(R.color.Bg_ContentCard_Bk);
        }
    }
}
