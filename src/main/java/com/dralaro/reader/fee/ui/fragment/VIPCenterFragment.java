/*
 * Drives a VIP membership purchase page whose presenter supplies the product list, selected
 * product, banner and server time, while this fragment renders them. loadContent builds a
 * horizontal product adapter, and showPlaceholder hides the list and the two payment submit
 * layouts. Tapping a product card writes the choice and its auto-renew flag back into the
 * presenter, switches the agreement text between plain and renew wording, and rebinds every card
 * so only the selected one shows the highlight background. Countdown text for discount tags is
 * refreshed in place through updateCountDown without rebinding the whole row.
 */
package com.dralaro.reader.fee.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import b6.ClickableColorSpan;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNRecycleView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.view.item.VipProduct;

import java.util.ArrayList;
import java.util.List;

import k2.VipPresenter;

import account.BalanceManager;
import util.DrawableUtil;
import util.NumberUtil;
import util.TextStyleUtil;

import text.TextMeasure;

import app.dialog.DialogManager;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

/**
 * Presenter-backed fragment; most fields are public so the presenter and nested adapter can reach
 * the views and measured widths directly.
 */
public class VIPCenterFragment extends AbsFeeFragment<VipPresenter> {

    /**
     * Bundle key naming an audio-tab flag for this page.
     */
    public static final String BUNDLE_IS_AUDIO_TAB = "BUNDLE_IS_AUDIO_TAB";

    /**
     * Measured card width, used by every view holder to size the card and its countdown label, so
     * it must be set before the first holder is created.
     */
    public int itemWidth;
    public int itemSpacing;
    public View rootView;
    public BasePageView pageView;
    public BKNRecycleView recycleView;
    public VipListAdapter adapter;
    public LinearLayout layoutContainer;

    public RoundImageView coverImage;

    public TextView agreementView;
    public int linkColor;
    /**
     * Starts true, so updateAgreement(true) does nothing until a non-renew product has been chosen
     * once; the agreement view's initial text is not built by this class.
     */
    public boolean isRenewAgreement = true;
    public String agreementText;
    public String agreementLinkText;
    public String secondLinkText;
    public SpannableStringBuilder agreementSpannable;
    public ClickableColorSpan agreementSpan;
    public ClickableColorSpan renewSpan;

