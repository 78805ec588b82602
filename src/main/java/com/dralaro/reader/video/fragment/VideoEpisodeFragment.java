/*
 * Builds, in code, an episode picker panel: a centred header with a close button above a
 * fixed-height grid of episodes in three columns. The grid is a BasePageRecyclerView bound to the
 * VideoEpisodePresenter, with viewType70 items rendered by SelectEpisodeViewHolder. Once the view
 * tree is built, the presenter's loadChapters is called and the close button is wired to finish
 * the panel.
 */
package com.dralaro.reader.video.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.video.holder.SelectEpisodeViewHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.feed.ViewTypes;

import video.presenter.VideoEpisodePresenter;

public class VideoEpisodeFragment extends BaseFragment<VideoEpisodePresenter> {

    /**
     * These four Bundle key strings are public; no code in this class reads any of them.
     */
    public static final String KEY_VIDEO_ID = "BUNDLE_VIDEO_ID";
    public static final String KEY_TOTAL_EPISODE = "BUNDLE_VIDEO_TOTAL_EPISODE";
    public static final String KEY_CURRENT_CHAPTER_ID = "BUNDLE_VIDEO_CURRENT_CHAPTER_ID";
    public static final String KEY_CURRENT_FIRST_FEE_CHAPTER_ID = "BUNDLE_VIDEO_CURRENT_FIRST_FEE_CHAPTER_ID";
    public BKNImageView closeButton;
    public BasePageRecyclerView episodeList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {

        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_24));
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleRow = new LinearLayout(getContext());
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        // The 48-unit left padding equals the close button's 48-unit width on the right, so the
        // centred title sits at the true centre of the row.
        titleRow.setPadding(AppConstants.DP_48, 0, 0, 0);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_48);
        layout.addView(titleRow, titleLp);

        BKNTextView titleView = new BKNTextView(getContext());
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setText(ResourceUtil.getString(R.string.select_episode));
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        titleRow.addView(titleView, textLp);

        closeButton = new BKNImageView(getContext());
        closeButton.setPadding(AppConstants.DP_14, AppConstants.DP_14, AppConstants.DP_14, AppConstants.DP_14);
        closeButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Reading_Text_80)));
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(AppConstants.DP_48, AppConstants.DP_48);
        titleRow.addView(closeButton, backLp);

        LinearLayout detailLayout = new LinearLayout(getContext());
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_352));
        layout.addView(detailLayout, detailLp);

        episodeList = new BasePageRecyclerView(getContext(), false, false);
        episodeList.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        // Three columns, so episodes are laid out three per row.
        episodeList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        episodeList.setHorizontalPadding(ResourceUtil.getDimen(R.dimen.dp_11));
        // The list is bound to the same presenter whose loadChapters call starts loading.
        episodeList.bindPresenter(mPresenter);
        // Only viewType70 is registered here, and each such item is rendered by
        // SelectEpisodeViewHolder.
        episodeList.registerItemType(ViewTypes.viewType70, SelectEpisodeViewHolder.class);
        episodeList.getRecyclerView().setFooterVisible(true);
        // The visible footer gets a dp_80 bottom margin, leaving space below the last row of
        // episodes.
        episodeList.getRecyclerView().setFooterBottomMargin(ResourceUtil.getDimen(R.dimen.dp_80));
        LinearLayout.LayoutParams recommendLp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        detailLayout.addView(episodeList, recommendLp);

        // loadChapters runs after the list is bound to the presenter and registered for its item
        // type.
        mPresenter.loadChapters();
        bindClickListeners();
        return layout;
    }

    /**
     * The close button finishes the panel without setting any result.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return "\u9009\u96c6";
    }
}
