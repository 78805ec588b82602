/*
 * A card that shows a title, a row of up to four works (each an AuthorWorkItemView) and an
 * optional see-all button. Every constructor runs initView, which inflates item_book_works into
 * this FrameLayout, looks up the child views, and styles the card, the top mask and the see-all
 * button. Callers then use setWorks or setWorksWithMargin, which rebuild the work items from
 * scratch on each call; a null list hides the whole card.
 */
package com.dralaro.reader.user.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.user.ui.widget.AuthorWorkItemView;
import com.dralaro.reader.widget.view.CommonRadiusMaskView2;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.api.AppConstants;

import app.ui.ImageHelper;

public class AuthorWorksView extends FrameLayout {
    public TextView titleView;
    public LinearLayout worksGroup;
    public CommonRadiusMaskView2 topRadiusMask;
    public TextView seeAllView;

    public AuthorWorksView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Both flags are true, the same combination ChapterRelationBookItemView uses for an item
        // that is both first and last in its list.
        setBackground(ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk),ResourceUtil.getDimen(R.dimen.app_content_corner_radius), true, true));

        // Because this is passed as the root, the layout's views are attached directly under this
        // FrameLayout, which lets the findViewById calls below find them.
        inflate(getContext(), R.layout.item_book_works, this);
        titleView = findViewById(R.id.book_works_tag);
        seeAllView = (TextView)findViewById(R.id.tv_seeall);
        worksGroup = findViewById(R.id.book_works_group);
        topRadiusMask = findViewById(R.id.work_top_radio_mask);
        topRadiusMask.roundBottomOnly();
        // The see-all button gets a dp_0_5 DividedLine stroke, a dp_400 radius and a light
        // float-card fill. ChapterRelationBookItemView uses the same arguments for its action
        // button.
        Drawable drawable = ImageUtil.getShapeRoundBg(
                ResourceUtil.getDimen(R.dimen.dp_0_5),
                ResourceUtil.getColor(R.color.DividedLine),
                ResourceUtil.getDimen(R.dimen.dp_400),
                ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        seeAllView.setBackground(drawable);
        VectorDrawable vectorDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right,
                ResourceUtil.getColor(R.color.Text_40),
                ResourceUtil.getDimen(R.dimen.dp_10));
        // setCompoundDrawables draws the arrow at the drawable's existing bounds, not its
        // intrinsic size, so the arrow shows at whatever size getVectorDrawable gave it.
        seeAllView.setCompoundDrawables(null,null,vectorDrawable,null);
    }

    public void setWorks(List<SimpleBookBean> works, String title, boolean showSeeAll) {
        // Uses DP_16 as the default left margin for both the title and the items.
        setWorksWithMargin(works, title, showSeeAll, AppConstants.DP_16);
    }

    public void setWorksWithMargin(List<SimpleBookBean> works, String title, boolean showSeeAll, int tagMargin) {
        // Only null hides the card. An empty list still shows the title and, if requested, the
        // see-all button, with no items.
        if (works == null) {
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
            titleView.setText(title);
            ((LinearLayout.LayoutParams)titleView.getLayoutParams()).leftMargin = tagMargin;
            // Old items are removed first, so repeated calls replace the row instead of appending
            // to it.
            worksGroup.removeAllViews();
            // At most four works are shown: a list of six gives four items, and a list of two
            // gives two.
            int length = Math.min(works.size(), 4);
            seeAllView.setVisibility(showSeeAll ? VISIBLE : GONE);
            // Every item gets the same width, the screen width minus dp_132. For example, a 1080px
            // screen with dp_132 at 396px gives 684px.
            int defaultWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_132);
            for (int i = 0; i < length; i++) {
                AuthorWorkItemView itemView = new AuthorWorkItemView(getContext());
                itemView.setBookWithLeftMargin(works.get(i), defaultWidth, tagMargin);
                worksGroup.addView(itemView);
            }
        }
    }

    public AuthorWorksView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AuthorWorksView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public AuthorWorksView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

}
