package com.dralaro.reader.store;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.world.ui.fragment.SingleFragment;
import com.dralaro.reader.world.ui.fragment.WorldFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import app.bookshelf.sync.BookShelfManager;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class WorldTabTest {

    // World tab: the channel list (frequency/listV2) and the shown channel's modules (frequency/detail)
    @Test
    public void worldTabShowsChannelsAndTheirModules() {
        HomeActivity home = Store.home(0);
        List<String> texts = Store.waitTexts(home.getWindow().getDecorView(), "推荐", "男生", "女生", "编辑推荐", "山海行记");
        assertTrue(texts.toString(), Store.has(texts, "推荐", "男生", "女生", "编辑推荐", "山海行记", "城南旧事录 • 白露 • 89字 • 已完结"));
    }

    // single channel: openChannel pushes SingleFragment titled with the channel name, holding only its modules
    @Test
    public void openChannelShowsThatChannelsModules() {
        HomeActivity home = Store.home(1);
        AppRouter.openChannel("3", "女生");
        AbsBaseFragment top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), top instanceof SingleFragment);
        List<String> texts = Store.waitTexts(top.getView(), "女生", "女生精选", "锦书难托");
        assertTrue(texts.toString(), Store.has(texts, "女生", "女生精选", "锦书难托", "星河电台"));
        assertTrue(texts.toString(), !texts.contains("编辑推荐") && !texts.contains("山海行记"));
    }

    // channel link: dralaro://native/world/home?key= switches to the World tab on that channel
    @Test
    public void worldHomeLinkSelectsTheChannelByKey() {
        HomeActivity home = Store.home(1);
        AppRouter.jump("dralaro://native/world/home?key=3");
        WorldFragment[] world = new WorldFragment[1];
        AppTestSupport.idleUntil(() -> {
            AbsBaseFragment tab = home.mainTabFragment.tabSlots[0].fragment;
            world[0] = tab instanceof WorldFragment ? (WorldFragment) tab : null;
            return world[0] != null && world[0].channels != null && world[0].binding.viewPage.getCurrentItem() > 0;
        }, 8000);
        assertTrue(world[0] != null && world[0].channels != null);
        assertEquals("3", world[0].channels.get(world[0].binding.viewPage.getCurrentItem()).channelId);
    }

    // channel strip: a tap on a channel name (not only a swipe of the pages) switches to that channel
    // (real text widths: the strip finds the tapped tab from its measured titles)
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnAChannelNameSwitchesToIt() {
        HomeActivity home = AppTestSupport.startHome();
        WorldFragment world = (WorldFragment) home.mainTabFragment.tabSlots[0].fragment;
        Store.waitTexts(world.getView(), "女生", "编辑推荐");
        assertEquals("the channels' pages lie under the tab bar, whose place their lists keep", 0, world.binding.viewPage.getTop());
        AppTestSupport.tap(AppTestSupport.findText(world.getView(), "女生"));
        assertEquals("3", world.channels.get(world.binding.viewPage.getCurrentItem()).channelId);
    }

    // continue reading: a book left open in the reader is offered on the World tab; a finger's tap on 继续读 reopens it
    @Test
    public void continueReadBarReopensTheLeftBook() {
        BookShelfManager.addBookQuick(1001, "山海行记", "", false, 0);
        ConfigKeys.hostPrefs.putInt("READING_BOOK_ID_LEAVING_READ_PAGE", 1001);
        ConfigKeys.hostPrefs.putString("READING_CHAPTER_NAME_LEAVING_READ_PAGE", "第二章 渡口");
        HomeActivity home = Store.home(0);
        View[] button = new View[1];
        assertTrue("continue-read bar shown", AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (button[0] = AppTestSupport.findText(home.getWindow().getDecorView(), "继续读")) != null;
        }, 8000));
        AppTestSupport.clearStarted();
        AppTestSupport.tap(button[0]);
        Intent reading = AppTestSupport.nextStarted(5000);
        assertEquals(ReadingActivity.class.getName(), reading.getComponent().getClassName());
        assertEquals(1001, reading.getIntExtra("bookId", 0));
    }
}
