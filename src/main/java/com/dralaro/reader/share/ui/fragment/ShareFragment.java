/*
 * Builds, entirely in code, a full-screen share sheet: an optional preview image sits above a
 * bottom card holding a row of share targets and a cancel button. onCreateView computes sizes in
 * initDimens before buildContentView reads them, and the presenter supplies shareType, filePath
 * and bookId. Each target is a clickable item tagged with its label. onClick registers
 * shareListener with ShareHelper, records the label and passes the matching channel name to the
 * presenter. The sheet closes on a tap outside the image and card, on cancel, or on any result
 * reported to onResult.
 */
package com.dralaro.reader.share.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import analytics.AnalyticsHelper;
import app.api.AppConstants;
import app.callback.QQAuthApi;
import app.ui.ImageHelper;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.image.RoundImageView;
import share.ShareHelper;
import share.sdk.QqShareListener;
import share2.SharePresenter;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import org.json.JSONObject;

/**
 * 分享弹窗
 */
public class ShareFragment extends BaseFragment<SharePresenter> implements View.OnClickListener {

    /**
     * Share types compared against the presenter's shareType; they choose the fourth target and
     * whether a preview image is shown.
     */
    public static final int TYPE_COPY_LINK = 1;

    public static final int TYPE_IMAGE = 2;

    public static final int TYPE_DOWNLOAD = 3;

    /**
     * 分享图片路径
     */
    public static final String KEY_FILE_PATH = "BUNDLE_KEY_FILE_PATH";
    /**
     * 分享类型
     * <p>
     * {@link #TYPE_COPY_LINK}
     * {@link #TYPE_IMAGE}
     * {@link #TYPE_DOWNLOAD}
     */
    public static final String KEY_SHARE_TYPE = "BUNDLE_KEY_SHARE_TYPE";
    public static final String KEY_BOOK_ID = "BUNDLE_KEY_SHARE_BOOK_ID";
    public static final String KEY_BOOK_NAME = "BUNDLE_KEY_SHARE_BOOK_NAME";
    public static final String KEY_URL = "BUNDLE_KEY_SHARE_URL";
    public static final String KEY_COVER = "BUNDLE_KEY_SHARE_COVER";
    /**
     * Root view built by buildContentView and returned from onCreateView.
     */
    public LinearLayout view;
    /**
     * The dimension fields below are filled by initDimens and read while building views, so they
     * stay zero if views are built first.
     */
    public int cornerRadius;
    public int contentPadding;

    public int cancelMarginV;

    public int iconSize;

    public int itemWidth;

    public int sideMargin;

    public int textTopMargin;

    public Drawable itemBackground;
    public int verticalPadding;

    public int horizontalMargin;

    /**
     * Only QQ results are tracked. onResult records a success for QQ and then closes the sheet for
     * every code. onResultWithMethod records a failure with the method as reason and leaves the
     * sheet open.
     */
    public final ShareHelper.ShareCallback shareListener = new ShareHelper.ShareCallback() {
        @Override
        public void onResult(String code) {
            if (!TextUtils.isEmpty(code) && code.equals("QQ")) {
                AnalyticsHelper.track("share_success",
                        "bookId", String.valueOf(mPresenter.bookId),
                        "shareMethod", "QQ",
                        "isSuccess", true);
            }

            finish();
        }

        @Override
        public void onResultWithMethod(String code, String method) {
            if (!TextUtils.isEmpty(code) && code.equals("QQ")) {
                AnalyticsHelper.track("share_success",
                        "bookId", String.valueOf(mPresenter.bookId),
                        "shareMethod", "QQ",
                        "isSuccess", false,
                        "failReason", method);
            }
        }
    };

    private String getResString(int id) {
        return ResourceUtil.getString(id);
    }

    /**
     * Maps an item's tag, which is its localized label, back to a fixed channel name by comparing
     * it with the same string resources used to build the items; any other tag yields an empty
     * string.
     */
    private String toShareChannel(Object tag) {
        if (tag.equals(getResString(R.string.wechat))) {
            return "WeChat";
        } else if (tag.equals(getResString(R.string.wechat_pyq))) {
            return "WeChatMoments";
        } else if (tag.equals(getResString(R.string.qq))) {
            return "QQ";
        } else if (tag.equals(getResString(R.string.link))) {
            return "Link";
        } else if (tag.equals(getResString(R.string.download))) {
            return "download";
        }
        return "";
    }

