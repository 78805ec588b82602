/*
 * Shows one top-level reply together with a footer that expands its sub-replies. The constructor
 * inflates the row, caches its children and routes each click to a ReplyItemListener, which must
 * be set through setListener before the row is clicked. bind fills the row from a ReplyBean and
 * picks between a detailed and a plain identity style. It also picks between an open footer, which
 * only shows a load error, and a collapsed footer with a capped reply count. showLoading and
 * showMoreButton switch the footer between a spinner and its label. applyNightTheme and applySkin
 * recolour the row and keep the label colour that later binds restore.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.reader.ugc.ui.weight.TopicContentChapterTextView;
import com.dralaro.reader.widget.view.CommonAvatarNameView;
import com.dralaro.reader.widget.view.CommonReplyView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.reader.widget.view.LoadingView;
import com.dralaro.reader.widget.view.TopicImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.permission.ToastUtil;

import app.api.AppConstants;

import app.reward.ReaderRewardHelper;

import app.ui.TextFormatter;
import app.ui.ImageHelper;

public class ReplyItemView extends LinearLayout {
    public ViewGroup secondLayout;
    public int topMargin;
    public int bottomMargin;
    public int horizontalPadding;

    public int textColorSecondary;
    public int textColorTertiary;

    /**
     * Colours that the collapsed footer label goes back to in bind; the error state overwrites the
     * label colour, so this copy is what restores it. It is captured at init and refreshed
     * whenever a theme or skin recolours the label.
     */
    private ColorStateList seeMoreTextColors;

    public CommonAvatarNameView avatarNameView;
    public TopicContentChapterTextView contentText;
    public TopicImageView imagesView;
    public TextView createTimeText, secondSizeText, likeCountText;
    public CommonReplyView replyView;
    public FrameLayout loadMoreLayout;
    public ImageView downArrow;
    public LoadingView loadingView;
    public LikeView likeView;
    public View divideLine;

    public ReplyItemListener listener;

    public ReplyItemView(Context context) {
        this(context, null);
    }

    public ReplyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initListeners();
    }

    private void initViews() {
        int imageMarginTop = ResourceUtil.getDimen(R.dimen.dp_15);
        int secondLayoutMarginTop = ResourceUtil.getDimen(R.dimen.dp_13);
        topMargin = AppConstants.DP_8;
        bottomMargin = AppConstants.DP_12;
        horizontalPadding = AppConstants.HORIZONTAL_PADDING;

        textColorSecondary = AppConstants.COLOR_TEXT_16;
        textColorTertiary = AppConstants.COLOR_TEXT_40;

        // Full width, with height wrapping the inflated content.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The bottom row's start constraint below reads this id, so it is generated before that
        // constraint is built.
        setId(View.generateViewId());
        LayoutInflater.from(getContext()).inflate(R.layout.item_reply_first, this);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        secondLayout = findViewById(R.id.comment_second_layout);
        avatarNameView = findViewById(R.id.comment_avatar_name);
        contentText = findViewById(R.id.comment_content);
        imagesView = findViewById(R.id.view_images);
        divideLine = findViewById(R.id.comment_divide_line);
        LinearLayout bottomLayout = findViewById(R.id.merge_common_bottom_layout);
        createTimeText = findViewById(R.id.common_createtime);
        likeView = findViewById(R.id.lottie_like);
        likeCountText = findViewById(R.id.common_like_count);
        replyView = findViewById(R.id.common_reply_layout);
        loadMoreLayout = findViewById(R.id.comment_second_loadmore);
        secondSizeText = findViewById(R.id.comment_second_size);
        // Read before any theme is applied, so it holds the label's colours as inflated.
        seeMoreTextColors = secondSizeText.getTextColors();
        downArrow = findViewById(R.id.comment_second_down_arrow);
        loadingView = findViewById(R.id.loading);
        // The spinner starts hidden; showLoading reveals it.
        loadingView.setVisibility(GONE);

        imagesView.setPadding(0, imageMarginTop, 0, 0);
        // The bottom row is constrained below the images view with a 13 dp gap and aligned to this
        // row's start edge.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToBottom = R.id.view_images;
        params.startToStart = this.getId();// 内容与屏幕左边对齐
        params.topMargin = secondLayoutMarginTop;
        bottomLayout.setLayoutParams(params);
        avatarNameView.refreshLayout();
        avatarNameView.initIdentity();
    }

    private void initListeners() {
        likeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // When the network check fails, only a toast is shown and the listener is not
                // told.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(R.string.common_net_error);
                } else {
                    listener.onLikeClick();
                }
            }
        });
        replyView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                listener.onReplyClick();
            }
        });

        loadMoreLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                listener.onLoadMoreClick();
            }
        });

        avatarNameView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                listener.onAvatarClick(false);
            }
        });

        // A tap on the row itself counts as a reply click, the same as the reply button.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                listener.onReplyClick();
            }
        });
    }

    /**
     * Every branch below sets visibility both ways, because a recycled row may still show the
     * previous reply's state.
     */
    public void bind(ReplyBean bean, boolean isShowIdentityDetail, boolean isLast) {
        avatarNameView.setUserInfo(bean.avatar, bean.nick, bean.userName);
        contentText.setChapterText(bean.content,
                bean.mChapterBean != null ? bean.mChapterBean.mAttitudeLabel : -1);
        likeView.setLiked(bean.mIsLike);
        likeCountText.setText(TextFormatter.formatCountCapped(bean.likeNum));
        replyView.setReplyCount(bean.replyNum);
        createTimeText.setText(TextFormatter.formatRelativeTimeShort(bean.createTimeTs));

        // These are the footer's own params, cast on the assumption that its parent is a
        // LinearLayout; bottomMargin is written into them in place below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadMoreLayout.getLayoutParams();

        if (isShowIdentityDetail) {
            int identityType = -1;
            // Self-authorship is checked first, so a self-authored reply of type 4 still gets 2;
            // other type 4 replies get 4 and the rest get -1.
            if (bean.mIsSelfAuthor) {
                identityType = 2;
            } else if (bean.type == 4) {
                identityType = 4;
            }
            avatarNameView.setIdentityDetail(identityType, bean.mFansGrade, bean.mIsGold, bean.mIsSilver, bean.isBoyBook, true);

            SimpleChapterBean chapterBean = bean.mChapterBean;
            // True only when a chapter bean exists and marks a reward.
            boolean existReward = chapterBean != null && chapterBean.mExistReward;
            // The first flag is set for a positive fans grade, self-authorship or type 4. The
            // label is the paragraph string when the paragraph id is above 0 and the chapter
            // string otherwise, and it is empty with no reward. For example, a rewarded chapter
            // bean with paragraph id 5 yields the paragraph string.
            avatarNameView.setRewardWidth(ReaderRewardHelper.isPositive(bean.mFansGrade) || bean.mIsSelfAuthor || bean.type == 4,
                    false, false, existReward ? ResourceUtil.getString(bean.mChapterBean.mParagraphId > 0 ? R.string.paragraph : R.string.chapter) : "");

        } else {
            // Plain style: type drives the identity badge, and the name width is given type == 2
            // and the landlord flag.
            avatarNameView.setIdentity(bean.type);
            avatarNameView.setLzVisible(bean.mIsLandlord);
            avatarNameView.setNameWidth(bean.type == 2, bean.mIsLandlord, false);
        }

        List<String> imageUrls = bean.imgs;
        // A null or empty list hides the image view; any image shows it.
        if (imageUrls == null || imageUrls.size() <= 0) {
            imagesView.setVisibility(GONE);
        } else {
            imagesView.setImageUrls(bean.imgs);
            imagesView.setVisibility(VISIBLE);
        }

        if (bean.mIsOpenState) {
            // Open with a failed load: the footer shows the error text centred in the tertiary
            // colour, with the divider shown but no arrow. The tertiary colour is the night one
            // once applyNightTheme has run.
            if (bean.mIsLoadMoreError) {
                secondSizeText.setTextColor(textColorTertiary);
                secondSizeText.setGravity(Gravity.CENTER_HORIZONTAL);
                secondSizeText.setText(ResourceUtil.getString(R.string.common_load_more_error));
                secondSizeText.setVisibility(VISIBLE);
                loadMoreLayout.setVisibility(VISIBLE);
                divideLine.setVisibility(VISIBLE);
                downArrow.setVisibility(GONE);
            } else {
                // Open without error: the whole footer and the divider are hidden, and the
                // footer's bottom margin drops to 0.
                secondSizeText.setVisibility(GONE);
                loadMoreLayout.setVisibility(GONE);
                divideLine.setVisibility(GONE);
                layoutParams.bottomMargin = 0;
            }
        } else {
            // Collapsed: colour and START gravity are restored because an earlier error bind may
            // have changed them.
            secondSizeText.setTextColor(seeMoreTextColors);
            secondSizeText.setGravity(Gravity.START);
            // The count shown stops at 99, e.g. 150 replies show as 99 and 7 show as 7.
            secondSizeText.setText(ResourceUtil.getString(R.string.posts_details_see_comment_size, Math.min(bean.replyNum, 99)));
            secondSizeText.setVisibility(VISIBLE);
            downArrow.setVisibility(VISIBLE);
            divideLine.setVisibility(VISIBLE);
            loadMoreLayout.setVisibility(bean.replyNum > 0 ? VISIBLE : GONE);
            // The footer stays only with at least one reply and either no inserted top reply id or
            // a level of 1 or less; e.g. 3 replies, a non-empty inserted id and level 2 hide it.
            if (bean.replyNum > 0) {
                if (TextUtils.isEmpty(bean.mInsertTopReplyId) || bean.level <= 1) {
                    loadMoreLayout.setVisibility(VISIBLE);
                } else {
                    loadMoreLayout.setVisibility(GONE);
                }
            } else {
                loadMoreLayout.setVisibility(GONE);
            }
            // The collapsed row keeps the 12 dp bottom margin that the open state sets to 0.
            layoutParams.bottomMargin = bottomMargin;
        }
    }

    public void setListener(ReplyItemListener listener) {
        this.listener = listener;
    }

    /**
     * Undoes showLoading: label and arrow come back and the spinner is hidden.
     */
    public void showMoreButton() {
        secondSizeText.setVisibility(VISIBLE);
        downArrow.setVisibility(VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    public void showLoading() {
        secondSizeText.setVisibility(GONE);
        downArrow.setVisibility(GONE);
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    public interface ReplyItemListener {
        void onLikeClick();

        void onReplyClick();

        void onLoadMoreClick();

        /**
         * This view always passes false.
         */
        void onAvatarClick(boolean isZone);
    }

    /**
     * 应用夜间模式
     */
    public void applyNightTheme() {
        int textColorPrimary = ResourceUtil.getColor(R.color.Reading_Text_80_night);
        // These two fields are overwritten, so later binds use the night tertiary colour for the
        // load error text.
        textColorTertiary = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        textColorSecondary = ResourceUtil.getColor(R.color.Reading_Text_16_night);
        int bgFloatContentCardLight = ResourceUtil.getColor(R.color.Bg_FloatContentCardLight_night);
        int brandColorMainD = ResourceUtil.getColor(R.color.BranColor_Main_D_night);
        avatarNameView.applyNightMode();

        contentText.setTextColor(textColorPrimary);
        contentText.setChapterSelected(true);
        imagesView.setNightMode(true);
        createTimeText.setTextColor(textColorSecondary);
        likeView.enableNightMode();
        likeCountText.setTextColor(textColorTertiary);

        replyView.applyNightTheme();

        loadMoreLayout.setBackground(ImageHelper.createVerticalRoundRect(
                bgFloatContentCardLight, AppConstants.DP_6, true, true));
        secondSizeText.setTextColor(brandColorMainD);
        // Re-read after setting the night colour so that a later collapsed bind restores it rather
        // than the day colour.
        seeMoreTextColors = secondSizeText.getTextColors();
        downArrow.setColorFilter(brandColorMainD, PorterDuff.Mode.SRC_IN);
        // The spinner gets both the day and night brand colours before being switched to night
        // mode.
        loadingView.setFilterColors(ResourceUtil.getColor(R.color.BranColor_Main_Main),
                ResourceUtil.getColor(R.color.BranColor_Main_Main_night));
        loadingView.setNightMode(true);
        divideLine.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine_night));
    }

    public void applySkin(SimpleReadSkinInfo info) {
        // A null skin leaves the row unchanged.
        if (info == null) {
            return;
        }

        // A skin recolours only the footer label, its arrow and the spinner, storing the label
        // colour for later binds the same way as the night theme.
        int brandMainD = info.colorBranColorMainD;
        secondSizeText.setTextColor(brandMainD);
        seeMoreTextColors = secondSizeText.getTextColors();
        downArrow.setColorFilter(brandMainD, PorterDuff.Mode.SRC_IN);
        loadingView.setFilterColor(info.colorBranColorMainMain);
    }
}
