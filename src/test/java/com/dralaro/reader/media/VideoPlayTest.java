package com.dralaro.reader.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.video.activity.VideoPlayActivity;
import com.dralaro.reader.video.view.FoldVideoDesView;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.bookshelf.sync.BookShelfManager;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class VideoPlayTest {

    // short drama: the play page loads the drama and its first episode's video, the episode sheet lists its episodes, a like puts it on the shelf and a second one takes it off
    @Test
    public void playPageListsEpisodesAndLikeTogglesShelf() {
        MediaSupport.homeAsUser();
        BookShelfManager.removeBookById(1005);
        ConfigKeys.USER_STORE.putBoolean("VIDEO_PLAY_NEW_USER_GUIDE", false);
        AppRouter.playVideo(1005);
        VideoPlayActivity video = (VideoPlayActivity) MediaSupport.startNext();
        AppTestSupport.idleUntil(() -> video.chapterCount == 2 && "归途短剧".equals(video.bookName), 8000);
        assertEquals(1, video.chapterId);
        MediaSupport.click(video.guideLayout); // the first-open guide holds playback back until it is tapped
        assertTrue("the episodes button reads 选集", MediaSupport.texts(video).contains("选集"));
        assertTrue("the finished drama reads 已完结", MediaSupport.texts(video).contains("已完结"));
        ExoPlayer player = video.playerViewEven.player; // the first episode plays in the even view; its duration comes from the MP4's header
        AppTestSupport.idleUntil(() -> player.getDuration() > 0 || player.getPlayerError() != null, 8000);
        assertNull(player.getPlayerError());
        assertEquals(1000, player.getDuration());

        video.surfaceListener.onAreaTap(1);
        Activity sheet = MediaSupport.startNext();
        AppTestSupport.idleUntil(() -> MediaSupport.texts(sheet).contains("第2集"), 5000);
        List<String> episodes = MediaSupport.texts(sheet);
        assertTrue(episodes.toString(), episodes.contains("选集") && episodes.contains("第1集") && episodes.contains("第2集"));
        View current = (View) AppTestSupport.findText(sheet.getWindow().getDecorView(), "第1集").getParent(); // white words on the playing episode's chip
        assertTrue(Color.luminance(AppTestSupport.fillColor(current)) < 0.5f);

        video.surfaceListener.onAreaTap(0);
        AppTestSupport.settle(300);
        assertTrue(BookShelfManager.isOnShelf(1005));
        video.surfaceListener.onAreaTap(0);
        AppTestSupport.settle(300);
        assertFalse(BookShelfManager.isOnShelf(1005));
        assertEquals(-1, ConfigKeys.SYSTEM_HIGH_STORE.getInt("VIDEO_PLAY_CHAPTER1005", 0));
    }

    // more sheet: the drama's description line with no text yet, or an empty one (also after a non-empty one), takes no height (not less than none); new words of the same size are drawn, not only laid out
    @Test
    public void emptyDescriptionTakesNoHeight() {
        LinearLayout sheet = new LinearLayout(RuntimeEnvironment.getApplication());
        sheet.setOrientation(LinearLayout.VERTICAL);
        FoldVideoDesView desc = new FoldVideoDesView(RuntimeEnvironment.getApplication());
        sheet.addView(desc, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, desc.getMeasuredHeight());
        desc.setText("归途\n短剧"); // a description, then an empty one: the old lines go with it
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(desc.getMeasuredHeight() > 0);
        sheet.layout(0, 0, 1080, sheet.getMeasuredHeight());
        sheet.draw(new Canvas(Bitmap.createBitmap(1080, sheet.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        desc.setText("短剧\n归途");
        assertTrue(desc.isDirty());
        desc.setText("");
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, desc.getMeasuredHeight());
    }
}
