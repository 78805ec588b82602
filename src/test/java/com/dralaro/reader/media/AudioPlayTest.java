package com.dralaro.reader.media;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralaro.reader.AppTestRunner;

import app.permission.AppRouter;

import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AudioPlayTest {

    // J23 audio book
    @Test
    public void playAudioShowsBookAndChapter() {
        HomeActivity home = MediaSupport.home();
        AppRouter.playAudio(1004);
        AppTestSupport.idleUntil(() -> MediaSupport.top(home) instanceof AudioPlayFragment
                && MediaSupport.texts(MediaSupport.top(home).getView()).contains("星河电台"), 8000);
        AbsBaseFragment top = MediaSupport.top(home);
        System.out.println("TOP " + top);
        if (top != null && top.getView() != null) {
            System.out.println("TEXTS " + MediaSupport.texts(top.getView()));
        }
        System.out.println("ALL " + MediaSupport.texts(home));
        assertTrue(top instanceof AudioPlayFragment);
    }
}
