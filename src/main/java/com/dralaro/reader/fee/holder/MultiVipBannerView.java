/*
 * Builds a VIP membership banner in code and fills it from a VipProduct: a rounded cover image, a
 * header row with an icon and a name, and a bottom row with a status line and a renew link.
 * bindData stores the product and calls updateVipStatus. That method picks the status text and
 * adds a desaturating layer for non-members. For active members it calls loadRenewInfo, whose
 * reply decides whether the renew link shows and fills the three strings the renew dialog
 * displays. cancelRenew sends the unsign request and, on success, hides the link and asks the
 * presenter to reload products. Network callbacks skip view updates once the presenter's view is
 * detached.
 */
package com.dralaro.reader.fee.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.VipUtil;

import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.dialog.DialogManager;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.ToastUtil;
import app.ui.ColorHelper;
import app.ui.FontUtil;
import app.view.item.BannerClickListener;
import app.view.item.VipProduct;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import fee.presenter.VipMultiPresenter;

import net.ellazo.Param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All child views are created once, in the constructors. Later binds only change text, visibility,
 * colors, images and the layer paint, so state left by a previous product stays until a bind
 * overwrites it.
 */
public class MultiVipBannerView extends FrameLayout {

    public BKNImageView vipIcon;

    public BKNTextView vipLabel;

    public RoundImageView coverImage;

    public BKNTextView timeText;

    /**
     * Starts visible after initViews. loadRenewInfo, updateVipStatus and cancelRenew switch it
     * between VISIBLE and GONE, and bindData replaces its click listener on every call.
     */
    public BKNTextView renewText;

    /**
     * Built by loadRenewInfo as name + "-VIP" + the reply's desc; for example, name "Gold" and
     * desc "Annual" give "Gold-VIPAnnual". The renew dialog shows it.
     */
    public String currentVipText;

    /**
     * Amount string from the renew reply; the dialog puts "¥" in front of it.
     */
    public String nextAmount;

    /**
     * Renew time string from the reply, shown unchanged in the dialog.
     */
    public String nextRenewTime;

    /**
     * Mirrors the renew link: true when the renew reply carries a data object, false when it does
     * not or after a successful cancel.
     */
    public boolean renewable = false;

    /**
     * Product from the latest bindData. updateVipStatus reads its vipType, name and desc, so
     * bindData assigns it before calling that method.
     */
    public VipProduct bookInfo;

    /**
     * Every constructor builds the children through initViews, so the view fields are set whether
     * the view is created in code or inflated.
     */
    public MultiVipBannerView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public MultiVipBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MultiVipBannerView(@NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @SuppressLint("SetTextI18n")
    private void initViews(Context context) {
        // The cover spans the full width at a fixed height and is added first, so the rows added
        // after it draw on top of it in the FrameLayout.
        int coverImageHeight = ResourceUtil.getDimen(R.dimen.dp_107);
        FrameLayout.LayoutParams coverLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, coverImageHeight);
        coverImage = new RoundImageView(context);
        coverImage.setRadiusAndStroke(AppConstants.DP_18, false);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, coverLayoutParams);

