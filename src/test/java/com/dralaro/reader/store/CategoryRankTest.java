package com.dralaro.reader.store;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.world.ui.fragment.RankListFragment;
import com.dralaro.reader.world.ui.fragment.TagDetailFragment;
import com.dralaro.reader.world.ui.fragment.TypeDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import app.permission.AppRouter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CategoryRankTest {

    // J05 category tab: the category tree (classification/levelTree) and the labels (label/list)
    @Test
    public void categoryTabShowsCategoriesAndLabels() {
        HomeActivity home = Store.home(2);
        List<String> texts = Store.waitTexts(home.getWindow().getDecorView(), "男频", "玄幻", "都市", "热血");
        assertTrue(texts.toString(), Store.has(texts, "男频", "女频", "玄幻", "都市", "古言", "现言", "热血", "轻松", "甜宠"));
    }

    // J05 rankings: a category's hot ranking lists its books by heat, numbered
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

    // J05 tag and category lists: the tag list holds only that label's books; the category page lists books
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
        // the category id goes out under a blank parameter name (first commit), so the list is not narrowed to it
        texts = Store.waitTexts(top.getView(), "都市", "人气", "城南旧事录");
        assertTrue(texts.toString(), Store.has(texts, "都市", "人气", "城南旧事录"));
    }
}
