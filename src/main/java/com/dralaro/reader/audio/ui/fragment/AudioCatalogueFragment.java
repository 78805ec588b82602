/*
 * Shows an audiobook's chapter list below a header with a status label, an episode count and a
 * sort toggle, all inside a page view that also handles empty, error and refresh states.
 * onCreateView builds the views, starts the presenter's catalogue load and then wires listeners.
 * updateHeader fills the list and header from the presenter and loads the cover to tint the
 * background and set the presenter's themeColor. While resumed, a player listener keeps the
 * presenter's currentPage in step with playback, and it is removed again on pause.
 */
package com.dralaro.reader.audio.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dralaro.reader.audio.holder.AudioCatalogueViewHolder;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageCallback;
import app.image.ImageLoader;
import reader.audio.control.PlayerController;
import reader.audio.control.PlayerListener;
import app.audio.presenter.AudioCataloguePresenter;
import app.recycler.ListItem;
import app.ui.BitmapUtil;
import app.feed.ViewTypes;

import static app.api.AppConstants.DP_1;
import static app.api.AppConstants.DP_10;
import static app.api.AppConstants.DP_12;
import static app.api.AppConstants.DP_18;
import static app.api.AppConstants.DP_6;
import static app.api.AppConstants.DP_8;
import static app.api.AppConstants.PADDING_HORIZONTAL;
import static app.api.AppConstants.STATUS_BAR_HEIGHT;
import static app.api.AppConstants.TEXT_SIZE_NORMAL_3;

/**
 * Description: 有声书目录
 */
public class AudioCatalogueFragment extends BaseFragment<AudioCataloguePresenter> {
    public static final String EXTRA_BOOK_COVER_URL = "bookCoverUrl";
    public static final String EXTRA_IS_FROM_PLAY_PAGE = "IS_FROM_PLAY_PAGE";
    public LinearLayout container;
    public BasePageView pageView;
    public BaseRecyclerView recyclerView;
    public TextView statusView;
    public TextView countView;
    public ImageView sortArrow;
    public BaseAdapter adapter;
    /**
     * Tracks the displayed order. The list starts in the presenter's order, and each sort tap
     * flips this flag and reverses the adapter's items.
     */
    public boolean ascending = true;

    /**
     * Registered in onResume and cleared in onPause. A chapter change stores the new index in the
     * presenter, which the adapter also holds, and rebinds every row so they can reflect the
     * current chapter.
     */
    public final PlayerListener playerListener = new reader.audio.control.SimplePlayerListener() {
        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onChapterChanged(int index) {
            mPresenter.currentPage = index;
            adapter.notifyDataSetChanged();
        }
    };

    private View createContentView() {
        // container must exist before createHeader, which adds the header views to it; their add
        // order sets the top-to-bottom layout.
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        createHeader();

        adapter = new BaseAdapter();
        adapter.setPresenter(mPresenter);
        // Only this one item type is registered, so list items must carry viewType64 to be shown.
        adapter.registerItemType(ViewTypes.viewType64, AudioCatalogueViewHolder.class);

        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setAdapter(adapter);
        // A grid with a span count of 1 lays out as a single-column vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setPadding(0, DP_18, 0, 0);

        // Height 0 with weight 1 lets the list take all height left below the spacer and the
        // header row.
        LinearLayout.LayoutParams recyclerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        container.addView(recyclerView, recyclerViewParams);

        return container;
    }

    /**
     * Adds a full-width spacer as tall as the title bar plus the status bar, then a fixed-height
     * row with the status text, a 1 by 12 divider, the count text and the sort arrow. Both use the
     * same background colour.
     */
    private void createHeader() {
        final int bgColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        final int textColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        final int margin = PADDING_HORIZONTAL;
        final int titleHeight = ResourceUtil.getDimen(R.dimen.world_tablayout_height);
        final int containerHeight = ResourceUtil.getDimen(R.dimen.dp_32);
        final int sortArrowWidth = ResourceUtil.getDimen(R.dimen.dp_28);

        // 背景色占位
        View bgView = new View(getContext());
        bgView.setBackgroundColor(bgColor);
        // For example, a 48 px title height plus a 24 px status bar gives a 72 px spacer.
        LinearLayout.LayoutParams bgViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight + STATUS_BAR_HEIGHT);
        container.addView(bgView, bgViewParams);

