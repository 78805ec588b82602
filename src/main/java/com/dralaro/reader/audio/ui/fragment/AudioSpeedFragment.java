/*
 * Builds a panel in code with a title, a seven-step slider and a confirm button for choosing the
 * audiobook playback rate. The slider starts at the step that matches PlayerController.getSpeed(),
 * and each step maps to a value from 0.5 to 2.0 in 0.25 steps, shown as its label. Moving the
 * slider stores the value in currentSpeed and schedules applySpeedRunnable 200 ms later,
 * cancelling any run still pending, so a quick drag reaches the player only once it pauses.
 * Releasing the slider runs it at once. The confirm button only finishes the fragment.
 */
package com.dralaro.reader.audio.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.read.ui.widget.ProgressView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.ui.ImageHelper;
import reader.audio.control.PlayerController;

/**
 * 听书倍速设置
 */
public class AudioSpeedFragment extends BaseFragment {

    public static final String KEY_BG_COLOR = "BG_COLOR";

    public LinearLayout  rootLayout;
    public BKNTextView   btn_confirm;
    public ProgressView  progressView;
    /**
     * Set in onCreateView from the KEY_BG_COLOR argument before initViews paints the root
     * background with it.
     */
    public int           bgColor;
    /**
     * The last value picked on the slider, written by onProgressChanged and read by
     * applySpeedRunnable.
     */
    public float         currentSpeed;
    // applies the selected speed to the player
    public final Runnable applySpeedRunnable = new Runnable() {
        @Override
        public void run() {
            // Both the delayed post and the touch-release path end here, passing the current
            // slider value to PlayerController.setVolume.
            PlayerController.setVolume(currentSpeed);
        }
    };

    private void initViews() {
        int btn_height = ResourceUtil.getDimen(R.dimen.dp_40);
        int item_height = ResourceUtil.getDimen(R.dimen.dp_56);

        int progress_color = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        //root layout
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackground(ImageHelper.createVerticalRoundRect(bgColor, AppConstants.PANEL_CORNER_RADIUS, true, false));
        LinearLayout.LayoutParams rootLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLayoutLp);

        //speed
        LinearLayout item_layout = new LinearLayout(getContext());
        item_layout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item_height);
        itemLp.topMargin = AppConstants.CARD_PADDING;
        rootLayout.addView(item_layout, itemLp);

        // speed title
        BKNTextView title = new BKNTextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        title.setText(ResourceUtil.getString(R.string.tts_speed_title));
        item_layout.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // progressView
        progressView = new ProgressView(getContext(), false);
        progressView.setTrackColors(ResourceUtil.getColor(R.color.Reading_Bg_DefaultProgressBar), progress_color);
        // Weight 4 against the title's weight 1 gives the slider four fifths of the row. The
        // negative left margin pulls it back by ICON_SIZE into the title's share.
        LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4);
        progressLp.leftMargin = -AppConstants.ICON_SIZE;
        progressLp.rightMargin = AppConstants.ICON_TEXT_GAP;
        item_layout.addView(progressView, progressLp);

        // confirm button
        btn_confirm = new BKNTextView(getContext());
        btn_confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        btn_confirm.setGravity(Gravity.CENTER);
        btn_confirm.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        btn_confirm.setBackground(ResourceUtil.getDrawable(R.drawable.shape_reading_bg_floatcontentcard_light_radius));
        btn_confirm.setText(ResourceUtil.getString(R.string.btn_ok));
        LinearLayout.LayoutParams joinLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btn_height);
        joinLp.rightMargin = joinLp.leftMargin = AppConstants.PAGE_HORIZONTAL_MARGIN;
        joinLp.topMargin = AppConstants.BUTTON_TOP_MARGIN;
        joinLp.bottomMargin = AppConstants.ICON_SIZE;
        rootLayout.addView(btn_confirm, joinLp);
    }

    private void bindListeners() {
        btn_confirm.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AudioSpeedFragment.this.finish();
            }
        });

        // Maps the player's current rate to a slider step, so the panel opens at the playing
        // value. Any rate not in the table lands on step 7.
        int initialProgress = speedToIndex(PlayerController.getSpeed());


        // The range 1 to 7 matches the seven entries of indexToSpeed.
        progressView.initWithLabel(1, 7, initialProgress, new ProgressView.ProgressListener() {
            @Override
            public void onStartTrackingTouch(int progress) {

            }

            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                float speed = indexToSpeed(progress);
                progressView.setLabelText(speed + "X");
                currentSpeed = speed;

                // Removing the pending runnable before posting restarts the 200 ms wait on each
                // change. Example: changes at 0, 100 and 150 ms run the player update once, at 350
                // ms.
                progressView.removeCallbacks(applySpeedRunnable);
                progressView.postDelayed(applySpeedRunnable, 200);
            }

            @Override
            public void onStopTrackingTouch(int progress) {

                // On release the pending run is cancelled and applied at once, so the final value
                // does not wait and is not applied twice.
                progressView.removeCallbacks(applySpeedRunnable);
                applySpeedRunnable.run();
            }
        });


    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, or without the key, the background falls back to Bg_ContentCard_Bk.
        Bundle bundleEx = getArguments();
        if (bundleEx != null) {
            bgColor = bundleEx.getInt(KEY_BG_COLOR, ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        } else {
            bgColor = ResourceUtil.getColor(R.color.Bg_ContentCard_Bk);
        }
        initViews();
        bindListeners();
        return rootLayout;
    }

    /**
     * Compares exactly. 0.5, 0.75, 1.0, 1.25, 1.5 and 1.75 are exact in binary, so equal float
     * rates match. Any other rate, such as 2.0 or 1.1, returns 7. Example: 1.25 gives 4.
     */
    private int speedToIndex(float speed) {

        if (speed == 0.5) {
            return 1;
        }
        if (speed == 0.75) {
            return 2;
        }
        if (speed == 1.0) {
            return 3;
        }
        if (speed == 1.25) {
            return 4;
        }
        if (speed == 1.5) {
            return 5;
        }
        if (speed == 1.75) {
            return 6;
        }
        return 7;
    }

    /**
     * Reverse of speedToIndex. Any index outside 1 to 6 gives 2.0f. Example: 4 gives 1.25f, which
     * the label shows as "1.25X".
     */
    private float indexToSpeed(int index) {
        if (index == 1) {
            return 0.5f;
        }
        if (index == 2) {
            return 0.75f;
        }
        if (index == 3) {
            return 1.0f;
        }
        if (index == 4) {
            return 1.25f;
        }
        if (index == 5) {
            return 1.5f;
        }
        if (index == 6) {
            return 1.75f;
        }
        return 2.0f;
    }

}
