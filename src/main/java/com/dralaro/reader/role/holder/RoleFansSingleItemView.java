/*
 * Shows one row of a fan ranking: the rank number, a rounded avatar, the display name and a
 * content view with the fan value. bind styles the last item differently from the rest
 * (rounded-bottom background, bottom padding and a taller height), fills the texts and loads the
 * avatar. boundAvatarUrl holds the URL from the latest bind, so a callback from an earlier bind on
 * a recycled row is dropped. Tapping the row opens that user's home page.
 */
package com.dralaro.reader.role.holder;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.role.ui.view.RoleFansContentView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.BalanceManager;

import util.TextStyleUtil;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

import w3.RoleFansInfo;

public class RoleFansSingleItemView extends LinearLayout {
    public RoleFansContentView contentView;
    public BKNTextView rankText;
    public RoundImageView avatar;
    public BKNTextView nameText;
    public int rankWidth;
    public int itemHeight;
    public int lastItemHeight;
    /**
     * URL from the most recent bind; the image callbacks compare their own request URL against it
     * before touching the avatar.
     */
    private String boundAvatarUrl;

    public RoleFansSingleItemView(Context context) {
        super(context);
        init(context);
    }

    public RoleFansSingleItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoleFansSingleItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rankWidth = ResourceUtil.getDimen(R.dimen.dp_28);
        itemHeight = ResourceUtil.getDimen(R.dimen.dp_52);
        lastItemHeight = ResourceUtil.getDimen(R.dimen.dp_60);
        int defText = ResourceUtil.getColor(R.color.Text_80);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(UiConstants.PAGE_PADDING, 0, UiConstants.PAGE_PADDING, 0);
        // Default height; bind sets getLayoutParams().height for each item.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));

        // 排名
        rankText = new BKNTextView(context);
        rankText.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN14));
        rankText.getPaint().setFakeBoldText(true);
        TextStyleUtil.setNumberTypeface(rankText);
        // A fixed-width rank column keeps avatars lined up whether the rank has one digit or
        // several.
        LayoutParams rankParams = new LayoutParams(rankWidth, LayoutParams.WRAP_CONTENT);
        addView(rankText, rankParams);

        // 头像
        avatar = new RoundImageView(context);
        avatar.setRadius(UiConstants.CORNER_RADIUS);
        avatar.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams avatarParams = new LayoutParams(rankWidth, rankWidth);
        addView(avatar, avatarParams);

        // 名称
        nameText = new BKNTextView(context);
        nameText.setTextColor(defText);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        // The name takes the remaining width and is cut with an ellipsis, so the content view on
        // the right keeps its full size.
        LayoutParams nameParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        nameParams.leftMargin = nameParams.rightMargin = UiConstants.GAP_NORMAL;
        addView(nameText, nameParams);

        // 数据
        contentView = new RoleFansContentView(context);
        LayoutParams dataParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, dataParams);
    }

    @SuppressLint("SetTextI18n")
    public void bind(RoleFansInfo info) {
        if (info == null) return;
        // Both branches set the background, padding and height, so a recycled row does not carry
        // last-item styling onto an ordinary item.
        if (info.isLastItem) {
            setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_bottom_radius_18));
            setPadding(UiConstants.PAGE_PADDING, 0, UiConstants.PAGE_PADDING, UiConstants.GAP_NORMAL);
            getLayoutParams().height = lastItemHeight;
        } else {
            setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
            setPadding(UiConstants.PAGE_PADDING, 0, UiConstants.PAGE_PADDING, 0);
            getLayoutParams().height = itemHeight;
        }
        rankText.setText(String.valueOf(info.rank));
        nameText.setText(BalanceManager.getDisplayName(info.userId, info.nickName));
        contentView.updateLikeState(true, info.fansValue);
        // Captured per request; for example, if A is bound and then B before A's image arrives,
        // boundAvatarUrl is B, so A's callback sees A ≠ B and returns.
        final String requestUrl = info.avatarUrl;
        boundAvatarUrl = requestUrl;
        // Cleared so the previous item's image does not show while the new one loads.
        avatar.setImageDrawable(null);
        ImageLoader.loadPathFull(info.avatarUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                if (!TextUtils.equals(requestUrl, boundAvatarUrl)) return;
                avatar.setImageBitmap(bitmap);
            }

            // On failure the avatar shows the error placeholder, if any.
            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errorHolder) {
                // Failures are filtered by the same URL check as the success path.
                if (!TextUtils.equals(requestUrl, boundAvatarUrl)) return;
                avatar.setImageDrawable(errorHolder);
            }
        }, rankWidth, rankWidth, Bitmap.Config.ARGB_8888);

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Uses the userId captured from this bind.
                CardNavigator.openUserHome(info.userId);
            }
        });
    }
}
