/*
 * Builds a VIP purchase panel entirely in code: a user row with avatar, name and product badges, a
 * paged banner of VIP tiers, a horizontal list of purchase options, a promo image and an agreement
 * checkbox with link text. bindData stores the presenter and BookGroupItem, fills the user row,
 * creates one MultiVipBannerView per topic and starts loadVipInfo, whose server reply decides how
 * loadItems splits the topic's FeeInfo2 list into a first page of at most ten entries plus an
 * overflow list. When any entry is a membership, server time is fetched first and a CountDownTimer
 * then shows remaining time for entries expiring within three days, drops expired ones and refills
 * from overflow. Changing the banner page cancels the timer and reruns this chain for the new
 * topic, while onBuyClick and onPayResult pass the current selection to the presenter and report
 * the outcome. Most asynchronous callbacks return early once the presenter no longer has an
 * attached view.
 */
package com.dralaro.reader.fee.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.bookinfo.TextMeasureUtil;
import app.dialog.DialogManager;
import app.fee.FeeTrackReporter;
import app.fee2.FeeInfo2;
import app.fee2.FeeItem;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.reading.helper.ReadingUiHelper;
import app.ui.ColorHelper;
import app.ui.ImageHelper;
import app.ui.NumberParser;
import app.ui.VibrateUtil;
import app.view.item.BookGroupItem;
import app.view.item.VipProduct;

import account.VipUtil;
import analytics.AnalyticsHelper;
import fee.presenter.VipMultiPresenter;
import span.ClickableLinkSpan;
import span.LinkMovement;
import net.ellazo.Param;
import ui.dialog.DialogCallback;
import ui.dialog.DialogViews;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNRecycleView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.CheckView;
import com.dralaro.reader.widget.widget.VipBannerView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call bindData before the other public methods: almost every method reads vipData.topics at
 * selectedIndex and skips its work when the list is missing or too short.
 */
public class MultiVipContentView extends LinearLayout {

    /**
     * Cap shared by loadItems and fillFromOverflow; entries beyond it wait in overflowItems until
     * a first-page entry is removed.
     */
    public static final int MAX_FIRST_PAGE_SIZE = 10;

    /**
     * Index of the current banner page in vipData.topics; the banner listener updates it, and
     * agreement text, buy dialog, reports and banner lookups all read it.
     */
    public int selectedIndex = 0;
    public BookGroupItem vipData;
    public int bannerHeight;
    /**
     * Side length of the avatar; bindTitleAndAvatar also subtracts it when computing the room left
     * for the name.
     */
    public int itemSize;
    public Context hostContext;
    public LinearLayout bannerContainer;
    public RoundImageView avatarImage;
    public RoundImageView bannerImage;
    public BKNTextView titleText;
    public BKNRecycleView recyclerView;
    public VipProductAdapter adapter;
    public TextView agreementText;
    public CheckView agreementCheck;
    /**
     * These four strings are filled by updateAgreementText, either from the topic's "&&"-separated
     * info or from defaults; the link spans read them when clicked, so the most recent values
     * decide where a link goes.
     */
    public String agreementTitle = "";
    public String renewAgreementTitle = "";
    public String agreementUrl = "";
    public String renewAgreementUrl = "";
    public BKNTextView openNowText;
    public VipBannerView vipBannerView;
    public LinearLayout titleRow;
    public int screenWidth;
    /**
     * Both widths are measured once from fixed sample strings and then used to give every list
     * item and countdown label a fixed width.
     */
    public int restTimeTextWidth;
    public int firstRechargeTextWidth;
    /**
     * Option a purchase will use; the adapter compares entries to it by reference to choose the
     * highlighted background.
     */
    public FeeInfo2 selectedItem;
    /**
     * True when selectedItem.level == 1; it hides wxLayout, switches the agreement to its renew
     * variant and gates the banner refresh in onPayResult.
     */
    public boolean isVipSelected;
    /**
     * Positions already reported as VIP_show are appended here as digits, and reportVipShow checks
     * it by substring.
     */
    public String reportedKeys = "";
    public VipMultiPresenter presenter;

    /**
     * Visible options of the current topic and the ones held back; overflowItems is set to null
     * once emptied, so null and empty both mean nothing left to refill.
     */
    public List<FeeInfo2> firstPageItems;
    public List<FeeInfo2> overflowItems;
    public CountDownTimer countDownTimer;
    /**
     * countDownBaseTime is server time and elapsedBaseTime the elapsedRealtime taken at the same
     * moment; a base of 0 means no server time yet, and refreshCountDown then does nothing.
     */
    public long countDownBaseTime;
    public long elapsedBaseTime;

