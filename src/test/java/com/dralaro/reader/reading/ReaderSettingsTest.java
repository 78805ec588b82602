package com.dralaro.reader.reading;

import com.brinotro.reader.R;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.read.ui.view.MenuBottomSettingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.prefs.ConfigKeys;
import reader.ReadEngine;
import reader.ad.ReadConfig;
import reader.ad.ReadFontConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ReaderSettingsTest {

    // J12 reader settings: the setting menu's font-size and page-turn buttons change and store the reading config
    @Test
    public void settingMenuChangesAndStoresFontSizeAndTurnMode() throws Exception {
        AppTestSupport.startHome();
        ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 1);
        ReadingActivity reading = c.get();
        ReadEngine engine = reading.fragment.readEngine;
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.isChapterReady(1), 20000));

        List<MenuBottomSettingLayout> menus = ReadingTestSupport.views(reading.getWindow().getDecorView(), MenuBottomSettingLayout.class);
        assertFalse("reader has its setting menu", menus.isEmpty());
        MenuBottomSettingLayout menu = menus.get(0);

        int before = ReadFontConfig.getFontSize();
        menu.findViewById(R.id.menu_bottom_setting_font_add).performClick();
        AppTestSupport.settle(200);
        assertTrue("font size grows", ReadFontConfig.getFontSize() > before);
        assertEquals(ReadFontConfig.getFontSize(), ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_FONT_SIZE_PX", 0));
        assertEquals(String.valueOf(ReadFontConfig.getFontSize()), menu.fontSizeText.getText().toString());
        assertTrue("the chapter is laid out again", AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == 1, 4000));

        int mode = ReadConfig.getPageTurnMode() == 1 ? 2 : 1;
        menu.findViewById(mode == 1 ? R.id.menu_bottom_setting_turnmode_null : R.id.menu_bottom_setting_turnmode_scrollhor).performClick();
        AppTestSupport.settle(200);
        assertEquals(mode, ReadConfig.getPageTurnMode());
        assertEquals(mode, ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_PAGE_TURN_MODE", 0));
        c.pause().stop().destroy();
    }
}