        // Header row held at the top by its margins; it holds the icon and the name label.
        LinearLayout headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams headerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, AppConstants.DP_24);
        headerLayoutParams.topMargin = AppConstants.DP_18;
        headerLayoutParams.leftMargin = AppConstants.DP_16;
        headerLayoutParams.rightMargin = AppConstants.DP_16;
        addView(headerView, headerLayoutParams);

        vipIcon = new BKNImageView(context);
        vipIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imgSize = AppConstants.DP_24;
        LinearLayout.LayoutParams vipIconParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        vipIconParams.rightMargin = AppConstants.DP_4;
        headerView.addView(vipIcon, vipIconParams);

        vipLabel = new BKNTextView(context);
        vipLabel.setText("VIP");
        vipLabel.setGravity(Gravity.CENTER_VERTICAL);
        vipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        FontUtil.applyFont(vipLabel);
        vipLabel.setSingleLine();
        vipLabel.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the label all the width left after the icon, so a long
        // name ends in an ellipsis instead of pushing past the row.
        LinearLayout.LayoutParams vipLabelParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        vipLabelParams.gravity = Gravity.CENTER_VERTICAL;
        headerView.addView(vipLabel, vipLabelParams);

        // Gravity BOTTOM with a 10dp bottom margin keeps the status line and the renew link at the
        // lower edge, over the cover.
        LinearLayout renewLayout = new LinearLayout(context);
        renewLayout.setOrientation(LinearLayout.HORIZONTAL);
        renewLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams renewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        renewLayoutParams.gravity = Gravity.BOTTOM;
        renewLayoutParams.bottomMargin = AppConstants.DP_10;
        renewLayoutParams.leftMargin = AppConstants.DP_16;
        renewLayoutParams.rightMargin = AppConstants.DP_16;
        addView(renewLayout, renewLayoutParams);

        timeText = new BKNTextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
        // Placeholder text; updateVipStatus replaces it for statuses 0, 1 and 2.
        timeText.setText(ResourceUtil.getString(R.string.time_end_2000_1_1));
        timeText.setSingleLine();
        timeText.setEllipsize(TextUtils.TruncateAt.END);
        // Weight 1 lets the status line fill the row, which leaves the renew link at its own width
        // on the right.
        LinearLayout.LayoutParams timeTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        renewLayout.addView(timeText, timeTextParams);

        renewText = new BKNTextView(context);
        renewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        renewText.setSingleLine();
        // Vertical padding enlarges the tap area of the renew link without moving its text.
        renewText.setPadding(0, AppConstants.DP_8, 0, AppConstants.DP_8);
        renewText.setText(ResourceUtil.getString(R.string.renew_status));
        VectorDrawable renewDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right,
                AppConstants.COLOR_TEXT_80);
        // setCompoundDrawables draws with the drawable's existing bounds, so without them the
        // arrow would not be visible.
        renewDrawable.setBounds(0, 0, AppConstants.DP_10, AppConstants.DP_10);
        renewText.setCompoundDrawables(null, null, renewDrawable, null);
        renewText.setCompoundDrawablePadding(AppConstants.DP_4);
        LinearLayout.LayoutParams renewTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        renewLayout.addView(renewText, renewTextParams);
    }

    /**
     * Recolors the three texts and rebuilds the arrow, because the arrow takes its color when
     * getVectorDrawable creates it. The new drawable needs its bounds set again before it is
     * attached.
     */
    private void applyTextColor(int color) {
        vipLabel.setTextColor(color);
        timeText.setTextColor(color);
        renewText.setTextColor(color);
        VectorDrawable renewDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, color);
        renewDrawable.setBounds(0, 0, AppConstants.DP_10, AppConstants.DP_10);
        renewText.setCompoundDrawables(null, null, renewDrawable, null);
    }

    /**
     * Requests isRenewUserUrl with vipLevel set to vipId, and lets the reply decide the renew
     * link's visibility; name is used only to build currentVipText.
     */
    public void loadRenewInfo(VipMultiPresenter presenter, String vipId, String name) {
        SignedNetHelper.getInstance().getFromNet(
                ApiEndpoints.isRenewUserUrl,
                new TaggedLogCallback<Object>("") {
                    @Override
                    public void onResult(Object data, boolean isHitCache) {
                        super.onResult(data, isHitCache);
                        // The reply can arrive after the screen is gone. While the presenter's
                        // view is detached, no field or view is touched.
                        if (!presenter.isViewAttached()) {
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(data.toString());
                            // optJSONObject gives null when "data" is missing or is not an object,
                            // and that case is treated as not renewable.
                            JSONObject dataObject = object.optJSONObject("data");
                            if (dataObject != null) {
                                renewable = true;
                                renewText.setVisibility(VISIBLE);
                                currentVipText = name + "-VIP" + dataObject.optString("desc");
                                // optString returns an empty string for an absent key, so these
                                // fields become "" rather than null.
                                nextAmount = dataObject.optString("amount");
                                nextRenewTime = dataObject.optString("renewTime");
                            } else {
                                renewable = false;
                                renewText.setVisibility(GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                    }
                }, Param.ofType1("vipLevel", vipId));
    }

    @SuppressLint("SetTextI18n")
    public void updateVipStatus(VipMultiPresenter presenter, String vipId) {
        int vipStatus = VipUtil.getVipStatus(bookInfo.vipType);
        // 0: not VIP, 1: active, 2: expired
        switch (vipStatus) {
            case 1:
                timeText.setVisibility(VISIBLE);
                timeText.setText(VipUtil.getVipExpireDate(bookInfo.vipType) + " 到期");
                // Only the active state asks the server about renewal, and that reply decides
                // whether the renew link shows.
                loadRenewInfo(presenter, vipId, bookInfo == null ? "" : bookInfo.name);
                // LAYER_TYPE_NONE drops the layer together with its paint, which removes the gray
                // filter set by an earlier status-0 bind.
                setLayerType(View.LAYER_TYPE_NONE, null);
                break;
            case 2:
                timeText.setVisibility(VISIBLE);
                timeText.setText(VipUtil.getVipExpireDate(bookInfo.vipType) + " 已到期");
                renewText.setVisibility(GONE);
                setLayerType(View.LAYER_TYPE_NONE, null);
                break;
            case 0:
                timeText.setVisibility(VISIBLE);
                // Falls back to the not-VIP string when the product has no desc.
                timeText.setText(bookInfo == null || TextUtils.isEmpty(bookInfo.desc) ? ResourceUtil.getString(R.string.you_are_not_vip_yet) : bookInfo.desc);
                renewText.setVisibility(GONE);
                // Saturation 0.3 keeps 30% of the color. As the paint of a hardware layer, the
                // filter applies to the whole view, images included, when the layer is drawn.
                Paint paint = new Paint();
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0.3f);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                break;
            // Unknown statuses leave the text, visibility and layer as the previous bind left
            // them.
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindData(VipMultiPresenter presenter, VipProduct product) {
        bookInfo = product;
        FontUtil.setVipHighlight(vipLabel, product.name, AppConstants.TEXT_SIZE_HEADER_3);
        // product.vipLevel is the id that renew requests send as vipLevel.
        updateVipStatus(presenter, product.vipLevel);
        // COLOR_TEXT_80 is passed as the default in case the product's color list gives no usable
        // color.
        applyTextColor(ColorHelper.parseColorFromList(product.colors, 0, AppConstants.COLOR_TEXT_80));

        // The background is requested at 512 by 512 in ARGB_8888. Only the bitmap callback sets
        // the cover; the drawable callback does nothing.
        ImageLoader.loadPathFull(product.backgroundUrl, new ImageCallback() {
            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                coverImage.setImageBitmap(bitmap);
            }
        }, 512, 512, Bitmap.Config.ARGB_8888);

        // The icon is requested at its 24dp display size.
        ImageLoader.loadPathFull(product.iconUrl, new ImageCallback() {
            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                vipIcon.setImageBitmap(bitmap);
            }
        }, AppConstants.DP_24, AppConstants.DP_24, Bitmap.Config.ARGB_8888);

        renewText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @SuppressLint({"SetTextI18n", "InflateParams"})
            @Override
            public void onAvoidQuickClick(View v) {
                // Inflated with no parent on each click. The three texts come from the fields
                // loadRenewInfo filled, so they show what the latest renew reply stored.
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_renew_vip, null);

                ((TextView) dialogView.findViewById(R.id.tv_next_money)).setText("¥" + nextAmount);
                ((TextView) dialogView.findViewById(R.id.tv_next_time)).setText(nextRenewTime);
                ((TextView) dialogView.findViewById(R.id.tv_current_vip)).setText(currentVipText);

                DialogManager dialogManager = ToastUtil.getDialogManager();
                dialogManager.showOptionsDialogWithCancel(dialogView, null,  R.array.btn_renew_vip, true, true);
                // Only callback value 11 opens the cancel confirmation, which hands this view, the
                // presenter and the product to BannerClickListener; other values do nothing here.
                dialogManager.setCallback((i, o) -> {
                    if (i == 11) {
                        ToastUtil.showConfirmDialog(
                                ResourceUtil.getString(R.string.confirm_cancel_renew),
                                new BannerClickListener(MultiVipBannerView.this, presenter, product));
                    }
                });

            }
        });
    }

    /**
     * Asks renewUnSignUrl to stop renewal for vipId. A null presenter returns before the loading
     * indicator appears.
     */
    public void cancelRenew(VipMultiPresenter presenter, String vipId) {
        if (presenter == null) {
            return;
        }
        ToastUtil.showLoading();
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.renewUnSignUrl,
                new TaggedLogCallback<Object>("") {
                    @Override
                    public void onResult(Object data, boolean isHitCache) {
                        super.onResult(data, isHitCache);
                        // The indicator is hidden before the attachment check, so it is dismissed
                        // even when the screen is gone.
                        ToastUtil.hideLoading();
                        if (!presenter.isViewAttached()) {
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(data.toString());
                            // Only a "data" value of "success" counts. Any other reply hides the
                            // indicator but shows no message and leaves the link visible. On
                            // success, the presenter is asked to reload its products.
                            if (TextUtils.equals(object.optString("data"), "success")) {
                                renewable = false;
                                renewText.setVisibility(GONE);
                                ToastUtil.showToast(ResourceUtil.getString(R.string.renew_cancel_success));
                                presenter.loadProducts();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetException exception) {
                        // Errors hide the indicator and show the failure toast without checking
                        // whether the view is still attached.
                        super.onError(exception);
                        ToastUtil.hideLoading();
                        ToastUtil.showToast(ResourceUtil.getString(R.string.renew_cancel_fail));
                    }
                }, Param.ofType1("vipLevel", vipId));
    }
}
