/*
 * Builds a gift-exchange card in code and binds a CardExchange to it. initView sizes a 16:9 image
 * area and a horizontal row of four equal gift slots, with the fourth hidden by default. bind
 * highlights selected cards, then shows either a single product image loaded asynchronously when
 * type is "1", or up to four gift slots otherwise. Every tap goes to the CardExchangeListener with
 * the card position and a gift index, where -1 means the card itself. A token field ties each
 * image load to the bind that started it.
 */
package com.dralaro.reader.card.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.card.ui.view.CardExchangeContentView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import q1.CardExchange;

import r1.CardExchangeListener;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

public class CardExchangeItemView extends LinearLayout {
    /**
     * Both backgrounds are created once, and bind swaps between them according to the selection
     * flag.
     */
    public Drawable               highlightBackground;
    public Drawable               normalBackground;
    /**
     * This is the screen width minus 48dp. The image height and the gift slot width both derive
     * from it, and it is the requested decode width for the product image.
     */
    public int                    itemWidth;
    public int                    itemHeight;
    public BKNTextView            titleView;
    public BKNTextView            descView;
    public RoundImageView         picView;
    public BKNHorizontalScrollView        contentScrollView;
    public CardExchangeContentView firstContentView;
    public CardExchangeContentView secondContentView;
    public CardExchangeContentView thirdContentView;
    public CardExchangeContentView fourthContentView;
    private Object                picBindToken;

    public CardExchangeItemView(Context context) {
        super(context);
        initView(context);
    }