    /**
     * The timer is cancelled first so the old topic's countdown cannot tick against lists that are
     * about to be rebuilt; the renew check, item reload and presenter frequency change then run
     * for the new page.
     */
    public final VipBannerView.PageChangeListener bannerPageListener = new VipBannerView.PageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            cancelCountDown();
            selectedIndex = position;
            // 动态变更vip样式
            if (vipData != null && vipData.topics != null && vipData.topics.size() > position) {
                loadBannerImage(vipData.topics.get(position).displayImageUrl);
                reportVipShow(position);
            }
            loadVipInfo(position);
            loadBannerVipData(position);
        }
    };

    public MultiVipContentView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Children are added in the vertical order title row, banner, "open now" label, option list,
     * promo image, agreement row; bannerContainer sits inside vipBannerView, so the per-topic
     * banner views become its pages.
     */
    private void initViews(Context context) {
        hostContext = context;

        // 头像圆角
        int paddingLeft = ResourceUtil.getDimen(R.dimen.dp_21);
        // icon宽度
        itemSize = ResourceUtil.getDimen(R.dimen.dp_42);
        // banner高度
        bannerHeight = ResourceUtil.getDimen(R.dimen.dp_107);
        // 屏幕宽度
        screenWidth = ScreenUtil.getScreenWidth();
        // 倒计时文本宽度
        restTimeTextWidth = TextMeasureUtil.measureTextWidth(ResourceUtil.getString(R.string.time_rest_88_88_88_88), ResourceUtil.getDimen(R.dimen.TextSize_Normal7), false);
        // 首充提示文本宽度
        firstRechargeTextWidth = TextMeasureUtil.measureTextWidth(ResourceUtil.getString(R.string.first_time_recharge), ResourceUtil.getDimen(R.dimen.TextSize_Normal7), false);

        // Focusable in touch mode so this view can hold focus itself.
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);

        titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleRowParams.topMargin = AppConstants.DP_8;
        titleRowParams.bottomMargin = AppConstants.DP_18;
        addView(titleRow, titleRowParams);

        avatarImage = new RoundImageView(context);
        avatarImage.setRadius(paddingLeft);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams avatarImageParams = new LayoutParams(itemSize, itemSize);
        avatarImageParams.leftMargin = AppConstants.DP_16;
        titleRow.addView(avatarImage, avatarImageParams);
        avatarImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(VipUtil.getUserName());
            }
        });

        titleText = new BKNTextView(context);
        titleText.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_No));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        // Names longer than nine characters keep the first nine plus "...", e.g. a
        // twelve-character name shows nine characters and the dots; maxEms and end ellipsis still
        // apply on top.
        String displayName = VipUtil.getDisplayName();
        if (!TextUtils.isEmpty(displayName)) {
            titleText.setText(displayName.length() > 9 ? (displayName.substring(0, 9) + "...") : displayName);
        }
        titleText.setSingleLine();
        titleText.setMaxEms(8);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.getPaint().setFakeBoldText(true);
        LayoutParams titleTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextParams.leftMargin = AppConstants.DP_12;
        titleRow.addView(titleText, titleTextParams);

        vipBannerView = new VipBannerView(context);
        // Page changes from the banner drive the whole per-topic reload through
        // bannerPageListener.
        vipBannerView.setOnPageChangeListener(bannerPageListener);
        LayoutParams vipBannerViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight);
        addView(vipBannerView, vipBannerViewParams);

        // bindData adds one MultiVipBannerView per topic here, so child index i matches
        // vipData.topics index i, which onPayResult, refreshBannerState and isBannerChecked depend
        // on.
        bannerContainer = new LinearLayout(context);
        bannerContainer.setOrientation(HORIZONTAL);
        bannerContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams bannerListParams = new LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight);
        vipBannerView.addView(bannerContainer, bannerListParams);

        openNowText = new BKNTextView(context);
        openNowText.setTextColor(AppConstants.COLOR_TEXT_80);
        openNowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        openNowText.setText(ResourceUtil.getString(R.string.vip_open_now));
        openNowText.getPaint().setFakeBoldText(true);
        LayoutParams openNowTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        openNowTextParams.leftMargin = AppConstants.DP_16;
        openNowTextParams.topMargin = AppConstants.DP_20;
        addView(openNowText, openNowTextParams);

        recyclerView = new BKNRecycleView(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the horizontal list does not pass its scroll on to an
        // enclosing scrolling parent.
        recyclerView.initTouchHelper();
        recyclerView.setNestedScrollingEnabled(false);
        LayoutParams recyclerViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        recyclerViewParams.topMargin = AppConstants.DP_10;
        addView(recyclerView, recyclerViewParams);

        bannerImage = new RoundImageView(context);
        bannerImage.setRadiusAndStroke(AppConstants.DP_0, false);
        bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams bannerImageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bannerImageParams.topMargin = AppConstants.DP_8;
        addView(bannerImage, bannerImageParams);

        LinearLayout agreementLayout = new LinearLayout(context);
        agreementLayout.setOrientation(HORIZONTAL);
        agreementLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams agreementLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        agreementLayoutParams.rightMargin = agreementLayoutParams.leftMargin = AppConstants.DP_16;
        agreementLayoutParams.topMargin = AppConstants.DP_16;
        agreementLayoutParams.bottomMargin = AppConstants.DP_8;
        addView(agreementLayout, agreementLayoutParams);

        agreementCheck = new CheckView(context);
        // Starts checked; loadItems, removeItemAt and option clicks check it again, and onBuyClick
        // refuses to proceed while it is unchecked.
        agreementCheck.setChecked(true);
        agreementCheck.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                boolean isChecked = agreementCheck.isChecked();
                agreementCheck.setChecked(!isChecked);
            }
        });
        LayoutParams checkParams = new LayoutParams(AppConstants.DP_20, AppConstants.DP_20);
        agreementLayout.addView(agreementCheck, checkParams);

        agreementText = new BKNTextView(context);
        agreementText.setMovementMethod(new LinkMovement());
        agreementText.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal4), 1.0f);
        agreementText.setTextColor(AppConstants.COLOR_TEXT_40);
        agreementText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        // vipData is still null here, so this fills in the default agreement text and link
        // targets.
        updateAgreementText(false);
        LayoutParams agreementTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementTextParams.leftMargin = AppConstants.DP_8;
        agreementLayout.addView(agreementText, agreementTextParams);
    }

    /**
     * Reports VIP_show at most once per position for the life of this view, then marks the
     * position as reported before tracking.
     */
    private void reportVipShow(int position) {
        String key = String.valueOf(position);
        if (reportedKeys.contains(key)) {
            return;
        }
        reportedKeys += position;

        if (vipData != null && vipData.topics != null && vipData.topics.size() > position) {
            AnalyticsHelper.track("VIP_show", "VIPStatus", getVipStatusText(VipUtil.getVipStatus(vipData.topics.get(position).vipType), true),
                    "VIPProduct", vipData.topics.get(position).name, "VIPRemain", getRemainDays(vipData.topics.get(position).vipType));
        }
    }

    /**
     * Days are whole days left until the VIP expiry timestamp, truncated by integer division: an
     * expiry 216,000,000 ms ahead is 2.5 days and gives 2. Any case other than status 1 with a
     * timestamp, and any negative result such as a past expiry or an unparsable value read as 0,
     * gives -1.
     */
    private int getRemainDays(int vipType) {
        int remainDays;
        if (vipData != null && vipData.topics != null && vipData.topics.size() > selectedIndex
                && VipUtil.getVipStatus(vipType) == 1 && !TextUtils.isEmpty(VipUtil.getVipExpireTimestamp(vipType))) {
            remainDays = (int) ((NumberParser.parseLong(VipUtil.getVipExpireTimestamp(vipType), 0L) - System.currentTimeMillis()) / 1000L / 60L / 60L / 24L);
        } else {
            remainDays = -1;
        }
        return remainDays >= 0 ? remainDays : -1;
    }

    /**
     * Status 1 picks vip_status_now (current tier) or vip_status_already_open, status 2 picks
     * vip_status_past, and every other value keeps vip_status_future.
     */
    private String getVipStatusText(int status, boolean isCurrent) {
        String text = ResourceUtil.getString(R.string.vip_status_future);
        if (status == 1) {
            text = ResourceUtil.getString(isCurrent ? R.string.vip_status_now : R.string.vip_status_already_open);
        } else if (status == 2) {
            text = ResourceUtil.getString(R.string.vip_status_past);
        }
        return text;
    }

    /**
     * Info is read as "text&&title&&url&&renewTitle&&renewUrl": for "Read A and B&&A&&u1&&B&&u2"
     * the shown text is "Read A and B", "A" links to u1 and, only when isRenewEnable, "B" links to
     * u2. With fewer parts the title and url fields keep their previous values, and indexOf marks
     * the first occurrence of each title.
     */
    private void updateAgreementText(boolean isRenewEnable) {
        if (vipData != null && vipData.topics != null && vipData.topics.size() > selectedIndex) {
            VipProduct vipProduct = vipData.topics.get(selectedIndex);
            String agreementInfo = isRenewEnable ? vipProduct.renewAgreementInfo : vipProduct.agreementInfo;
            String[] split = agreementInfo.split("&&");
            String base = agreementInfo;
            // 基础文案
            base = split.length >= 1 ? split[0] : base;
            // 协议title和地址
            if (split.length >= 3) {
                agreementTitle = split[1];
                agreementUrl = split[2];
            }
            // 自动续费协议title和地址
            if (split.length >= 5) {
                renewAgreementTitle = split[3];
                renewAgreementUrl = split[4];
            }

            // 处理协议链接
            SpannableStringBuilder textLink = new SpannableStringBuilder(base);
            // When the title does not occur in the text, indexOf returns -1 and no span is added,
            // leaving the text plain.
            int start = base.indexOf(agreementTitle);
            int end = start + agreementTitle.length();
            if (start >= 0 && end >= 0) {
                ClickableLinkSpan linkSpan = new ClickableLinkSpan(ResourceUtil.getColor(R.color.BranColor_Main_Main)) {
                    @Override
                    public void onLinkClick(View widget) {
                        // The URL is read from the field at click time, so a later
                        // updateAgreementText call also redirects this span.
                        AppRouter.jump(agreementUrl);
                    }
                };
                linkSpan.setUnderline(true);
                textLink.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 处理自动续费协议链接
            if (isRenewEnable) {
                start = base.indexOf(renewAgreementTitle);
                end = start + renewAgreementTitle.length();
                if (start >= 0 && end >= 0) {
                    ClickableLinkSpan renewSpan = new ClickableLinkSpan(ResourceUtil.getColor(R.color.BranColor_Main_Main)) {
                        @Override
                        public void onLinkClick(View widget) {
                            AppRouter.jump(renewAgreementUrl);
                        }
                    };
                    renewSpan.setUnderline(true);
                    textLink.setSpan(renewSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            agreementText.setText(textLink);
        } else {
            // Without topic data, the plain resource text is shown and the link fields are reset
            // to default titles and document addresses, with no clickable spans.
            agreementText.setText(ResourceUtil.getString(isRenewEnable ? R.string.readme_vip_renew_agreement : R.string.readme_vip_agreement));
            agreementTitle = ResourceUtil.getString(R.string.about_vip_agreement);
            agreementUrl = "https://docs.example/file/vip_agreement.html";
            renewAgreementTitle = ResourceUtil.getString(R.string.about_renew_agreement);
            renewAgreementUrl = "https://docs.example/file/vip_autoPurchase_agreement.html";
        }
    }

    /**
     * Recomputes the name, then rebuilds the badge icons: children after index 1 (avatar and name)
     * are removed and one 20dp icon per product from VipUtil.getVipProducts(true) is appended. The
     * width subtracts margins, the avatar and 22dp per badge, so three badges take 3 × DP_22 away
     * from the name's room.
     */
    @SuppressLint("SetTextI18n")
    private void bindTitleAndAvatar() {
        List<FeeItem> productList = VipUtil.getVipProducts(true);
        int vipCount = productList != null ? productList.size() : 0;
        int nameWidth = screenWidth - AppConstants.DP_32 - itemSize - AppConstants.DP_12 - vipCount * AppConstants.DP_22;
        // The result of breakText is not used, so the shown name still follows only the
        // nine-character cut below.
        titleText.getPaint().breakText(VipUtil.getDisplayName(), true, nameWidth, null);

        // 更新昵称
        String displayName = VipUtil.getDisplayName();
        if (!TextUtils.isEmpty(displayName)) {
            titleText.setText(displayName.length() > 9 ? (displayName.substring(0, 9) + "...") : displayName);
        }

        // 更新状态图标
        if (productList != null && productList.size() > 0 && hostContext != null && titleRow != null) {
            // Removing from the end backwards keeps the indices of the views still to be removed
            // valid.
            if (titleRow.getChildCount() > 2) {
                for (int i = titleRow.getChildCount() - 1; i > 1; i--) {
                    titleRow.removeViewAt(i);
                }
            }
            for (int i = 0; i < productList.size(); i++) {
                BKNImageView bknImageView = new BKNImageView(hostContext);
                bknImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LayoutParams tipsParams = new LayoutParams(AppConstants.DP_20, AppConstants.DP_20);
                tipsParams.leftMargin = AppConstants.DP_2;
                titleRow.addView(bknImageView, tipsParams);
                // Each icon's image is the product's unit value loaded as a path; only the bitmap
                // callback updates the icon.
                ImageLoader.loadPathFull(productList.get(i).unit, new ImageCallback() {
                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }

                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        bknImageView.setImageBitmap(bitmap);
                    }
                }, AppConstants.DP_20, AppConstants.DP_20, Bitmap.Config.ARGB_8888);
                // Copy of the loop index so the click listener captures this badge's position.
                int index = i;
                bknImageView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        if (NetUtil.isInvalid()) {
                            ToastUtil.showToast(R.string.common_net_error);
                            return;
                        }
                        // Pages the banner to the first topic whose vipLevel equals the badge
                        // product's price; with no match nothing happens. vipData is read when
                        // clicked, not when the badge was built.
                        if (vipData.topics != null && vipData.topics.size() > 0) {
                            for (int j = 0; j < vipData.topics.size(); j++) {
                                if (TextUtils.equals(vipData.topics.get(j).vipLevel, productList.get(index).price)) {
                                    vipBannerView.setCurrentPage(j);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Height follows a 328:137 ratio of the screen width with integer division, e.g. 1080 px wide
     * gives 1080 × 137 / 328 = 451 px. A bitmap result shows the image; a drawable-only result
     * hides it.
     */
    public void loadBannerImage(String bannerUrl) {
        int width = screenWidth;
        int height = width * 137 / 328;
        LayoutParams params = (LayoutParams) bannerImage.getLayoutParams();
        params.height = height;
        bannerImage.setLayoutParams(params);
        ImageLoader.loadPathFull(bannerUrl, new ImageCallback() {
            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                bannerImage.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                bannerImage.setVisibility(View.VISIBLE);
                bannerImage.setImageBitmap(bitmap);
            }
        }, width, height, Bitmap.Config.RGB_565);
    }

    /**
     * Expects the pay result Intent; first reloads renew info on the current banner when a level-1
     * option was bought, then reports the result and prunes options that no longer apply.
     */
    public void onPayResult(Intent data) {
        // 刷新vipBanner
        if (isVipSelected && bannerContainer != null && bannerContainer.getChildCount() > selectedIndex && vipData != null && vipData.topics != null && vipData.topics.size() > selectedIndex) {
            View view = bannerContainer.getChildAt(selectedIndex);
            if (view instanceof MultiVipBannerView) {
                MultiVipBannerView multiVipBanner = (MultiVipBannerView) view;
                multiVipBanner.loadRenewInfo(presenter, vipData.topics.get(selectedIndex).vipLevel, vipData.topics.get(selectedIndex).name);
            }
        }

        if (selectedItem != null && vipData != null && vipData.topics != null && vipData.topics.size() > selectedIndex) {
            // A missing BUNDLE_PAY_RESULT extra counts as success.
            boolean payResult = data.getBooleanExtra("BUNDLE_PAY_RESULT", true);
            String gearType = selectedItem.subtitle;
            // VIP状态
            String vipStatus = payResult ? "\u5df2\u5f00\u901a" : getVipStatusText(VipUtil.getVipStatus(vipData.topics.get(selectedIndex).vipType), true);
            // vip剩余天数
            int vipRemainDays = getRemainDays(vipData.topics.get(selectedIndex).vipType) + (payResult ? selectedItem.status : 0);
            // 是否续费
            boolean isRenew = isBannerChecked();
            FeeTrackReporter.reportVipResult(gearType, vipStatus, vipRemainDays, isRenew, selectedItem.remark, selectedItem.status, selectedItem.originalPrice,
                    ResourceUtil.getString(presenter.isSubscribe ? R.string.wechat : R.string.fee_pay_way_alipay),
                    ResourceUtil.getString(selectedItem.type == 2 ? R.string.first_time_recharge : selectedItem.type == 3 ? R.string.vip_gear_type_activity : R.string.vip_gear_type_normal),
                    selectedItem.level == 1, payResult, data.getStringExtra("BUNDLE_MSG"));
        }

        removeDisabledItems();
    }

    /**
     * Needs selectedItem to be set. Drops every type 2 option and, when the last selection had
     * level 1, every level 1 option: overflow entries are removed silently, first-page entries
     * through removeItemAt so the adapter is notified, and a first-page change triggers a refill
     * with a forced countdown restart.
     */
    public void removeDisabledItems() {
        boolean monthlyPaid = selectedItem.level == 1;
        boolean dataChanged = false;

        if (overflowItems != null) {
            // Both loops run from the end so removals do not shift entries not yet visited.
            for (int i = overflowItems.size() - 1; i >= 0; i--) {
                FeeInfo2 item = overflowItems.get(i);
                if (item.type == 2 || (monthlyPaid && item.level == 1)) {
                    overflowItems.remove(i);
                }
            }
            if (overflowItems.size() == 0) {
                overflowItems = null;
            }
        }

        if (firstPageItems != null) {
            for (int i = firstPageItems.size() - 1; i >= 0; i--) {
                FeeInfo2 item = firstPageItems.get(i);
                if (item.type == 2 || (monthlyPaid && item.level == 1)) {
                    removeItemAt(item, i);
                    dataChanged = true;
                }
            }

            if (dataChanged) {
                fillFromOverflow(true);
            }
        }
    }

    /**
     * Nulling the field lets refreshCountDown start a fresh timer; a second call does nothing.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Asks the server whether the user renews, sending the first option's bookId as vipLevel, so
     * the topic needs at least one option. A reply with a "data" object loads items as a renewable
     * user; a reply without it, a JSON parse failure or a network error loads them as
     * non-renewable.
     */
    private void loadVipInfo(int position) {
        // 检测是否为续费用户
        if (vipData != null && vipData.topics != null && vipData.topics.size() > position) {
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.isRenewUserUrl, new TaggedLogCallback<Object>("") {
                        @Override
                        public void onResult(Object response, boolean hasMore) {
                            super.onResult(response, hasMore);
                            // Replies that arrive after the presenter's view is detached are
                            // dropped; the error path has no such check.
                            if (presenter == null || !presenter.isViewAttached()) {
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(response.toString());
                                if (json.optJSONObject("data") != null) {
                                    loadItems(position, true);
                                } else {
                                    loadItems(position, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadItems(position, false);
                            }
                        }

                        @Override
                        public void onError(NetException e) {
                            super.onError(e);
                            loadItems(position, false);
                        }
                    },
                    Param.ofType1("vipLevel", vipData.getBooksForTopic(position).get(0).bookId));
        }
    }

    /**
     * Passes the topic's frequencyId to the presenter; skipped when its view is detached.
     */
    private void loadBannerVipData(int position) {
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }
        // 动态变更vip数据
        if (vipData != null && vipData.topics != null && vipData.topics.size() > position) {
            presenter.changeFrequency(vipData.topics.get(position).frequencyId);
        }
    }

    /**
     * Rebuilds both lists from the topic's options, skipping type 2 options when VIP 3 or 1 is
     * active and level 1 options for renewable users. Filtered options do not count toward the
     * cap: with twelve options and indices 3 and 5 skipped, indices 10 and 11 still fill the first
     * page to ten and overflow stays empty.
     */
    private void loadItems(int topicIndex, boolean isRenewableUser) {
        if (vipData != null && vipData.topics != null && vipData.topics.size() > topicIndex) {
            firstPageItems = new ArrayList<>();
            overflowItems = new ArrayList<>();

            List<FeeInfo2> books = vipData.getBooksForTopic(topicIndex);
            boolean isMonthlyPaid = VipUtil.hasActiveVip(3) || VipUtil.hasActiveVip(1);

            for (int i = 0; i < books.size(); i++) {
                if (i < MAX_FIRST_PAGE_SIZE || firstPageItems.size() < MAX_FIRST_PAGE_SIZE) {
                    // && binds tighter than ||, so this reads (isMonthlyPaid && type 2) ||
                    // (isRenewableUser && level 1).
                    if (!(isMonthlyPaid && books.get(i).type == 2 || isRenewableUser && books.get(i).level == 1)) {
                        firstPageItems.add(books.get(i));
                    }
                } else {
                    if (!(isMonthlyPaid && books.get(i).type == 2 || isRenewableUser && books.get(i).level == 1)) {
                        overflowItems.add(books.get(i));
                    }
                }
            }

            // 默认选中
            final int defaultIndex = vipData.topics.get(selectedIndex).defaultIndex;
            if (firstPageItems != null && firstPageItems.size() > defaultIndex) {
                selectedItem = firstPageItems.get(defaultIndex);
            } else if (firstPageItems != null) {
                selectedItem = firstPageItems.size() > 0 ? firstPageItems.get(0) : null;
            }
            agreementCheck.setChecked(true);
            isVipSelected = selectedItem != null && selectedItem.level == 1;
            // wxLayout is hidden while a level-1 option is selected, and alipayLayout is re-laid
            // out to follow that change.
            presenter.getView().wxLayout.setVisibility(isVipSelected ? GONE : VISIBLE);
            presenter.getView().alipayLayout.requestLayout();
            updateAgreementText(isVipSelected);

            // With membership options the adapter is built only after server time arrives, so
            // bindItem already sees the autoRenew flags set by refreshCountDown.
            if (hasCountDownItem()) {
                syncServerTime(defaultIndex);
            } else {
                setupAdapter(true, defaultIndex);
            }
        }
    }

    /**
     * Overflow is checked too, because items refilled from it need server time.
     */
    private boolean hasCountDownItem() {
        // Returns as soon as one membership option is found in either list.
        if (firstPageItems != null && firstPageItems.size() > 0) {
            for (FeeInfo2 firstPageItem : firstPageItems) {
                if (firstPageItem.isMembership()) {
                    return true;
                }
            }
        }
        if (overflowItems != null && overflowItems.size() > 0) {
            for (FeeInfo2 overflowItem : overflowItems) {
                if (overflowItem.isMembership()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On success the server time and elapsedRealtime are stored together and the countdown starts
     * before the adapter is built. On failure setupAdapter gets false and builds no adapter, so
     * the list keeps whatever adapter it had.
     */
    private void syncServerTime(int defaultIndex) {
        ReadingUiHelper.requestServerTime(new ReadingUiHelper.ServerTimeCallback() {
            @Override
            public void onResult(boolean success, long serverCurrentMillis) {
                if (presenter == null || !presenter.isViewAttached()) {
                    return;
                }

                if (success) {
                    countDownBaseTime = serverCurrentMillis;
                    elapsedBaseTime = SystemClock.elapsedRealtime();
                    refreshCountDown(false);
                }
                setupAdapter(success, defaultIndex);
            }
        });
    }

    /**
     * Estimated server time that keeps advancing with the monotonic elapsedRealtime clock, so
     * changes to the device clock have no effect: base 1,000,000 taken at elapsed 5,000 gives
     * 1,003,000 at elapsed 8,000.
     */
    public long getCurrentElapsed() {
        return countDownBaseTime + (SystemClock.elapsedRealtime() - elapsedBaseTime);
    }

    /**
     * Updates the on-screen holder for the adapter position in place, without a rebind; when that
     * position is not on screen, notifyItemChanged lets the next bind compute the text through
     * formatRemainTime.
     */
    public void updateItemCountDown(int position, String text) {
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            if (recyclerView.getChildAdapterPosition(child) == position) {
                VipProductAdapter.VipProductViewHolder holder =
                        (VipProductAdapter.VipProductViewHolder) recyclerView.getChildViewHolder(child);
                holder.setCountDownText(text);
                return;
            }
        }
        adapter.notifyItemChanged(position);
    }

    public void notifyItemRemovedAt(int position) {
        adapter.notifyItemRemoved(position);
    }

    /**
     * Removes by index and needs item to be the entry at that index. When it was the selection,
     * the first remaining option becomes selected and the topic's defaultIndex resets to 0, and
     * payment layout and agreement are refreshed.
     */
    private void removeItemAt(@NonNull FeeInfo2 item, int position) {
        firstPageItems.remove(position);

        if (selectedItem == item) {
            // 当前被删除的选中的商品
            final boolean removedDefault = position == 0;
            selectedItem = firstPageItems.size() > 0 ? firstPageItems.get(0) : null;
            vipData.topics.get(selectedIndex).defaultIndex = 0;

            isVipSelected = selectedItem != null && selectedItem.level == 1;
            agreementCheck.setChecked(true);
            presenter.getView().wxLayout.setVisibility(selectedItem != null && selectedItem.level == 1 ? GONE : VISIBLE);
            if (selectedItem != null) {
                updateAgreementText(selectedItem.level == 1);
            }

            if (recyclerView.getAdapter() != null) {
                // Sent before notifyItemRemoved, so positions are still the old ones: removing
                // position 0 makes the old position 1 the new first selection, otherwise old
                // position 0 gets re-highlighted.
                recyclerView.getAdapter().notifyItemChanged(removedDefault ? 1 : 0);
            }
        }

        notifyItemRemovedAt(position);
    }

    /**
     * Moves options from the head of overflow in order until the first page holds ten or overflow
     * runs out, dropping memberships already expired. With eight on the page and overflow [expired
     * membership A, B, C, D], A is dropped, B and C are added at positions 8 and 9, and D stays.
     */
    private void fillFromOverflow(boolean forceRefresh) {
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }

        boolean needRefresh = false;
        if (firstPageItems != null && firstPageItems.size() < MAX_FIRST_PAGE_SIZE
                && overflowItems != null && !overflowItems.isEmpty()) {
            final long current = getCurrentElapsed();
            int previousSize = firstPageItems.size();
            int addedCount = 0;
            boolean addedMembership = false;

            do {
                FeeInfo2 nextItem = overflowItems.remove(0);
                if (!nextItem.isMembership() || nextItem.expireMills >= current) {
                    firstPageItems.add(nextItem);
                    if (nextItem.isMembership()) {
                        addedMembership = true;
                    }
                    addedCount++;
                }
                if (overflowItems.size() == 0) {
                    overflowItems = null;
                }
            } while (overflowItems != null && firstPageItems.size() < MAX_FIRST_PAGE_SIZE);

            if (addedCount > 0 && recyclerView.getAdapter() != null) {
                // Inserted options are appended, so the range starts at the size before the
                // refill.
                recyclerView.getAdapter().notifyItemRangeInserted(previousSize, addedCount);
            }
            // A new membership restarts the countdown so it gets flagged and timed; forceRefresh
            // restarts it even when no membership was added.
            if (addedMembership) {
                refreshCountDown(false);
                needRefresh = true;
            }
        }

        if (forceRefresh && !needRefresh) {
            refreshCountDown(false);
        }
    }

    /**
     * Runs on every timer tick. Only options that refreshCountDown flagged with autoRenew are
     * checked: expired ones are removed, the rest get fresh remaining-time text, and any removal
     * triggers a refill.
     */
    private void tickCountDown() {
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }
        if (firstPageItems == null || firstPageItems.isEmpty()) {
            return;
        }

        final long current = getCurrentElapsed();
        boolean needRefill = false;
        // Iterating from the end keeps the lower indices passed to updateItemCountDown valid after
        // removals at higher ones.
        for (int i = firstPageItems.size() - 1; i >= 0; i--) {
            FeeInfo2 item = firstPageItems.get(i);
            if (!item.autoRenew) {
                continue;
            }
            if (item.expireMills <= current) {
                removeItemAt(item, i);
                needRefill = true;
            } else {
                updateItemCountDown(i, item.formatRemainTime(current));
            }
        }

        if (needRefill) {
            fillFromOverflow(false);
        }
    }

    /**
     * Public entry that also removes memberships that expired while no timer was running.
     */
    public void refreshCountDownAll() {
        refreshCountDown(true);
    }

    /**
     * Always cancels the running timer first and needs server time. The optional first pass drops
     * expired memberships and refills; then each first-page option's autoRenew flag is reset, and
     * only memberships expiring within three days are flagged.
     */
    private void refreshCountDown(boolean removeExpired) {
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }
        cancelCountDown();
        if (firstPageItems == null || firstPageItems.isEmpty() || countDownBaseTime == 0L) {
            return;
        }

        final long current = getCurrentElapsed();
        if (removeExpired) {
            boolean removed = false;
            for (int i = firstPageItems.size() - 1; i >= 0; i--) {
                FeeInfo2 item = firstPageItems.get(i);
                if (item.isMembership() && item.expireMills < current) {
                    // removeItemAt may change the selection and notifies the adapter before the
                    // refill.
                    removeItemAt(item, i);
                    removed = true;
                }
            }
            if (removed) {
                fillFromOverflow(false);
                // The refill may already have started a timer through its own
                // refreshCountDown(false) call; cancelling it here leaves only the timer this call
                // starts below.
                cancelCountDown();
            }
        }

        // 三天内到期的商品显示倒计时
        final long showLimit = current + 259200000L;
        int size = firstPageItems.size();
        long latestExpire = 0L;
        for (int i = 0; i < size; i++) {
            FeeInfo2 item = firstPageItems.get(i);
            item.autoRenew = false;
            if (item.isMembership() && item.expireMills < showLimit) {
                item.autoRenew = true;
                if (item.expireMills > latestExpire) {
                    latestExpire = item.expireMills;
                }
            }
        }

        // The timer runs until the latest flagged expiry with a one-second tick: at time T,
        // options expiring at T+1h and T+2d are flagged, one at T+5d is not, and the timer lasts
        // two days.
        if (latestExpire > 0L) {
            countDownTimer = new CountDownTimer(latestExpire - current, 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    tickCountDown();
                }

                @Override
                public void onFinish() {
                    // One last tick at the end removes the option that expires at the timer's
                    // final moment.
                    tickCountDown();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * The adapter wraps firstPageItems itself, not a copy, so every later change to that list must
     * be followed by a notify call, as removeItemAt and fillFromOverflow do. Nothing happens when
     * init is false or the page is empty.
     */
    public void setupAdapter(boolean init, int defaultIndex) {
        if (init && firstPageItems != null && firstPageItems.size() != 0) {
            adapter = new VipProductAdapter(firstPageItems);
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(defaultIndex);
            // After scrolling the default option into view, the list is moved back 12dp.
            recyclerView.scrollBy(-AppConstants.DP_12, 0);
        }
    }

    /**
     * Refreshes the current banner's VIP status and rebuilds the user row; skipped when the banner
     * child or topic for selectedIndex is missing.
     */
    public void refreshBannerState() {
        if (bannerContainer != null && bannerContainer.getChildCount() > selectedIndex && vipData != null &&
                vipData.topics != null && vipData.topics.size() > selectedIndex) {
            View view = bannerContainer.getChildAt(selectedIndex);
            if (view instanceof MultiVipBannerView) {
                MultiVipBannerView multiVipBanner = (MultiVipBannerView) view;
                multiVipBanner.updateVipStatus(presenter, vipData.topics.get(selectedIndex).vipLevel);
            }
            // 更新头像状态
            bindTitleAndAvatar();
        }
    }

    /**
     * Renew choice comes from the current banner view's renewable field; false when that view is
     * missing or of another type.
     */
    private boolean isBannerChecked() {
        if (bannerContainer != null && bannerContainer.getChildCount() > selectedIndex) {
            View view = bannerContainer.getChildAt(selectedIndex);
            if (view instanceof MultiVipBannerView) {
                return ((MultiVipBannerView) view).renewable;
            }
        }
        return false;
    }

    /**
     * A null vipData is ignored completely, presenter included. Topics without entries hide every
     * part of the panel except the user row; otherwise the promo image and options for
     * selectedIndex start loading and banner children are reused or created to match the topic
     * count.
     */
    public void bindData(VipMultiPresenter presenter, BookGroupItem vipData) {
        if (vipData == null) {
            return;
        }
        this.presenter = presenter;
        this.vipData = vipData;
        // 头像信息
        if (!TextUtils.isEmpty(VipUtil.getSessionId())) {
            // The session id value is passed to the image loader as the avatar path and loaded at
            // 256 × 256.
            ImageLoader.loadPathFull(VipUtil.getSessionId(), new ImageCallback() {
                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                }

                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    avatarImage.setImageBitmap(bitmap);
                }
            }, 256, 256, Bitmap.Config.ARGB_8888);
        }
        bindTitleAndAvatar();
        // banner信息
        if (vipData.topics == null || vipData.topics.size() == 0) {
            // 隐藏相关控件
            vipBannerView.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
            openNowText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            agreementText.setVisibility(View.GONE);
            agreementCheck.setVisibility(View.GONE);
            return;
        }
        if (vipData.topics.size() > selectedIndex) {
            loadBannerImage(vipData.topics.get(selectedIndex).displayImageUrl);
        }
        // 动态获取商品信息
        loadVipInfo(selectedIndex);

        // 创建banner子view
        int screenWidth = ScreenUtil.getScreenWidth();
        int bannerViewWidth = screenWidth - ResourceUtil.getDimen(R.dimen.dp_70);
        int realSize = vipData.topics.size();
        // Children are reused across binds: with three topics and five existing children, the
        // first three are shown and rebound and the last two hidden; missing children are created.
        int visibleSize = Math.max(realSize, bannerContainer.getChildCount());
        for (int i = 0; i < visibleSize; i++) {
            View childView = bannerContainer.getChildAt(i);
            if (i >= realSize) {
                // 隐藏多余的子view
                if (childView != null) {
                    childView.setVisibility(View.GONE);
                } else {
                    break;
                }
            } else {
                // 显示并更新有用的子view
                if (childView != null) {
                    childView.setVisibility(View.VISIBLE);
                } else {
                    childView = new MultiVipBannerView(getContext());
                    // A single topic spans the screen minus 32dp; with several, each is the screen
                    // minus 70dp wide, with 16dp outer margins at both ends and 6dp between
                    // neighbours.
                    LayoutParams layoutParams = new LayoutParams(realSize == 1 ? (screenWidth - AppConstants.DP_32) : bannerViewWidth, bannerHeight);
                    layoutParams.leftMargin = i == 0 ? AppConstants.DP_16 : AppConstants.DP_6;
                    layoutParams.rightMargin = i == realSize - 1 ? AppConstants.DP_16 : AppConstants.DP_6;
                    bannerContainer.addView(childView, layoutParams);
                }
                if (childView instanceof MultiVipBannerView) {
                    MultiVipBannerView bannerView = (MultiVipBannerView) childView;
                    bannerView.bindData(presenter, vipData.topics.get(i));
                }
            }
        }

        // 只有在首次加载页面后才上报
        if (presenter.loadState == -1) {
            presenter.loadState = -2;
            loadBannerVipData(0);
            reportVipShow(0);
        }
    }

    /**
     * Needs an attached presenter and a checked agreement; otherwise it shows a toast and shakes
     * the agreement text. A topic with showDialog "0" starts recharge directly; any other value
     * first shows a confirmation dialog.
     */
    public void onBuyClick(boolean isRenew, Activity activity) {
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }
        if (agreementCheck == null || !agreementCheck.isChecked()) {
            ToastUtil.showToast(R.string.please_agree_agreement_first);
            VibrateUtil.vibrateAndShake(activity, agreementText);
            return;
        }
        if (vipData != null && vipData.topics != null && vipData.topics.size() > selectedIndex) {
            // 判断是否需要弹确认框
            if (TextUtils.equals(vipData.topics.get(selectedIndex).showDialog, "0")) {
                presenter.startGearRecharge(selectedItem, isRenew, getVipStatusText(VipUtil.getVipStatus(vipData.topics.get(selectedIndex).vipType), true), getRemainDays(vipData.topics.get(selectedIndex).vipType), isBannerChecked());
                return;
            }

            // 需要弹框
            String confirmContent = vipData.topics.get(selectedIndex).dialogContent;
            // dialogContent is read as "body&&highlight"; a literal backslash-n pair in the body
            // becomes a line break.
            String[] confirmContentSplit = confirmContent.split("&&");
            confirmContent = confirmContentSplit.length >= 1 ? confirmContentSplit[0].replaceAll("\\\\n", "\n") : confirmContent;
            String confirmWord = confirmContentSplit.length >= 2 ? confirmContentSplit[1] : "";
            // 处理dialog内样式
            SpannableStringBuilder textLink = new SpannableStringBuilder(confirmContent);
            // Only the first occurrence of the highlight is colored and made bold; a highlight
            // missing from the body adds no span.
            int start = confirmContent.indexOf(confirmWord);
            if (start >= 0) {
                int end = start + confirmWord.length();
                textLink.setSpan(new ForegroundColorSpan(AppConstants.COLOR_TEXT_80), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                textLink.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            View contentView = DialogViews.createText(null, textLink);
            // 购买需确认弹窗
            DialogManager mgr = ToastUtil.getDialogManager();
            mgr.setCallback(new DialogCallback() {
                @Override
                public void onClick(int buttonType, Object param) {
                    // Only button type 11 starts the recharge; the selection and status are read
                    // when the button is clicked, not when the dialog opened.
                    if (buttonType == 11) {
                        presenter.startGearRecharge(selectedItem, isRenew, getVipStatusText(VipUtil.getVipStatus(vipData.topics.get(selectedIndex).vipType), true), getRemainDays(vipData.topics.get(selectedIndex).vipType), isBannerChecked());
                    }
                }
            });
            mgr.showDialogTwoButtons(presenter.getView().getActivity(), contentView, ResourceUtil.getString(R.string.prompt),
                    ResourceUtil.getString(R.string.btn_cancel), ResourceUtil.getString(R.string.btn_buy_continue), true, true);
        }
    }

    /**
     * Shows the first-page options; both backgrounds are built once when the adapter is created,
     * so later color changes in the list are not picked up until a new adapter is set.
     */
    public class VipProductAdapter extends RecyclerView.Adapter<VipProductAdapter.VipProductViewHolder> {
        public List<FeeInfo2> data;
        public Drawable selectedBackground;
        public Drawable normalBackground;

        public VipProductAdapter(List<FeeInfo2> data) {
            this.data = data;
            if (data == null) {
                this.data = new ArrayList<>();
            }

            buildBackgrounds();
        }

        private void buildBackgrounds() {
            normalBackground = ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_18, ResourceUtil.getColor(R.color.Bg_ContentCard));
            if (data.size() > 0) {
                // Gradient start, end and stroke colors come from the first option's productId at
                // indices 1, 2 and 3, each with a resource color as fallback.
                int[] colors = {ColorHelper.parseColorFromList(data.get(0).productId, 1, ResourceUtil.getColor(R.color.VIP_Choose_start)),
                        ColorHelper.parseColorFromList(data.get(0).productId, 2, ResourceUtil.getColor(R.color.VIP_Choose_end))};
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                drawable.setCornerRadii(new float[]{AppConstants.DP_18, AppConstants.DP_18, AppConstants.DP_18,
                        AppConstants.DP_18, AppConstants.DP_18, AppConstants.DP_18, AppConstants.DP_18, AppConstants.DP_18});
                drawable.setStroke(AppConstants.DP_1, ColorHelper.parseColorFromList(data.get(0).productId, 3, ResourceUtil.getColor(R.color.VIPBorder)));
                selectedBackground = drawable;
            } else {
                // An empty list falls back to the drawable resource for the selected background.
                selectedBackground = ResourceUtil.getDrawable(R.drawable.shape_bg_vip_choose);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull VipProductViewHolder defaultViewHolder, int position) {
            // First and last flags let bindItem give the list edges their extra margins.
            defaultViewHolder.bindItem(data.get(position), position == 0, position == data.size() - 1, position);
        }

        @NonNull
        @Override
        public VipProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.vip_list_item, null);
            return new VipProductViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Widths are fixed once per holder: the card is firstRechargeTextWidth + restTimeTextWidth
         * + 33dp and the countdown label restTimeTextWidth + 8dp, so the card size stays the same
         * whatever text it shows.
         */
        public class VipProductViewHolder extends RecyclerView.ViewHolder {

            public final View amountItemLayout;
            public final TextView timeText;
            public final TextView newPriceText;
            public final TextView oldPriceText;
            public final FrameLayout rootLayout;
            public final TextView percentPriceText;
            public final ViewGroup typeLayout;
            public final TextView typeText;
            public final TextView countDownText;

            public GradientDrawable countDownBadgeBackground;
            public GradientDrawable normalBadgeBackground;

            public VipProductViewHolder(View root) {
                super(root);
                amountItemLayout = root.findViewById(R.id.recharge_amount_item_layout);
                rootLayout = root.findViewById(R.id.fl_root);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) amountItemLayout.getLayoutParams();
                int totalWidth = firstRechargeTextWidth + restTimeTextWidth + ResourceUtil.getDimen(R.dimen.dp_33);
                params.width = totalWidth;
                amountItemLayout.setLayoutParams(params);
                // 时长
                timeText = amountItemLayout.findViewById(R.id.vip_time);
                // 售价
                newPriceText = amountItemLayout.findViewById(R.id.vip_new_price);
                // 原价
                oldPriceText = amountItemLayout.findViewById(R.id.vip_old_price);
                oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中间划线
                // 百分比
                percentPriceText = amountItemLayout.findViewById(R.id.vip_percent_price);

                // 类型layout
                typeLayout = root.findViewById(R.id.recharge_type_layout);
                // 类型
                typeText = typeLayout.findViewById(R.id.recharge_type);
                // 计时
                countDownText = typeLayout.findViewById(R.id.recharge_count_down);
                LinearLayout.LayoutParams countDownTextParams = (LinearLayout.LayoutParams) countDownText.getLayoutParams();
                int countDownWidth = restTimeTextWidth + ResourceUtil.getDimen(R.dimen.dp_8);
                countDownTextParams.width = countDownWidth;
                countDownText.setLayoutParams(countDownTextParams);
            }

            /**
             * A null model leaves the holder as it was. The price plus discount width, with 20dp
             * standing in when there is no discount, plus 8dp caps the duration and percent labels
             * so they do not widen the card.
             */
            @SuppressLint("SetTextI18n")
            public void bindItem(FeeInfo2 model, boolean isFirst, boolean isEnd, int pos) {
                if (model == null) {
                    return;
                }

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                params.leftMargin = isFirst ? ResourceUtil.getDimen(R.dimen.dp_11) : 0;
                params.rightMargin = isEnd ? ResourceUtil.getDimen(R.dimen.dp_11) : 0;
                rootLayout.setLayoutParams(params);

                // 根据文本重置大小
                int priceWidth = TextMeasureUtil.measureTextWidth(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), model.originalPrice), ResourceUtil.getDimen(R.dimen.TextSize_Header2), true);
                int discountWidth = model.discountPrice == 0 ? AppConstants.DP_20 :
                        TextMeasureUtil.measureTextWidth(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), model.discountPrice), ResourceUtil.getDimen(R.dimen.TextSize_Normal4), false);
                int totalWidth = priceWidth + discountWidth;
                timeText.setMaxWidth(totalWidth  + ResourceUtil.getDimen(R.dimen.dp_8));
                percentPriceText.setMaxWidth(totalWidth  + ResourceUtil.getDimen(R.dimen.dp_8));

                bindItemClick(model, pos);

                // With VIP type 3 or 1 active, or an empty extra, the duration shows desc;
                // otherwise extra.
                boolean isBought = VipUtil.isVipType(3) || VipUtil.isVipType(1);
                timeText.setText(isBought || TextUtils.isEmpty(model.extra) ? model.desc : model.extra);
                newPriceText.setText(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), model.originalPrice));

                // A non-zero discountPrice is shown as the struck-through old price; zero hides
                // it.
                if (model.discountPrice == 0) {
                    oldPriceText.setVisibility(GONE);
                } else {
                    oldPriceText.setText(String.format(ResourceUtil.getString(R.string.fee_without_unit_money_format), model.discountPrice));
                    oldPriceText.setVisibility(VISIBLE);
                }

                // A coverUrl equal to "6" switches the percent text to the BranColor_Main_D color.
                if (TextUtils.equals(model.coverUrl, "6")) {
                    percentPriceText.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
                } else {
                    percentPriceText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
                }

                percentPriceText.setText(model.payChannel);

                // Reference comparison, so an equal but different object is not highlighted.
                if (model == selectedItem) {
                    amountItemLayout.setBackground(selectedBackground);
                } else {
                    amountItemLayout.setBackground(normalBackground);
                }

                if (model.isMembership()) {
                    typeLayout.setVisibility(VISIBLE);
                    boolean isMonthly = model.type == 2;

                    // Badge color depends on whether the membership is type 2, and the countdown
                    // shows only while refreshCountDown has flagged the option.
                    int filledColor = ResourceUtil.getColor(isMonthly ? R.color.Text_VIPText_L : R.color.BranColor_Other_Rang3Yellow);
                    if (model.autoRenew) {
                        countDownText.setVisibility(View.VISIBLE);
                        countDownText.setTextColor(filledColor);
                        countDownText.setText(model.formatRemainTime(getCurrentElapsed()));
                    } else {
                        countDownText.setVisibility(View.GONE);
                    }

                    boolean empty = countDownText.getVisibility() != VISIBLE;
                    // Each holder creates its two badge drawables lazily and keeps them, so the
                    // color is set again on every bind.
                    if (empty && countDownBadgeBackground == null) {
                        countDownBadgeBackground = ImageHelper.createVerticalRoundRect(0, AppConstants.DP_4, true, true);
                    } else if (!empty && normalBadgeBackground == null) {
                        normalBadgeBackground = ImageHelper.createHorizontalRoundRect(0, AppConstants.DP_4, true);
                    }

                    GradientDrawable drawable = empty ? countDownBadgeBackground : normalBadgeBackground;
                    drawable.setColor(filledColor);
                    typeText.setBackground(drawable);
                    typeText.setText(model.type == 2 ? R.string.fee_recharge_type_first : R.string.fee_recharge_type_discount);
                } else {
                    typeLayout.setVisibility(View.GONE);
                }
            }

            /**
             * Called by updateItemCountDown on each tick, so visible labels change without a full
             * rebind.
             */
            public void setCountDownText(String text) {
                countDownText.setText(text);
            }

            /**
             * A click on a different option makes it the selection, stores its bind-time position
             * as the topic's defaultIndex so a reload of this topic picks it again, updates
             * payment layout and agreement, and rebinds all rows to move the highlight; clicking
             * the current selection does nothing.
             */
            private void bindItemClick(FeeInfo2 model, int pos) {
                amountItemLayout.setTag(model);
                amountItemLayout.setOnClickListener(v -> {
                    if (selectedItem != model) {
                        selectedItem = model;
                        vipData.topics.get(selectedIndex).defaultIndex = pos;
                        isVipSelected = selectedItem.level == 1;
                        agreementCheck.setChecked(true);
                        presenter.getView().wxLayout.setVisibility(selectedItem.level == 1 ? GONE : VISIBLE);
                        updateAgreementText(selectedItem.level == 1);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