    public ImageView vipIcon;
    public TextView statusTitle;
    public RoundImageView statusImage;
    public TextView statusDesc;
    public TextView statusAction;
    public RoundImageView backgroundImage;
    public DialogManager pageHelper;
    public boolean isCoverLoaded = false;
    /**
     * Width used in place of a measured old price when a product's original price is zero, keeping
     * that card's title and discount labels from collapsing.
     */
    public int zeroPriceWidth;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Loading is started before the view is returned; the pageView field is returned as the
        // fragment's view, and list content arrives through loadContent or showPlaceholder.
        mPresenter.loadData();
        return pageView;
    }

    public void showPlaceholder() {
        // Clears the empty state, hides the product list and, if a banner URL exists, still shows
        // the cover so the page is not blank.
        pageView.setEmptyState(false);
        recycleView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mPresenter.bannerUrl)) {
            updateCoverImage();
        }
        // Both payment submit areas are hidden because no product can be bought here.
        pageView.findViewById(R.id.recharge_submit_alipay_layout).setVisibility(View.GONE);
        pageView.findViewById(R.id.recharge_submit_wx_layout).setVisibility(View.GONE);
    }

    public void refreshList() {
        // Rebinds every visible card, for example after the presenter changes the selected product
        // or its list contents.
        adapter.notifyDataSetChanged();
    }

    public void updateCoverImage() {
        // Width is the screen width minus the horizontal margins; the default height gives a 2:1
        // banner.
        int width = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_32);
        int height = width / 2;
        if (!TextUtils.isEmpty(mPresenter.bannerUrl)) {
            Uri bannerUri = Uri.parse(mPresenter.bannerUrl);
            // The banner URL may carry w and h query parameters that give the image's own aspect
            // ratio.
            String w = bannerUri.getQueryParameter("w");//判断图片params中 如果链接有url 则根据url的宽高比重新定义视图比例
            String h = bannerUri.getQueryParameter("h");
            if (w != null && h != null) {
                int cw = NumberUtil.parseInt(w, 0);
                int ch = NumberUtil.parseInt(h, 0);
                // Both values must be non-zero; a zero or unparsable value keeps the 2:1 default
                // and avoids dividing by zero.
                if (cw != 0 && ch != 0) {
                    // Integer arithmetic: with width 1000, w=750 and h=300 the height becomes
                    // 1000*300/750 = 400.
                    height = width * ch / cw;
                }
            }
        }
        // The height is applied before loading so the image is requested at the same size the view
        // will occupy.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
        layoutParams.height = height;
        coverImage.setLayoutParams(layoutParams);
        // A loaded bitmap makes the cover visible; the error callback hides it so a failed banner
        // leaves no empty box. RGB_565 halves memory because the banner needs no alpha.
        ImageLoader.loadPathFull(mPresenter.bannerUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {
                coverImage.setVisibility(View.GONE);
            }
        }, width, height, Bitmap.Config.RGB_565);
        coverImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Tapping the banner opens the presenter's link rather than the image URL.
                CardNavigator.openUrl(mPresenter.bannerLink);

            }
        });
    }

    // 刷新协议文本颜色
    public void updateAgreement(boolean isRenew) {
        // Rebuilds the text only when the renew mode actually changes, so repeated taps on
        // products of the same kind do not recreate the spans.
        if (isRenewAgreement != isRenew) {
            isRenewAgreement = isRenew;
            agreementText = ResourceUtil.getString(isRenew ? R.string.readme_vip_renew_agreement : R.string.readme_vip_agreement);

            agreementSpannable = new SpannableStringBuilder(agreementText);
            // The link phrase is located by text search, so the string resources must contain
            // agreementLinkText exactly.
            int start = agreementText.indexOf(agreementLinkText);
            int end = start + agreementLinkText.length();

            // Clickable coloured span that opens the member agreement page.
            agreementSpan = new ClickableColorSpan(ResourceUtil.getColor(R.color.BranColor_Main_Main)) {
                @Override
                public void onClick(View widget) {
                    CardNavigator.openVipAgreement();
                }
            };
            agreementSpan.setUnderline(true);
            agreementSpannable.setSpan(agreementSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Renew wording carries a second link for the auto-renew agreement, located the same
            // way through secondLinkText.
            if (isRenew) {
                int renewStart = agreementText.indexOf(secondLinkText);
                int renewEnd = renewStart + secondLinkText.length();

                renewSpan = new ClickableColorSpan(ResourceUtil.getColor(R.color.BranColor_Main_Main)) {
                    @Override
                    public void onClick(View widget) {
                        CardNavigator.openRenewAgreement();

                    }
                };
                renewSpan.setUnderline(true);
                agreementSpannable.setSpan(renewSpan, renewStart, renewEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Setting the spannable replaces the previous text and its old spans together.
            agreementView.setText(agreementSpannable);
        }
    }

    // 更新列表子项时候刷新当前显示的子项
    public void updateCountDown(int position, String countDown) {
        // Searches only the currently attached child views, matching each by its adapter position.
        for (int i = recycleView.getChildCount() - 1; i >= 0; i--) {
            View item = recycleView.getChildAt(i);
            if (recycleView.getChildAdapterPosition(item) == position) {
                VipListAdapter.VipViewHolder holder = (VipListAdapter.VipViewHolder) recycleView.getChildViewHolder(item);
                // A visible card just has its countdown text replaced, avoiding a full rebind that
                // would redo measuring and backgrounds.
                holder.setCountDown(countDown);
                return;
            }
        }
        // When the item is off screen no holder is found, so the adapter is told to rebind it when
        // it next appears.
        adapter.notifyItemChanged(position);
    }

    public void removeItem(int position) {
        // Only notifies the adapter; the product must already have been removed from the shared
        // list, or the item count and notification disagree.
        adapter.notifyItemRemoved(position);
    }

    public void loadContent(boolean forceShow) {
        // Content is shown only when forceShow is set and the presenter has at least one product;
        // otherwise, including a null list, the error state is shown.
        if (forceShow && mPresenter.productList != null && mPresenter.productList.size() != 0) {
            pageView.setEmptyState(false);
            // A new adapter is created on each load over the presenter's own list, so later list
            // changes are visible to it.
            adapter = new VipListAdapter(mPresenter.productList, mPresenter);
            recycleView.setAdapter(adapter);
            if (!TextUtils.isEmpty(mPresenter.bannerUrl)) {
                updateCoverImage();
            }
        } else {
            pageView.showError();
        }
    }

    /**
     * Horizontal list of VIP products; it reads the selected product from the presenter and writes
     * it back on taps.
     */
    public class VipListAdapter extends RecyclerView.Adapter<VipListAdapter.VipViewHolder> {
        public List<VipProduct> products;
        public Drawable selectedBackground;
        public Drawable normalBackground;
        public final VipPresenter presenter;

        public VipListAdapter(List<VipProduct> products, VipPresenter mPresenter) {
            this.presenter = mPresenter;
            this.products = products;
            // A null list is replaced with an empty one so getItemCount and binding never
            // dereference null.
            if (products == null) {
                this.products = new ArrayList<>();
            }
            initBackgrounds();
        }

        /**
         * Both backgrounds are created once per adapter and shared by all its holders.
         */
        private void initBackgrounds() {
            normalBackground = ImageUtil.getShapeRoundBg(0, 0, UiConstants.CARD_RADIUS,
                    ResourceUtil.getColor(R.color.Bg_ContentCard));
            selectedBackground = ResourceUtil.getDrawable(R.drawable.shape_bg_vip_choose);
        }

        @Override
        public void onBindViewHolder(@NonNull VipViewHolder holder, int position) {
            // First and last flags let the card add outer margins only at the two ends of the
            // list.
            holder.bind(products.get(position), position == 0, position == products.size() - 1);
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @NonNull
        @Override
        public VipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent; the constructor resets the card width from the fragment's
            // measured values.
            View itemView = View.inflate(parent.getContext(), R.layout.vip_list_item, null);
            return new VipViewHolder(itemView);
        }

        public class VipViewHolder extends RecyclerView.ViewHolder {
            public final View itemLayout;
            public final FrameLayout rootLayout;
            public final TextView newPriceView;
            public final TextView oldPriceView;
            public final TextView percentView;
            public final TextView validityView;

            public final ViewGroup typeLayout;
            public final TextView typeView;

            // 倒计时显示时的标签背景
            public GradientDrawable discountDrawable;
            // 无倒计时时的标签背景
            public GradientDrawable firstDrawable;
            public final TextView countDownView;

            public VipViewHolder(View view) {
                super(view);
                itemLayout = view.findViewById(R.id.recharge_amount_item_layout);
                rootLayout = view.findViewById(R.id.fl_root);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemLayout.getLayoutParams();
                // Card width is itemSpacing plus itemWidth plus a fixed extra, applied to every
                // card.
                layoutParams.width = itemSpacing + itemWidth + ResourceUtil.getDimen(R.dimen.dp_33);
                itemLayout.setLayoutParams(layoutParams);

                validityView = itemLayout.findViewById(R.id.vip_time);
                newPriceView = itemLayout.findViewById(R.id.vip_new_price);
                oldPriceView = itemLayout.findViewById(R.id.vip_old_price);
                // Strike-through marks the original price as crossed out; anti-aliasing is reset
                // because setFlags replaces all paint flags.
                oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                percentView = itemLayout.findViewById(R.id.vip_percent_price);

                typeLayout = view.findViewById(R.id.recharge_type_layout);
                typeView = typeLayout.findViewById(R.id.recharge_type);
                countDownView = typeLayout.findViewById(R.id.recharge_count_down);

                LinearLayout.LayoutParams countDownLayoutParams = (LinearLayout.LayoutParams) countDownView.getLayoutParams();
                // The countdown label spans the card width plus a small extra so it lines up with
                // the tag above the card.
                countDownLayoutParams.width = itemWidth + ResourceUtil.getDimen(R.dimen.dp_8);
                countDownView.setLayoutParams(countDownLayoutParams);
            }

            private void bindClick(VipProduct product) {
                itemLayout.setTag(product);
                itemLayout.setOnClickListener(v -> {
                    // A tap on the already selected product does nothing.
                    if (presenter.selectedProduct != product) {
                        presenter.selectedProduct = product;
                        // renewType 1 marks an auto-renewing product, which also hides the WeChat
                        // submit layout and switches the agreement to renew wording.
                        presenter.isAutoRenew = product.renewType == 1;
                        pageView.findViewById(R.id.recharge_submit_wx_layout).setVisibility(product.renewType == 1 ? View.GONE : View.VISIBLE);
                        updateAgreement(product.renewType == 1);
                        // Full rebind so the previously selected card loses its highlight and the
                        // new one gains it.
                        notifyDataSetChanged();
                    }
                });
            }

            public void setCountDown(String countDown) {
                countDownView.setText(countDown);
            }

            public void bind(VipProduct product, boolean isFirst, boolean isLast) {
                // A null product leaves the recycled views as they were.
                if (product == null) {
                    return;
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                layoutParams.leftMargin = isFirst ? ResourceUtil.getDimen(R.dimen.dp_11) : 0;
                layoutParams.rightMargin = isLast ? ResourceUtil.getDimen(R.dimen.dp_11) : 0;
                rootLayout.setLayoutParams(layoutParams);

                int oldPriceWidth;
                // Measures the formatted new price at its display size, with the final flag passed
                // as true, to bound the widths of the labels above and below it.
                int newPriceWidth = TextMeasure.measureWidth(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format),
                        product.price), ResourceUtil.getDimen(R.dimen.TextSize_Header2), true);

                // A zero original price is hidden later, so the preset zeroPriceWidth stands in
                // for its measurement.
                if (product.originalPrice == 0) {
                    oldPriceWidth = zeroPriceWidth;
                } else {
                    oldPriceWidth = TextMeasure.measureWidth(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format),
                            product.originalPrice), ResourceUtil.getDimen(R.dimen.TextSize_Normal4), false);
                }

                // Both labels are capped at the combined price width plus a small gap so long text
                // cannot stretch the card.
                validityView.setMaxWidth(newPriceWidth + oldPriceWidth + ResourceUtil.getDimen(R.dimen.dp_8));
                percentView.setMaxWidth(newPriceWidth + oldPriceWidth + ResourceUtil.getDimen(R.dimen.dp_8));

                // The click listener is rebound every time because recycled holders may now show a
                // different product.
                bindClick(product);
                // 设置标题相关内容
                validityView.setText(product.duration);

                newPriceView.setText(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), product.price));

                // An original price of zero means no discount, so the crossed-out price is hidden.
                if (product.originalPrice == 0) {
                    oldPriceView.setVisibility(View.GONE);
                } else {
                    oldPriceView.setText(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), product.originalPrice));
                    oldPriceView.setVisibility(View.VISIBLE);
                }

                // Product type "6" gets the brand colour for its discount text; all others use the
                // muted reading colour.
                if (TextUtils.equals(product.productType, "6")) {
                    percentView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
                } else {
                    percentView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
                }
                percentView.setText(product.discountText);

                // Selection is compared by reference against the presenter's selected product.
                if (product == presenter.selectedProduct) {
                    itemLayout.setBackground(selectedBackground);
                } else {
                    itemLayout.setBackground(normalBackground);
                }

                if (product.hasRechargeTag()) {
                    typeLayout.setVisibility(View.VISIBLE);

                    // rechargeType 2 picks the first-recharge label and colour; any other tagged
                    // product uses the discount label and yellow.
                    boolean isFirstRecharge = product.rechargeType == 2;
                    int bgColor = ResourceUtil.getColor(isFirstRecharge ? R.color.Text_VIPText_L : R.color.BranColor_Other_Rang3Yellow);
                    if (product.showCountDown) {
                        countDownView.setVisibility(View.VISIBLE);
                        countDownView.setTextColor(bgColor);
                        // The countdown is computed from the presenter's server time rather than
                        // the device clock.
                        countDownView.setText(product.getCountDownText(presenter.getServerTime()));
                    } else {
                        countDownView.setVisibility(View.GONE);
                    }
                    // type 1 means no countdown is shown, type 0 means one is; each maps to its
                    // own lazily created tag shape.
                    int type = countDownView.getVisibility() != View.VISIBLE ? 1 : 0;
                    if (type == 1 && firstDrawable == null) {
                        firstDrawable = DrawableUtil.createCorners(0, UiConstants.TAG_RADIUS, true, true);
                    } else if (type == 0 && discountDrawable == null) {
                        discountDrawable = DrawableUtil.createCornerDrawable(0, UiConstants.TAG_RADIUS, true);
                    }

                    GradientDrawable bd = type == 1 ? firstDrawable : discountDrawable;
                    // Colour is set on each bind because the drawable is cached per holder and may
                    // have carried another product's colour.
                    bd.setColor(bgColor);

                    typeView.setBackground(bd);
                    typeView.setText(isFirstRecharge ? R.string.fee_recharge_type_first : R.string.fee_recharge_type_discount);
                } else {
                    typeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();

        // Adds a title bar text item that opens the VIP purchase record page.
        createTextItem(ResourceUtil.getString(R.string.record), null).setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openVipRecord();
            }
        });
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.vip);
    }

    private void loadBackground(String url) {
        // An empty URL skips loading; on failure the background keeps whatever image it already
        // had.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadPathWithCallback(url, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    backgroundImage.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {

                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateVipStatus() {
        // Status 0, 1 and 2 are handled below; any other value falls to default and leaves the
        // status views unchanged.
        int vipStatus = BalanceManager.getVipStatus("默认值，待删");
        switch (vipStatus) {
            case 0: // 未开通
                statusImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.vip_future));
                statusDesc.setText(ResourceUtil.getString(R.string.not_vip_yet));
                statusDesc.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_L));

                String statusActionStrGain = ResourceUtil.getString(R.string.become_vip_and_read_free_books);
                // The prompt to buy is drawn in linkColor through the text style helper.
                TextStyleUtil.setColoredText(statusAction, statusActionStrGain, linkColor);
                break;
            case 1: // 生效中
                statusImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.vip_now));
                // The expiry date from the balance manager is shown with a suffix marking when it
                // lapses.
                statusDesc.setText(BalanceManager.getVipExpireDate("默认值，待删") + " 到期");
                statusAction.setText(ResourceUtil.getString(R.string.read_free_books));
                statusTitle.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText));
                statusDesc.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_L));
                statusAction.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText));
                break;
            // Expired status uses its own dimmed colour for the description and repeats the buy
            // prompt.
            case 2: // 已过期
                statusImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.vip_past));
                statusDesc.setText(BalanceManager.getVipExpireDate("默认值，待删") + " 已到期");
                statusDesc.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_No));
                String statusActionStr = ResourceUtil.getString(R.string.become_vip_and_read_free_books);
                TextStyleUtil.setColoredText(statusAction, statusActionStr, linkColor);
                break;
            default:
                break;
        }
    }

    private String getVipStatusText(int vipStatus, boolean isEffective) {
        // Maps status to a label: 0 and any value other than 1 or 2 give the not-opened label, 2
        // gives expired, and 1 gives active or opened depending on isEffective.
        String text = "未开通";
        if (vipStatus != 0) {
            if (vipStatus != 1) {
                if (vipStatus == 2) {
                    text = "已过期";
                }
            } else {
                text = isEffective ? "生效中" : "已开通";
            }
        }
        return text;
    }

    @Override
    public String getUmengEventId() {
        // Fixed event identifier returned to the base fragment for this page.
        return "show-VIP-mainPage";
    }

    @Override
    public String getSubtitle() {
        return "VIP_show";
    }

    @Override
    public String getPageName() {
        // Page name string returned to the base fragment; the subtitle above is likewise a fixed
        // identifier.
        return "会员充值页";
    }
}
