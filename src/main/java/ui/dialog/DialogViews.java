/*
 * Builds the stock views for a BaseDialog's header, body and footer slots: body text, a title, and
 * two- or three-button footers. Each view is created from the application context returned by
 * Util.getApp. It is styled from resources with separate day and night colours and given
 * FrameLayout params to match the dialog's containers. Footer buttons report taps through one
 * DialogCallback, passing a button code and the caller's tag: 11 for the right button, 12 for the
 * left and 13 for the neutral one.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import span.ClickableLinkSpan;
import span.LinkMovement;

public class DialogViews {
    public static final int NO_VALUE = -1;

    public static View createText(String text, SpannableStringBuilder builder) {
        return createTextView(text, builder, false);
    }

    /**
     * Non-empty text wins over the spannable. With empty text and a null builder, the view is left
     * blank.
     */
    public static View createTextView(String text, SpannableStringBuilder builder, boolean isNightMode) {
        Context context = Util.getApp();
        TextView view = new TextView(context);

        int colorId = isNightMode ? R.color.Text_40_night : R.color.Text_40;
        view.setTextColor(ResourceUtil.getColor(colorId));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        // Adds the dimension as extra spacing with a multiplier of 1, keeping the font's normal
        // line height.
        view.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal3), 1f);
        view.setGravity(Gravity.CENTER_VERTICAL);

        DialogMargins.applyDefaultMargins(view);
        if (TextUtils.isEmpty(text)) {
            if (builder != null) {
                view.setText(builder);
                ClickableLinkSpan[] spans = builder.getSpans(0, builder.length(), ClickableLinkSpan.class);
                // The view gets LinkMovement and a transparent highlight only when the spannable
                // holds ClickableLinkSpan spans; the highlight hides the selection colour when a
                // link is tapped.
                if (spans != null && spans.length > 0) {
                    view.setHighlightColor(Color.TRANSPARENT);
                    view.setMovementMethod(new LinkMovement());
                }
            }
        } else {
            view.setText(text);
        }
        return view;
    }

    public static ViewGroup createDefaultFooter(final DialogCallback callback) {
        String leftText = ResourceUtil.getString(R.string.btn_cancel);
        String rightText = ResourceUtil.getString(R.string.btn_ok);
        // Cancel goes on the left and OK on the right, and the callback receives a null tag.
        return createFooter(leftText, rightText, callback, null);
    }

    public static ViewGroup createFooter(String leftText, String rightText, DialogCallback callback, Object tag) {
        return createFooterLayout(leftText, rightText, callback, tag, false);
    }

    public static ViewGroup createFooterLayout(String leftText, String rightText, final DialogCallback callback,
                                               final Object tag, boolean isNightMode) {
        Context context = Util.getApp();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_base_footer, null);
        TextView rightView = layout.findViewById(R.id.dialog_base_footer_right);
        final TextView leftView = layout.findViewById(R.id.dialog_base_footer_left);
        // Tracks whether the left button stays, which decides the night styling below.
        boolean withBothButtons = true;

        // An empty or null left text leaves a single right button: the left view and the centre
        // view are hidden. In day mode the right button takes the light card background and
        // Text_80 colour.
        if (TextUtils.isEmpty(leftText)) {
            withBothButtons = false;
            layout.findViewById(R.id.dialog_base_footer_center).setVisibility(View.GONE);
            leftView.setVisibility(View.GONE);
            if (!isNightMode) {
                rightView.setBackgroundResource(R.drawable.shape_reading_bg_floatcontentcard_light_radius);
                rightView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
            }
        } else {
            leftView.setText(leftText);
            // A null callback leaves both buttons without click handlers, but they still show.
            if (callback != null) {
                leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // left button
                        callback.onClick(12, tag);
                    }
                });
            }
        }

        rightView.setText(rightText);
        if (callback != null) {
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // right button
                    callback.onClick(11, tag);
                }
            });
        }

        // Night mode restyles after both branches. With two buttons the right one gets the main
        // night shape and the left one the light card; a lone right button gets the light card.
        if (isNightMode) {
            if (withBothButtons) {
                leftView.setBackgroundResource(R.drawable.shape_reading_bg_floatcontentcard_light_radius_night);
                leftView.setTextColor(ResourceUtil.getColor(R.color.Text_80_night));
                rightView.setBackgroundResource(R.drawable.shape_brancolor_main_main_radius_night);
                rightView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite_night));
            } else {
                rightView.setBackgroundResource(R.drawable.shape_reading_bg_floatcontentcard_light_radius_night);
                rightView.setTextColor(ResourceUtil.getColor(R.color.Text_80_night));
            }
        }

        // The layout is inflated without a parent, so its size and margins are set here: a fixed
        // height plus top and bottom margins from dimension resources.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.dialog_btn_area_height));
        params.topMargin = ResourceUtil.getDimen(R.dimen.dialog_btn_margin_top);
        params.bottomMargin = ResourceUtil.getDimen(R.dimen.dialog_btn_margin_bottom);
        layout.setLayoutParams(params);
        return layout;
    }


    public static ViewGroup createThreeButtonFooter(String leftText, String neutralText, String rightText,
                                                    final DialogCallback callback, final Object object) {
        return createThreeButtonLayout(leftText, neutralText, rightText, callback, object, false);
    }

    public static ViewGroup createThreeButtonLayout(String leftText, String neutralText, String rightText,
                                                    final DialogCallback callback, final Object object,
                                                    boolean isNightMode) {
        // Any empty text drops to the two-button footer and loses the neutral button. An empty
        // neutral text gives left and right buttons, and an empty left text gives a right button
        // alone. An empty right text gives a left button and a blank right one.
        if (TextUtils.isEmpty(neutralText) || TextUtils.isEmpty(leftText) || TextUtils.isEmpty(rightText)) {
            return createFooterLayout(leftText, rightText, callback, object, isNightMode);
        }

        Context context = Util.getApp();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_base_footer_three, null);

        TextView rightView = layout.findViewById(R.id.dialog_base_footer_right);
        TextView neutralView = layout.findViewById(R.id.dialog_base_footer_neutral);
        final TextView leftView = layout.findViewById(R.id.dialog_base_footer_left);

        rightView.setText(rightText);
        if (callback != null) {
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onClick(11, object);
                }
            });
        }

        neutralView.setText(neutralText);
        if (callback != null) {
            neutralView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // neutral button
                    callback.onClick(13, object);
                }
            });
        }

        leftView.setText(leftText);
        if (callback != null) {
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onClick(12, object);
                }
            });
        }

        // Unlike the two-button footer, this one wraps its height instead of using
        // dialog_btn_area_height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ResourceUtil.getDimen(R.dimen.dialog_btn_margin_top);
        params.bottomMargin = ResourceUtil.getDimen(R.dimen.dialog_btn_margin_bottom);
        layout.setLayoutParams(params);

        // Night mode gives the right button the main shape, and the left and neutral buttons the
        // shared light card and Text_80_night colour. Day mode keeps the layout's own styling.
        if (isNightMode) {
            rightView.setBackgroundResource(R.drawable.shape_brancolor_main_main_radius_night);
            rightView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite_night));
            int textColorSecondary80 = ResourceUtil.getColor(R.color.Text_80_night);
            leftView.setBackgroundResource(R.drawable.shape_reading_bg_floatcontentcard_light_radius_night);
            leftView.setTextColor(textColorSecondary80);
            neutralView.setBackgroundResource(R.drawable.shape_reading_bg_floatcontentcard_light_radius_night);
            neutralView.setTextColor(textColorSecondary80);
        }
        return layout;
    }

    public static View createTitle(String title) {
        return createTitleView(title, false);
    }

    /**
     * Returns null for an empty or null title, and BaseDialog's header step skips a null view, so
     * no header slot is filled.
     */
    public static View createTitleView(String title, boolean isNightMode) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        Context context = Util.getApp();
        TextView view = new TextView(context);

        view.setTextColor(ResourceUtil.getColor(isNightMode ? R.color.Text_80_night : R.color.Text_80));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        view.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Header3), 1);
        // The bold look comes from the paint's fake-bold flag, not a bold typeface.
        view.getPaint().setFakeBoldText(true);
        // CENTER combined with BOTTOM centres the text horizontally and places it at the bottom of
        // its box.
        view.setGravity(Gravity.CENTER | Gravity.BOTTOM);

        DialogMargins.applyTitleMargins(view);
        view.setText(title);
        return view;
    }
}
