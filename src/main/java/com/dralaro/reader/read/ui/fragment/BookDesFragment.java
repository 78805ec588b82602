/*
 * Builds a book description panel entirely in code: a rounded frame whose colours follow the
 * reader's night mode, holding a title bar, a scrolling description taken from the presenter and a
 * button under the scroll area. The two clickable views are stored in fields so that bindEvent,
 * which runs at the end of onCreateView, can attach handlers. The back arrow finishes the fragment
 * with no result code, and the read button sets RESULT_OK before finishing, so the caller can tell
 * the two apart.
 */
package com.dralaro.reader.read.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.publish.BookDesPresenter;
import app.ui.ImageHelper;
import reader.ad.ReadConfig;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class BookDesFragment extends BaseFragment<BookDesPresenter> {

    public static final String BUNDLE_DES = "BUNDLE_DES";
    public BKNTextView readContentView;
    public BKNImageView backButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The root asks for MATCH_PARENT width and a fixed R.dimen.dp_480 height, so the panel's
        // height comes from that dimension rather than from how long the description is.
        FrameLayout root = new FrameLayout(getContext());
        root.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_480))
        );

        // One colour is chosen here and reused for the back arrow tint, the title and the
        // description, so all three switch together between day and night.
        int textColor;
        if (ReadConfig.isNightMode()) {
            textColor = ReadConfig.TEXT_COLOR_80_NIGHT;
            root.setBackground(ImageHelper.createVerticalRoundRect(ReadConfig.getNightBgColor(), AppConstants.DP_24, true, false));
        } else {
            textColor = ReadConfig.TEXT_COLOR_80;
            root.setBackground(ImageHelper.createVerticalRoundRect(ReadConfig.getBgColor(), AppConstants.DP_24, true, false));
        }

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout titleBar = new LinearLayout(getContext());
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        // The right padding equals the 48dp width of the back button on the left, so the weighted,
        // centred title is centred on the whole bar and not just on the space after the arrow.
        titleBar.setPadding(0, 0, AppConstants.DP_48, 0);
        content.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_48));

        backButton = new BKNImageView(getContext());
        backButton.setPadding(AppConstants.DP_14, AppConstants.DP_14, AppConstants.DP_14, AppConstants.DP_14);
        // The arrow vector is tinted with the theme text colour, so it stays visible on both
        // background colours.
        backButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down, textColor));
        titleBar.addView(backButton, new LinearLayout.LayoutParams(AppConstants.DP_48, AppConstants.DP_48));

        BKNTextView title = new BKNTextView(getContext());
        title.getPaint().setFakeBoldText(true);
        // The dimension is passed with COMPLEX_UNIT_PX, so the value is used as raw pixels and is
        // not scaled a second time as sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(textColor);
        title.setText(ResourceUtil.getString(R.string.book_des));
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        // The zero height with weight 1 gives the scroll view all the height left between the
        // title bar and the read button, so a long description scrolls while the button stays in
        // view.
        content.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout scrollContent = new LinearLayout(getContext());
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scrollContent.setPadding(AppConstants.PADDING_H, 0, AppConstants.PADDING_H, AppConstants.DP_8);
        scrollView.addView(scrollContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        BKNTextView des = new BKNTextView(getContext());
        des.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        // The dimension is added as extra space between lines, and the multiplier of 1 leaves the
        // normal line height unchanged.
        des.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1);
        des.setTextColor(textColor);
        // The presenter's description must already be set when the view is created, because the
        // text is read only once here.
        des.setText(mPresenter.description);
        scrollContent.addView(des, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        readContentView = new BKNTextView(getContext());
        readContentView.getPaint().setFakeBoldText(false);
        readContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header4));
        // Unlike the other text, this colour does not follow night mode, because it sits on the
        // fixed brand-coloured button background.
        readContentView.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        readContentView.setText(ResourceUtil.getString(R.string.read_content));
        readContentView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.shape_bg_brancolor_main_radius));
        readContentView.setPadding(AppConstants.DP_60, AppConstants.DP_12, AppConstants.DP_60, AppConstants.DP_12);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.topMargin = AppConstants.DP_36;
        buttonParams.bottomMargin = AppConstants.DP_24;
        // The button is added to the outer column, not to the scrolling content, so it is placed
        // below the scroll view.
        content.addView(readContentView, buttonParams);
        // This must come after both backButton and readContentView are assigned, because bindEvent
        // dereferences both fields.
        bindEvent();
        return root;
    }

    private void bindEvent() {
        backButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
        readContentView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The result code is set before finish so that the caller receives RESULT_OK.
                // Closing with the back arrow skips this step.
                setResultCode(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return "书籍简介";
    }
}
