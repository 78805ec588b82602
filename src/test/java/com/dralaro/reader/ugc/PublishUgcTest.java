package com.dralaro.reader.ugc;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.base.recyclerview.FooterHolder;
import com.dralaro.reader.matisse.internal.ui.widget.MediaGrid;
import com.dralaro.reader.matisse.ui.MatisseActivity;
import com.dralaro.reader.ugc.ui.fragment.PublishFragment;
import com.dralaro.reader.ugc.ui.fragment.PublishSelectFragment;
import com.dralaro.reader.ugc.ui.fragment.ReplyPublishFragment;
import com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment;
import com.dralaro.reader.world.ui.fragment.TalkDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.permission.AppRouter;
import backend.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PublishUgcTest {

    // publish a post: the composer opened for a board, title and text, publish -> the post's page, and the board lists it
    @Test
    public void postPublishedToBoardOpensAndIsListed() {
        Ugc.home();
        PublishFragment publish = (PublishFragment) AppTestSupport.open(() -> AppRouter.publishPost("discussion", "t2", "读书日常"));
        publish.contentLayout.titleEditText.setText("周末读完了山海行记");
        publish.contentLayout.contentEditText.setText("一口气读完，渡口和山路两段最好看。");
        Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> Ugc.tap(publish.titleView)), "渡口和山路两段最好看");

        Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppRouter.openTalkDetail("t2")), "周末读完了山海行记");
    }

    // post from a board: the board's add-post button opens the composer for that board, without a book comment's
    // review block (book card, stars); too short a text is refused with the length rule; the post shows the board's
    // label and the board lists it
    @Test
    public void postFromBoardButtonKeepsItsBoard() {
        Ugc.home();
        TalkDetailFragment board = Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppRouter.openTalkDetail("t1")), "山海行记书友圈");
        PublishFragment publish = (PublishFragment) AppTestSupport.open(() -> AppTestSupport.tap(board.addPostButton));
        assertFalse("a board post has no book-review block", publish.contentLayout.bookReview.isShown());
        publish.contentLayout.titleEditText.setText("渡口的船家");
        publish.contentLayout.contentEditText.setText("太短了");
        AppTestSupport.tap(publish.titleView);
        assertEquals("内容需在10至2000字之间", AppTestSupport.lastToast());
        publish.contentLayout.contentEditText.setText("船家收了三枚铜钱，这个细节写得很好。");
        TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppTestSupport.tap(publish.titleView)), "三枚铜钱");
        assertEquals("t1", post.mPresenter.topic.talks.get(0).talkId);
        Ugc.shows(post, "山海行记书友圈");
        TalkDetailFragment again = Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppRouter.openTalkDetail("t1")), "渡口的船家");
        PublishFragment next = (PublishFragment) AppTestSupport.open(() -> AppTestSupport.tap(again.addPostButton));
        View add = AppTestSupport.findText(next.getView(), "添加话题");
        while (!add.isClickable()) add = (View) add.getParent();
        View chip = add;
        PublishSelectFragment sheet = (PublishSelectFragment) AppTestSupport.open(() -> AppTestSupport.tap(chip));
        assertNotNull("the 添加话题 sheet covers the composer", sheet.publishLayout.layout.getBackground());
    }

    // pick & upload images: with storage allowed, the picture button opens the picker on the phone's pictures; a
    // picture ticked there and confirmed is shown in the composer and published with the post
    @Test
    public void pickedImageIsUploadedWithThePost() throws Exception {
        Ugc.home();
        File png = pictures();
        PublishFragment publish = (PublishFragment) AppTestSupport.open(() -> AppRouter.publishPost("discussion", "t1", "山海行记书友圈"));
        Activity composer = publish.getActivity();
        AppTestSupport.clearStarted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the bar comes back 50 ms after the keyboard
        AppTestSupport.tap(publish.bottomLayout.pictureButton);
        Intent intent = AppTestSupport.nextStarted(5000);
        assertEquals(MatisseActivity.class.getName(), intent.getComponent().getClassName());
        MatisseActivity picker = (MatisseActivity) AppTestSupport.build(intent);
        MediaGrid[] grid = new MediaGrid[1];
        assertTrue("the picture is listed", AppTestSupport.idleUntil(() -> (grid[0] = find(picker.getWindow().getDecorView())) != null, 5000));
        AppTestSupport.tap(grid[0].checkView);
        AppTestSupport.tap(picker.applyButton);
        shadowOf(composer).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTestSupport.settle(300);
        assertEquals(png.getAbsolutePath(), publish.mPresenter.getSelectedImages().get(0).getPath());

        publish.contentLayout.titleEditText.setText("渡口的照片");
        publish.contentLayout.contentEditText.setText("路过渡口拍了一张，和书里写的很像。");
        TopicDetailFragment detail = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> Ugc.tap(publish.titleView)), "和书里写的很像");
        String topicId = detail.mPresenter.topicId;
        TopicDetailFragment again = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail(topicId)), "和书里写的很像");
        assertEquals(1, again.mPresenter.topic.imgs.size());
        assertTrue(again.mPresenter.topic.imgs.get(0), again.mPresenter.topic.imgs.get(0).startsWith("http://127.0.0.1"));
    }

    // one picture picked for a reply: its thumbnail shows in the reply sheet, above the sheet's 发布 row, all on the screen
    @Test
    public void onePickedImageShowsInReplySheet() throws Exception {
        Ugc.home();
        pictures();
        TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p2")), "欢迎大家来看看");
        ReplyPublishFragment reply = (ReplyPublishFragment) AppTestSupport.open(() -> Ugc.tap(post.replyBottomView.hintView));
        AppTestSupport.clearStarted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the app's double-tap guard
        AppTestSupport.tap(reply.selectImageView);
        MatisseActivity picker = (MatisseActivity) AppTestSupport.build(AppTestSupport.nextStarted(5000));
        MediaGrid[] grid = new MediaGrid[1];
        assertTrue("the picture is listed", AppTestSupport.idleUntil(() -> (grid[0] = find(picker.getWindow().getDecorView())) != null, 5000));
        AppTestSupport.tap(grid[0].checkView);
        AppTestSupport.tap(picker.applyButton);
        AppTestSupport.close(picker, reply.getActivity());
        AppTestSupport.settle(300);
        assertEquals("one thumbnail", 1, reply.imageListView.getChildCount());
        int[] thumb = new int[2];
        int[] row = new int[2];
        reply.imageListView.getChildAt(0).getLocationInWindow(thumb);
        reply.submitView.getLocationInWindow(row);
        assertTrue("thumbnail on the screen, above 发布", thumb[1] >= 0 && thumb[1] < row[1] && row[1] < reply.getView().getRootView().getHeight());
    }

    /** Storage allowed, and the phone's pictures holding one PNG (returned). */
    private static File pictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3A7BD5);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.buildContentProvider(Pictures.class).create("media").get().png = png;
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/images/media/7"), () -> Pictures.open(png));
        return png;
    }

    private static MediaGrid find(View v) {
        if (v instanceof MediaGrid && v.isShown()) {
            return (MediaGrid) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MediaGrid found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The phone's media store as the picker reads it: one picture in one album. */
    public static class Pictures extends ContentProvider {
        File png;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "mime_type", "_size", "_data"});
            c.addRow(new Object[]{7L, "1", "Camera", "image/png", png.length(), png.getAbsolutePath()});
            return c;
        }

        static InputStream open(File file) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // reply after publishing: the post and its reply sheet open in activities of their own; one finger's tap on
    // 发布 (after a touch on the text box) sends the reply, closes the sheet, shows it under the post and it stays there
    @Test
    public void replySentFromPostShowsUnderIt() {
        Ugc.home();
        PublishFragment publish = (PublishFragment) AppTestSupport.open(() -> AppRouter.publishPost("discussion", "t2", "读书日常"));
        publish.contentLayout.titleEditText.setText("先发一帖");
        publish.contentLayout.contentEditText.setText("发完再去回复别的帖子。");
        Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> Ugc.tap(publish.titleView)), "发完再去回复别的帖子");
        TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p2")), "欢迎大家来看看");
        ReplyPublishFragment reply = (ReplyPublishFragment) AppTestSupport.open(() -> Ugc.tap(post.replyBottomView.hintView));
        Activity sheet = reply.getActivity();
        assertEquals("发表你的评论…", reply.contentEdit.getHint().toString());
        assertFalse("发布 stays off while the box is empty", reply.submitView.isEnabled());
        // the sheet's window in touch mode, as a phone's is once its screen is touched
        ReflectionHelpers.callInstanceMethod(sheet.getWindow().getDecorView().getViewRootImpl(), "ensureTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        AppTestSupport.tap(reply.contentEdit);
        assertTrue("the text box keeps the focus the words go to", reply.contentEdit.isFocused());
        reply.contentEdit.setText("已经加入书架，慢慢看。");
        AppTestSupport.tap(reply.submitView);
        assertTrue("the reply sheet closes", AppTestSupport.idleUntil(sheet::isFinishing, 5000));
        shadowOf(post.getActivity()).receiveResult(sheet.getIntent(), shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        Ugc.shows(post, "已经加入书架，慢慢看。");

        TopicDetailFragment again = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p2")), "欢迎大家来看看");
        again.recyclerView.getRecyclerView().scrollToPosition(again.recyclerView.getAdapter().getItemCount() - 1);
        Ugc.shows(again, "已经加入书架，慢慢看。");
    }

    // a later page of replies that fails (the network gone) leaves the post's reply bar shown
    @Test
    public void failedLaterReplyPageKeepsTheReplyBar() {
        Ugc.home();
        TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p1")), "独眼船家");
        RecyclerView list = post.recyclerView.getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Ugc.shows(post, "谢谢喜欢");
        post.mPresenter.lastScore = 1; // as after a first page with a next one
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        post.onLoadMore();
        AppTestSupport.settle(300);
        shadowOf(network).setActiveNetworkInfo(online);
        assertTrue("reply bar shown", post.replyBottomView.hintView.isShown());
    }

    // the post loads but its first page of replies fails (a list where the page belongs): the error page shows,
    // without the reply bar
    @Test
    public void failedFirstReplyPageShowsTheErrorPage() {
        Ugc.home();
        Runnable restore = TestBackend.answer("ugc/out/reply/list", List.of());
        ShadowChoreographer.setPaused(true); // frames as the clock moves: a spinner left running fails the wait, not hangs it
        try {
            TopicDetailFragment post = (TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p1"));
            View error = post.recyclerView.getCompositeView().errorPage;
            assertTrue("error page shown", AppTestSupport.frames(error::isShown, 8000));
            assertFalse("reply bar hidden", post.replyBottomView.isShown());
        } finally {
            restore.run();
        }
    }

    // a server that says more replies follow but sends none: the post shows, with the end row under it
    @Test
    public void replyPageSayingMoreButEmptyShowsThePost() {
        Ugc.home();
        Runnable restore = TestBackend.answer("ugc/out/reply/list", Map.of("replyList", List.of(), "page", Map.of("hasNext", true)));
        try {
            TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p1")), "独眼船家");
            AppTestSupport.settle(300);
            assertEquals(FooterHolder.FooterData.STATE_FINISH, post.recyclerView.getRecyclerView().footerState.state);
        } finally {
            restore.run();
        }
    }
}
