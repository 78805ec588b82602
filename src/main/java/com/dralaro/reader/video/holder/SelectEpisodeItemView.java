/*
 * Builds one tile of an episode picker: a horizontal LinearLayout sized so three fit across the
 * screen, holding one centered, single-line label. initView sets colors, drawables, padding and
 * size once. bindEpisode then restyles the tile from the episode's state and replaces its click
 * listener, so a recycled tile takes on the new episode's look and index on every bind.
 */
package com.dralaro.reader.video.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import episode.EpisodeInfo;
import video.presenter.VideoEpisodePresenter;
import app.permission.ToastUtil;

public class SelectEpisodeItemView extends LinearLayout {
    public BKNTextView episodeText;
    public Drawable    currentBackground;
    public Drawable    defaultBackground;
    public int         activeTextColor;
    public int         currentTextColor;
    public int         defaultTextColor;

    public SelectEpisodeItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        activeTextColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        currentTextColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);
        defaultTextColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        currentBackground = ResourceUtil.getDrawable(R.drawable.shape_episode_current_radius);
        defaultBackground = ResourceUtil.getDrawable(R.drawable.shape_reading_bg_floatcontentcard_light_radius);
        setBackground(defaultBackground);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(AppConstants.DP_5, AppConstants.DP_8, AppConstants.DP_5, AppConstants.DP_8);
        // 设置布局参数，使列能够均匀分布在一行内
        LayoutParams params = new LayoutParams((ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_52)) / 3, AppConstants.DP_34);
        // The width set just above works out, for example, as a 1080 px screen with dp_52 at 156
        // px giving (1080 - 156) / 3 = 308 px per tile. These side margins sit around each tile,
        // and the bottom margin separates rows.
        params.leftMargin = AppConstants.DP_5;
        params.rightMargin = AppConstants.DP_5;
        params.bottomMargin = AppConstants.DP_16;
        setLayoutParams(params);

        episodeText = new BKNTextView(context);
        episodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        episodeText.setTextColor(defaultTextColor);
        // A single line with an end ellipsis keeps a long episode label from growing past the
        // fixed 34dp tile height.
        episodeText.setSingleLine();
        episodeText.setGravity(Gravity.CENTER);
        episodeText.setEllipsize(TextUtils.TruncateAt.END);
        addView(episodeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Styles the tile from episode.state and wires its click to the given index. A null episode
     * returns before anything changes, so the tile keeps whatever text, colors and listener it had
     * from an earlier bind.
     */
    @SuppressLint("SetTextI18n")
    public void bindEpisode(int index, EpisodeInfo episode, FragmentPresenter fragmentPresenter) {
        if (episode == null) {
            return;
        }
        episodeText.setText(ResourceUtil.getString(R.string.video_which_episode, episode.number));
        // Each branch sets both text color and background, so no style from a previous episode
        // survives. Past episodes get activeTextColor on the default card, the current one gets
        // currentTextColor on the highlight shape, and all others get the default pair.
        if (episode.state == EpisodeInfo.STATUS_PAST) {
            episodeText.setTextColor(activeTextColor);
            setBackground(defaultBackground);
        } else if (episode.state == EpisodeInfo.STATUS_CURRENT) {
            episodeText.setTextColor(currentTextColor);
            setBackground(currentBackground);
        } else {
            episodeText.setTextColor(defaultTextColor);
            setBackground(defaultBackground);
        }
        // A new listener is set on every bind and captures this call's index and presenter, so a
        // click always reports the position the tile was last bound at.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // With no usable network the click only shows a toast, and the presenter is not
                // told.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                    return;
                }
                // Only a VideoEpisodePresenter is acted on; with any other presenter, or null, the
                // click does nothing.
                if (fragmentPresenter instanceof VideoEpisodePresenter) {
                    ((VideoEpisodePresenter) fragmentPresenter).finishWithEpisode(index);
                }
            }
        });
    }

    public SelectEpisodeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectEpisodeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
