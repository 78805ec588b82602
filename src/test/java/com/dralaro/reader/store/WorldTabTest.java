package com.dralaro.reader.store;

import android.view.View;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.world.ui.fragment.SingleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import app.permission.AppRouter;

import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class WorldTabTest {

    // J04 World tab: channel list from frequency/listV2, the first channel's modules from frequency/detail
    @Test
    public void worldTabShowsChannelsAndTheirModules() {
        HomeActivity home = Store.home(0);
        View root = home.getWindow().getDecorView();
        List<String> texts = Store.waitTexts(root, "推荐", "男生", "女生", "编辑推荐", "山海行记");
        System.out.println("[t2] world " + texts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("推荐", "男生", "女生", "编辑推荐", "山海行记")));
    }

    // J04 single channel: openChannel pushes SingleFragment, titled with the channel name, showing its modules
    @Test
    public void openChannelShowsThatChannelsModules() {
        HomeActivity home = Store.home(1);
        AppRouter.openChannel("3", "女生");
        AbsBaseFragment top = Store.top(home);
        assertTrue(String.valueOf(top), top instanceof SingleFragment);
        List<String> texts = Store.waitTexts(top.getView(), "女生", "女生精选", "锦书难托");
        System.out.println("[t2] single " + texts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("女生", "女生精选", "锦书难托")));
    }
}
