/*
 * Timing picker inside the TTS sheet. It feeds the controller's sleep-timer options, current value
 * and a title to the list view of AbsMenuSelectLayout, and passes a chosen value to the
 * controller. bindTtsManager() attaches it to the parent card and skin. With no controller bound,
 * the list and current value are null and a choice only closes the menu.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import tts.TtsController;

import reader.ad.ReadingUtil;
import reader.ad.SkinLoader;

public class MenuTtsTimingLayout extends AbsMenuSelectLayout<Integer> {

    public TtsController ttsController;

    public MenuTtsTimingLayout(Context context) {
        super(context);
    }

    public MenuTtsTimingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuTtsTimingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuTtsTimingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Attaches to the parent and skin before the controller is stored.
     */
    public void bindTtsManager(ViewGroup parent, TtsController ttsController, SkinLoader skinLoader) {
        super.attach(parent, skinLoader);
        this.ttsController = ttsController;
    }

    @Override
    public boolean onItemChosen(Integer chosen, String text) {
        if (ttsController != null) {
            ttsController.setTiming(chosen);
            // The tracking point ends with the chosen item's label text.
            ReadingUtil.trackSettingClick(ttsController.getBookId(), "TTS-定时关闭" + text);
        }
        // Hides after every choice, whether or not a controller is bound, and always returns
        // false.
        hide();
        return false;
    }

    @Override
    public List<Pair<Integer, String>> getItemList() {
        return ttsController == null ? null : ttsController.getTimingOptions();
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.tts_timing_title);
    }

    @Override
    public Integer getCurrentValue() {
        return ttsController == null ? null : ttsController.getTimingValue();
    }

    @Override
    public void applySelection(Integer current) {
        // Refreshes the parent sheet's timer text only when current differs from the controller's
        // value. It also requires that maskView's parent is a MenuTtsSettingLayout.
        Integer value = getCurrentValue();
        if (value != null && current.compareTo(value) != 0) {
            if (maskView != null && maskView.getParent() instanceof MenuTtsSettingLayout) {
                ((MenuTtsSettingLayout) maskView.getParent()).updateTimingText();
            }
        }
    }
}
