package com.dralaro.reader.media;

import android.app.Activity;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.video.activity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import app.bookshelf.sync.BookShelfManager;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class VideoPlayTest {

    // J25 short drama: the play page loads the drama, the episode sheet lists its episodes, a like puts it on the shelf and a second one takes it off
    @Test
    public void playPageListsEpisodesAndLikeTogglesShelf() {
        MediaSupport.homeAsUser();
        BookShelfManager.removeBookById(1005);
        AppRouter.playVideo(1005);
        VideoPlayActivity video = (VideoPlayActivity) MediaSupport.startNext();
        AppTestSupport.idleUntil(() -> video.chapterCount == 2 && "归途短剧".equals(video.bookName), 8000);
        assertEquals(1, video.chapterId);

        video.surfaceListener.onAreaTap(1);
        Activity sheet = MediaSupport.startNext();
        AppTestSupport.idleUntil(() -> MediaSupport.texts(sheet).contains("第2集"), 5000);
        List<String> episodes = MediaSupport.texts(sheet);
        assertTrue(episodes.toString(), episodes.contains("选集") && episodes.contains("第1集") && episodes.contains("第2集"));

        video.surfaceListener.onAreaTap(0);
        AppTestSupport.settle(300);
        assertTrue(BookShelfManager.isOnShelf(1005));
        video.surfaceListener.onAreaTap(0);
        AppTestSupport.settle(300);
        assertFalse(BookShelfManager.isOnShelf(1005));
        assertEquals(-1, ConfigKeys.SYSTEM_HIGH_STORE.getInt("VIDEO_PLAY_CHAPTER1005", 0));
    }
}
