/*
 * Lays out one second-level reply row: it inflates the reply layout, sends every tap to a single
 * OnSecondReplyActionListener, and fills the row from a SecondReplyBean. The row shows content,
 * images, time, counts, the parent's name and the author's identity badges. There are two binders,
 * bindData and bindItem, and both choose the row's background from the item's first and end flags
 * within its group. Taps do nothing until setListener is called. applyNightTheme drops the cached
 * rounded backgrounds so that the next bindData rebuilds them in the night colour. applySkin
 * recolours only the "see more" text and its arrow.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.reader.widget.view.CommonAvatarNameView;
import com.dralaro.reader.widget.view.CommonDividedLine;
import com.dralaro.reader.widget.view.CommonReplyView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.reader.widget.view.TopicImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;

import java.util.List;

import app.api.AppConstants;
import app.reward.ReaderRewardHelper;

import app.ui.ImageHelper;
import app.ui.TextFormatter;

public class SecondReplyItemView extends ConstraintLayout {

	public FrameLayout loadMoreLayout;
	public ConstraintLayout rootLayout;
	public LinearLayout parentLayout;
	public LinearLayout bottomLayout;
	public CommonAvatarNameView avatarNameView;
	public TextView createTimeView;
	public TextView parentNameView;
	public TextView contentView;
	public TopicImageView imagesView;
	public LikeView likeView;
	public TextView likeCountView;
	public CommonReplyView replyView;

	public CommonDividedLine dividedLine;
	public OnSecondReplyActionListener listener;
	/**
	 * Fill colour used when the rounded backgrounds are built. initViews sets it to the light card
	 * colour and applyNightTheme switches it to the night one.
	 */
	public int bgColor;

	/**
	 * These three drawables are created lazily by bindData, once per colour, and reused by every
	 * later bind. applyNightTheme sets them back to null so they are rebuilt.
	 */
	public Drawable bgAllRound;
	public Drawable bgTopRound;
	public Drawable bgBottomRound;
	public View placeMarginView;

	/**
	 * Bottom padding for the last row of a list or group. The holder puts highlightBottomPadding
	 * in its place when the row is the current reply.
	 */
	public int bottomPadding = AppConstants.DP_24;
	public int highlightBottomPadding = AppConstants.DP_5;


	public SecondReplyItemView(Context context) {
		this(context, null);
	}

	public SecondReplyItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initViews must run before setClickListeners, because the listeners attach to the child views
	 * that initViews looks up; in the other order those fields would still be null.
	 */
	public SecondReplyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
		setClickListeners();
	}

	/**
	 * Each handler checks listener for null, so taps that land before setListener are dropped. The
	 * like icon and the like count both call onLikeClick. The avatar sends false to
	 * onUserNameClick and the parent name sends true.
	 */
	private void setClickListeners() {
		loadMoreLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
			@Override
			public void onAvoidQuickClick(View v) {
				if (listener != null) {
					listener.onItemClick();
				}
			}
		});

		replyView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
			@Override
			public void onAvoidQuickClick(View v) {
				if (listener != null) {
					listener.onReplyClick();
				}
			}
		});

		likeCountView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
			@Override
			public void onAvoidQuickClick(View v) {
				if (listener != null) {
					listener.onLikeClick();
				}
			}
		});

		likeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
			@Override
			public void onAvoidQuickClick(View v) {
				if (listener != null) {
					listener.onLikeClick();
				}
			}
		});

		avatarNameView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
			@Override
			public void onAvoidQuickClick(View v) {
				if (listener != null) {
					listener.onUserNameClick(false);
				}
			}
		});

		parentNameView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
			@Override
			public void onAvoidQuickClick(View v) {
				if (listener != null) {
					listener.onUserNameClick(true);
				}
			}
		});

		// A tap anywhere else on the row counts as a reply tap, just like the reply button.
		setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
			@Override
			public void onAvoidQuickClick(View v) {
				if (listener != null) {
					listener.onReplyClick();
				}
			}
		});
	}

	private void initViews() {
		bgColor = ResourceUtil.getColor(R.color.Bg_FloatContentCardLight);
		// Generating an id here is needed, because the bottom bar's constraint below points at
		// getId() for startToStart.
		setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setId(View.generateViewId());

		LayoutInflater.from(getContext()).inflate(R.layout.item_reply_second, this);
		placeMarginView = findViewById(R.id.v_place_margin);
		rootLayout = findViewById(R.id.second_root);
		avatarNameView = findViewById(R.id.second_avatar_name);
		parentLayout = findViewById(R.id.second_parent_layout);
		parentNameView = findViewById(R.id.second_parent_name);
		contentView = findViewById(R.id.second_content);
		imagesView = findViewById(R.id.view_second_reply_images);
		bottomLayout = findViewById(R.id.merge_common_bottom_layout);
		createTimeView = findViewById(R.id.common_createtime);
		likeView = findViewById(R.id.lottie_like);
		likeCountView = findViewById(R.id.common_like_count);
		replyView = findViewById(R.id.common_reply_layout);
		loadMoreLayout = findViewById(R.id.second_loadmore);
		dividedLine = findViewById(R.id.second_divid_line);

		// The bottom bar's params from XML are replaced so that it sits 14dp below the image grid.
		// The grid gets 15dp of top padding to match.
		imagesView.setPadding(0, ResourceUtil.getDimen(R.dimen.dp_15), 0, 0);
		ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topToBottom = R.id.view_second_reply_images;
		lp.startToStart = getId();
		lp.topMargin = ResourceUtil.getDimen(R.dimen.dp_14);
		bottomLayout.setLayoutParams(lp);

		rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
		avatarNameView.refreshLayout();
		avatarNameView.initIdentity();
	}

	/**
	 * Fills text, images and counts, then decides whether to show the parent line and sets
	 * identity badges. showAll picks between two badge rules, and the holder passes false. The
	 * last step sets the background and the load-more row from the item's position in its group.
	 */
	public void bindData(SecondReplyBean secondItemBean, boolean showAll) {
		contentView.setText(secondItemBean.mChildReplyBean.content);
		List<String> imgs = secondItemBean.mChildReplyBean.imgs;
		// A null or empty image list hides the grid, so a recycled row never keeps the previous
		// reply's images.
		if (imgs != null && imgs.size() > 0) {
			imagesView.setImageUrls(secondItemBean.mChildReplyBean.imgs);
			imagesView.setVisibility(View.VISIBLE);
		} else {
			imagesView.setVisibility(View.GONE);
		}
		createTimeView.setText(TextFormatter.formatRelativeTimeShort(secondItemBean.mChildReplyBean.createTimeTs));
		replyView.setReplyCount(secondItemBean.mChildReplyBean.replyNum);
		likeCountView.setText(TextFormatter.formatCountCapped(secondItemBean.mChildReplyBean.likeNum));
		likeView.setLiked(secondItemBean.mChildReplyBean.mIsLike);
		boolean hasParentName;
		// For chapter replies the parent line appears from level 2 up; for other replies it
		// appears from level 3 up. Either way it also needs mFaterReplyBean. For example, a
		// non-chapter reply at level 2 hides it, while one at level 3 with a parent shows the
		// parent's display name.
		if (secondItemBean.isChapterReply) {
			if (secondItemBean.mChildReplyBean.level <= 1) {
				parentLayout.setVisibility(GONE);
				hasParentName = false;
			} else {
				parentNameView.setText(secondItemBean.mFaterReplyBean != null ? VipUtil.getDisplayName(secondItemBean.mFaterReplyBean.userName, secondItemBean.mFaterReplyBean.nick) : "");
				parentLayout.setVisibility(secondItemBean.mFaterReplyBean != null ? VISIBLE : GONE);
				// hasParentName follows the parent line's visibility and is later passed to
				// setNameWidth so the name can be sized to fit.
				hasParentName = secondItemBean.mFaterReplyBean != null;
			}
		} else {
			if (secondItemBean.mChildReplyBean.level <= 2) {
				parentLayout.setVisibility(GONE);
				hasParentName = false;
			} else {
				parentNameView.setText(secondItemBean.mFaterReplyBean != null ? VipUtil.getDisplayName(secondItemBean.mFaterReplyBean.userName, secondItemBean.mFaterReplyBean.nick) : "");
				parentLayout.setVisibility(secondItemBean.mFaterReplyBean != null ? VISIBLE : GONE);
				hasParentName = secondItemBean.mFaterReplyBean != null;
			}
		}

		// Both branches set the identity code the same way: 2 for a self-author, otherwise 4 when
		// type is 4, otherwise -1. With showAll the name-width flag also counts self-authors and
		// type 4 and no landlord tag is shown. Without it the landlord tag is shown and the flag
		// is set by a positive fan grade or type 2.
		if (showAll) {
			avatarNameView.setIdentityDetail(
					secondItemBean.mChildReplyBean.mIsSelfAuthor ? 2 :
							(secondItemBean.mChildReplyBean.type == 4 ? 4 : -1),
					secondItemBean.mChildReplyBean.mFansGrade,
					secondItemBean.mChildReplyBean.mIsGold,
					secondItemBean.mChildReplyBean.mIsSilver,
					secondItemBean.mChildReplyBean.isBoyBook,
					true);
			avatarNameView.setNameWidth(ReaderRewardHelper.isPositive(secondItemBean.mChildReplyBean.mFansGrade) || secondItemBean.mChildReplyBean.mIsSelfAuthor || secondItemBean.mChildReplyBean.type == 4, false, hasParentName);
		} else {
			avatarNameView.setIdentityDetail(
					secondItemBean.mChildReplyBean.mIsSelfAuthor ? 2 :
							(secondItemBean.mChildReplyBean.type == 4 ? 4 : -1),
					secondItemBean.mChildReplyBean.mFansGrade,
					secondItemBean.mChildReplyBean.mIsGold,
					secondItemBean.mChildReplyBean.mIsSilver,
					secondItemBean.mChildReplyBean.isBoyBook,
					true);
			avatarNameView.setLzVisible(secondItemBean.mChildReplyBean.mIsLandlord);
			avatarNameView.setNameWidth(ReaderRewardHelper.isPositive(secondItemBean.mChildReplyBean.mFansGrade) || secondItemBean.mChildReplyBean.type == 2,
					secondItemBean.mChildReplyBean.mIsLandlord, hasParentName);
		}
		avatarNameView.setUserInfo(secondItemBean.mChildReplyBean.avatar, secondItemBean.mChildReplyBean.nick, secondItemBean.mChildReplyBean.userName);

		// There are four position cases. A lone row gets all corners rounded and the outer margin,
		// and shows load-more only when isShowAllMore is set. A first row gets the top corners
		// rounded. An end row gets the bottom corners rounded. A middle row gets a flat fill with
		// no load-more row.
		if (secondItemBean.isFirstItemIndex && secondItemBean.isEndItemIndex) {
			if (bgAllRound == null) {
				bgAllRound = ImageHelper.createVerticalRoundRect(bgColor, AppConstants.DP_6, true, true);
			}
			rootLayout.setBackground(bgAllRound);
			placeMarginView.setVisibility(View.VISIBLE);
			if (secondItemBean.isShowAllMore) {
				loadMoreLayout.setVisibility(View.VISIBLE);
				dividedLine.setVisibility(View.VISIBLE);
			} else {
				loadMoreLayout.setVisibility(View.GONE);
				// Here the divider is hidden with INVISIBLE rather than GONE, so it still takes up
				// its space.
				dividedLine.setVisibility(View.INVISIBLE);
			}
		} else if (secondItemBean.isFirstItemIndex) {
			placeMarginView.setVisibility(View.GONE);
			if (bgTopRound == null) {
				bgTopRound = ImageHelper.createVerticalRoundRect(bgColor, AppConstants.DP_6, true, false);
			}
			rootLayout.setBackground(bgTopRound);
			loadMoreLayout.setVisibility(View.GONE);
			dividedLine.setVisibility(View.VISIBLE);
		} else if (secondItemBean.isEndItemIndex) {
			// Only the end case resets this view's own padding in bindData; the other cases leave
			// whatever padding was there before.
			setPadding(0, 0, 0, 0);
			if (bgBottomRound == null) {
				bgBottomRound = ImageHelper.createVerticalRoundRect(bgColor, AppConstants.DP_6, false, true);
			}
			rootLayout.setBackground(bgBottomRound);
			// 底部没有置顶回复，显示加载更多
			if (!TextUtils.isEmpty(secondItemBean.mChildReplyBean.mInsertTopReplyId)) {
				loadMoreLayout.setVisibility(View.GONE);
				dividedLine.setVisibility(View.GONE);
			} else {
				loadMoreLayout.setVisibility(View.VISIBLE);
				dividedLine.setVisibility(View.VISIBLE);
			}
			placeMarginView.setVisibility(View.VISIBLE);
		} else {
			// Middle rows use the plain colour and skip the drawable cache, since they have no
			// rounded corners.
			rootLayout.setBackgroundColor(bgColor);
			loadMoreLayout.setVisibility(View.GONE);
			dividedLine.setVisibility(View.VISIBLE);
			placeMarginView.setVisibility(View.GONE);
		}
	}

	/**
	 * 仅end，first，之间
	 *
	 * @param secondItemBean
	 */
	public void bindItem(SecondReplyBean secondItemBean) {

		// Compared with bindData, this binder passes the raw type as the identity code for
		// non-chapter replies and shows the landlord tag only for non-chapter replies. It also
		// takes its backgrounds from fixed drawable resources instead of the cached ones, and it
		// sets this view's own background and padding as well.
		avatarNameView.setUserInfo(secondItemBean.mChildReplyBean.avatar, secondItemBean.mChildReplyBean.nick, secondItemBean.mChildReplyBean.userName);
		contentView.setText(secondItemBean.mChildReplyBean.content);
		List<String> imgs = secondItemBean.mChildReplyBean.imgs;
		boolean hasParentName;
		if (imgs != null && imgs.size() > 0) {
			imagesView.setImageUrls(secondItemBean.mChildReplyBean.imgs);
			imagesView.setVisibility(View.VISIBLE);
		} else {
			imagesView.setVisibility(View.GONE);
		}
		createTimeView.setText(TextFormatter.formatRelativeTimeShort(secondItemBean.mChildReplyBean.createTimeTs));
		replyView.setReplyCount(secondItemBean.mChildReplyBean.replyNum);
		likeCountView.setText(TextFormatter.formatCountCapped(secondItemBean.mChildReplyBean.likeNum));
		likeView.setLiked(secondItemBean.mChildReplyBean.mIsLike);
		if (secondItemBean.isChapterReply) {
			if (secondItemBean.mChildReplyBean.level <= 1) {
				parentLayout.setVisibility(GONE);
				hasParentName = false;
			} else {
				parentNameView.setText(secondItemBean.mFaterReplyBean != null ? VipUtil.getDisplayName(secondItemBean.mFaterReplyBean.userName, secondItemBean.mFaterReplyBean.nick) : "");
				parentLayout.setVisibility(secondItemBean.mFaterReplyBean != null ? VISIBLE : GONE);
				hasParentName = secondItemBean.mFaterReplyBean != null;
			}
			avatarNameView.setIdentityDetail(
					secondItemBean.mChildReplyBean.mIsSelfAuthor ? 2 :
							(secondItemBean.mChildReplyBean.type == 4 ? 4 : -1),
					secondItemBean.mChildReplyBean.mFansGrade,
					secondItemBean.mChildReplyBean.mIsGold,
					secondItemBean.mChildReplyBean.mIsSilver,
					secondItemBean.mChildReplyBean.isBoyBook,
					true);
		} else {
			if (secondItemBean.mChildReplyBean.level <= 2) {
				parentLayout.setVisibility(GONE);
				hasParentName = false;
			} else {
				parentNameView.setText(secondItemBean.mFaterReplyBean != null ? VipUtil.getDisplayName(secondItemBean.mFaterReplyBean.userName, secondItemBean.mFaterReplyBean.nick) : "");
				parentLayout.setVisibility(secondItemBean.mFaterReplyBean != null ? VISIBLE : GONE);
				hasParentName = secondItemBean.mFaterReplyBean != null;
			}
			avatarNameView.setIdentityDetail(secondItemBean.mChildReplyBean.type,
					secondItemBean.mChildReplyBean.mFansGrade,
					secondItemBean.mChildReplyBean.mIsGold,
					secondItemBean.mChildReplyBean.mIsSilver,
					secondItemBean.mChildReplyBean.isBoyBook,
					true);
		}

		if (!secondItemBean.isChapterReply) {
			avatarNameView.setLzVisible(secondItemBean.mChildReplyBean.mIsLandlord);
		}
		// The name-width flag is true when the fan grade is positive or type is 2. The landlord
		// flag is passed even for chapter replies, whose tag was never turned on here.
		avatarNameView.setNameWidth(
				ReaderRewardHelper.isPositive(secondItemBean.mChildReplyBean.mFansGrade) || secondItemBean.mChildReplyBean.type == 2 ? true : false,
				secondItemBean.mChildReplyBean.mIsLandlord,
				hasParentName);


		// Rows that close a group, whether lone or end, get the content-card colour behind them
		// plus bottomPadding, and their divider is hidden. Rows that open or sit inside a group
		// clear the padding.
		if (secondItemBean.isFirstItemIndex && secondItemBean.isEndItemIndex) {
			setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
			setPadding(0, 0, 0, bottomPadding);
			rootLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_content_card_light_6));
			dividedLine.setVisibility(View.INVISIBLE);
		} else if (secondItemBean.isFirstItemIndex) {
			rootLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_content_card_light_top_6));
			dividedLine.setVisibility(View.VISIBLE);
			setPadding(0, 0, 0, 0);
		} else if (secondItemBean.isEndItemIndex) {
			rootLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_content_card_light_bottom_6));
			dividedLine.setVisibility(View.INVISIBLE);
			setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
			setPadding(0, 0, 0, bottomPadding);
		} else {
			rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
			dividedLine.setVisibility(View.VISIBLE);
			setPadding(0, 0, 0, 0);
		}

	}

	public void setListener(OnSecondReplyActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Clearing the cached drawables makes the next bindData rebuild them with the night bgColor. A
	 * background already on screen keeps its old colour until the row is bound again.
	 */
	public void applyNightTheme() {
		bgColor = ResourceUtil.getColor(R.color.Bg_FloatContentCardLight_night);
		bgAllRound = null;
		bgTopRound = null;
		bgBottomRound = null;
		int textColor80 = ResourceUtil.getColor(R.color.Reading_Text_80_night);
		int textColor40 = ResourceUtil.getColor(R.color.Reading_Text_40_night);
		int textColor16 = ResourceUtil.getColor(R.color.Reading_Text_16_night);
		int nameColor55 = ResourceUtil.getColor(R.color.UserName_night);
		int mainColor = ResourceUtil.getColor(R.color.BranColor_Main_D_night);

		avatarNameView.applyNightMode();
		((TextView) findViewById(R.id.tv_comment_to)).setTextColor(textColor40);
		parentNameView.setTextColor(nameColor55);
		contentView.setTextColor(textColor80);
		imagesView.setNightMode(true);
		createTimeView.setTextColor(textColor16);
		likeView.enableNightMode();
		likeCountView.setTextColor(textColor40);
		replyView.applyNightTheme();
		((TextView) findViewById(R.id.second_see_more)).setTextColor(mainColor);

		((ImageView) findViewById(R.id.second_down_arrow)).setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
	}

	public void applySkin(SimpleReadSkinInfo skinInfo) {
		// A null skin is ignored. Only the see-more text and the arrow tint take the skin's main
		// colour.
		if (skinInfo != null) {
			int mainColor = skinInfo.colorBranColorMainD;
			((TextView) findViewById(R.id.second_see_more)).setTextColor(mainColor);
			((ImageView) findViewById(R.id.second_down_arrow)).setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * isParent is true when the tap was on the parent's name and false when it was on the reply
	 * author's avatar or name.
	 */
	public interface OnSecondReplyActionListener {
		void onItemClick();
		void onReplyClick();

		void onLikeClick();

		void onUserNameClick(boolean isParent);
	}


}
