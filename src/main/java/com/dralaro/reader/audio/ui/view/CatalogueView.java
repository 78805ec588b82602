/*
 * Builds an audiobook catalogue card in code: a header row (icon, title, chapter count with
 * status, arrow), a divider, and up to three chapter rows that start hidden. bindData fills the
 * count label and binds the first one to three entries of presenter.topChapters, hiding unused
 * rows. It also makes the header open the full catalogue after logging the click. setThemeColor
 * replaces the card background with a pale tint of a given hue.
 */
package com.dralaro.reader.audio.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import app.bookstore.util.BookstoreTracker;
import app.bookstore.util.ContentParser;
import com.dralaro.reader.audio.holder.AudioCatalogueItemView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import app.api.AppConstants;
import app.book.presenter.BookDetailPresenter;
import reader.audio.control.AudioItem;
import app.permission.AppRouter;
import app.ui.ImageHelper;

import java.util.ArrayList;

public class CatalogueView extends LinearLayout {

    public LinearLayout headerLayout;
    public BKNTextView countText;
    public AudioCatalogueItemView firstItem;
    public AudioCatalogueItemView secondItem;
    public AudioCatalogueItemView thirdItem;

    public CatalogueView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public CatalogueView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CatalogueView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        int padding = AppConstants.DP_18;
        int arrowSize = AppConstants.DP_12;
        int arrowColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        int imageSize = AppConstants.DP_20;
        int headerViewHeight = ResourceUtil.getDimen(R.dimen.dp_56);

        // Only bottom padding; the header row supplies its own fixed height at the top.
        setPadding(0, 0, 0, padding);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        setOrientation(VERTICAL);
        headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setOrientation(HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerViewHeight);
        lp.rightMargin = lp.leftMargin = AppConstants.DP_16;
        addView(headerLayout, lp);

        BKNImageView imageView = new BKNImageView(context);
        int textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        imageView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_cata, textColor));
        lp = new LayoutParams(imageSize, imageSize);
        headerLayout.addView(imageView, lp);

        BKNTextView textView = new BKNTextView(context);
        textView.setTextAppearance(getContext(), R.style.Text_Header5);
        textView.setTextColor(textColor);
        textView.setText(ResourceUtil.getString(R.string.read_menu_catalogue));
        // Zero width with weight 1 lets the title take the free space, pushing the count and arrow
        // to the right end.
        lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = AppConstants.DP_4;
        headerLayout.addView(textView, lp);

        countText = new BKNTextView(context);
        countText.setTextAppearance(getContext(), R.style.Text_Normal4);
        countText.setTextColor(arrowColor);
        lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerLayout.addView(countText, lp);

        imageView = new BKNImageView(context);
        imageView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, arrowColor));
        lp = new LayoutParams(arrowSize, arrowSize);
        lp.leftMargin = AppConstants.DP_4;
        headerLayout.addView(imageView, lp);

        View dividerView = new View(context);
        dividerView.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        int height = ResourceUtil.getDimen(R.dimen.divider_line);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp.leftMargin = lp.rightMargin = AppConstants.DP_16;
        addView(dividerView, lp);

        // Rows start GONE, so until bindData succeeds the card shows only the header and divider.
        firstItem = new AudioCatalogueItemView(context);
        firstItem.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = AppConstants.DP_8;
        addView(firstItem, lp);

        secondItem = new AudioCatalogueItemView(context);
        secondItem.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(secondItem, lp);

        thirdItem = new AudioCatalogueItemView(context);
        thirdItem.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(thirdItem, lp);
    }

    @SuppressLint("SetTextI18n")
    public void bindData(BookDetailPresenter presenter) {
        ArrayList<AudioItem> catalogs = presenter.topChapters;

        // A null or empty list returns before anything changes, so rows stay as they were and the
        // header gets no click listener.
        if (catalogs == null || catalogs.size() == 0) {
            return;
        }

        String bookStatus = "";
        // Finished books show the completed text; otherwise a relative update time is shown, or
        // the updating text when formatting returns null.
        if (presenter.bookInfo.isFinished()) {
            bookStatus = ResourceUtil.getString(R.string.read_book_status_completed);
        } else {
            String updateTime = ContentParser.formatRelativeTime(false, presenter.bookInfo.chapterUpdateTime);
            bookStatus = updateTime == null ? ResourceUtil.getString(R.string.read_book_status_updating) : updateTime;
        }
        // The label places chapterNum between the two resource strings and appends the status;
        // with chapterNum 120, the number 120 sits between them.
        String countLabel = ResourceUtil.getString(R.string.own_all) +
                presenter.bookInfo.chapterNum +
                ResourceUtil.getString(R.string.total_episode_dot) +
                bookStatus;
        countText.setText(countLabel);
        firstItem.setVisibility(VISIBLE);
        firstItem.bind(presenter.bookInfo.bookId, catalogs.get(0), presenter);
        // Rows two and three appear only when enough entries exist and are hidden otherwise, so
        // rebinding with a shorter list clears stale rows.
        if (presenter.topChapters.size() >= 2) {
            secondItem.setVisibility(VISIBLE);
            secondItem.bind(presenter.bookInfo.bookId, presenter.topChapters.get(1), presenter);
        } else {
            secondItem.setVisibility(GONE);
        }
        if (presenter.topChapters.size() >= 3) {
            thirdItem.setVisibility(VISIBLE);
            thirdItem.bind(presenter.bookInfo.bookId, presenter.topChapters.get(2), presenter);
        } else {
            thirdItem.setVisibility(GONE);
        }
        // Attached again on each bind so the click uses the latest presenter's book id and title.
        headerLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                BookstoreTracker.trackBookDetailClick(presenter, "目录", null, null);
                AppRouter.openAudioCatalogue(presenter.bookInfo.bookId, presenter.bookInfo.title, false);
            }
        });
    }

    public void setThemeColor(float[] hsl) {
        // Keeps only the hue and fixes saturation 0.7 and lightness 0.97, giving a very light
        // tint; for example hue 30 yields a pale hue-30 background that replaces the one set in
        // initViews.
        int color = ColorUtils.HSLToColor(new float[]{hsl[0], 0.7f, 0.97f});
        setBackground(ImageHelper.createVerticalRoundRect(color, AppConstants.DP_18, true, true));
    }
}
