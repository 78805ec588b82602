/*
 * A rounded, centered pill that shows an icon before one line of text. setData starts loading the
 * icon from the ActionInfo URL and sets the text at once. The icon is shown when a bitmap arrives
 * and hidden when the loader reports through onDrawableLoaded instead.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

public class RoleDetailActionView extends LinearLayout {
    public BKNImageView iconView;
    public BKNTextView textView;

    public RoleDetailActionView(@NonNull Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        // dp_10 is used as the top and bottom padding of the pill.
        int textIconMargin = ResourceUtil.getDimen(R.dimen.dp_10);
        int paddingH = UiConstants.PADDING_H;
        setOrientation(HORIZONTAL);
        setPadding(paddingH, textIconMargin, paddingH, textIconMargin);
        setGravity(Gravity.CENTER);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_newusertimetop_radius));
        iconView = new BKNImageView(context);
        LayoutParams p = new LayoutParams(UiConstants.ICON_SIZE, UiConstants.ICON_SIZE);
        p.rightMargin = UiConstants.ACTION_ICON_RIGHT_MARGIN;
        addView(iconView, p);

        textView = new BKNTextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.ACTION_TEXT_SIZE);
        textView.setTextColor(UiConstants.ACTION_TEXT_COLOR);
        textView.setSingleLine();
        // Long text stays on one line and is cut with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(ActionInfo info) {
        // Loading runs asynchronously, so the text appears before the icon, and the icon keeps its
        // earlier visibility until a callback runs.
        ImageLoader.loadPathWithCallback(info.iconUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String uri, @NonNull Bitmap bitmap) {
                iconView.setImageBitmap(bitmap);
                iconView.setVisibility(VISIBLE);
            }

            @Override
            public void onDrawableLoaded(String uri, @Nullable Drawable d) {
                // Hiding with GONE removes the icon and its right margin, so no gap is left before
                // the text.
                iconView.setVisibility(GONE);
            }
        });

        textView.setText(info.text);
    }

    /**
     * Holds the data for one action; setData reads only iconUrl and text, and scheme and type are
     * stored but not read in this class.
     */
    public static class ActionInfo {
        public String iconUrl;
        public String text;
        public String scheme;
        public int type;

        public ActionInfo(String iconUrl, String text, String scheme, int type) {
            this.iconUrl = iconUrl;
            this.text = text;
            this.scheme = scheme;
            this.type = type;
        }
    }
}
