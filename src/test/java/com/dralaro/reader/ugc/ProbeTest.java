package com.dralaro.reader.ugc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.permission.AppRouter;

@RunWith(AppTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        HomeActivity home = Ugc.home();
        AppRouter.openTopicDetail("p1");
        AppTestSupport.settle(3000);
        androidx.recyclerview.widget.RecyclerView list = ((com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment) Ugc.top(home)).recyclerView.getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.settle(1000);
        AppRouter.openTalkDetail("t1");
        try {
            AppTestSupport.settle(3000);
        } catch (Throwable t) {
            System.out.println("[t6] caught " + t); t.printStackTrace(System.out);
        }
        scan(home.getWindow().getDecorView(), "");
    }

    static void scan(View v, String path) {
        String p = path + "/" + v.getClass().getSimpleName();
        if (v instanceof LinearLayout) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                if (c.getLayoutParams() != null && !(c.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                    System.out.println("[t6] bad " + p + " child " + c.getClass().getName() + " " + c.getLayoutParams().getClass().getName());
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scan(((ViewGroup) v).getChildAt(i), p);
            }
        }
    }
}
