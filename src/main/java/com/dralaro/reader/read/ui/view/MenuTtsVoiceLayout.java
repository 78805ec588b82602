/*
 * Shows the text-to-speech voice choices as a selectable menu. It draws the items, the current
 * value and the switching action from a TtsController that is bound after construction. Until
 * bindTtsManager runs, the item list is null and the current value reads as 0. Choosing an item
 * asks the controller to switch voice and passes it a callback that refreshes the items.
 * applySelection updates the parent settings menu's voice label only when the value differs from
 * the current voice.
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

import reader.ad.SkinLoader;

import tts.TtsController;

/**
 * 听书音色设置
 */
public class MenuTtsVoiceLayout extends AbsMenuSelectLayout<Integer> {
    public TtsController ttsManager;

    public MenuTtsVoiceLayout(Context context) {
        super(context);
    }

    public MenuTtsVoiceLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuTtsVoiceLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuTtsVoiceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run before the menu is used; until the controller is stored, every getter here falls
     * back to null or 0.
     */
    public void bindTtsManager(ViewGroup maskView, TtsController ttsManager, SkinLoader skinLoader) {
        this.attach(maskView, skinLoader);
        this.ttsManager = ttsManager;
    }

    @Override
    public boolean onItemChosen(Integer value, String name) {
        // Without a controller the choice is ignored. The refresh is handed to the controller as a
        // callback rather than run at once, so the list redraws when the controller invokes it.
        if (ttsManager != null) {
            ttsManager.switchVoice(value, new Runnable() {
                @Override
                public void run() {
                    refreshItems();
                }
            });
        }
        return false;
    }

    @Override
    public List<Pair<Integer, String>> getItemList() {
        return ttsManager == null ? null : ttsManager.getVoiceList();
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.tts_voice_title);
    }

    @Override
    public Integer getCurrentValue() {
        return ttsManager == null ? 0 : ttsManager.getCurrentVoice();
    }

    @Override
    public void applySelection(Integer value) {
        // With no controller the value is compared against 0. A value equal to the current voice
        // returns early; for example, value 2 with current voice 2 changes nothing.
        if (Integer.compare(value, ttsManager == null ? 0 : ttsManager.getCurrentVoice()) == 0) {
            return;
        }
        // The parent's voice text is updated only when the mask view sits directly inside a
        // MenuTtsSettingLayout; any other parent is left alone.
        if (maskView != null && maskView.getParent() instanceof MenuTtsSettingLayout) {
            ((MenuTtsSettingLayout) maskView.getParent()).updateVoiceText();
        }
    }
}
