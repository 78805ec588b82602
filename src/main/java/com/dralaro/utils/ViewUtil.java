/*
 * Sets visibility on any number of views, skipping null entries and views already in the wanted
 * state.
 */
package com.dralaro.utils;

import android.view.View;

public class ViewUtil {

    public static void showViews(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void hideView(View... views) {
        // Uses GONE rather than INVISIBLE, so hidden views give up their layout space.
        setVisibility(View.GONE, views);
    }

    private static void setVisibility(int visibility, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }
}