    public CardExchangeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardExchangeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        highlightBackground = ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_dark_radius_18);
        normalBackground = ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18);
        itemWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_48);
        // Integer 16:9 ratio: for an itemWidth of 1000px the height is 9000 / 16 = 562px, which is
        // also the image's fixed height and decode height.
        itemHeight = itemWidth * 9 / 16;
        // The three slots share the width left after subtracting 40dp. With itemWidth at 1000px
        // and 40dp at 120px, each slot is 880 / 3 = 293px.
        int mediumWidth = (itemWidth - ResourceUtil.getDimen(R.dimen.dp_40)) / 3;

        setOrientation(LinearLayout.VERTICAL);
        setPadding(UiConstants.CARD_HORIZONTAL_PADDING, UiConstants.CARD_VERTICAL_PADDING, UiConstants.CARD_HORIZONTAL_PADDING, ResourceUtil.getDimen(R.dimen.dp_28));
        setBackground(normalBackground);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = UiConstants.ITEM_SPACING;
        setLayoutParams(params);

        // 标题
        titleView = new BKNTextView(context);
        titleView.setPadding(0, UiConstants.CARD_TOP_PADDING, 0, UiConstants.CARD_TOP_PADDING);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_HEADLINE);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, titleParams);
        // 描述
        descView = new BKNTextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_ACTION);
        descView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1);
        LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(descView, descParams);

        // 单品图
        picView = new RoundImageView(context);
        // Starts hidden. In bind, only a successful load for the current token shows it, and a
        // failed one hides it.
        picView.setVisibility(View.GONE);
        picView.setRadiusAndStroke(UiConstants.SMALL_SPACING, false);
        picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams picParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        picParams.topMargin = UiConstants.CONTENT_TOP_MARGIN;
        addView(picView, picParams);

        // 中小礼品
        contentScrollView = new BKNHorizontalScrollView(context);
        // The gift row scrolls horizontally without a scrollbar and stays hidden until bind finds
        // at least one gift.
        contentScrollView.setVisibility(View.GONE);
        contentScrollView.setHorizontalScrollBarEnabled(false);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = UiConstants.CONTENT_TOP_MARGIN;
        addView(contentScrollView, contentParams);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // A single horizontal LinearLayout is the scroll view's only child, holding the four slots
        // in index order 0 to 3.
        contentScrollView.addView(contentLayout, contentLayoutParams);
        firstContentView = new CardExchangeContentView(context);
        LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(mediumWidth, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(firstContentView, firstParams);
        secondContentView = new CardExchangeContentView(context);
        LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(mediumWidth, LayoutParams.WRAP_CONTENT);
        secondParams.leftMargin = UiConstants.GIFT_SPACING;
        contentLayout.addView(secondContentView, secondParams);
        thirdContentView = new CardExchangeContentView(context);
        LinearLayout.LayoutParams thirdParams = new LinearLayout.LayoutParams(mediumWidth, LayoutParams.WRAP_CONTENT);
        thirdParams.leftMargin = UiConstants.GIFT_SPACING;
        contentLayout.addView(thirdContentView, thirdParams);
        fourthContentView = new CardExchangeContentView(context);
        // Only bind shows the fourth slot, and only when a card has more than three gifts.
        fourthContentView.setVisibility(View.GONE);
        LinearLayout.LayoutParams fourthParams = new LinearLayout.LayoutParams(mediumWidth, LayoutParams.WRAP_CONTENT);
        fourthParams.leftMargin = UiConstants.GIFT_SPACING;
        contentLayout.addView(fourthContentView, fourthParams);
    }

    /**
     * Returns early on a null info, keeping the previous content. Listeners are reassigned on
     * every call, so taps always report the latest position and info.
     */
    public void bind(CardExchange info, int position, CardExchangeListener listener) {
        if (info == null) {
            return;
        }

        // isSelected only swaps the card background; per-gift selection comes from selectedIndex
        // below.
        setBackground(info.isSelected ? highlightBackground : normalBackground);
        titleView.setText(info.title);
        descView.setText(info.desc);
        // The type is compared as text, so only exactly "1" selects the product-image layout. Any
        // other value, including null, takes the gift branch.
        if (TextUtils.equals(info.type, "1")) {
            // 1单品，显示单品图
            contentScrollView.setVisibility(View.GONE);
            // A fresh token per bind lets callbacks tell whether they still belong to the latest
            // bind. Rebinding a recycled card replaces the token, so an older load that finishes
            // later returns without touching picView.
            final Object token = new Object();
            picBindToken = token;
            ImageLoader.loadPathFull(info.picUrl, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String picUrl, @NonNull Bitmap result) {
                    if (picBindToken != token) {
                        return;
                    }
                    picView.setImageBitmap(result);
                    picView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDrawableLoaded(String picUrl, @Nullable Drawable errorDrawable) {
                    // A failed load hides the image only if this bind is still current.
                    if (picBindToken != token) {
                        return;
                    }
                    picView.setVisibility(View.GONE);
                }
            }, itemWidth, itemHeight, Bitmap.Config.RGB_565);
        } else {
            // 盲盒，显示礼品
            picBindToken = null;
            // Clearing the token above turns any image load still pending from an earlier product
            // bind into a no-op. The fourth slot is hidden up front and reopened only when a
            // fourth gift exists.
            picView.setVisibility(View.GONE);
            fourthContentView.setVisibility(View.GONE);
            // contents must be non-null here, and its size decides which slots are bound and which
            // are cleared.
            int contentNum = info.contents.size();
            // With zero contents the scroll row is hidden.
            if (contentNum > 0) {
                contentScrollView.setVisibility(View.VISIBLE);
                // 有0号礼品
                firstContentView.bindItem(info.contents.get(0));
                firstContentView.updateSelection(info.selectedIndex == 0);
            } else {
                contentScrollView.setVisibility(View.GONE);
            }
            // With fewer than two gifts, both later slots are cleared; for example, with one gift
            // only slot 0 shows content.
            if (contentNum > 1) {
                // 有1号礼品
                secondContentView.bindItem(info.contents.get(1));
                secondContentView.updateSelection(info.selectedIndex == 1);
            } else {
                secondContentView.clear();
                thirdContentView.clear();
            }
            if (contentNum > 2) {
                // 有2号礼品
                thirdContentView.bindItem(info.contents.get(2));
                thirdContentView.updateSelection(info.selectedIndex == 2);
            } else {
                thirdContentView.clear();
            }
            // selectedIndex marks at most one slot. A value outside 0 to 3 leaves every bound slot
            // unselected.
            if (contentNum > 3) {
                // 有3号礼品
                fourthContentView.setVisibility(View.VISIBLE);
                fourthContentView.bindItem(info.contents.get(3));
                fourthContentView.updateSelection(info.selectedIndex == 3);
            }
        }

        // 选择盲盒礼品
        firstContentView.setOnClickListener(v -> listener.onGiftClick(position, 0));
        // Slots beyond the gift count fall back to index 0: with one gift, tapping the second slot
        // reports gift 0.
        secondContentView.setOnClickListener(v -> {
            if (info.contents.size() < 2) {
                // 没有1号返回0号
                listener.onGiftClick(position, 0);
            } else {
                listener.onGiftClick(position, 1);
            }
        });
        // The third slot uses the same fallback: with two gifts a tap reports 0, and with three or
        // more it reports 2.
        thirdContentView.setOnClickListener(v -> {
            if (info.contents.size() < 3) {
                // 没有2号返回0号
                listener.onGiftClick(position, 0);
            } else {
                listener.onGiftClick(position, 2);
            }
        });
        // The fourth slot reports 3 without checking the gift count.
        fourthContentView.setOnClickListener(v -> listener.onGiftClick(position, 3));
        // 点击条目查看详情
        setOnClickListener(v -> listener.onGiftClick(position, -1));
    }
}
