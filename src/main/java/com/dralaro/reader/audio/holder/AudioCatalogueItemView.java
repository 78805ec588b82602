/*
 * Lays out one chapter row of an audio catalogue in code and binds an AudioItem to it. initView,
 * run by every constructor, builds a vertical row: a horizontal top line holding a weighted title
 * and a free tag, with a duration line below. bind resets the row's per-item state and highlights
 * the title in the presenter's theme color when the player's saved chapter for the book matches
 * the item. It also installs a click listener whose action depends on the presenter type and on
 * bookId.
 */
package com.dralaro.reader.audio.holder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.bookstore.util.BookstoreTracker;
import app.book.presenter.BookDetailPresenter;
import app.audio.presenter.AudioCataloguePresenter;
import app.permission.AppRouter;
import app.ui.NumberParser;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import reader.audio.control.AudioItem;
import reader.audio.control.PlayerController;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * @description: 播放页-目录 单个章节item
 */
public class AudioCatalogueItemView extends LinearLayout {

    public int secondaryTextColor;  //次要文案色值
    public int unselectedTextColor;  //未选中文件色值
    public LinearLayout freeTagLayout;  //免费标签外层layout
    public BKNTextView titleView;  //标题
    public BKNTextView infoView;  //其他信息，比如播放时长

    /**
     * Called from each constructor right after super, so the public view fields exist before any
     * bind. The colors kept in fields are reused by bind to reset the title.
     */
    private void initView(Context context) {
        int freeTextColor = ResourceUtil.getColor(R.color.Reading_Text_16);
        secondaryTextColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        unselectedTextColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        int noColor = ResourceUtil.getColor(R.color.transparent);

        setPadding(AppConstants.PADDING_HORIZONTAL,
                AppConstants.DP_12,
                AppConstants.PADDING_HORIZONTAL,
                AppConstants.DP_12);
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(HORIZONTAL);
        topLayout.setGravity(Gravity.TOP);

        // The top line spans the full row width so the weighted title below can measure its share
        // against it.
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        addView(topLayout, topLayoutParams);

        titleView = new BKNTextView(context);
        titleView.setTextColor(unselectedTextColor);
        // Sizes from AppConstants are applied as raw pixel values because of the PX unit.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
        titleView.setMaxLines(2);
        // Adds the LineSpace_Normal2 dimension as extra spacing with a multiplier of 1, so line
        // height is not scaled.
        titleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1.0f);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 lets the title take whatever width the free tag leaves, wrapping
        // to at most two lines and ending in an ellipsis beyond that.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
        titleParams.rightMargin = AppConstants.DP_30;
        topLayout.addView(titleView, titleParams);

        freeTagLayout = new LinearLayout(context);
        freeTagLayout.setOrientation(HORIZONTAL);
        freeTagLayout.setPadding(AppConstants.DP_4, AppConstants.DP_2, AppConstants.DP_4, AppConstants.DP_1);
        // The tag background is built by ImageUtil.getShapeRoundBg from the divider_line
        // dimension, the free text color, DP_3 and a transparent color.
        freeTagLayout.setBackground(ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.divider_line), freeTextColor, AppConstants.DP_3, noColor));
        LinearLayout.LayoutParams freeTagLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        topLayout.addView(freeTagLayout, freeTagLayoutParams);

        BKNTextView freeTextView = new BKNTextView(context);
        freeTextView.setTextColor(freeTextColor);
        freeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_5);
        freeTextView.setSingleLine();
        freeTextView.setText(ResourceUtil.getString(R.string.free));
        freeTextView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams freeTextLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        freeTagLayout.addView(freeTextView, freeTextLayoutParams);

        // Added to the outer vertical layout, so the duration sits under the whole top line rather
        // than beside the title.
        infoView = new BKNTextView(context);
        infoView.setTextColor(secondaryTextColor);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        infoView.setSingleLine();
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        infoParams.topMargin = AppConstants.DP_6;
        addView(infoView, infoParams);
    }

    @SuppressLint("SetTextI18n")
    public void bind(int bookId, AudioItem audioItem, FragmentPresenter fragmentPresenter) {
        // A null item returns early and leaves the row showing whatever it was last bound to,
        // including its old click listener.
        if (audioItem == null) {
            return;
        }
        titleView.setText(audioItem.title);
        // Rows are recycled, so the tag and title color are reset on every bind before the
        // current-chapter check. INVISIBLE keeps the tag's space, so the title width is the same
        // in every row.
        freeTagLayout.setVisibility(INVISIBLE); //隐藏免费标签
        titleView.setTextColor(unselectedTextColor);  //未选中文件色值
        if (fragmentPresenter instanceof AudioCataloguePresenter) {
            // Highlighting happens only under an AudioCataloguePresenter, when the chapter id
            // stored for this book equals the item's chapterId.
            if (PlayerController.getChapterProgress(bookId) == audioItem.chapterId) {
                titleView.setTextColor(((AudioCataloguePresenter) fragmentPresenter).themeColor);
            }
        }
        // * 其他信息展示时长
        infoView.setText(NumberParser.formatDuration(audioItem.duration));
        // The listener is replaced on each bind and captures this bind's bookId, item and
        // presenter.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // -1 is the id AudioCatalogueViewHolder passes when its presenter is not an
                // AudioCataloguePresenter, so such rows ignore clicks.
                if (bookId == -1) {
                    return;
                }
                // From the play page the presenter's view finishes with the chosen chapter. A book
                // detail presenter logs a catalogue click and then starts playback. Any other
                // presenter just starts playback of this chapter.
                if (fragmentPresenter instanceof AudioCataloguePresenter && ((AudioCataloguePresenter) fragmentPresenter).fromPlayPage) {
                    ((AudioCataloguePresenter) fragmentPresenter).getView().finishWithChapter(audioItem.chapterId);
                } else if (fragmentPresenter instanceof BookDetailPresenter) {
                    BookstoreTracker.trackBookDetailClick((BookDetailPresenter) fragmentPresenter, "目录", null, null);
                    AppRouter.playAudio(bookId, audioItem.chapterId, true);
                } else {
                    AppRouter.playAudio(bookId, audioItem.chapterId, true);
                }
            }
        });
    }

    public AudioCatalogueItemView(Context context) {
        super(context);
        initView(context);
    }

    public AudioCatalogueItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AudioCatalogueItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
