package com.dralaro.reader.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.app.ui.activity.NotFullscreenActivity;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.read.ui.fragment.ReadMultiPicFragment;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.ui.fragment.PublishFragment;
import com.dralaro.reader.user.ui.fragment.WorksFragment;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.world.holder.BookDetailHeadLargeView;
import com.dralaro.reader.world.holder.BookDetailHeadSmallView;
import com.dralaro.reader.world.ui.fragment.BookCommentFragment;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.reader.world.ui.view.BookAlbumBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import com.brinotro.reader.R;
import com.dralaro.utils.ScreenUtil;

import app.api.AppConstants;
import app.bookshelf.sync.BookShelfManager;
import app.permission.AppRouter;
import app.theme.ThemeStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BookDetailTest {

    private static BookDetailFragment openDetail(HomeActivity home, int bookId, String... wanted) {
        AppRouter.jump("dralaro://native/book/detail?bookId=" + bookId);
        AbsBaseFragment top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), top instanceof BookDetailFragment);
        List<String> texts = Store.waitTexts(top.getView(), wanted);
        assertTrue(texts.toString(), Store.has(texts, wanted));
        return (BookDetailFragment) top;
    }

    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        return next[0];
    }

    /** The pixel drawn at the view's centre. */
    private static int centre(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    // book illustrations: the detail of a book with an album shows its large head, its banner drawing the album's
    // picture behind the texts; a finger's tap on 更多插图 opens the illustrations page (ReadMultiPic), which loads the
    // album's pictures with their chapters; a tap on the second thumbnail shows that picture. A star of its 书评 block
    // opens the review composer for the book's 书友圈; the review published there opens its post from the intent as a
    // device parcels it
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookWithAnAlbumOpensItsIllustrations() {
        HomeActivity home = Store.home(1);
        AppTestSupport.loginTestUser();
        BookDetailFragment page = openDetail(home, 1003, "锦书难托", "更多插图", "轻点星星评分");
        ViewGroup stars = (ViewGroup) ((ViewGroup) AppTestSupport.findText(page.getView(), "轻点星星评分").getParent()).getChildAt(0);
        AppTestSupport.clearStarted();
        AppTestSupport.tap(stars.getChildAt(3));
        Intent composer = nextStarted();
        assertNotNull("a star opens the review composer", composer);
        assertEquals("锦书难托书友圈", ((BookTalkPublishBean) composer.getSerializableExtra("bundle_key_book_comment")).talkName);
        View banner = AppTestSupport.findText(page.getView(), "更多插图");
        while (!(banner instanceof BookDetailHeadLargeView)) {
            banner = (View) banner.getParent();
        }
        BookAlbumBannerView pictures = ((BookDetailHeadLargeView) banner).albumBannerView;
        int pageColour = RuntimeEnvironment.getApplication().getColor(R.color.Bg_ContentCard_Bk);
        assertTrue("banner draws a picture", AppTestSupport.idleUntil(() -> pictures.getHeight() > 0
                && Color.alpha(centre(pictures)) == 255 && centre(pictures) != pageColour, 5000));
        AppTestSupport.tap(AppTestSupport.findText(page.getView(), "更多插图"));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) instanceof ReadMultiPicFragment
                && ((ReadMultiPicFragment) AppTestSupport.topFragment(home)).picList != null
                && ((ReadMultiPicFragment) AppTestSupport.topFragment(home)).picList.size() == 2, 5000));
        ReadMultiPicFragment pics = (ReadMultiPicFragment) AppTestSupport.topFragment(home);
        AppTestSupport.settle(300);
        if (pics.guideLayout != null && pics.guideLayout.isShown()) {
            AppTestSupport.tap(pics.guideLayout); // the first visit's double-tap guide
        }
        AppTestSupport.tap(pics.recycleView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_root));
        assertEquals(1, pics.currentIndex);
        View shown = pics.bitmapAdapter.getViews().get(1);
        assertTrue("the chosen picture is drawn", AppTestSupport.idleUntil(() -> Color.alpha(centre(shown)) == 255, 5000));

        PublishFragment publish = (PublishFragment) AppTestSupport.topFragment(AppTestSupport.build(composer));
        publish.contentLayout.contentEditText.setText("那封写不完的信读得人心里发酸。");
        AppTestSupport.tap(publish.contentLayout.bookReview.starView.getChildAt(3));
        AppTestSupport.clearStarted();
        AppTestSupport.tap(publish.titleView);
        Parcel parcel = Parcel.obtain();
        nextStarted().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AppTestSupport.frames(() -> true, 0); // the post's reply list loader is an endless Lottie loop: frames only as the clock moves
        AbsBaseFragment post = AppTestSupport.topFragment(AppTestSupport.build(Intent.CREATOR.createFromParcel(parcel)));
        assertTrue("the post opens", AppTestSupport.frames(() -> AppTestSupport.texts(post.getView()).contains("那封写不完的信读得人心里发酸。"), 5000));
    }

    // book detail: the book's info (its 书评 block lists reviews only), add to shelf (a shelf row), read now (the
    // reader on that book); its 全部评论: a pull down on the 书友圈 list reloads the page and the spinner stops
    @Test
    public void bookDetailShowsInfoAddsToShelfAndStartsReading() {
        BookShelfManager.deleteBook(1001);
        HomeActivity home = Store.home(1);
        BookDetailFragment page = openDetail(home, 1001, "山海行记", "青木 • 186字 • 连载中", "玄幻热度榜", "共3章 • 连载中", "加入书架", "立即阅读");
        assertNull("the 书评 block lists no board post", AppTestSupport.findText(page.getView(), "渡口那一章写得真好"));

        page.addShelfContainer.performClick();
        AppTestSupport.settle(300);
        assertTrue(BookShelfManager.isOnShelf(1001));
        assertEquals("山海行记", BookShelfManager.getBookShelf(1001).name);
        assertEquals("已加入书架", page.addShelfBtn.getText().toString());

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the intents of earlier screens
        }
        page.readNowContainer.performClick();
        Intent reading = nextStarted();
        assertNotNull(reading);
        assertEquals(ReadingActivity.class.getName(), reading.getComponent().getClassName());
        assertEquals(1001, reading.getIntExtra("bookId", 0));

        AppTestSupport.frames(() -> true, 0); // 书评 lists no review here: its empty page plays an endless Lottie loop (frames only as the clock moves)
        BookCommentFragment comments = (BookCommentFragment) AppTestSupport.open(() -> AppRouter.openBookComment(1001, "t1", 0));
        BasePageRecyclerView reviews = comments.tabPagingLayout.getPageView(0);
        assertTrue(AppTestSupport.frames(() -> AppTestSupport.findText(reviews, "渡口那一章写得真好") != null, 8000));
        Store.pull(reviews);
        assertTrue("the pull starts a refresh", reviews.isRefreshing());
        assertTrue("the page reloads and the refresh ends", AppTestSupport.frames(() -> !reviews.isRefreshing(), 5000));
    }

    // audio book detail: its episode list, and play now opens the audio player on that book
    @Test
    public void audioBookDetailPlaysNow() {
        HomeActivity home = Store.home(1);
        BookDetailFragment page = openDetail(home, 1004, "星河电台", "第1集 凌晨来电", "立即播放");
        page.playNowBtn.performClick();
        AbsBaseFragment top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), top instanceof AudioPlayFragment);
        assertEquals(1004, top.getArguments().getInt("bookId"));
    }

    // author works: the works page lists only that author's books
    @Test
    public void authorWorksListOnlyThatAuthorsBooks() {
        HomeActivity home = Store.home(1);
        AppRouter.openWorks("a1");
        AbsBaseFragment top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), top instanceof WorksFragment);
        List<String> texts = Store.waitTexts(top.getView(), "山海行记", "锦书难托");
        assertTrue(texts.toString(), Store.has(texts, "山海行记", "锦书难托") && !texts.contains("星河电台"));
    }

    // author works on the detail (category tab: a label, then a book): under the heading TA的作品, with four other
    // works three show and "see all", which opens the works page
    @Test
    public void authorWithMoreThanThreeWorksShowsSeeAllOpeningTheWorksPage() {
        HomeActivity home = Store.home(2);
        View root = home.getWindow().getDecorView();
        Store.waitTexts(root, "热血");
        AppTestSupport.tap(AppTestSupport.findText(root, "热血"));
        View tag = AppTestSupport.topFragment(home).getView();
        Store.waitTexts(tag, "山海行记");
        AppTestSupport.tap(AppTestSupport.findText(tag, "山海行记"));
        AbsBaseFragment top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), top instanceof BookDetailFragment);
        List<String> texts = Store.waitTexts(top.getView(), "TA的作品", "锦书难托", "竹林小记", "松间集", "查看全部");
        assertTrue(texts.toString(), texts.contains("TA的作品") && texts.contains("查看全部") && !texts.contains("石上泉"));
        View work = (View) AppTestSupport.findText(top.getView(), "锦书难托").getParent();
        assertTrue("the works' rows stand apart", work.findViewById(R.id.book_works_child_cover).getBottom() < work.getHeight());

        View seeAll = AppTestSupport.findText(top.getView(), "查看全部");
        View list = seeAll;
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        // at the list's end its footer, collapsed when the list is finished, keeps its loader playing
        int[] at = new int[2];
        seeAll.getLocationInWindow(at);
        for (int i = 0; i < 20 && at[1] + seeAll.getHeight() > root.getHeight() * 0.8; i++, seeAll.getLocationInWindow(at)) {
            list.scrollBy(0, 300);
            AppTestSupport.frames(() -> false, 200);
        }
        assertTrue("查看全部 scrolls into view", at[1] + seeAll.getHeight() <= root.getHeight() * 0.8);
        assertNotNull("the small title's bar", ((BookDetailFragment) top).stickyTitle.getBackground());
        AppTestSupport.tap(seeAll);
        AbsBaseFragment works = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(works), works instanceof WorksFragment);
        assertTrue(AppTestSupport.frames(() -> Store.has(AppTestSupport.texts(works.getView()), "山海行记", "石上泉"), 8000));
    }

    // description: showBookDes opens the description sheet holding the book's full description
    @Test
    public void descriptionSheetShowsTheDescription() {
        Store.home(1);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the intents of earlier screens
        }
        assertTrue(AppRouter.showBookDes("少年离开山村，踏上寻找山海的旅途。"));
        Intent sheet = nextStarted();
        assertNotNull(sheet);
        Activity host = Robolectric.buildActivity(NotFullscreenActivity.class, sheet).setup().get();
        List<String> texts = Store.waitTexts(host.getWindow().getDecorView(), "少年离开山村，踏上寻找山海的旅途。");
        assertTrue(texts.toString(), texts.contains("少年离开山村，踏上寻找山海的旅途。"));
    }

    // small head: its picture banner, inside the head's side padding (as startBanner sets it) and the theme's
    // banner margins, is as tall as 9/16 of the width it gets
    @Test
    public void smallHeadBannerHeightFollowsItsWidth() {
        BookDetailHeadSmallView head = new BookDetailHeadSmallView(Store.home(1));
        ThemeStyle style = new ThemeStyle(true);
        style.marginHorHeadImg = AppConstants.DP_8;
        head.bindPresenter(style, null);
        head.setPadding(style.paddingHor, 0, style.paddingHor, 0);
        head.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), View.MeasureSpec.EXACTLY), 0);
        assertEquals((int) (head.topPicLayout.getMeasuredWidth() * 0.5625), head.topPicLayout.getMeasuredHeight());
    }

    // a themed card draws its bottom-left and bottom-right corners with the theme's own radius for each side
    @Test
    public void cardBottomCornersKeepTheirSides() {
        BookDetailHeadSmallView head = new BookDetailHeadSmallView(Store.home(1));
        ThemeStyle style = new ThemeStyle(true);
        style.strokeRadiusBR = 4;
        style.strokeRadiusBL = 9;
        head.bindPresenter(style, null);
        float[] radii = head.host.gradientDrawable.getCornerRadii();
        assertEquals(4f, radii[4], 0f);
        assertEquals(9f, radii[6], 0f);
    }
}
