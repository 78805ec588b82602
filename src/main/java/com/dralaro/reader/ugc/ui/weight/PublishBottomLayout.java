/*
 * Bottom bar for the publish screen, built in code: a picture-picker icon, a book-picker icon and
 * a right-aligned character count. It sets its own FrameLayout params, so inside a FrameLayout it
 * spans the width at title-bar height and sits at the bottom. The buttons start with click
 * handlers that only show a toast, and callers replace them through the public fields.
 * setTextCount rewrites the counter text.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;

/**
 * 选图、选书按钮，以及字数提示控件
 */
public class PublishBottomLayout extends LinearLayout {
    public ImageView pictureButton;
    public ImageView bookButton;
    public TextView countText;

    public PublishBottomLayout(Context context) {
        this(context, null);
    }

    public PublishBottomLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Overwrites any params from XML. The gravity only takes effect if the parent is a
        // FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.titlebar_height));
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        initViews();
    }

    private void initViews() {
        // One params object is shared by both icons, so both get the same 24dp left margin, and
        // editing it changes both.
        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        VectorDrawable picIcon = ImageUtil.getVectorDrawable(R.drawable.ic_chose_pic, ResourceUtil.getColor(R.color.Text_80),
                ResourceUtil.getDimen(R.dimen.dp_24));
        VectorDrawable bookIcon = ImageUtil.getVectorDrawable(R.drawable.ic_chose_book, ResourceUtil.getColor(R.color.Text_80),
                ResourceUtil.getDimen(R.dimen.dp_24));
        iconLP.setMargins(ResourceUtil.getDimen(R.dimen.dp_24), 0, 0, 0);
        pictureButton = new BKNImageView(getContext());
        bookButton = new BKNImageView(getContext());
        pictureButton.setImageDrawable(picIcon);
        bookButton.setImageDrawable(bookIcon);
        pictureButton.setLayoutParams(iconLP);
        bookButton.setLayoutParams(iconLP);

        countText = new TextView(getContext());
        // A weight of 1 lets the text take all remaining width, and END gravity pushes it to the
        // right edge, 16dp in from it.
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1);
        textLP.setMargins(0, 0, ResourceUtil.getDimen(R.dimen.dp_16), 0);
        countText.setGravity(Gravity.END);
        countText.setLayoutParams(textLP);
        // getDimen returns pixels, so the size is applied in px to avoid scaling it twice.
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        countText.setTextColor(ResourceUtil.getColor(R.color.Text_16));

        addView(pictureButton);
        addView(bookButton);
        addView(countText);
        // Sets the counter text to show 0 at once instead of leaving it empty.
        setTextCount(0);

        // Toast-only handlers by default. PublishLayout's floating bar forwards to these buttons
        // through performClick, so replacing these listeners changes both bars.
        pictureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.select_picture));
            }
        });
        bookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.select_book));
            }
        });
    }

    public void setTextCount(int count) {
        // Formats the counter from a string resource with count as its argument.
        countText.setText(ResourceUtil.getString(R.string.publisher_editor_text_count, count));
    }
}
