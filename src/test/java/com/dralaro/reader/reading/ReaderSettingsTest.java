/*
 * Drives the reading activity's setting panel and auto-read under Robolectric, each test opening
 * book 1001 at chapter 1 and waiting until the engine reports the book opened and the chapter
 * ready before any tap. The first test reaches the panel by taps on the page and the tab bar, then
 * checks each button against the live config getters, the persisted ConfigKeys.READ_CONFIG_STORE
 * values, the panel's labels, theme colours, a drawn pixel and the engine's laid-out lines. The
 * second starts auto-read from the panel, moves the main looper's clock and waits for chapter 2
 * before exiting. Config stores and the engine's page-turn mode outlive a test, so the first test
 * puts page mode back before it closes the reader.
 */
package com.dralaro.reader.reading;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.brinotro.reader.R;
import com.dralaro.read.readengine.view.ReadContentLayout;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.read.ui.view.MenuBottomSettingLayout;
import com.dralaro.reader.read.ui.view.MenuHeaderLayout;
import com.dralaro.reader.read.ui.widget.ProgressView;
import com.dralaro.reader.read.ui.widget.SettingMenuItemView;
import com.dralaro.reader.theme.ThemeTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.prefs.ConfigKeys;
import config2.PageLayout;
import reader.ReadEngine;
import reader.ad.ChapterUgcBackground;
import reader.ad.ReadConfig;
import reader.ad.ReadFontConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed screen size and density keep layout, the fractional tap points and the pixel probe
 * below at one geometry.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderSettingsTest {

    // reader settings: the menu's setting tab opens the setting panel; its font-size and page-turn buttons change and store the reading config
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingMenuChangesAndStoresFontSizeAndTurnMode() throws Exception {
        AppTestSupport.startHome();
        // Stored false, the new reader's guide is shown, so one of the two taps on the page below
        // only closes it.
        ConfigKeys.USER_STORE.putBoolean("READ_PAGE_NEW_USER_GUIDE", false);
        ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 1);
        ReadingActivity reading = c.get();
        ReadEngine engine = reading.fragment.readEngine;
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.isChapterReady(1), 20000));

        MenuBottomSettingLayout menu = (MenuBottomSettingLayout) reading.findViewById(R.id.menu_main_bottom_setting);
        // Moving the paused main looper's clock runs the delayed work posted while the chapter
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // taps on the page's middle third open the menu (here the first tap closes the new reader's guide)
        View page = ReadingTestSupport.views(reading.getWindow().getDecorView(), ReadContentLayout.class).get(0);
        // Set before the menu opens, so the header's switch reads the on state when it is shown.
        engine.setParagraphCommentEnabled(true); // 段评 left on in an earlier reader (the switch's call)
        AppTestSupport.tap(page);
        AppTestSupport.tap(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue("the 段评 switch shows it on", ((MenuHeaderLayout) reading.findViewById(R.id.menu_main_header)).commentSwitch.isChecked());
        // Switched off after the check, so the settings steps run with 段评 off.
        engine.setParagraphCommentEnabled(false);
        AppTestSupport.tap(reading.findViewById(R.id.menu_main_tab_setting_item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue("the setting panel shows", menu.isShown());
        assertTrue("its controls carry words", AppTestSupport.texts(menu).containsAll(java.util.Arrays.asList("跟随系统", "自动阅读", "更多设置")));

        // Kept to compare against after A+, since the starting size depends on what earlier tests
        // stored.
        int before = ReadFontConfig.getFontSize();
        AppTestSupport.tap(menu.findViewById(R.id.menu_bottom_setting_font_add));
        assertTrue("font size grows", ReadFontConfig.getFontSize() > before);
        // The stored value is in pixels under READ_CONFIG_FONT_SIZE_PX, and the default 0 makes a
        // missing write fail the check.
        assertEquals(ReadFontConfig.getFontSize(), ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_FONT_SIZE_PX", 0));
        assertEquals(String.valueOf(ReadFontConfig.getFontSize()), menu.fontSizeText.getText().toString());
        assertTrue("the chapter is laid out again", AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == 1, 4000));

        // Picks the mode that differs from the current one: with mode 1 the scrollhor button is
        // tapped and 2 expected, otherwise the null button and 1, so the tap always changes
        // something.
        int mode = ReadConfig.getPageTurnMode() == 1 ? 2 : 1;
        AppTestSupport.tap(menu.findViewById(mode == 1 ? R.id.menu_bottom_setting_turnmode_null : R.id.menu_bottom_setting_turnmode_scrollhor));
        assertEquals(mode, ReadConfig.getPageTurnMode());
        assertEquals(mode, ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_PAGE_TURN_MODE", 0));

        // the night button darkens the chapter end's card (the continue bar) with the page; brown brings the day back
        ChapterUgcBackground card = reading.fragment.chapterEndManager.controller.background;
        AppTestSupport.tap(menu.findViewById(R.id.menu_bottom_setting_bg_night));
        // The card's colour is read from its drawable's colour state list default.
        assertEquals(card.nightColor, card.plainDrawable.getColor().getDefaultColor());
        reading.fragment.chapterEndManager.updateTheme(true); // a theme update keeps the night card
        assertEquals(card.nightColor, card.plainDrawable.getColor().getDefaultColor());
        assertEquals("the night button is marked chosen", View.VISIBLE, menu.bgNightSelect.getVisibility());
        AppTestSupport.tap(menu.findViewById(R.id.menu_bottom_setting_font_typeface_layout));
        assertTrue("the font list's rows take night words", ((ThemeTextView) reading.findViewById(R.id.read_menu_item_name)).nightMode);
        // Back closes the font list before the panel's background buttons are tapped again.
        reading.onBackPressed();
        AppTestSupport.tap(menu.findViewById(R.id.menu_bottom_setting_bg_brown));
        assertEquals(card.normalColor, card.plainDrawable.getColor().getDefaultColor());
        // Night is set again so the tab bar's day button has a night theme to undo.
        AppTestSupport.tap(menu.findViewById(R.id.menu_bottom_setting_bg_night));
        AppTestSupport.tap(reading.findViewById(R.id.menu_main_tab_yejian_item)); // and 日间 from the tab bar
        int knob = ((ProgressView) reading.findViewById(R.id.menu_bottom_home_chapter_progress)).handleDrawable.getColor().getDefaultColor();
        // A luminance above 0.5 counts as light; the hex in the message shows the actual colour on
        // failure.
        assertTrue("the chapter slider's knob is light again: " + Integer.toHexString(knob), Color.luminance(knob) > 0.5f);
        AppTestSupport.tap(menu.findViewById(R.id.menu_bottom_setting_bg_green));
        AppTestSupport.tap(menu.findViewById(R.id.menu_bottom_setting_font_reduce)); // A- keeps the green page
        // Drawn with native graphics, the pixel two in from the left at mid-height shows the
        // background; both sides are compared as hex for readable failures.
        assertEquals(Integer.toHexString(ReadConfig.GREEN_BG_COLOR), Integer.toHexString(AppTestSupport.draw(page).getPixel(2, page.getHeight() / 2)));
        AppTestSupport.tap(menu.findViewById(R.id.menu_bottom_setting_more_setting_layout)); // 更多设置's 段首缩进 无: no indent, the row spacing stays
        AppTestSupport.tap(((SettingMenuItemView) reading.findViewById(R.id.menu_more_setting_indent)).optionView2);
        // With no indent the layout's indent size falls back to the row spacing in pixels.
        assertEquals(ReadFontConfig.getRowSpacingPx(), PageLayout.indentSize);
        // A line still starting with U+3000, the full-width ideographic space, would mean the old
        // indent survives; waits up to 8000 ms for the new layout.
        assertTrue("the page is laid again unindented", AppTestSupport.idleUntil(() -> java.util.Arrays.stream(engine.engine.pageHelper.getCurrentPage().lines)
                .noneMatch(line -> line.text.startsWith("\u3000")), 8000));
        AppTestSupport.tap(reading.findViewById(R.id.menu_more_setting_close));

        // 上下滚动 from the head page: taps on the page's foot scroll on through chapter 1 into chapter 2
        engine.jumpToChapter(ReadEngine.COVER_CHAPTER_ID);
        // Vertical scrolling is chosen while the cover is shown, so scrolling starts above chapter
        // 1.
        AppTestSupport.tap(menu.findViewById(R.id.menu_bottom_setting_turnmode_scrollver));
        ReadingTestSupport.tapAt(page, 0.5f, 0.5f); // closes the menu
        // At most 10 taps near the page's foot, stopping as soon as chapter 2 is current.
        for (int tap = 0; tap < 10 && engine.getCurrentChapterId() != 2; tap++) {
            ReadingTestSupport.tapAt(page, 0.5f, 0.85f);
            AppTestSupport.draw(reading.getWindow().getDecorView()); // a frame runs the scroll
        }
        assertEquals(2, engine.getCurrentChapterId());
        // A negative scrollY would leave empty space above chapter 2's first line.
        assertTrue("第二章 runs on from the top, no blank above it", engine.engine.pageHelper.getReaderView().getGestureHandler().getCurrentPage().scrollY >= 0);
        menu.findViewById(R.id.menu_bottom_setting_turnmode_null).performClick(); // page mode again: the engine's mode outlives the test
        c.pause().stop().destroy();
    }

    // auto-read: the setting panel's 自动阅读 starts turning pages by themselves; the auto-read menu's exit stops it
    @Test
    public void autoReadFromTheSettingPanelTurnsPagesUntilStopped() throws Exception {
        AppTestSupport.startHome();
        ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 1);
        ReadingActivity reading = c.get();
        ReadEngine engine = reading.fragment.readEngine;
        // Waits up to 30000 ms for the book to open and chapter 1 to be laid out.
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.isChapterReady(1), 30000));
        // pages() may already tap once to close the guide, since this test leaves its flag unset.
        ReadContentLayout pages = ReadingTestSupport.pages(reading);

        ReadingTestSupport.tapAt(pages, 0.5f, 0.75f);
        AppTestSupport.tap(reading.findViewById(R.id.menu_main_tab_setting_item));
        AppTestSupport.tap(reading.findViewById(R.id.menu_bottom_setting_auto_read_layout));
        assertTrue("auto-read runs", reading.fragment.autoReadManager.isRunning());
        // Eleven seconds of looper time let auto-read's timed page turns run through chapter 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue("it turns to chapter 2 by itself", AppTestSupport.idleUntil(() -> engine.getCurrentChapterId() == 2, 8000));

        // A tap on the page during auto-read comes first, then its exit view is tapped.
        ReadingTestSupport.tapAt(pages, 0.5f, 0.75f);
        AppTestSupport.tap(reading.findViewById(R.id.auto_read_exit));
        assertFalse("the exit stops it", reading.fragment.autoReadManager.isRunning());
        c.pause().stop().destroy();
    }
}
