/*
 * ViewPager.OnPageChangeListener with empty bodies for all three callbacks, so subclasses override
 * only the events they need.
 */
package com.dralaro.reader.widget.scrollpaging.interfaca;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 翻页监听的空实现，按需重写
 */
public abstract class SimplePageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
