/*
 * A vertical header view for a chapter or paragraph quote: chapter title, optional quoted text,
 * and attitude labels with counts. applyTheme inflates the layout, fills the public view fields
 * and styles them for day, night, skin and chapter mode. bindChapter then fills in the text, so it
 * relies on applyTheme having run first.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.reader.ugc.ui.weight.AttitudeLabelsView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.ui.ImageHelper;

public class ChapterReferenceHeadItemView extends LinearLayout {

    public ChapterReferenceHeadItemView(Context context) {
        this(context, null);
    }

    /**
     * Vertical orientation is set here because the layout is inflated into this LinearLayout
     * later, in applyTheme.
     */
    public ChapterReferenceHeadItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public ViewGroup rootView;
    public ConstraintLayout parentLayout;
    public ImageView yinhaoIcon;
    public TextView chapterTitle;
    public TextView chapterReference;
    public AttitudeLabelsView attitudeLabelsView;
    public SimpleReadSkinInfo skinInfo;

    public int marginValue;
    public int horizontalPadding;

    /**
     * Every field used here is null until applyTheme has inflated the layout.
     */
    public void bindChapter(SimpleChapterBean reference) {
        attitudeLabelsView.setCounts(reference);
        chapterTitle.setText(reference.mChapterName);
        // A null or empty reference hides the quote line. This also resets a quote line that was
        // made visible by an earlier chapter.
        if (!TextUtils.isEmpty(reference.mReference)) {
            chapterReference.setText(reference.mReference);
            chapterReference.setVisibility(VISIBLE);
        } else {
            chapterReference.setVisibility(GONE);
        }
    }

    /**
     * Each call inflates view_chapter_reference_head and attaches it to this view, then looks up
     * the child fields again. It is meant to run once, before any bindChapter.
     */
    public void applyTheme(boolean applyThemeByReading, SimpleReadSkinInfo skinInfo, boolean isNightMode, boolean isChapterMode) {
        marginValue = AppConstants.DP_6;
        horizontalPadding = AppConstants.DP_8;
        this.skinInfo = skinInfo;
        // Fills the parent's width and wraps the content's height. This replaces any layout params
        // the view had before.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.view_chapter_reference_head, this);
        rootView = findViewById(R.id.layout_root_view);
        // In chapter mode the root gets the reading card color with DP_18 rounding, 8 dp side
        // padding, and no divider. Its round-rect flags (true, false) are the reverse of those
        // ChapterReplyViewHolder uses for the last reply row.
        if (isChapterMode) {
            int cardBgColor = ReadingUiHelper.getReadingContentCardColor(applyThemeByReading, skinInfo);
            GradientDrawable readingContentCardBackground = ImageHelper.createVerticalRoundRect(cardBgColor, ResourceUtil.getDimen(R.dimen.dp_18), true, false);
            rootView.setBackground(readingContentCardBackground);
            setPadding(horizontalPadding, 0, horizontalPadding, 0);
            findViewById(R.id.view_line).setVisibility(GONE);
        }
        parentLayout = findViewById(R.id.parent_layout);
        yinhaoIcon = findViewById(R.id.iv_yinhao);
        chapterTitle = findViewById(R.id.chapter_title);
        chapterReference = findViewById(R.id.chapter_reference);
        attitudeLabelsView = findViewById(R.id.attitude_label_view);
        // The labels are themed by night mode only. The quote background below also follows the
        // reading theme and skin.
        attitudeLabelsView.applyTheme(isNightMode);
        parentLayout.setBackground(ReadingUiHelper.getQuotedBgDrawable(applyThemeByReading, skinInfo));
        
        // Night mode overrides the text and icon colors. In day mode the layout's own colors stay.
        if (isNightMode) {
            int textColor = ResourceUtil.getColor(R.color.Reading_Text_40_night);
            yinhaoIcon.setColorFilter(ResourceUtil.getColor(R.color.Reading_Text_16_night), PorterDuff.Mode.SRC_IN);
            chapterTitle.setTextColor(textColor);
            chapterReference.setTextColor(textColor);
            // The divider is recolored only outside chapter mode, because chapter mode has already
            // hidden it.
            if (!isChapterMode) {
                findViewById(R.id.view_line).setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine_night));
            }
        }
    }
}
