package com.dralaro.reader.pay;

import android.app.Activity;
import android.widget.EditText;

import com.brinotro.reader.R;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.ugcout.UGCFrament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.permission.AppRouter;
import app.reply.ChapterTopicListPresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ReaderUgcTailTest {

    // J14 chapter comments: a chapter comment written in the reader's publish sheet shows in the chapter's comment list
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void chapterCommentIsPublishedAndListed() throws Exception {
        PayPages.loginTestUser();
        PayPages.host();
        Activity publish = PayPages.open(() -> AppRouter.publishChapterUgc(1002, "城南旧事录", 2, "第二章 面馆", null), 800);
        assertNotNull("no publish sheet", publish);
        ((EditText) publish.findViewById(R.id.read_publish_content_et)).setText("面馆这一章写得真好");
        AppTestSupport.tap(publish.findViewById(R.id.read_publish_submit_tv));
        PayPages.settle(1500);
        assertTrue(AppTestSupport.lastToast(), AppTestSupport.lastToast().contains("发布成功"));

        PayPages.host();
        Activity list = PayPages.open(() -> AppRouter.openChapterTopicList(1002, 2, "城南旧事录", "第二章 面馆", null, 0), 1500);
        assertNotNull("no chapter comment list", list);
        UGCFrament<?> page = (UGCFrament<?>) ChapterOrderTest.topFragment(list);
        List<String> contents = new ArrayList<>();
        for (Object item : page.recyclerView.getItems()) {
            if (item instanceof ReplyBean) {
                contents.add(((ReplyBean) item).content);
            }
        }
        assertTrue(contents.toString(), contents.contains("面馆这一章写得真好"));
        assertTrue(PayPages.texts(list).toString(), PayPages.texts(list).contains("面馆这一章写得真好"));
        assertEquals("the header counts the one comment once", 1, ((ChapterTopicListPresenter) page.mPresenter).topicTotal);
    }

    // J15 end of book: the read-tail page shows the end-of-book recommendations from the backend, and its 书籍详情 takes a tap
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void readTailShowsRecommendedBooks() throws Exception {
        PayPages.loginTestUser();
        AppTestSupport.startHome();
        Activity tail = AppTestSupport.open(() -> AppRouter.openReadTail(1001, "山海行记", false)).getActivity();
        AppTestSupport.settle(1500);
        assertTrue(PayPages.texts(tail).toString(), PayPages.texts(tail).toString().contains("城南旧事录"));
        AppTestSupport.tap(AppTestSupport.findText(tail.getWindow().getDecorView(), "书籍详情"));
        AppTestSupport.settle(1000);
        assertTrue(String.valueOf(AppTestSupport.topFragment(AbsAppHelper.getCurActivity())), AppTestSupport.topFragment(AbsAppHelper.getCurActivity()) instanceof BookDetailFragment);
    }
}
