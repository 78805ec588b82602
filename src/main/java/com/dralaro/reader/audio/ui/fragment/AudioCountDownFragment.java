/*
 * Shows a countdown timer panel on a rounded background whose colour comes from the fragment
 * arguments. onCreateView resolves that colour first, then buildView wraps an AudioCountDownView
 * in a vertical container. The view gets a reference to this fragment and is shown right away.
 */
package com.dralaro.reader.audio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.audio.ui.view.AudioCountDownView;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.ImageHelper;

import static app.api.AppConstants.DP_18;

/**
 * Description: 有声书计时
 */
public class AudioCountDownFragment extends BaseFragment {
    public final static String EXTRA_BG_COLOR = "BG_COLOR";
    public int bgColor;
    public LinearLayout container;

    private void buildView() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Uses a DP_18 radius. bgColor must already be set, which onCreateView does before calling
        // buildView.
        container.setBackground(ImageHelper.createVerticalRoundRect(bgColor, DP_18, true, false));
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        AudioCountDownView countDownView = new AudioCountDownView(getContext());
        // Gives the view a reference back to this fragment.
        countDownView.setFragment(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(countDownView, layoutParams);

        countDownView.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The Bg_ContentCard_Bk default applies both when there are no arguments and when the key
        // is absent.
        if (args != null) {
            bgColor = args.getInt(EXTRA_BG_COLOR, ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        } else {
            bgColor = ResourceUtil.getColor(R.color.Bg_ContentCard_Bk);
        }
        buildView();

        // Returns the field built in buildView, not the parameter of the same name that shadows it
        // here.
        return this.container;
    }
}
