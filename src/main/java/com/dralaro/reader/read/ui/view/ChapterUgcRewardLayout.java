/*
 * Builds a horizontal strip of up to two equal-width panels: an ad-removal panel that is always
 * created, and a second panel, created only when isTail is true, that either promotes the author
 * or shows an urge-update count. The constructor prepares the shared drawables and then initViews
 * builds the children. Callers then use applyTheme, updateAuthor and updateState to restyle the
 * strip, and handleClick with coordinates inside this view to dispatch taps. The showAuthor,
 * hasAuthor and avatarBg fields are shared between these methods to pick the second panel's
 * background, while updateAdTips decides from VIP and ad state whether the first panel shows and
 * which offer it names.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.AppConstants;
import app.ad.ReaderAdManager;
import app.permission.AppRouter;
import app.ui.ImageHelper;
import app.ui.card.ContentCardUtil;
import account.VipUtil;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ad.ChapterUgcManager;
import reader.ad.SkinLoader;

public class ChapterUgcRewardLayout extends LinearLayout {
    /**
     * Last urge count written to the second panel; updateState compares against it to decide when
     * the count text must be rewritten, and a negative count is shown as "--".
     */
    public int urgeCount;
    public LinearLayout urgeLayout;
    public TextView urgeTitle;
    public TextView urgeDesc;
    public String urgeTitleText = ResourceUtil.getString(R.string.read_chapter_tail_urge_title);
    public ViewGroup authorLayout;
    public TextView authorTitle;
    public TextView authorDesc;
    public String authorTitleText = ResourceUtil.getString(R.string.read_chapter_author_title);
    public String authorDescText = ResourceUtil.getString(R.string.read_chapter_author_desc);
    public final int avatarSize = ResourceUtil.getDimen(R.dimen.dp_68);

    // colors for rendering default
    public final int textColor80 = ResourceUtil.getColor(R.color.Reading_Text_80);
    public final int textColor80Night = ResourceUtil.getColor(R.color.Reading_Text_80_night);
    public final int textColor40 = ResourceUtil.getColor(R.color.Reading_Text_40);
    public final int textColor40Night = ResourceUtil.getColor(R.color.Reading_Text_40_night);

    /**
     * Rounded backgrounds built from the divider-line width and radius dp_22; used for the first
     * panel at night and for the second panel while it is in author mode.
     */
    public final Drawable tagBgLight;
    public final Drawable tagBgNight;
    // 是否展示作者区域(否则展示催更)
    public boolean showAuthor;
    // 是否使用皮肤背景
    public boolean hasAuthor;
    // avatar background
    public Drawable highlightBg;
    /**
     * Night counterpart of highlightBg; both are created only for tail layouts and stay null
     * otherwise.
     */
    public Drawable highlightBgNight;
    /**
     * Built by updateAuthor from the skin's highlight colour the first time it is needed, then
     * kept for later calls.
     */
    public Drawable avatarBg;


    public ChapterUgcRewardLayout(@NonNull Context context, boolean isTail) {
        super(context);
        int radius22 = ResourceUtil.getDimen(R.dimen.dp_22);
        int strokeWidth = ResourceUtil.getDimen(R.dimen.divider_line);
        tagBgLight = ImageUtil.getShapeRoundBg(strokeWidth, ResourceUtil.getColor(R.color.Reading_Text_16), radius22, 0);
        tagBgNight = ImageUtil.getShapeRoundBg(strokeWidth, ResourceUtil.getColor(R.color.Reading_Text_16_night), radius22, 0);
        if (isTail) {
            highlightBg = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_HighLight), radius22, true, true);
            highlightBgNight = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_HighLight_night), radius22, true, true);
        }

        urgeCount = -1;
        initViews(context, isTail);
    }


    private void initViews(Context context, boolean isTail) {
        int titleSize = AppConstants.TEXT_SIZE_HEADER_5;
        int descSize = AppConstants.TEXT_SIZE_NORMAL_5;
        int verticalPadding = AppConstants.DP_12;
        setOrientation(HORIZONTAL);
        setPadding(0, verticalPadding, 0, verticalPadding);

        // 免广告入口
        urgeLayout = new LinearLayout(context);
        urgeLayout.setOrientation(VERTICAL);
        urgeLayout.setGravity(Gravity.CENTER);
        // Zero width with weight 1: when both panels exist they split the row evenly, and when
        // only this one exists it takes the whole width.
        LinearLayout.LayoutParams urgeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        urgeParams.leftMargin = AppConstants.DP_12;
        addView(urgeLayout, urgeParams);
        // title
        urgeTitle = ContentCardUtil.createTextView(context);
        urgeTitle.getPaint().setFakeBoldText(true);
        urgeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        urgeTitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        urgeLayout.addView(urgeTitle, titleLp);
        // desc
        urgeDesc = ContentCardUtil.createTextView(context);
        urgeDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        urgeDesc.setGravity(Gravity.CENTER);
        // Default description; updateAdTips overwrites it right away in both of its visible
        // branches.
        urgeDesc.setText(R.string.no_ad_read);
        LinearLayout.LayoutParams descLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        urgeLayout.addView(urgeDesc, descLP);

        // Must run after both text views exist, because updateAdTips writes to them.
        updateAdTips();

        if (isTail) {
            // Tail layouts start in author mode; updateState moves to urge mode when the grant
            // condition fails.
            showAuthor = true;
            authorLayout = new FrameLayout(context);
            LinearLayout.LayoutParams authorParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            authorParams.leftMargin = AppConstants.DP_12;
            addView(authorLayout, authorParams);
            // title
            authorTitle = ContentCardUtil.createTextView(context);
            authorTitle.getPaint().setFakeBoldText(true);
            authorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            authorTitle.setText(authorTitleText);
            ViewGroup.LayoutParams authorTitleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams) authorTitleParams).gravity = Gravity.CENTER_HORIZONTAL;
            authorLayout.addView(authorTitle, authorTitleParams);

            // desc
            authorDesc = ContentCardUtil.createTextView(context);
            authorDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
            authorDesc.setGravity(Gravity.CENTER_HORIZONTAL);
            authorDesc.setText(authorDescText);
            // The title sits at the top centred while the description is pinned full width to the
            // bottom, so the panel's height from the row separates them.
            ViewGroup.LayoutParams authorDescParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams) authorDescParams).gravity = Gravity.BOTTOM;
            authorLayout.addView(authorDesc, authorDescParams);
        }
    }

    public int getAvatarSize() {
        return avatarSize;
    }



    /**
     * Does nothing when hasAvatar is false, leaving hasAuthor unchanged. Otherwise hasAuthor
     * follows whether the skin is shown, and only in urge mode is the panel background refreshed
     * to getAvatarBackground, whatever the current theme.
     */
    public void updateAuthor(boolean hasAvatar, SkinLoader skinLoader) {
        if (hasAvatar) {
            hasAuthor = skinLoader != null && skinLoader.isSkinShown();
            if (hasAuthor && avatarBg == null) {
                avatarBg = ImageHelper.createVerticalRoundRect(skinLoader.getSkin().highLightColor, ResourceUtil.getDimen(R.dimen.dp_22), true, true);
            }
            if (authorLayout != null && !showAuthor) {
                authorLayout.setBackground(getAvatarBackground());
            }
        }
    }

    /**
     * Night mode uses the prepared night drawables and colours; day mode reads the first panel's
     * background and white text colours from resources on each call. For the second panel, author
     * mode takes the tag background, and urge mode takes highlightBgNight at night or
     * getAvatarBackground by day.
     */
    public void applyTheme(boolean isNight) {
        urgeLayout.setBackground(isNight ? tagBgNight : ResourceUtil.getDrawable(R.drawable.shape_bg_brancolor_main_radius));
        urgeTitle.setTextColor(isNight ? textColor80Night : ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        urgeDesc.setTextColor(isNight ? textColor40Night : ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3));
        if (authorLayout != null) {
            authorLayout.setBackground(isNight ? (showAuthor ? tagBgNight : highlightBgNight) : (showAuthor ? tagBgLight : getAvatarBackground()));
            authorTitle.setTextColor(isNight ? textColor80Night : textColor80);
            authorDesc.setTextColor(isNight ? textColor40Night : textColor40);
        }
    }

    /**
     * Hit-tests x and y, given in this view's coordinates, against each panel, with vertical
     * bounds widened by this view's padding so the full row height counts. A hit on the first
     * panel reports onCommentUpdate(position, true); a hit on the second opens the author's home
     * in author mode or reports onUrge otherwise. Returns true whenever a panel was hit, even when
     * listener is null.
     */
    public boolean handleClick(ChapterUgcManager.Listener listener, int position, int x, int y, String authorId) {
        if (x >= urgeLayout.getLeft() && x <= urgeLayout.getRight()) {
            if (y >= getGroupTop(urgeLayout) && y <= getGroupBottom(urgeLayout)) {
                if (listener != null) {
                    listener.onCommentUpdate(position, true);
                }
                return true;
            }
        }
        if (authorLayout != null && x >= authorLayout.getLeft() && x <= authorLayout.getRight()) {
            if (y >= getGroupTop(authorLayout) && y <= getGroupBottom(authorLayout)) {
                if (showAuthor) {
                    AppRouter.openUserHome(authorId);
                } else if (listener != null) {
                    listener.onUrge(position);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Extends the child's bottom by this view's bottom padding, mirroring getGroupTop.
     */
    private int getGroupBottom(ViewGroup group) {
        return group.getBottom() + getPaddingBottom();
    }

    /**
     * Example: a child top of 12 with paddingTop 12 gives 0, the top edge of this view.
     */
    private int getGroupTop(ViewGroup group) {
        return group.getTop() - getPaddingTop();
    }

    /**
     * Uses the skin-coloured avatarBg only when the last updateAuthor saw a shown skin and
     * avatarBg exists; otherwise highlightBg, which is null for non-tail layouts.
     */
    private Drawable getAvatarBackground() {
        return (hasAuthor && avatarBg != null) ? avatarBg : highlightBg;
    }

    /**
     * Hides the first panel when hasActiveVip(3) is true or ReadingFragment.adMode is 0. Otherwise
     * it is shown with the video-offer texts when isRewardAdBlocked returns false, and with the
     * VIP texts when it returns true.
     */
    public void updateAdTips() {
        if (VipUtil.hasActiveVip(3) || ReadingFragment.adMode == 0) {
            // for vip users, do not show this view
            urgeLayout.setVisibility(GONE);
            return;
        }
        boolean canSeeVideo = ReaderAdManager.isRewardAdBlocked();
        if (!canSeeVideo) {
            urgeLayout.setVisibility(VISIBLE);
            urgeTitle.setText(ResourceUtil.getString(R.string.browse_video_for_no_ad));
            urgeDesc.setText(R.string.watch_video_30_no_ad);
        } else {
            urgeLayout.setVisibility(VISIBLE);
            urgeTitle.setText(ResourceUtil.getString(R.string.become_vip));
            urgeDesc.setText(R.string.no_ad_read);
        }
    }

    /**
     * Returns at once for layouts without a second panel. Grant mode holds only while finished is
     * false and hasGranted is true; on a mode change the background and title are swapped.
     */
    public void updateState(boolean finished, boolean hasGranted, int urge, boolean isNight) {
        if (authorLayout == null || authorTitle == null || authorDesc == null) {
            return;
        }

        boolean isChanged = false;
        boolean showGrant = !finished && hasGranted;
        if (showAuthor != showGrant) {
            showAuthor = showGrant;
            authorLayout.setBackground(isNight ? (showGrant ? tagBgNight : highlightBgNight) : (showGrant ? tagBgLight : getAvatarBackground()));
            authorTitle.setText(showAuthor ? authorTitleText : urgeTitleText);
            // Entering urge mode forces the count text below to be rewritten even if urgeCount
            // already equals urge.
            if (!showGrant) {
                // 当前未赠,显示催更
                isChanged = true;
            } else {
                authorDesc.setText(authorDescText);
            }
        }

        // Example: a tail layout starts in author mode with urgeCount -1; updateState(true, false,
        // 5, false) enters urge mode and writes 5, and a later call with urge -1 differs from 5
        // and writes "--".
        if (isChanged || !showGrant && urgeCount != urge) {
            urgeCount = urge;
            authorDesc.setText(ResourceUtil.getString(R.string.read_chapter_tail_urge_count, urge < 0 ? "--" : urge));
        }
    }
}
