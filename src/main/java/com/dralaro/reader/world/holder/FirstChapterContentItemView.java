/*
 * Lays out a chapter card with a bold single-line title, a multi-line body and a centred continue
 * row of text plus a right arrow. recycleItem creates and adds every child view and stores three
 * of them in fields; unbindItem then fills title and body from a CountItem and makes the continue
 * row open the reader for that item's book. recycleItem must therefore run before unbindItem,
 * which dereferences those fields.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.weiget.SkinLinearLayout;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.feed.CountItem;

import app.permission.AppRouter;

import app.theme.ThemeStyle;

public class FirstChapterContentItemView extends SkinLinearLayout<CountItem> {

    /**
     * Assigned in recycleItem and null until it has run, like the two fields below.
     */
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout continueLayout;

    public FirstChapterContentItemView(@NonNull Context context) {
        super(context);
    }


    @Override
    public void recycleItem(ThemeStyle curStyle) {

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(getContext());
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        // Long titles stay on one line.
        titleView.setSingleLine();
        // Thickens the text through the paint rather than by switching to a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        LayoutParams titleViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, titleViewParams);

        subtitleView = new TextView(getContext());
        subtitleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        // Adds the LineSpace_Header3 dimension as extra spacing between lines and multiplies line
        // height by 1.5.
        subtitleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Header3), 1.5f);
        LayoutParams subtitleViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Separates the body from the title above it.
        subtitleViewParams.topMargin = AppConstants.DP_20;
        addView(subtitleView, subtitleViewParams);

        // 继续阅读下一章
        continueLayout = new LinearLayout(getContext());
        continueLayout.setOrientation(LinearLayout.HORIZONTAL);
        continueLayout.setGravity(Gravity.CENTER);
        // Only top padding, separating the continue row from the body; centre gravity keeps the
        // text and arrow together in the middle.
        continueLayout.setPadding(0,AppConstants.DP_18,0,0);
        LayoutParams continueParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(continueLayout, continueParams);

        TextView tv = new TextView(getContext());
        tv.setTextColor(ResourceUtil.getColor(R.color.first_chapter_content));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
        tv.setText(ResourceUtil.getString(R.string.continue_next_chapter));
        LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        continueLayout.addView(tv, tlp);

        ImageView ivArrow = new ImageView(getContext());
        // The vector arrow is tinted with the same first_chapter_content colour as the text beside
        // it.
        Drawable arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.first_chapter_content));
        ivArrow.setImageDrawable(arrowDrawable);
        LayoutParams ivLp = new LayoutParams(AppConstants.DP_12, AppConstants.DP_12);
        ivLp.leftMargin = AppConstants.DP_12;
        continueLayout.addView(ivArrow, ivLp);
    }

    @Override
    public void unbindItem(ThemeStyle curStyle, final CountItem item) {
        // Only the texts and the click target change per item; the views built in recycleItem are
        // reused.
        titleView.setText(item.title);
        subtitleView.setText(item.content);
        // The handler captures this item, so a tap opens the book bound most recently, passing a
        // fixed 2 as the second argument to startReadingChapter.
        continueLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.startReadingChapter(item.bookId,2);
            }
        });
    }

}