        LinearLayout headerContainer = new LinearLayout(getContext());
        headerContainer.setBackgroundColor(bgColor);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);
        headerContainer.setPadding(margin, 0, DP_10, 0);
        headerContainer.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams headerContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containerHeight);
        container.addView(headerContainer, headerContainerParams);

        statusView = new TextView(getContext());
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_NORMAL_3);
        statusView.setTextColor(textColor);
        LinearLayout.LayoutParams statusViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerContainer.addView(statusView, statusViewParams);

        View splitView = new View(getContext());
        splitView.setBackgroundColor(textColor);
        LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(DP_1, DP_12);
        splitParams.leftMargin = splitParams.rightMargin = DP_8;
        headerContainer.addView(splitView, splitParams);

        countView = new TextView(getContext());
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_NORMAL_3);
        countView.setTextColor(textColor);
        // Zero width with weight 1 lets the count text absorb the spare width, pushing the sort
        // arrow to the right edge.
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        headerContainer.addView(countView, countParams);

        sortArrow = new ImageView(getContext());
        sortArrow.setPadding(DP_6, DP_8, DP_6, DP_8);
        VectorDrawable vectorDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_paixu_xia, ResourceUtil.getColor(R.color.Reading_Text_40));
        sortArrow.setImageDrawable(vectorDrawable);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(sortArrowWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        headerContainer.addView(sortArrow, arrowParams);
    }

    /**
     * Must run after pageView and sortArrow exist, which onCreateView ensures by calling it last.
     */
    private void bindListeners() {
        pageView.setRefreshListener(() -> mPresenter.loadCatalogue());
        sortArrow.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onAvoidQuickClick(View view) {
                ascending = !ascending;
                // The arrow rotates even when the list is empty; only the reordering below depends
                // on items.
                sortArrow.setRotation(ascending ? 0 : 180);
                if (adapter.getItems() != null && adapter.getItems().size() != 0) {
                    List<ListItem> listItems = new ArrayList<>(adapter.getItems().size());
                    for (ListItem item : adapter.getItems()) {
                        // Inserting each item at the front reverses the order, for example A, B, C
                        // becomes C, B, A. A new list is built and handed to the adapter.
                        listItems.add(0, item);
                    }
                    adapter.setItems(listItems);
                    adapter.notifyDataSetChanged();
                    // Jumps to the top so the first entry of the new order is visible.
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Hands the chosen chapter id back under the "chapterId" extra with RESULT_OK, then closes.
     */
    public void finishWithChapter(int chapterId) {
        Intent intent = new Intent();
        intent.putExtra("chapterId", chapterId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void reloadPage() {
        // The page view's refresh listener, set in bindListeners, calls loadCatalogue again from
        // this state.
        pageView.showError();
    }

    @SuppressLint("SetTextI18n")
    public void updateHeader() {
        // With null or empty items, only the empty state is shown. The header texts and adapter
        // items keep their previous values, but the cover load below still runs.
        if (mPresenter.items == null || mPresenter.items.size() == 0) {
            pageView.setEmptyState(true);
        } else {
            pageView.setEmptyState(false);
            // Joins two strings around the item count, for example prefix + 40 + suffix.
            countView.setText(ResourceUtil.getString(R.string.own_all) + mPresenter.items.size() + ResourceUtil.getString(R.string.total_episode));
            // hasMore true picks the completed string and false picks the updating string.
            statusView.setText(mPresenter.hasMore ? ResourceUtil.getString(R.string.read_book_status_completed) : ResourceUtil.getString(R.string.read_book_status_updating));
            adapter.setItems(mPresenter.items);
            recyclerView.setFooterVisible(true);
        }
        // Requests the cover at 256 by 256 in ARGB_8888. Only the bitmap callback acts; a drawable
        // result is ignored.
        ImageLoader.loadPathFull(
                mPresenter.coverUrl, new ImageCallback() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        BitmapUtil.extractColor(mPresenter.coverUrl, bitmap, 2, color -> {
                            // 获取主题色相值
                            final float hsl[] = new float[]{0, 0, 0};
                            ColorUtils.colorToHSL(color, hsl);
                            // Keeps the cover's hue and replaces saturation and lightness. For a
                            // hue of 210, the background becomes a pale blue (0.3, 0.94) and
                            // themeColor a stronger mid blue (0.7, 0.46).
                            container.setBackgroundColor(ColorUtils.HSLToColor(new float[]{hsl[0], 0.3f, 0.94f}));
                            mPresenter.themeColor = ColorUtils.HSLToColor(new float[]{hsl[0], 0.7f, 0.46f});
                            // Rebinds all rows so holders can pick up the new themeColor.
                            adapter.notifyDataSetChanged();
                        });
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                }, 256, 256, Bitmap.Config.ARGB_8888
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The content view is built first because the page view takes it as a constructor
        // argument. bindListeners follows because it needs pageView.
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        pageView.getTitleBar().setLeftIcon(R.drawable.ic_arrow_down);
        pageView.getTitleBar().setTitle(ResourceUtil.getString(R.string.read_menu_catalogue));
        mPresenter.loadCatalogue();
        bindListeners();

        return pageView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the listener cleared, no chapter changes arrive while paused. onResume catches up
        // on any change made in the meantime.
        PlayerController.setListener(null);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();

        // Only when PlayerController accepts this bookId does the fragment read its chapter index
        // and listen for changes.
        if (PlayerController.isBookValid(mPresenter.bookId)) {
            int index = PlayerController.getChapterProgress(mPresenter.bookId);
            boolean changed = index != mPresenter.currentPage;
            // Rebinds only when the index differs, so an unchanged resume skips a full refresh.
            if (changed) {
                mPresenter.currentPage = index;
                adapter.notifyDataSetChanged();
            }
            PlayerController.setListener(playerListener);
        }
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
        // Sets the down-arrow icon tinted with Reading_Text_80.
        titleBar.setLeftIcon(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down, ResourceUtil.getColor(R.color.Reading_Text_80)));
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        // Enters and exits by sliding from the bottom.
        return enter ? R.anim.push_bottom_in : R.anim.push_bottom_out;
    }
}
