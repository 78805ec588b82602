/*
 * Builds, entirely in code, one card of the reader's retention popup: a 76dp header strip holding
 * the cover, a title/author/info column and an add-to-shelf button, then a category line and an
 * intro that fills the remaining height. Every constructor runs initViews, so all children exist
 * before any data arrives. bindData fills the texts and loads the cover, and the cover's blurred
 * colour becomes this view's own rounded background. applyNightMode recolours each child and sets
 * isNightMode, which the cover callback reads only when the bitmap arrives, so it must run before
 * that point for the background to match.
 */
package com.dralaro.reader.read.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.bookinfo.BookInfoFormatter;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.ui.BitmapUtil;
import app.ui.ImageHelper;
import app.reader.chapter.ReaderItemData;
import app.model.BookInfo;

/**
 * 阅读器挽留的弹窗单个item视图
 */
public class RetainedPopupItemView extends ConstraintLayout {
    /**
     * Assigned in initViews and public, so other code can reach the children directly, for example
     * to attach a click listener to addToShelfView.
     */
    public BKNTextView titleView; // 标题
    public BKNTextView authorView; // 作者
    public BKNTextView infoView; // 书籍信息
    public BKNTextView addToShelfView; // 加入书架
    public BookCoverView coverView; // 封面
    public BKNTextView tagView; // 标签
    public BKNTextView introView; // 简介
    public View cardBackground; // 卡片背景
    /**
     * Only the two-argument constructor sets this; the AttributeSet constructors leave it false,
     * which gives the 6-line limit.
     */
    public boolean isExpanded; // 为true时简介最多显示10行，否则6行
    /**
     * Read inside bindData's cover callback to choose the blur colour for the background.
     */
    public boolean isNightMode; // 是否切换到夜间模式

    public RetainedPopupItemView(Context context, boolean isExpanded) {
        super(context);
        // Must be assigned before initViews, because initViews reads it when it sets the intro's
        // maximum lines.
        this.isExpanded = isExpanded;
        initViews();
    }

