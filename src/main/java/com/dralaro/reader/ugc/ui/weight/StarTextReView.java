/*
 * A horizontal row that inflates a prefix label, a StarView and a description into itself. It
 * shows a score as stars plus the matching tag text from UgcBeanParser.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ugc.UgcBeanParser;

import com.dralaro.reader.user.ui.widget.StarView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class StarTextReView extends LinearLayout {

    public TextView prefixView;
    public StarView starView;
    public TextView descView;

    /**
     * A field initializer runs after the superclass constructor but before initViews, so this
     * value is ready for setPadding there.
     */
    public int padding = ResourceUtil.getDimen(R.dimen.dp_8);

    public StarTextReView(Context context) {
        this(context, null);
    }

    public StarTextReView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarTextReView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_startext_view, this);
        setPadding(0, padding, 0, padding);
        prefixView = findViewById(R.id.tv_ta_score_prefix);
        starView = findViewById(R.id.star_view);
        descView = findViewById(R.id.star_desc);
    }

    /**
     * A score of 0 clears the description instead of looking up a tag. The StarView receives every
     * score, 0 included.
     */
    public void setScore(int score) {
        starView.setScore(score);
        descView.setText(score != 0 ? UgcBeanParser.getStarTag(score) : "");
    }

}
