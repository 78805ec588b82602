/*
 * A topic tag label: a talk icon, the tag text and a delete icon are inflated into a
 * ConstraintLayout. The children are exposed as public fields for callers to wire up.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class TalkLabelView extends ConstraintLayout {
    public ImageView talkIcon;
    public ImageView deleteIcon;
    public TextView tagText;
    public LinearLayout tagLayout;

    public TalkLabelView(Context context) {
        this(context, null);
    }

    public TalkLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TalkLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // LayoutParams here resolves to ConstraintLayout.LayoutParams, giving wrap width and a
        // dp_30 height. Parameters passed to addView by a parent replace them.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_30)));
        LayoutInflater.from(getContext()).inflate(R.layout.item_topic_tag, this);
        talkIcon = findViewById(R.id.topic_talk);
        tagText = findViewById(R.id.topic_tag);
        deleteIcon = findViewById(R.id.topic_del);
        tagLayout = findViewById(R.id.tag_layout);
    }

    /**
     * Builds a new icon drawable from the ic_topic vector with the given colour on each call.
     */
    public void setIconColor(int iconColor) {
        talkIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_topic, iconColor));
    }

    public void setTagText(String tagName){
        tagText.setText(tagName);
    }
}
