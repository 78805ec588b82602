/*
 * Builds a vertical feed card in code and fills it from a ContentData. The card has a header row
 * (an icon, a title and a subtitle), two rounded list containers and a bottom divider. initView
 * creates the view tree once and keeps the parts that binding needs in fields. bindData then sets
 * the header title, icon and icon size and fills one of the two containers. The topic list in
 * data.tags takes priority, so the comment list in data.comments is shown only when there are no
 * tags. Row views are hidden or reused rather than removed, so one instance can be rebound with
 * lists of any length.
 */
package com.dralaro.reader.find.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.feed.LinkGroupItem;

import app.model.ContentData;

public class RecommendTalkGodItemView extends LinearLayout {
    public Context context;
    public FrameLayout iconContainer;
    public RoundImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout talkContainer;
    public LinearLayout godContainer;
    public View dividerView;

    /**
     * Used only in the comment branch of bindData, as the radius passed to iconView.setRadius.
     */
    public int iconPadding;
    /**
     * Width and height of the header icon container; the comment branch also stretches the image
     * to this size so it fills the container.
     */
    public int iconSize;

    public RecommendTalkGodItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Children are added here in their final order (header, topic container, comment container,
     * divider); bindData only switches their visibility and content, never the order.
     */
    private void initView() {
        int padding = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        int paddingHor = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
        int dp2 = ResourceUtil.getDimen(R.dimen.dp_2);
        int dp4 = ResourceUtil.getDimen(R.dimen.dp_4);
        int dp6 = ResourceUtil.getDimen(R.dimen.dp_6);
        int dp8 = ResourceUtil.getDimen(R.dimen.dp_8);
        int dp12 = ResourceUtil.getDimen(R.dimen.dp_12);
        int dp16 = ResourceUtil.getDimen(R.dimen.dp_16);
        iconPadding = ResourceUtil.getDimen(R.dimen.dp_20);
        int iconInnerSize = ResourceUtil.getDimen(R.dimen.dp_30);
        iconSize = ResourceUtil.getDimen(R.dimen.dp_40);
        // Equals the 40dp icon container plus the 8dp gap before the title column (40 + 8 = 48),
        // so both containers and the divider start under the title text rather than under the
        // icon.
        int headerLeft = ResourceUtil.getDimen(R.dimen.dp_48);
        int headerHeight = ResourceUtil.getDimen(R.dimen.dp_56);

        // 外层容器
        LinearLayout.LayoutParams containerLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLp.leftMargin = ResourceUtil.getDimen(R.dimen.channel_list_margin_hor);
        containerLp.rightMargin = ResourceUtil.getDimen(R.dimen.channel_list_margin_hor);
        setLayoutParams(containerLp);
        setPadding(paddingHor, padding, paddingHor, padding);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        setOrientation(VERTICAL);

        // 头部栏
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setPadding(0, dp16, 0, 0);

        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerLayoutParams.rightMargin = dp4;

        addView(header, headerLayoutParams);

        iconContainer = new FrameLayout(context);
        // The 40dp container holds a 30dp image centred in it, which leaves a 5dp band on each
        // side where the container background set in the topic branch shows.
        LinearLayout.LayoutParams iconLayoutParams = new LayoutParams(iconSize, iconSize);
        header.addView(iconContainer, iconLayoutParams);

        iconView = new RoundImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setImageBitmap(ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_topic_white)));

        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(iconInnerSize, iconInnerSize);
        imageLayoutParams.gravity = Gravity.CENTER;
        iconContainer.addView(iconView, imageLayoutParams);

        // 标题层
        LinearLayout headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(VERTICAL);
        headerContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives the title column all the width the icon leaves; its
        // height matches the icon so the vertically centred text lines up with it.
        LinearLayout.LayoutParams titleLayoutParams = new LayoutParams(0, iconSize);
        titleLayoutParams.weight = 1;
        titleLayoutParams.leftMargin = dp8;

        header.addView(headerContainer, titleLayoutParams);

        titleView = new TextView(context);
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header5));
        titleView.setMaxLines(1);
        // Default title only; every bind that has a list sets the title again, because the comment
        // branch replaces it with another string.
        titleView.setText(ResourceUtil.getString(R.string.hot_talk_recommend));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = dp2;
        headerContainer.addView(titleView, titleLp);

        subtitleView = new TextView(context);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams subLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLp.topMargin = dp4;
        headerContainer.addView(subtitleView, subLp);


        // 话题容器
        talkContainer = new LinearLayout(context);
        talkContainer.setOrientation(VERTICAL);
        talkContainer.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_radius_8));
        talkContainer.setPadding(dp12, dp6, dp12, dp6);

        LinearLayout.LayoutParams talkLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        talkLp.leftMargin = headerLeft;
        talkLp.topMargin = dp8;
        addView(talkContainer, talkLp);

        // 大神推荐容器
        godContainer = new LinearLayout(context);
        godContainer.setOrientation(VERTICAL);
        godContainer.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_radius_8));
        godContainer.setPadding(dp12, dp6, dp12, dp6);

        // Reuses the topic container's LayoutParams object, so both containers get the 48dp left
        // and 8dp top margins, and any change to talkLp reaches both.
        addView(godContainer, talkLp);

        // 底部横线
        dividerView = new View(context);
        dividerView.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        LinearLayout.LayoutParams dividerLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.divider_line));
        dividerLp.leftMargin = headerLeft;
        dividerLp.topMargin = dp16;
        addView(dividerView, dividerLp);
    }

    /**
     * Lets the holder pass this divider to the shared card-background code.
     */
    public View getDividerView() {
        return dividerView;
    }

    /**
     * Null data returns at once and leaves the view exactly as the previous bind left it.
     */
    public void bindData(ContentData data) {
        if (data == null) {
            return;
        }

        // The subtitle shows data.title, while the bold title above it always comes from a string
        // resource.
        if (TextUtils.isEmpty(data.title)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(data.title);
            subtitleView.setVisibility(VISIBLE);
        }

        ArrayList<LinkGroupItem.LinkEntry> talks = data.tags;
        ArrayList<ContentData.CommentItem> gods = data.comments;
        // When both lists are empty, both containers are hidden and the method returns before the
        // title and icon are touched, so those keep whatever the last bind set.
        if ((talks == null || talks.size() == 0) && (gods == null || gods.size() == 0)) {
            godContainer.setVisibility(GONE);
            talkContainer.setVisibility(GONE);
            return;
        }

        // Each branch sets the title, icon and icon size in full, because the view may last have
        // been bound by the other branch.
        if (talks != null && talks.size() > 0) {

            talkContainer.setVisibility(VISIBLE);
            godContainer.setVisibility(GONE);

            titleView.setText(ResourceUtil.getString(R.string.hot_talk_recommend));
            iconView.setImageBitmap(ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_topic_white)));
            iconContainer.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_brancolor_main_d_radius));
            // The parent is the FrameLayout iconContainer, so the cast holds; the size goes back
            // to 30dp because the comment branch stretches it to iconSize.
            FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) iconView.getLayoutParams();
            iconLp.width = iconLp.height = ResourceUtil.getDimen(R.dimen.dp_30);
            iconView.setLayoutParams(iconLp);
            // Passes radius 0 here, where the comment branch sets iconPadding.
            iconView.setRadiusAndStroke(0, false);

            int size = talks.size();
            // Loops over whichever is longer, the tag list or the rows already present. Example: 3
            // kept rows and 2 tags give a count of 3, so rows 0 and 1 are rebound and row 2 is
            // hidden. With 1 row and 3 tags, rows 1 and 2 are created; addView appends, so each
            // new row's index equals i.
            int count = Math.max(size, talkContainer.getChildCount());
            for (int i = 0; i < count; i++) {
                if (i >= size) {
                    if (talkContainer.getChildAt(i) == null) {
                        break;
                    }
                    // Surplus rows are hidden, not removed, so a later and longer list can reuse
                    // them.
                    talkContainer.getChildAt(i).setVisibility(GONE);
                } else {
                    RecommendTalkContentView contentView;
                    if (talkContainer.getChildAt(i) != null) {
                        // Only this loop adds children to talkContainer, so every child is a
                        // RecommendTalkContentView.
                        contentView = (RecommendTalkContentView) talkContainer.getChildAt(i);
                        contentView.setVisibility(VISIBLE);
                    } else {
                        contentView = new RecommendTalkContentView(context);
                        talkContainer.addView(contentView);
                    }
                    contentView.bindData(talks.get(i));
                }
            }
        } else {
            if (gods == null || gods.size() <= 0) {
                return;
            }
            talkContainer.setVisibility(GONE);
            godContainer.setVisibility(VISIBLE);

            titleView.setText(ResourceUtil.getString(R.string.hot_god_recommend));
            iconView.setImageBitmap(ImageUtil.drawableToBitmap(ResourceUtil.getDrawable(R.drawable.ic_app_icon)));

            // The parent is iconContainer, a FrameLayout, so its params have this type. They are
            // edited in place; the topic branch sets its own size back.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
            layoutParams.width = layoutParams.height = iconSize;
            iconView.setRadius(iconPadding);

            // Uses the same reuse scheme as the topic loop, applied to the comment rows in
            // godContainer.
            int size = gods.size();
            int count = Math.max(size, godContainer.getChildCount());
            for (int i = 0; i < count; i++) {
                if (i >= size) {
                    if (godContainer.getChildAt(i) == null) {
                        break;
                    }
                    godContainer.getChildAt(i).setVisibility(GONE);
                } else {
                    RecommendGodContentView contentView;
                    if (godContainer.getChildAt(i) != null) {
                        // Only this loop adds children to godContainer, so the cast to
                        // RecommendGodContentView holds.
                        contentView = (RecommendGodContentView) godContainer.getChildAt(i);
                        contentView.setVisibility(VISIBLE);
                    } else {
                        contentView = new RecommendGodContentView(context);
                        godContainer.addView(contentView);
                    }
                    contentView.bindData(gods.get(i));
                }
            }
        }
    }
}
