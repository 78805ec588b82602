package com.dralaro.reader.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.world.holder.BannerPicItemView;
import com.dralaro.reader.world.holder.BookDetailSinglePicItemView;
import com.dralaro.reader.world.holder.Reward1st2nd3rdView;
import com.dralaro.reader.world.holder.WorldItemView;
import com.dralaro.reader.world.ui.view.BannerView;
import com.dralaro.reader.world.ui.view.BookVerticalContentView;
import com.dralaro.reader.world.ui.view.FoldTextView;
import com.dralaro.reader.world.ui.view.TopicVerticalContentView;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.world.ui.fragment.SingleFragment;
import com.dralaro.reader.world.ui.fragment.WorldFragment;
import com.dralaro.reader.world.ui.view.ChannelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.api.AppConstants;
import app.book.presenter.BookDetailPresenter;
import app.bookshelf.sync.BookShelfManager;
import app.feed.BookCardItem;
import app.feed.PairListItem;
import app.model.BookInfo;
import i6.RewardData;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;
import app.ui.CardBackgroundHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

    // channel strip: a tap near either end of a channel name picks that channel, though the selected name is drawn
    // larger (at the start and after the selection moved)
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapNearAChannelNamesEndSwitchesToIt() {
        HomeActivity home = AppTestSupport.startHome();
        WorldFragment world = (WorldFragment) home.mainTabFragment.tabSlots[0].fragment;
        Store.waitTexts(world.getView(), "女生", "编辑推荐");
        tapTab(world, 1, -6);
        assertEquals("2", world.channels.get(world.binding.viewPage.getCurrentItem()).channelId);
        tapTab(world, 2, 60);
        assertEquals("3", world.channels.get(world.binding.viewPage.getCurrentItem()).channelId);
        tapTab(world, 1, 6);
        assertEquals("2", world.channels.get(world.binding.viewPage.getCurrentItem()).channelId);
    }

    /** A finger's tap on the channel strip's tab i, px in from its left end (from its right end when px is negative). */
    private static void tapTab(WorldFragment world, int i, int px) {
        View tab = world.binding.tabView.tabContainer.getChildAt(i);
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        AppTestSupport.touch(tab.getRootView(), at[0] + (px < 0 ? tab.getWidth() : 0) + px, at[1] + tab.getHeight() / 2f);
        for (int frame = 0; frame < 40; frame++) { // the pager's page scroll moves on as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            AppTestSupport.draw(tab.getRootView());
        }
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

    private static Activity host() {
        return AppTestSupport.kept(Robolectric.buildActivity(Activity.class).setup()).get();
    }

    // tippers' podium: bound again with one tipper after three, the 2nd and 3rd places show no one, not the last list's
    @Test
    public void rewardPodiumReboundWithOneTipperEmptiesTheOtherPlaces() {
        Reward1st2nd3rdView podium = new Reward1st2nd3rdView(host());
        RewardData data = new RewardData();
        for (String name : new String[]{"甲", "乙", "丙"}) {
            RewardData.RewardItem item = new RewardData.RewardItem();
            item.userId = name;
            item.nickName = name;
            item.count = 5;
            data.items.add(item);
        }
        podium.bindData(data, true, null);
        data.items.subList(1, 3).clear();
        podium.bindData(data, true, null);
        List<String> texts = AppTestSupport.texts(podium);
        assertTrue(texts.toString(), texts.contains("甲") && !texts.contains("乙") && !texts.contains("丙"));
        assertEquals("暂无打赏用户", podium.thirdNameView.getText().toString());
    }

    // book row: a row bound again to a book without a blurb shows no blurb, not the last book's
    @Test
    public void bookRowReboundToABookWithoutBlurbShowsNone() {
        BookVerticalContentView row = new BookVerticalContentView(host());
        BookInfo book = new BookInfo(1001, "山海行记", "");
        book.description = "少年离开山村，踏上寻找山海的旅途。";
        row.bind(book, false, null, 0);
        BookInfo other = new BookInfo(1002, "城南旧事录", "");
        other.description = "";
        row.bind(other, false, null, 1);
        assertEquals("", row.descView.getText().toString());
    }

    // folding brief: set to an empty text after a text, it keeps no line of the last text to draw or measure
    @Test
    public void foldingBriefSetEmptyAfterATextHoldsNoLine() {
        FoldTextView brief = new FoldTextView(host());
        brief.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        brief.setText("少年离开山村，踏上寻找山海的旅途。");
        brief.measure(width, 0);
        brief.setText("");
        brief.measure(width, 0);
        assertTrue(brief.lines.toString(), brief.lines.isEmpty());
    }

    // topic row: bound again (recycled) to a topic without likes shows no like count, not the last topic's
    @Test
    public void topicRowReboundToATopicWithoutLikesShowsNone() {
        TopicVerticalContentView row = new TopicVerticalContentView(host(), true);
        TopicBean liked = new TopicBean("t1", "山海", "渡口", "u1", "甲", "");
        liked.likeNum = 12;
        row.bind(null, liked);
        row.bind(null, new TopicBean("t2", "城南", "旧事", "u2", "乙", ""));
        assertEquals("", row.likeNumView.getText().toString());
    }

    // topic row: bound again (recycled) to a topic whose writer has no avatar before the last writer's came, it shows
    // none
    @Test
    public void topicRowReboundBeforeTheLastAvatarCameShowsNone() {
        TopicVerticalContentView row = new TopicVerticalContentView(host(), true);
        String avatar = AppTestSupport.backend().baseUrl() + "res/cover/1301.png";
        row.bind(null, new TopicBean("t1", "山海", "渡口", "u1", "甲", avatar));
        row.bind(null, new TopicBean("t2", "城南", "旧事", "u2", "乙", ""));
        AppTestSupport.settle(1000);
        assertNull(row.avatarView.getDrawable());
    }

    // banner in a list: a vertical drag that the list takes over (a cancel, no up) leaves the banner turning pages
    @Test
    public void bannerGoesOnTurningAfterTheListTakesAVerticalDrag() {
        Activity activity = host();
        ScrollView list = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        BannerView banner = new BannerView(activity, true);
        column.addView(banner, new LinearLayout.LayoutParams(-1, 300));
        column.addView(new View(activity), new LinearLayout.LayoutParams(-1, 5000));
        list.addView(column);
        activity.setContentView(list);
        List<String> shown = new ArrayList<>();
        show(banner, shown);
        banner.setAutoPlay(true, 1000);
        banner.startAutoPlay();
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        View root = banner.getRootView();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            MotionEvent e = MotionEvent.obtain(now, now + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 6
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 250 - i * 40, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        assertTrue("the list took the drag", list.getScrollY() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(shown.toString(), shown.contains("second_bitmap"));
    }

    // banner with margins (as in a channel): a finger drags it right, out past its edge, further than its width, and
    // lets go; the previous page comes in (no crash)
    @Test
    public void bannerDraggedFurtherThanItsWidthTurnsToThePreviousPage() {
        List<String> shown = new ArrayList<>();
        drag(banner(shown), 20, 300, 600, 900, 900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown.toString(), shown.contains("second_bitmap"));
    }

    // banner auto-play after a finger's drag that ended going right (the page snapped back) goes on to the next page
    @Test
    public void bannerAutoPlayTurnsOnAfterADragThatSnappedBack() {
        List<String> shown = new ArrayList<>();
        BannerView banner = banner(shown);
        banner.setAutoPlay(true, 1000);
        banner.startAutoPlay();
        drag(banner, 300, 200, 250, 250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(shown.toString(), shown.contains("second_bitmap"));
    }

    /** A two-page banner 600 px wide, 100 px in from the window's left, its shown pages noted in shown. */
    private static BannerView banner(List<String> shown) {
        Activity activity = host();
        LinearLayout row = new LinearLayout(activity);
        BannerView banner = new BannerView(activity, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(600, 300);
        params.leftMargin = 100;
        row.addView(banner, params);
        activity.setContentView(row);
        show(banner, shown);
        return banner;
    }

    /** Gives the shown banner two pages and notes the pages it shows in shown. */
    private static void show(BannerView banner, List<String> shown) {
        banner.setOnBannerListener(new BannerView.OnBannerListener() {
            @Override
            public void onPageSelected(int index) {
            }

            @Override
            public void onImageShown(String imageUrl, Bitmap bitmap) {
                shown.add(imageUrl);
            }
        });
        banner.setImages(new String[]{"default_bitmap", "second_bitmap"}, 300);
        AppTestSupport.settle(300);
    }

    /** A finger's horizontal drag over the view, dispatched from its window's root: down at xs[0], moves, up at the last x. */
    private static void drag(View v, int... xs) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            MotionEvent e = MotionEvent.obtain(now, now + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at[0] + xs[i], at[1] + 150, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    // channel list: the rounded corners under the tab bar, shown again on a second scroll down, hold one outline each,
    // not one more per showing
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void channelCornersKeepOneOutlineOverScrolls() {
        HomeActivity home = Store.home(0);
        WorldFragment world = (WorldFragment) home.mainTabFragment.tabSlots[0].fragment;
        Store.waitTexts(world.getView(), "编辑推荐", "山海行记");
        ChannelView channel = world.pagerAdapter.getChannelViews().get(world.binding.viewPage.getCurrentItem());
        for (int i = 0; i < 2; i++) {
            channel.recyclerView.recyclerView.scrollBy(0, -100000);
            channel.recyclerView.recyclerView.scrollBy(0, 1500);
            AppTestSupport.idleUntil(() -> channel.leftCorner.isShown() && !channel.leftCorner.isLayoutRequested(), 3000);
        }
        PathMeasure outlines = new PathMeasure(channel.leftCorner.path, false);
        assertTrue("shown with its outline", channel.leftCorner.isShown() && outlines.getLength() > 0);
        assertTrue("one outline", !outlines.nextContour());
    }

    // a banner row whose picture failed to load (no server answers) hides; bound again (recycled) to a banner
    // that loads, it shows
    @Test
    public void bannerRowReboundAfterAFailedPictureShows() {
        BannerPicItemView row = new BannerPicItemView(Store.home(0));
        String cover = AppTestSupport.backend().baseUrl() + "res/cover/1001.png";
        row.bindData(new PairListItem(new ArrayList<>(List.of(new PairListItem.PairEntry("http://127.0.0.1:1/none.png", "")))), null);
        assertTrue(AppTestSupport.idleUntil(() -> row.getVisibility() == View.GONE, 5000));
        row.bindData(new PairListItem(new ArrayList<>(List.of(new PairListItem.PairEntry(cover, "")))), null);
        AppTestSupport.settle(300);
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    // the book page's picture row whose picture failed to load hides; bound again (recycled) to a picture that loads,
    // it shows
    @Test
    public void bookPagePictureReboundAfterAFailedPictureShows() {
        BookDetailSinglePicItemView row = new BookDetailSinglePicItemView(host());
        BookDetailPresenter page = new BookDetailPresenter();
        String cover = AppTestSupport.backend().baseUrl() + "res/cover/1001.png";
        row.bind(new PairListItem(new ArrayList<>(List.of(new PairListItem.PairEntry("http://127.0.0.1:1/none.png", "")))), page);
        assertTrue(AppTestSupport.idleUntil(() -> row.getVisibility() == View.GONE, 5000));
        row.bind(new PairListItem(new ArrayList<>(List.of(new PairListItem.PairEntry(cover, "")))), page);
        AppTestSupport.settle(300);
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    // a world card whose picture failed to load (no server answers) hides; bound again (recycled) to a card whose
    // picture loads, it shows with its card padding
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void worldCardReboundAfterAFailedPictureShows() {
        WorldItemView card = new WorldItemView(Store.home(0));
        BookCardItem failed = new BookCardItem(null, "", "", "", "http://127.0.0.1:1/none.png");
        BookCardItem loads = new BookCardItem(null, "", "", "", AppTestSupport.backend().baseUrl() + "res/cover/1001.png");
        failed.headOrTail = loads.headOrTail = CardBackgroundHelper.MIDDLE; // as the channel's parser sets it
        card.bind(failed);
        assertTrue(AppTestSupport.idleUntil(() -> card.getVisibility() == View.GONE, 5000));
        card.bind(loads);
        AppTestSupport.settle(300);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(AppConstants.DP_8, card.getPaddingLeft());
    }

    // a world card bound again (recycled) while the last cards' pictures still load keeps its own picture, and a late
    // failure of the last one does not hide it
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void worldCardReboundWhileAPictureLoadsKeepsItsOwn() {
        WorldItemView card = new WorldItemView(host());
        String covers = AppTestSupport.backend().baseUrl() + "res/cover/";
        BookCardItem own = new BookCardItem(null, "", "", "", covers + "1001.png");
        card.bind(own);
        assertTrue(AppTestSupport.idleUntil(() -> card.coverImage.getDrawable() != null, 5000));
        int color = ((BitmapDrawable) card.coverImage.getDrawable()).getBitmap().getPixel(0, 0);
        card.bind(new BookCardItem(null, "", "", "", covers + "1002.png"));
        card.bind(own); // from the picture cache, at once
        card.bind(new BookCardItem(null, "", "", "", "http://127.0.0.1:1/none.png"));
        card.bind(own);
        AppTestSupport.settle(1000);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(color, ((BitmapDrawable) card.coverImage.getDrawable()).getBitmap().getPixel(0, 0));
    }

    // a banner row bound again (recycled) while the last banners' pictures still load keeps its own picture, and a
    // late failure of the last one does not hide it
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerRowReboundWhileAPictureLoadsKeepsItsOwn() {
        BannerPicItemView row = new BannerPicItemView(host());
        String covers = AppTestSupport.backend().baseUrl() + "res/cover/";
        PairListItem own = new PairListItem(new ArrayList<>(List.of(new PairListItem.PairEntry(covers + "1001.png", ""))));
        row.bindData(own, null);
        ImageView pic = (ImageView) row.itemContainer.getChildAt(0);
        assertTrue(AppTestSupport.idleUntil(() -> pic.getDrawable() != null, 5000));
        int color = ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(0, 0);
        row.bindData(new PairListItem(new ArrayList<>(List.of(new PairListItem.PairEntry(covers + "1002.png", "")))), null);
        row.bindData(own, null); // from the picture cache, at once
        PairListItem.PairEntry none = new PairListItem.PairEntry("http://127.0.0.1:1/none.png", "");
        row.bindData(new PairListItem(new ArrayList<>(List.of(none, none))), null);
        row.bindData(own, null); // its second picture only hidden
        AppTestSupport.settle(1000);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(color, ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(0, 0));
    }

    // a world card bound again (recycled) to a card without a topic: a tap on its picture's foot opens no topic
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void worldCardReboundWithoutATopicOpensNoneOnATap() {
        Activity activity = host();
        WorldItemView card = new WorldItemView(activity);
        activity.setContentView(card);
        String cover = AppTestSupport.backend().baseUrl() + "res/cover/1001.png";
        card.bind(new BookCardItem(null, "t1", "山海", "渡口", cover));
        card.bind(new BookCardItem(null, "", "", "", cover));
        AppTestSupport.settle(300);
        AppTestSupport.clearStarted();
        AppTestSupport.tap(card.infoLayout);
        assertNull(AppTestSupport.nextStarted(1000));
    }
}
