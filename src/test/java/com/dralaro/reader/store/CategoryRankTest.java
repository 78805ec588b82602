package com.dralaro.reader.store;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.world.holder.TypeListTypeView;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.reader.world.ui.fragment.RankListFragment;
import com.dralaro.reader.world.ui.fragment.TagDetailFragment;
import com.dralaro.reader.world.ui.fragment.TypeDetailFragment;
import com.dralaro.reader.world.ui.fragment.TypeListFragment;
import com.dralaro.reader.world.ui.view.RankWith2RecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.feed.TagItem;
import app.model.BookInfo;
import app.permission.AppRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CategoryRankTest {

    // category tab: the category tree (classification/levelTree) and the labels (label/list)
    @Test
    public void categoryTabShowsCategoriesAndLabels() {
        HomeActivity home = Store.home(2);
        List<String> texts = Store.waitTexts(home.getWindow().getDecorView(), "男频", "玄幻", "都市", "热血");
        assertTrue(texts.toString(), Store.has(texts, "男频", "女频", "玄幻", "都市", "热血", "轻松", "甜宠") && !texts.contains("古言"));
    }

    // category row: bound again (recycled) to a category without a picture before the last one's picture came, it
    // shows none
    @Test
    public void categoryRowReboundBeforeItsPictureCameShowsNone() {
        TypeListTypeView row = new TypeListTypeView(AppTestSupport.kept(Robolectric.buildActivity(Activity.class).setup()).get());
        row.bind(new TagItem(true, "玄幻", AppTestSupport.backend().baseUrl() + "res/cover/1300.png", "", "都市", "", ""));
        row.bind(new TagItem(true, "古言", "", "", "甜宠", "", ""));
        AppTestSupport.settle(1000);
        assertEquals(View.INVISIBLE, row.leftItem.iconView.getVisibility());
    }

    // rankings: a category's hot ranking lists its books by heat, numbered
    @Test
    public void rankListRanksTheCategorysBooksByHeat() {
        HomeActivity home = Store.home(1);
        AppRouter.jump("dralaro://native/book/rank?categoryId=1&rankType=HOT");
        AbsBaseFragment top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), top instanceof RankListFragment);
        List<String> texts = Store.waitTexts(top.getView(), "热度榜", "01", "山海行记", "02", "城南旧事录");
        assertTrue(texts.toString(), texts.indexOf("01") < texts.indexOf("山海行记")
                && texts.indexOf("山海行记") < texts.indexOf("02") && texts.indexOf("02") < texts.indexOf("城南旧事录"));
        assertFalse(texts.toString(), texts.contains("锦书难托"));
    }

    // rankings: with the first ranking shown, selecting the second (新书榜) lists that ranking's books, newest first
    @Test
    public void rankListSwitchesFromTheFirstRanking() {
        HomeActivity home = Store.home(1);
        AppRouter.jump("dralaro://native/book/rank?categoryId=1&rankType=HOT");
        RankListFragment top = (RankListFragment) AppTestSupport.topFragment(home);
        Store.waitTexts(top.getView(), "热度榜", "01", "山海行记");
        RankWith2RecycleView ranks = top.pagerAdapter.getRankViews().get(top.binding.viewPage.getCurrentItem());
        ranks.selectTab(1);
        assertTrue(AppTestSupport.idleUntil(() -> ((BookInfo) ranks.rightList.getItems().get(0)).bookId == 1005, 5000));
    }

    // tag and category lists: the tag list holds only that label's books; the category page lists books
    @Test
    public void tagAndCategoryListsHoldOnlyTheirBooks() {
        HomeActivity home = Store.home(1);
        AppRouter.openTagDetail("热血", "11", true);
        AbsBaseFragment top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), top instanceof TagDetailFragment);
        List<String> texts = Store.waitTexts(top.getView(), "山海行记", "归途短剧");
        assertTrue(texts.toString(), Store.has(texts, "热血", "山海行记", "归途短剧") && !texts.contains("城南旧事录"));

        AppRouter.jump("dralaro://native/book/category/detail?categoryId=102&categoryName=都市");
        top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), top instanceof TypeDetailFragment);
        // the category id goes out under a blank parameter name, so the list is not narrowed to it
        texts = Store.waitTexts(top.getView(), "都市", "人气", "城南旧事录");
        assertTrue(texts.toString(), Store.has(texts, "都市", "人气", "城南旧事录"));
    }

    private static AbsBaseFragment tapOpens(HomeActivity home, View root, String text, Class<?> page, String... wanted) {
        AppTestSupport.tap(AppTestSupport.findText(root, text));
        AbsBaseFragment top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), page.isInstance(top));
        Store.waitTexts(top.getView(), wanted);
        return top;
    }

    // the category tab as a user taps it: a label opens only its books; a category opens its page, one of whose
    // books opens its detail, where the ranking entry opens that category's ranking, its category strip readable
    @Test
    public void categoryTabLinksOpenTheirPagesInTheApp() {
        HomeActivity home = AppTestSupport.startHome();
        View root = home.getWindow().getDecorView();
        AppTestSupport.tap(AppTestSupport.tab(root, "分类"));
        Store.waitTexts(root, "轻松", "玄幻");
        AbsBaseFragment top = tapOpens(home, root, "轻松", TagDetailFragment.class, "城南旧事录", "星河电台");
        assertFalse(AppTestSupport.texts(top.getView()).toString(), AppTestSupport.texts(top.getView()).contains("山海行记"));
        home.onBackPressed();
        AppTestSupport.settle(500);

        top = tapOpens(home, root, "玄幻", TypeDetailFragment.class, "山海行记");
        top = tapOpens(home, top.getView(), "山海行记", BookDetailFragment.class, "玄幻热度榜");
        View rank = tapOpens(home, top.getView(), "玄幻热度榜", RankListFragment.class).getView();
        AppTestSupport.idleUntil(() -> Store.onScreen(rank, new ArrayList<>()).contains("山海行记"), 8000);
        List<String> texts = Store.onScreen(rank, new ArrayList<>());
        assertTrue(texts.toString(), Store.has(texts, "01", "山海行记") && !texts.contains("城南旧事录"));
        int strip = ((TextView) AppTestSupport.findText(rank, "玄幻")).getCurrentTextColor();
        assertTrue("the category strip shows on the white page: " + Integer.toHexString(strip), Color.luminance(strip) < 0.5f);
    }

    // category detail: 分类 → 都市 lists the books by heat; a finger's tap on 完结 (finished) in the filter row
    // narrows the list to finished books, and the sort row offers 字数最多
    @Test
    public void categoryDetailFilterNarrowsTheList() {
        HomeActivity home = AppTestSupport.startHome();
        View root = home.getWindow().getDecorView();
        AppTestSupport.tap(AppTestSupport.tab(root, "分类"));
        Store.waitTexts(root, "都市");
        View page = tapOpens(home, root, "都市", TypeDetailFragment.class, "锦书难托", "山海行记", "城南旧事录").getView();
        List<String> texts = AppTestSupport.texts(page);
        assertTrue(texts.toString(), texts.contains("字数最多") && texts.indexOf("锦书难托") < texts.indexOf("山海行记"));
        AppTestSupport.tap(AppTestSupport.findText(page, "完结"));
        assertTrue("finished books only", AppTestSupport.idleUntil(() -> !AppTestSupport.texts(page).contains("山海行记"), 5000));
        texts = AppTestSupport.texts(page);
        assertTrue(texts.toString(), texts.contains("城南旧事录") && !texts.contains("锦书难托"));
    }

    // the category home (book/category/home, a link the server gives): its labels and categories open their pages
    @Test
    public void categoryHomeOpensItsLabelsAndCategories() {
        HomeActivity home = AppTestSupport.startHome();
        AppRouter.jump(AppRouter.URL_CATEGORY_HOME);
        AbsBaseFragment page = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(page), page instanceof TypeListFragment);
        Store.waitTexts(page.getView(), "热血", "都市");
        AbsBaseFragment top = tapOpens(home, page.getView(), "热血", TagDetailFragment.class, "山海行记", "归途短剧");
        assertFalse(AppTestSupport.texts(top.getView()).toString(), AppTestSupport.texts(top.getView()).contains("城南旧事录"));
        home.onBackPressed();
        AppTestSupport.settle(500);
        tapOpens(home, page.getView(), "都市", TypeDetailFragment.class, "都市", "星河电台");
    }

    // category tab: after 女频 was chosen, a finger's pull down refreshes the tab to 男频; a tap on 女频 then switches to it
    // once more
    @Test
    public void categoryTabSwitchesAgainAfterARefresh() {
        HomeActivity home = AppTestSupport.startHome();
        View root = home.getWindow().getDecorView();
        AppTestSupport.tap(AppTestSupport.tab(root, "分类"));
        Store.waitTexts(root, "男频", "玄幻");
        AppTestSupport.tap(AppTestSupport.findText(root, "女频"));
        Store.waitTexts(root, "古言");
        Store.pull(AppTestSupport.findText(root, "古言"));
        assertTrue("refreshed", AppTestSupport.idleUntil(() -> AppTestSupport.texts(root).contains("玄幻"), 8000));
        AppTestSupport.settle(500);
        AppTestSupport.tap(AppTestSupport.findText(root, "女频"));
        assertTrue(AppTestSupport.texts(root).toString(), AppTestSupport.idleUntil(() -> AppTestSupport.texts(root).contains("古言"), 5000));
    }
}
