package com.dralaro.reader.ugc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.matisse.ui.MatisseActivity;
import com.dralaro.reader.ugc.ui.fragment.PublishFragment;
import com.dralaro.reader.ugc.ui.fragment.ReplyPublishFragment;
import com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment;
import com.dralaro.reader.world.ui.fragment.TalkDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.permission.AppRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PublishUgcTest {

    // J27 publish a post: the composer opened for a board, title and text, publish -> the post's page, and the board lists it
    @Test
    public void postPublishedToBoardOpensAndIsListed() {
        Ugc.home();
        PublishFragment publish = (PublishFragment) AppTestSupport.open(() -> AppRouter.publishPost("discussion", "t2", "读书日常"));
        publish.contentLayout.titleEditText.setText("周末读完了山海行记");
        publish.contentLayout.contentEditText.setText("一口气读完，渡口和山路两段最好看。");
        Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> Ugc.tap(publish.titleView)), "渡口和山路两段最好看");

        Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppRouter.openTalkDetail("t2")), "周末读完了山海行记");
    }

    // J27 post from a board: the board's add-post button opens the composer for that board; too short a text is refused
    // with the length rule; the post shows the board's label and the board lists it
    @Test
    public void postFromBoardButtonKeepsItsBoard() {
        Ugc.home();
        TalkDetailFragment board = Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppRouter.openTalkDetail("t1")), "山海行记书友圈");
        PublishFragment publish = (PublishFragment) AppTestSupport.open(() -> AppTestSupport.tap(board.addPostButton));
        publish.contentLayout.titleEditText.setText("渡口的船家");
        publish.contentLayout.contentEditText.setText("太短了");
        AppTestSupport.tap(publish.titleView);
        assertEquals("内容需在10至2000字之间", AppTestSupport.lastToast());
        publish.contentLayout.contentEditText.setText("船家收了三枚铜钱，这个细节写得很好。");
        TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppTestSupport.tap(publish.titleView)), "三枚铜钱");
        assertEquals("t1", post.mPresenter.topic.talks.get(0).talkId);
        Ugc.shows(post, "山海行记书友圈");
        Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppRouter.openTalkDetail("t1")), "渡口的船家");
    }

    // J27 pick & upload images: the picture button opens the picker, its result is shown in the composer and published with the post
    @Test
    public void pickedImageIsUploadedWithThePost() throws Exception {
        Ugc.home();
        PublishFragment publish = (PublishFragment) AppTestSupport.open(() -> AppRouter.publishPost("discussion", "t1", "山海行记书友圈"));
        Activity composer = publish.getActivity();
        Ugc.tap(publish.bottomLayout.pictureButton);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());

        File png = new File(composer.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Item> picked = new ArrayList<>();
        picked.add(new Item(7, "image/png", png.length(), 0, png.getAbsolutePath()));
        ((AbsBaseActivity) composer).onActivityResult(3, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_item", picked));
        AppTestSupport.settle(300);
        assertEquals(1, publish.mPresenter.getSelectedImages().size());

        publish.contentLayout.titleEditText.setText("渡口的照片");
        publish.contentLayout.contentEditText.setText("路过渡口拍了一张，和书里写的很像。");
        TopicDetailFragment detail = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> Ugc.tap(publish.titleView)), "和书里写的很像");
        String topicId = detail.mPresenter.topicId;
        TopicDetailFragment again = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail(topicId)), "和书里写的很像");
        assertEquals(1, again.mPresenter.topic.imgs.size());
        assertTrue(again.mPresenter.topic.imgs.get(0), again.mPresenter.topic.imgs.get(0).startsWith("http://127.0.0.1"));
    }

    // J27 reply after publishing: the post and its reply sheet open in activities of their own; one finger's tap on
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
}
