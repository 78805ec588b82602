/*
 * Row for a recommended user: a rounded avatar, a name with an optional time line, and a follow
 * button on the right. bindData fills the row from a comment item and picks the followed or
 * not-followed button look from its likes field. It also loads the avatar asynchronously and
 * installs click listeners that capture that item. The follow tap checks network and guest state
 * first, then sends a signed request; on the UI thread it sets the button look from the response.
 * Both paths set the same icon, label and colour pairs, so the two looks must be kept in step.
 */
package com.dralaro.reader.find.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.VipUtil;

import app.api.ApiEndpoints;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;
import app.permission.ToastUtil;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.model.ContentData;

import app.net.SignedNetHelper;
import app.net.ToastCallback;

import net.ellazo.Param;

public class RecommendGodContentView extends LinearLayout {
    public Context context;
    public RoundImageView avatarView;
    public LinearLayout textContainer;
    public TextView nameView;
    public TextView descView;
    public LinearLayout followButton;
    public ImageView followIcon;
    public TextView followLabel;
    /**
     * Avatar side length in pixels, kept as a field so bindData can ask the image loader for a
     * bitmap of exactly that size.
     */
    public int avatarSize;

    public RecommendGodContentView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Builds the full view tree once. bindData only changes text, visibility, colours and
     * listeners, so it can be called again when the row is reused.
     */
    private void initViews() {
        LayoutParams params;
        int textViewMarginTop = ResourceUtil.getDimen(R.dimen.dp_4);
        int textViewMargin = ResourceUtil.getDimen(R.dimen.dp_8);
        int avatarRadius = ResourceUtil.getDimen(R.dimen.dp_14);
        int followPaddingV = ResourceUtil.getDimen(R.dimen.dp_5);
        int followPaddingH = ResourceUtil.getDimen(R.dimen.dp_12);
        int followIconRightMargin = ResourceUtil.getDimen(R.dimen.dp_3);
        int followButtonHeight = ResourceUtil.getDimen(R.dimen.dp_24);
        avatarSize = ResourceUtil.getDimen(R.dimen.dp_28);
        int height = ResourceUtil.getDimen(R.dimen.dp_48);

        LayoutParams thisParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        setLayoutParams(thisParams);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        // 头像
        avatarView = new RoundImageView(context);
        avatarView.setRadius(avatarRadius);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new LayoutParams(avatarSize, avatarSize);
        addView(avatarView, params);

        // 文字布局
        textContainer = new LinearLayout(context);
        textContainer.setOrientation(VERTICAL);
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the text column take all the space left between the avatar
        // and the follow button. Long names then ellipsize instead of pushing the button out.
        params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.leftMargin = params.rightMargin = textViewMargin;
        addView(textContainer, params);

        // 用户名
        nameView = new TextView(context);
        nameView.setIncludeFontPadding(false);
        nameView.setTextColor(ResourceUtil.getColor(R.color.UserName));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textContainer.addView(nameView, params);

        // 描述文案
        descView = new TextView(context);
        descView.setIncludeFontPadding(false);
        descView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        descView.setMaxLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = textViewMarginTop;
        textContainer.addView(descView, params);

        //关注
        followButton = new LinearLayout(context);
        followButton.setOrientation(HORIZONTAL);
        followButton.setGravity(Gravity.CENTER);
        followButton.setPadding(followPaddingH, followPaddingV, followPaddingH, followPaddingV);
        followButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcard_dividedline_radius_12));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, followButtonHeight);
        addView(followButton, params);
        //关注图标
        followIcon = new ImageView(context);
        followIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, ResourceUtil.getColor(R.color.Text_80)));
        // The icon square reuses the horizontal button padding as its size.
        params = new LayoutParams(followPaddingH, followPaddingH);
        params.rightMargin = followIconRightMargin;
        followButton.addView(followIcon, params);
        //关注文字
        followLabel = new TextView(context);
        followLabel.setIncludeFontPadding(false);
        followLabel.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        followLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        followLabel.setMaxLines(1);
        followLabel.setText(ResourceUtil.getString(R.string.follow));
        followLabel.setEllipsize(TextUtils.TruncateAt.END);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        followButton.addView(followLabel, params);
    }

    public void bindData(final ContentData.CommentItem item) {
        // The time line is hidden when empty, so the name centres alone in the column. It must be
        // made visible again explicitly, because an earlier bind may have hidden it.
        if (TextUtils.isEmpty(item.time)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(item.time);
        }
        nameView.setText(item.nickname);
        // likes equal to 1 means already followed; any other value, including 0, shows the follow
        // prompt.
        if (item.likes == 1) {
            //已关注
            followIcon.setVisibility(GONE);
            followLabel.setText(ResourceUtil.getString(R.string.followed));
            followLabel.setTextColor(ResourceUtil.getColor(R.color.Text_16));
        } else {
            //未关注
            followIcon.setVisibility(VISIBLE);
            followLabel.setText(ResourceUtil.getString(R.string.follow));
            followLabel.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        }
        // The avatar is loaded from item.id as an avatarSize square in RGB_565. Only the bitmap
        // callback updates the avatar.
        ImageLoader.loadPathFull(item.id, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @androidx.annotation.NonNull Bitmap bitmap) {
                avatarView.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

            }
        }, avatarSize, avatarSize, Bitmap.Config.RGB_565);

        // Both the avatar and the text column open the user's home for item.content. The listeners
        // are replaced on every bind, so they track the current item.
        avatarView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                AppRouter.openUserHome(item.content);
            }
        });

        textContainer.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(item.content);
            }
        });

        // The follow tap sends item.content as the user name. The button look does not change
        // until the response arrives.
        followButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                followUser(item.content);
            }
        });
    }

    /**
     * Thin wrapper; all the work is in requestFollow.
     */
    private void followUser(String username){
        requestFollow(username);
    }

    /**
     * Order of checks: with no network it shows a toast and stops, and a guest is sent to login.
     * Only a signed-in user with a network connection reaches the request.
     */
    private void requestFollow(String username) {
        if (NetUtil.isInvalid()){
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        if (VipUtil.isGuest()) {
            AppRouter.openLogin();
            return;
        }
        // The request passes toUsername as its only parameter; the ToastCallback is given the
        // follow-error text.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.addUserFollowUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {
            @Override
            public void onResult(Object result, boolean isFromCache) {
                super.onResult(result, isFromCache);
                // The view updates are posted to the UI thread, because Android views must only be
                // touched from it.
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 结果中含有 1 即视为关注成功
                        if (result.toString().contains(String.valueOf(1))){
                            // 关注成功
                            getFollowIcon(RecommendGodContentView.this).setVisibility(GONE);
                            getFollowLabel(RecommendGodContentView.this).setText(ResourceUtil.getString(R.string.followed));
                            getFollowLabel(RecommendGodContentView.this).setTextColor(ResourceUtil.getColor(R.color.Text_16));
                        } else {
                            // 关注失败
                            getFollowIcon(RecommendGodContentView.this).setVisibility(VISIBLE);
                            // Failure restores the not-followed look, the same one bindData sets
                            // for likes other than 1.
                            getFollowLabel(RecommendGodContentView.this).setText(ResourceUtil.getString(R.string.follow));
                            getFollowLabel(RecommendGodContentView.this).setTextColor(ResourceUtil.getColor(R.color.Text_80));
                        }
                    }
                });

            }
        }, Param.ofType1("toUsername", username));
    }

    /**
     * These getters return fields of the view passed in; the callback passes this row, so they
     * read its own icon and label.
     */
    private ImageView getFollowIcon(RecommendGodContentView view) {
        return view.followIcon;
    }

    private TextView getFollowLabel(RecommendGodContentView view) {
        return view.followLabel;
    }
}
