/*
 * Draws one role row: a rounded avatar, a name line with an optional tag and action icon, a
 * one-line description, and a like control made of a Lottie animation and a count. bindData stores
 * the role detail in the data field, fills every view from it, and wires the like animation and
 * the whole row to clicks. A click on the animation calls like with the current liked state. On a
 * successful request, like flips that state in the same detail object, moves the animation and
 * adjusts the count, so the next click sends the opposite request. A click elsewhere on the row
 * records the click when a card is given and opens the actor detail page for the role's id.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import network.NetCallback;
import request.RequestParam;

import card.RoleCard;

import util.DrawableUtil;
import util.NumberUtil;

import constants.UiConstants;
import app.api.ApiEndpoints;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.login.LoginChecker;

import stat.StatHelper;

import network.TicketHelper;

import account.BalanceManager;

import tracker.ClickTracker;

import router.CardNavigator;

public class RoleContentView extends LinearLayout {
    public RoundImageView avatarView;
    public TextView nameView;
    public TextView tagView;
    public BKNImageView actionIcon;
    public TextView descView;
    public LottieAnimationView likeAnim;
    public TextView likeCountView;
    /**
     * Holds the dp_60 pixel size, which is used as both the avatar's width and height and as the
     * decode size for the avatar image.
     */
    public int likeNum;
    /**
     * The detail last passed to bindData; like reads and updates its liked flag and likeCount.
     */
    public RoleCard.RoleDetail data;

    public RoleContentView(@NonNull Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        likeNum = ResourceUtil.getDimen(R.dimen.dp_60);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_84)));
        setOrientation(HORIZONTAL);

        // 头像
        {
            avatarView = new RoundImageView(context);
            avatarView.setRadius(ResourceUtil.getDimen(R.dimen.dp_4));
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LayoutParams(likeNum, likeNum);
            params.topMargin = ResourceUtil.getDimen(R.dimen.dp_12);
            addView(avatarView, params);
        }

        // 名字和简介
        {
            LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setPadding(ResourceUtil.getDimen(R.dimen.dp_10), 0, 0, 0);
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Zero width with weight 1 lets the info column take whatever width the avatar and the
            // like area leave.
            addView(infoLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT) {{
                weight = 1;
            }});

            {
                LinearLayout nameLayout = new LinearLayout(context);
                {
                    nameLayout.setOrientation(LinearLayout.HORIZONTAL);
                    nameLayout.setGravity(Gravity.CENTER_VERTICAL);
                    infoLayout.addView(nameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                {
                    nameView = new TextView(context);
                    nameView.setTextAppearance(context, R.style.Text_Header5);
                    // The color is set after setTextAppearance so the style cannot replace it.
                    nameView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                    nameView.setMaxLines(1);
                    // Limits the name to 8 ems and ends it with an ellipsis, so the tag and action
                    // icon keep room in the same row.
                    nameView.setMaxEms(8);
                    nameView.setGravity(Gravity.CENTER_VERTICAL);
                    nameView.setEllipsize(TextUtils.TruncateAt.END);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.rightMargin = ResourceUtil.getDimen(R.dimen.dp_4);
                    nameLayout.addView(nameView, params);
                }
                {
                    tagView = new TextView(context);
                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
                    tagView.setTextAppearance(context, R.style.Text_Normal5);
                    // Set after setTextAppearance so this color wins over any color in the style.
                    tagView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                    tagView.setGravity(Gravity.CENTER_VERTICAL);
                    tagView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_3));
                    tagView.setPadding(ResourceUtil.getDimen(R.dimen.dp_4), ResourceUtil.getDimen(R.dimen.dp_1), ResourceUtil.getDimen(R.dimen.dp_4), ResourceUtil.getDimen(R.dimen.dp_1));
                    tagView.setSingleLine();
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    nameLayout.addView(tagView, params);
                }

                {
                    actionIcon = new BKNImageView(getContext());
                    actionIcon.setImageDrawable(DrawableUtil.getDrawable(R.drawable.ic_interact));
                    actionIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_41), UiConstants.ICON_SIZE);
                    lp.leftMargin = UiConstants.ICON_LEFT_MARGIN;
                    nameLayout.addView(actionIcon, lp);
                }

            }

            {
                descView = new TextView(context);
                descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
                descView.setTextColor(ResourceUtil.getColor(R.color.Text_60));
                descView.setMaxLines(1);
                descView.setEllipsize(TextUtils.TruncateAt.END);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = ResourceUtil.getDimen(R.dimen.dp_8);
                infoLayout.addView(descView, params);
            }

        }

        // 喜欢
        {
            LinearLayout likeLayout = new LinearLayout(context);
            {
                likeLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Bottom gravity lines up the animation and the count along the bottom of the
                // dp_39 like area.
                likeLayout.setGravity(Gravity.BOTTOM);
                addView(likeLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_39)));
            }
            {
                likeAnim = new LottieAnimationView(context);
                likeAnim.setPadding(ResourceUtil.getDimen(R.dimen.dp_4), 0, ResourceUtil.getDimen(R.dimen.dp_4), 0);
                likeAnim.setAnimation("lottie/feed/like.json");
                // Frame 0 gives the not-liked look until bindData sets the frame from the data.
                likeAnim.setFrame(0);
                LayoutParams params = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_24), ResourceUtil.getDimen(R.dimen.dp_32));
                likeLayout.addView(likeAnim, params);
            }
            {
                likeCountView = new TextView(context);
                likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal6));
                likeCountView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                likeCountView.setMaxLines(1);
                likeCountView.setGravity(Gravity.CENTER_VERTICAL);
                likeCountView.setEllipsize(TextUtils.TruncateAt.END);
                likeCountView.setPadding(0, 0, 0, ResourceUtil.getDimen(R.dimen.dp_4));
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                likeLayout.addView(likeCountView, params);
            }
        }
    }

    /**
     * 执行点赞/取消点赞
     */
    public void like(String actorId, boolean favor) {
        // A user who is not logged in gets no request and no change of state.
        if (!LoginChecker.isLoggedIn()) {
            return;
        }
        StatHelper.track("", actorId, null, !favor);
        // The favor parameter sent is the negation of the current state, which is the state being
        // asked for: a liked role (favor true) sends "false".
        TicketHelper.getInstance().request(ApiEndpoints.bookLikeUrl, new NetCallback<Object>() {
            @Override
            public void onSuccess(Object data, boolean cache) {
                super.onSuccess(data, cache);
                // The response arrives later, so the views and the bound data are checked before
                // use.
                if (likeAnim == null || RoleContentView.this.data == null || likeCountView == null) {
                    return;
                }
                // favor true means the role was liked, so success turns the like off: the
                // animation stops, returns to frame 0 and the count drops by one. Otherwise the
                // animation plays and the count rises by one, so a role with 12 likes that was not
                // liked becomes liked with 13.
                if (favor) {
                    RoleContentView.this.data.liked = false;
                    if (likeAnim.isAnimating()) {
                        likeAnim.cancelAnimation();
                    }
                    likeAnim.setFrame(0);
                    RoleContentView.this.data.likeCount--;
                } else {
                    RoleContentView.this.data.liked = true;
                    likeAnim.playAnimation();
                    RoleContentView.this.data.likeCount++;
                }
                // The count shown comes from the updated local data; this callback does not read
                // the response body.
                likeCountView.setText(NumberUtil.format(RoleContentView.this.data.likeCount));
            }

            @Override
            public void onError(NetException e) {
                // On failure only the base handler runs, so the liked state, animation and count
                // stay unchanged.
                super.onError(e);
            }
        }, RequestParam.of("username", BalanceManager.getUserName()),
                RequestParam.of("actorId", actorId),
                RequestParam.of("favor", String.valueOf(!favor)));
    }

    public void bindData(RoleCard data, RoleCard.RoleDetail detail) {
        this.data = detail;

        // Clears the previous avatar first, so a reused row does not show the old image while the
        // new one loads.
        avatarView.setImageDrawable(null);
        ImageLoader.loadPathFull(detail.avatarUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String uri, @NonNull Bitmap bitmap) {
                avatarView.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String uri, @Nullable Drawable d) {
                // When the loader reports a drawable instead of a bitmap, the drawable it passes
                // is ignored and the default user image is shown.
                avatarView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.book_detail_user_default));
            }
        }, likeNum, likeNum, Bitmap.Config.RGB_565);
        // The avatar is decoded at its own display size in RGB_565.
        nameView.setText(detail.name);

        // A null or empty tag hides the tag view completely, so no empty background box is drawn.
        if (!TextUtils.isEmpty(detail.tag)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(detail.tag);
        } else {
            tagView.setVisibility(View.GONE);
        }

        // With an action, actionLiked picks ic_interact and anything else picks ic_invitation;
        // with no action the icon is removed from the layout.
        if (detail.hasAction) {
            actionIcon.setVisibility(VISIBLE);
            if (detail.actionLiked) {
                actionIcon.setImageDrawable(DrawableUtil.getDrawable(R.drawable.ic_interact));
            } else {
                actionIcon.setImageDrawable(DrawableUtil.getDrawable(R.drawable.ic_invitation));
            }
        } else {
            actionIcon.setVisibility(View.GONE);
        }

        likeCountView.setText(NumberUtil.format(detail.likeCount));
        descView.setText(detail.desc);

        // The frame can be set only after the animation's composition has loaded, so liked roles
        // jump to the last frame at that point and the rest stay at frame 0.
        likeAnim.addLottieOnCompositionLoadedListener(composition -> likeAnim.setFrame(detail.liked ? (int) composition.getEndFrame() : 0));

        likeAnim.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // detail.liked is read at click time. Because data and detail are the same object,
                // a successful like has already flipped it, so the next click sends the opposite
                // request.
                like(detail.id, detail.liked);
            }
        });

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Here data is the RoleCard parameter, not the field; the click is recorded only
                // when a card was passed, and the detail page opens either way.
                if (data != null) {
                    ClickTracker.trackClick(data, data.pageId, "", String.valueOf(detail.id), "", "");
                }
                CardNavigator.openActorDetail(detail.id);
            }
        });
    }

}
