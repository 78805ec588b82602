/*
 * Switches between a fixed list of fragments inside one container by showing one and hiding the
 * rest rather than replacing them. The constructor adds every fragment hidden and then shows index
 * 0, so all fragments stay added while hidden.
 */
package ui.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class FragmentPager {
    public FragmentManager fragmentManager;
    public int containerId;
    public ArrayList<Fragment> fragments;
    public int selectedIndex;

    public FragmentPager(FragmentManager fragmentManager, int containerId, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.fragments = fragments;
        initFragments();
    }

    private void initFragments(){
        for (Fragment fragment : fragments) {
            // Each fragment gets its own add-and-hide transaction; commit schedules it rather than
            // running it at once.
            fragmentManager.beginTransaction().add(containerId,fragment).hide(fragment).commit();
        }
        //默认显示第一页
        selectTab(0);
    }

    //获取当前显示的界面
    public Fragment getCurrentFragment(){
        return fragments.get(selectedIndex);
    }

    //获取当前显示的界面的位置
    public int getSelectedIndex(){
        return selectedIndex;
    }

    // 切换界面
    public void selectTab(int position){
        // Every fragment is touched on each call, so exactly one is visible when position is in
        // range.
        for (int i =0;i<fragments.size();i++){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(i);
            if (i == position){
                transaction.show(fragment);
            }else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        selectedIndex = position;
    }
}
