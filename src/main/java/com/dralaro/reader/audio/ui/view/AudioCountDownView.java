/*
 * Shows a menu of integer options built on AbsMenuSelectLayout, taking its items from
 * PlayerController.getChapterList and its current value from PlayerController.getChapterCount.
 * Picking an item passes its value to PlayerController.setSleepTimer and then hides the menu.
 * Hiding also finishes the attached AudioCountDownFragment when one has been set. No item is
 * preselected, and applySelection does nothing.
 */
package com.dralaro.reader.audio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.dralaro.reader.audio.ui.fragment.AudioCountDownFragment;
import com.dralaro.reader.read.ui.view.AbsMenuSelectLayout;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import reader.audio.control.PlayerController;

public class AudioCountDownView extends AbsMenuSelectLayout<Integer> {

    /**
     * Optional host fragment, finished by hide; while it is null, hiding only closes the menu.
     */
    public AudioCountDownFragment fragment;

    public AudioCountDownView(Context context) {
        super(context);
    }

    public AudioCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFragment(AudioCountDownFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemChosen(Integer selectedValue, String selectedText) {
        PlayerController.setSleepTimer(selectedValue);
        hide();
        return false;
    }

    @Override
    public void applySelection(Integer selectedValue) {

    }

    @Override
    public List<Pair<Integer, String>> getItemList() {
        return PlayerController.getChapterList();
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.tts_timing_title);
    }

    @Override
    public void hide() {
        super.hide();
        if (fragment != null) {
            fragment.finish();
        }
    }

    @Override
    public boolean shouldSelectDefault() {
        return false;
    }

    @Override
    public Integer getCurrentValue() {
        return PlayerController.getChapterCount();
    }
}