    private void initDimens() {
        horizontalMargin = AppConstants.HORIZONTAL_MARGIN;
        textTopMargin = AppConstants.DP_6;
        contentPadding = AppConstants.DP_8;
        cancelMarginV = AppConstants.DP_9;
        verticalPadding = ResourceUtil.getDimen(R.dimen.dp_12);
        iconSize = ResourceUtil.getDimen(R.dimen.dp_22);
        sideMargin = ResourceUtil.getDimen(R.dimen.dp_44);
        cornerRadius = ResourceUtil.getDimen(R.dimen.dp_400);
        // Four items share the screen width minus dp_16; on a 1080 px screen where dp_16 is 48 px,
        // each item is 258 px wide.
        itemWidth = (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_16)) / 4;
        itemBackground = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(
                R.color.Bg_FloatContentCard));
    }

    /**
     * Builds one target: a fixed-width ConstraintLayout tagged with its label text, holding a
     * round backdrop, an icon centred on that backdrop and the label below it.
     */
    private View createShareItem(@DrawableRes int icon, @StringRes int text) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(itemWidth,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        ConstraintLayout root = new ConstraintLayout(getContext());
        root.setOnClickListener(this);
        String label = ResourceUtil.getString(text);
        root.setTag(label);
        // Generated ids are required because the child constraints refer to the root and the
        // backdrop by id.
        root.setId(View.generateViewId());
        root.setPadding(0, verticalPadding, 0, verticalPadding);
        root.setLayoutParams(params);

        ConstraintLayout.LayoutParams bgParams =
                new ConstraintLayout.LayoutParams(sideMargin, sideMargin);
        // The backdrop is a sideMargin square, centred horizontally in the item.
        bgParams.startToStart = root.getId();
        bgParams.endToEnd = root.getId();
        View iconBackground = new View(getContext());
        iconBackground.setId(View.generateViewId());
        iconBackground.setBackground(itemBackground);
        iconBackground.setLayoutParams(bgParams);
        int itemIconSize = iconSize;
        // The download icon is drawn at the smaller dp_18 instead of iconSize.
        if (R.drawable.ic_download == icon) {
            itemIconSize = ResourceUtil.getDimen(R.dimen.dp_18);
        }
        ConstraintLayout.LayoutParams iconParams =
                new ConstraintLayout.LayoutParams(itemIconSize, itemIconSize);
        iconParams.topToTop = iconBackground.getId();
        iconParams.bottomToBottom = iconBackground.getId();
        iconParams.startToStart = iconBackground.getId();
        iconParams.endToEnd = iconBackground.getId();
        ImageView iconView = new ImageView(getContext());
        iconView.setLayoutParams(iconParams);
        iconView.setImageDrawable(ResourceUtil.getDrawable(icon));
        ConstraintLayout.LayoutParams textParams =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        textParams.topToBottom = iconBackground.getId();
        textParams.startToStart = iconBackground.getId();
        textParams.endToEnd = iconBackground.getId();
        textParams.topMargin = textTopMargin;
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(textParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        textView.setTextColor(ResourceUtil.getColor(R.color.Text_60));
        textView.setText(label);

        // Adding the backdrop before the icon makes the icon draw on top of it.
        root.addView(iconBackground);
        root.addView(iconView);
        root.addView(textView);
        return root;
    }

    private void buildContentView() {
        view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setId(View.generateViewId());
        int marginTop = BarUtil.getStatusBarHeight() + AppConstants.DP_32;
        int marginBottom = ResourceUtil.getDimen(R.dimen.dp_22);
        int marginHorizontal = this.sideMargin;
        int bottomMenuHeight = ResourceUtil.getDimen(R.dimen.dp_169);

        // Weight 1 lets the top frame take all the height left after the fixed-height bottom card;
        // the top margin keeps it below the status bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(marginHorizontal, marginTop, marginHorizontal, marginBottom);

        FrameLayout topLayout = new FrameLayout(getContext());
        view.addView(topLayout, layoutParams);

        // A tap on the root closes the sheet. The image and the bottom card are set clickable, so
        // taps on them are consumed and never reach this listener.
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        // The preview is shown only for TYPE_IMAGE with a non-null file path.
        if (mPresenter.filePath != null && mPresenter.shareType == TYPE_IMAGE) {
            RoundImageView imageView = new RoundImageView(getContext());
            imageView.setClickable(true);
            imageView.setAdjustViewBounds(true);
            imageView.setRadius(contentPadding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imgLayoutParams.gravity = Gravity.CENTER;
            topLayout.addView(imageView, imgLayoutParams);

            // The bitmap is bounded by the space the frame can get. The width limit is the screen
            // width minus both side margins. The height limit is the screen height minus the top
            // and bottom margins and the menu height.
            int maxWidth = ScreenUtil.getScreenWidth() - marginHorizontal * 2;
            int maxHeight = ScreenUtil.getScreenHeight()
                    - marginTop
                    - marginBottom
                    - bottomMenuHeight;

            Bitmap decodedBitmap = ImageHelper.decodeThumbnail(mPresenter.filePath, maxWidth, maxHeight, true);
            imageView.setImageBitmap(decodedBitmap);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bottomMenuHeight);
        params.gravity = Gravity.BOTTOM;

        ConstraintLayout bottomLayout = new ConstraintLayout(getContext());
        bottomLayout.setClickable(true);
        bottomLayout.setId(View.generateViewId());
        bottomLayout.setPadding(0, ResourceUtil.getDimen(R.dimen.dp_18), 0, contentPadding);
        bottomLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_24));
        bottomLayout.setLayoutParams(params);
        view.addView(bottomLayout);

        LinearLayout horizontalLayout = new LinearLayout(getContext());
        horizontalLayout.setPadding(contentPadding, 0, contentPadding, 0);
        horizontalLayout.setId(View.generateViewId());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.addView(createShareItem(R.drawable.ic_vx, R.string.wechat));
        horizontalLayout.addView(createShareItem(R.drawable.ic_pyq, R.string.wechat_pyq));
        horizontalLayout.addView(createShareItem(R.drawable.ic_qq, R.string.qq));
        // The first three targets are always present. A fourth is added for some types: copy-link
        // for TYPE_COPY_LINK, download for TYPE_DOWNLOAD or TYPE_IMAGE. Any other type leaves
        // three.
        if (mPresenter.shareType == TYPE_COPY_LINK) {
            horizontalLayout.addView(createShareItem(R.drawable.ic_copylink, R.string.link));
        } else if (mPresenter.shareType == TYPE_DOWNLOAD || mPresenter.shareType == TYPE_IMAGE) {
            horizontalLayout.addView(createShareItem(R.drawable.ic_download, R.string.download));
        }


        ConstraintLayout.LayoutParams cancelParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.dp_38));
        cancelParams.setMargins(horizontalMargin, cancelMarginV, horizontalMargin, cancelMarginV);
        // Cancel is constrained below the target row and to the bottom of the card, with margins
        // on every side.
        cancelParams.topToBottom = horizontalLayout.getId();
        cancelParams.bottomToBottom = bottomLayout.getId();


        TextView cancel = new TextView(getContext());
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(ResourceUtil.getString(R.string.btn_cancel));
        cancel.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        cancel.setLayoutParams(cancelParams);
        cancel.setBackground(ImageUtil.getShapeRoundBg(
                ResourceUtil.getDimen(R.dimen.dp_0_5),
                ResourceUtil.getColor(R.color.DividedLine),
                cornerRadius,
                ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light)));
        cancel.setOnClickListener(view -> finish());

        bottomLayout.addView(horizontalLayout);
        bottomLayout.addView(cancel);
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, @Nullable Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        // Only request code 10103 is forwarded to QQAuthApi with a new QqShareListener; other
        // results only reach the superclass.
        if (requestCode == 10103) {
            QQAuthApi.handleActivityResult(requestCode, resultCode, data, new QqShareListener());
        }
    }

    @Override
    public String getPageName() {
        return "分享页";
    }

    @Override
    public String getPageId() {
        return "show-popup-shareBook";
    }

    @Override
    public JSONObject getPageKeys() {
        // Page keys carry the presenter's bookId as a string.
        return createPageKeys("bookId", String.valueOf(mPresenter.bookId));
    }

    @Override
    public void onClick(View v) {
        // The callback is registered before shareTo, so the result of this share reaches
        // shareListener. The raw label is recorded, and the mapped channel name goes to the
        // presenter.
        ShareHelper.setCallback(shareListener);
        ShareHelper.recordStoredShareMethod(v.getTag().toString());
        mPresenter.shareTo(toShareChannel(v.getTag()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Dimensions must be computed before building, because buildContentView and
        // createShareItem read those fields.
        initDimens();
        buildContentView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
