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
        AppRouter.openUserHome("u20001");
        try {
            AppTestSupport.settle(3000);
        } catch (Throwable t) {
            System.out.println("[t6] caught " + t); t.printStackTrace(System.out);
        }
        scan(home.getWindow().getDecorView(), "");
        System.out.println("[t6] top " + Ugc.top(home) + " " + AppTestSupport.texts(Ugc.top(home).getView()) + " decor " + AppTestSupport.texts(home.getWindow().getDecorView()));
        dump(Ugc.top(home).getView(), "");
    }

    static void dump(View v, String ind) {
        System.out.println("[t6] " + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup && ind.length() < 30) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), ind + "  ");
            }
        }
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