    private void initViews() {
        // Children constrain against this view's own id (topToTop = getId() and so on), so the id
        // has to exist before their LayoutParams are built.
        setId(View.generateViewId());
        // 内容背景
        cardBackground = new View(getContext());
        cardBackground.setId(View.generateViewId());
        cardBackground.setBackground(
                ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light),
                        AppConstants.DP_12, true, false));
        // The strip has a fixed height; the cover, the text column and the button tie both top and
        // bottom to it, so each is centred vertically inside it.
        ConstraintLayout.LayoutParams cardBackgroundLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_76));
        cardBackgroundLP.topToTop = getId();
        // Added first, so it draws beneath the cover, the column and the button.
        addView(cardBackground, cardBackgroundLP);
        // 书籍封面
        coverView = new BookCoverView(getContext());
        coverView.setId(View.generateViewId());
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_45));
        ConstraintLayout.LayoutParams coverViewLP = new ConstraintLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_45), ResourceUtil.getDimen(R.dimen.dp_60));
        coverViewLP.startToStart = getId();
        coverViewLP.topToTop = cardBackground.getId();
        coverViewLP.setMarginStart(AppConstants.DP_8);
        // With top and bottom both tied to the card, the 60dp-high cover sits centred in the 76dp
        // strip.
        coverViewLP.bottomToBottom = cardBackground.getId();
        addView(coverView, coverViewLP);
        // 加入书架
        addToShelfView = new BKNTextView(getContext());
        addToShelfView.setId(View.generateViewId());
        addToShelfView.setBackground(
                ImageUtil.getShapeRoundBg(
                        ResourceUtil.getDimen(R.dimen.dp_0_5),
                        ResourceUtil.getColor(R.color.DividedLine),
                        AppConstants.DP_24,
                        ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light)));
        addToShelfView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        addToShelfView.setText(ResourceUtil.getString(R.string.add_to_shelf));
        addToShelfView.setGravity(Gravity.CENTER);
        addToShelfView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        ConstraintLayout.LayoutParams addToShelfLp = new ConstraintLayout.LayoutParams(
                ResourceUtil.getDimen(R.dimen.dp_76),
                ResourceUtil.getDimen(R.dimen.dp_24)
        );
        // Pinned to the end edge, 12dp in, and centred vertically in the card like the cover.
        addToShelfLp.endToEnd = getId();
        addToShelfLp.topToTop = cardBackground.getId();
        addToShelfLp.bottomToBottom = cardBackground.getId();
        addToShelfLp.setMarginEnd(AppConstants.DP_12);
        addView(addToShelfView, addToShelfLp);
        // 数据线性布局
        LinearLayout dataLayout = new LinearLayout(getContext());
        dataLayout.setGravity(Gravity.CENTER_VERTICAL);
        dataLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with start and end constraints stretches the column between the cover and the
        // button, so long single-line texts ellipsize instead of running under the button.
        ConstraintLayout.LayoutParams dataLayoutLP = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        dataLayoutLP.topToTop = cardBackground.getId();
        dataLayoutLP.bottomToBottom = cardBackground.getId();
        dataLayoutLP.startToEnd = coverView.getId();
        dataLayoutLP.endToStart = addToShelfView.getId();
        dataLayoutLP.leftMargin = AppConstants.DP_12;
        dataLayoutLP.rightMargin = AppConstants.DP_12;
        addView(dataLayout, dataLayoutLP);
        // 书籍标题
        titleView = new BKNTextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title has no margin, so it uses plain ViewGroup.LayoutParams; the author and info
        // rows below get 3dp top gaps through LinearLayout.LayoutParams.
        dataLayout.addView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 作者
        authorView = new BKNTextView(getContext());
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        authorView.setTextColor(ResourceUtil.getColor(R.color.UserName));
        authorView.setSingleLine();
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams authorViewLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        authorViewLP.topMargin = AppConstants.DP_3;
        dataLayout.addView(authorView, authorViewLP);
        // 书籍信息
        infoView = new BKNTextView(getContext());
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        infoView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        infoView.setSingleLine();
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams infoViewLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoViewLP.topMargin = AppConstants.DP_3;
        dataLayout.addView(infoView, infoViewLP);

        // 标签
        tagView = new BKNTextView(getContext());
        tagView.setId(View.generateViewId());
        tagView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        // Bold is faked on the paint rather than by changing the typeface.
        tagView.getPaint().setFakeBoldText(true);
        tagView.setSingleLine();
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_4);
        ConstraintLayout.LayoutParams tagLp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tag starts 24dp below the card and spans the full width less 16dp on each side.
        tagLp.topToBottom = cardBackground.getId();
        tagLp.startToStart = getId();
        tagLp.endToEnd = getId();
        tagLp.topMargin = AppConstants.DP_24;
        tagLp.leftMargin = AppConstants.DP_16;
        tagLp.rightMargin = AppConstants.DP_16;
        addView(tagView, tagLp);
        // 简介
        introView = new BKNTextView(getContext());
        introView.setId(View.generateViewId());
        // 展开时最多10行，否则最多6行
        introView.setMaxLines(isExpanded ? 10 : 6);
        introView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        introView.setEllipsize(TextUtils.TruncateAt.END);
        introView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1.0f);
        introView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
        introView.setGravity(Gravity.TOP);
        // A 0x0 size with top, start, end and bottom all constrained makes the intro fill the
        // space between the tag and this view's bottom; text beyond the line limit is cut with an
        // ellipsis.
        ConstraintLayout.LayoutParams introLp = new ConstraintLayout.LayoutParams(0, 0);
        // The side insets come from padding rather than margins, so the view itself still spans
        // the full constrained width.
        introView.setPadding(AppConstants.DP_16, AppConstants.DP_12, AppConstants.DP_16, 0);
        introLp.topToBottom = tagView.getId();
        introLp.startToStart = getId();
        introLp.endToEnd = getId();
        introLp.bottomToBottom = getId();
        addView(introView, introLp);
    }

    /**
     * 绑定数据
     *
     * @param item 推荐书籍
     */
    @SuppressLint("SetTextI18n")
    public void bindData(ReaderItemData.PopupItem item) {
        // Every field is read directly from item, so item must not be null.
        titleView.setText(item.bookName);
        authorView.setText(item.authorName);
        int sceenWidth = ScreenUtil.getScreenWidth();
        int leftRightMargin = AppConstants.DP_16;
        int coverViewWidth = ResourceUtil.getDimen(R.dimen.dp_68);
        int TagAndOtherViewMaxWidth = ResourceUtil.getDimen(R.dimen.dp_96);
        // Sample numbers: if DP_16 is 48px, dp_68 is 204px and dp_96 is 288px on a 1080px-wide
        // screen, then maxWidth is 1080 - 96 - 204 - 288 = 492px.
        int maxWidth = sceenWidth - leftRightMargin * 2 - coverViewWidth - TagAndOtherViewMaxWidth;
        // The info row is built from a BookInfo holding the item's author, name, word count and
        // state text, with maxWidth passed as its width limit.
        BookInfoFormatter.setEllipsizedInfo(infoView, new BookInfo(item.authorName, item.bookName, item.wordCount, item.stateText), maxWidth, false);
        tagView.setText(item.category);
        introView.setText(item.text);
        // 加载封面图片
        ImageLoader.loadPathFull(item.coverUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String s, @NonNull Bitmap bitmap) {
                coverView.setCoverBitmap(bitmap);
                // 设置背景颜色
                BitmapUtil.blurBitmap(item.coverUrl, bitmap, 1, isNightMode, new BitmapUtil.BlurCallback() {
                    @Override
                    public void onResult(int color) {
                        // Sets the background of this whole view, not of cardBackground: a rounded
                        // rectangle in the blur colour with a zero stroke.
                        setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_12, color));
                    }
                });
            }

            @Override
            public void onDrawableLoaded(String s, @Nullable Drawable drawable) {

            }
        }, ResourceUtil.getDimen(R.dimen.dp_45), ResourceUtil.getDimen(R.dimen.dp_60), ImageLoader.getDefaultConfig());
    }

    public RetainedPopupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RetainedPopupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 切换成夜间模式
     */
    public void applyNightMode() {
        // Set first so that a cover callback still pending picks the night blur colour.
        isNightMode = true;
        cardBackground.setBackground(
                ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night), AppConstants.DP_12, true, false));
        addToShelfView.setBackground(
                ImageUtil.getShapeRoundBg(
                        ResourceUtil.getDimen(R.dimen.dp_0_5),
                        ResourceUtil.getColor(R.color.DividedLine_night),
                        AppConstants.DP_24,
                        ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night)));
        addToShelfView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60_night));
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80_night));
        authorView.setTextColor(ResourceUtil.getColor(R.color.UserName_night));
        infoView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40_night));
        tagView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80_night));
        introView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80_night));
        // Dims the cover to half opacity. The class has no matching method to restore the day
        // colours or this alpha.
        coverView.setAlpha(0.5f);
    }
}
