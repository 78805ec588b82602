/*
 * Static helpers for content cards in a RecyclerView list. createHeaderRow builds a title row with
 * a "more" label and arrow and returns its four views as a Quad, which bindHeader later fills,
 * shows or hides from a ChannelInfo. applyCardBackground picks rounded or flat backgrounds and
 * vertical padding from the card's position so neighbouring cards read as one panel, and can start
 * loading more. The other methods compute image and on-screen rectangles, walk up to a
 * SlideFollowFrameLayout, and create the app's text and image view types.
 */
package app.ui.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.widget.view.SlideFollowFrameLayout;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.bookstore.util.BookstoreTracker;
import app.book.presenter.WorldPresenter;
import app.permission.AppRouter;
import app.recycler.ListItem;
import app.ui.Quad;

import app.model.ChannelInfo;

/**
 * 内容卡片辅助工具类，封装一些公共方法
 */
public class ContentCardUtil {

	/**
	 * 创建默认的标题
	 * @return 布局、标题，查看更多按钮的容器layout、查看更多
	 */
	public static Quad<ViewGroup, TextView, ViewGroup, TextView> createHeaderRow(@NonNull ViewGroup parent) {
		// Text sizes are applied with COMPLEX_UNIT_PX below, so these constants are treated as
		// pixel values.
		int padding = AppConstants.DP_4;
		int moreArrowWidth = AppConstants.DP_12;
		int titleSize = AppConstants.TEXT_SIZE_HEADER_3;
		int moreTextSize = AppConstants.TEXT_SIZE_NORMAL_4;
		int border = AppConstants.HORIZONTAL_PADDING;
		int titleColor = AppConstants.COLOR_TEXT_80;
		int moreColor = AppConstants.COLOR_TEXT_40;

		Context context = parent.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 父容器未设置左右间距时，子容器整体设置间距
		layout.setPadding(parent.getPaddingLeft() == 0 ? border : 0, 0, parent.getPaddingRight() == 0 ? border : 0, padding);
		// The row is attached to parent here, so callers must not add it again.
		parent.addView(layout, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Width 0 with weight 1 gives the title all space left after the more container, so a long
		// title is ellipsized instead of pushing the link out.
		LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLp.weight = 1F;
		tvLp.topMargin = padding;
		tvLp.bottomMargin = padding;
		TextView title = createTextView(context);
		title.setLayoutParams(tvLp);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleSize);
		title.setTextColor(titleColor);
		title.getPaint().setFakeBoldText(true);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		layout.addView(title);

		// The container fills the row's height so the arrow and label can be centered vertically
		// inside it.
		LinearLayout.LayoutParams arrowContainerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ViewGroup arrowContainer = new FrameLayout(context);
		arrowContainer.setLayoutParams(arrowContainerLp);
		arrowContainer.setPadding(padding, 0, 0, 0);
		layout.addView(arrowContainer);

		// The arrow is a square of moreArrowWidth pinned to the container's right edge.
		FrameLayout.LayoutParams arrowLp = new FrameLayout.LayoutParams(moreArrowWidth, moreArrowWidth);
		arrowLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		ImageView moreArrow = createImageView(context);
		moreArrow.setLayoutParams(arrowLp);
		moreArrow.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, moreColor));
		moreArrow.setScaleType(ImageView.ScaleType.FIT_XY);
		arrowContainer.addView(moreArrow);

		FrameLayout.LayoutParams moreParamsLp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		moreParamsLp.gravity = Gravity.CENTER_VERTICAL;
		// The margin equals the gap plus the arrow width, so inside the FrameLayout the label ends
		// just left of the arrow; with DP_4 and DP_12 it is DP_4 + DP_12.
		moreParamsLp.rightMargin = padding + moreArrowWidth;
		TextView more = createTextView(context);
		more.setLayoutParams(moreParamsLp);
		more.setTextSize(TypedValue.COMPLEX_UNIT_PX, moreTextSize);
		more.setTextColor(moreColor);
		more.setEllipsize(TextUtils.TruncateAt.END);
		arrowContainer.addView(more);

		// Order is row, title, clickable container holding both label and arrow, label; bindHeader
		// relies on this order.
		return Quad.of(layout, title, arrowContainer, more);
	}

	public static ImageView createImageView(Context context) {
		return new BKNImageView(context);
	}

	/**
	 * 获取图片的Rect
	 *
	 * @return left, top, right, bottom
	 */
	public static int[] computeScaledBounds(int left, int top, int width, int height, float sourceRatio) {
		// Builds a box with the given height-to-width ratio, centered on the area and matching it
		// along one side, so it overflows on the other.
		int scaleLeft = left;
		int scaleTop = top;
		int scaleRight;
		int scaleBottom;
		// Ratio above 1 keeps the width and sets height to width*ratio, centered vertically;
		// (0,0,100,100,1.5) gives {0,-25,100,125}.
		if (sourceRatio > 1) { // 裁剪宽
			// scaleTop first holds the scaled height, then is reused for the top coordinate.
			scaleTop = (int)(width * sourceRatio);
			scaleTop = top + height / 2 - scaleTop / 2;
			scaleRight = left + width;
			scaleBottom = scaleTop + (int)(width * sourceRatio);
		} else { // 裁剪高
			// Ratio up to 1 keeps the height and sets width to height/ratio, centered
			// horizontally; (0,0,100,100,0.5) gives {-50,0,150,100}, and ratio 1 with a square
			// area returns the area itself.
			scaleLeft = (int)(height / sourceRatio);
			scaleLeft = left + width / 2 - scaleLeft / 2;
			scaleRight = scaleLeft + (int)(height / sourceRatio);
			scaleBottom = top + height;
		}
		return new int[]{scaleLeft, scaleTop, scaleRight, scaleBottom};
	}

	/**
	 * 获取view在屏幕上的区域
	 *
	 * @param targetView 目标view，为空时返回全0区域
	 * @return left, top, right, bottom
	 */
	@SuppressLint("Range")
    public static int[] getScreenRect(View targetView) {
		// getLocationOnScreen fills only slots 0 and 1 with x and y; slots 2 and 3 are derived
		// from the size.
		int[] rect = new int[4];
		if (targetView != null) {
			targetView.getLocationOnScreen(rect);
			// 获取区域右边和底边的坐标
			rect[2] = rect[0] + targetView.getWidth();
			rect[3] = rect[1] + targetView.getHeight();
		}
		return rect;
	}

	/**
	 * Null attributes and style 0 create the view with no XML attributes.
	 */
	public static TextView createTextView(Context context) {
		return new BKNTextView(context, null, 0);
	}

	/**
	 * Fills a Quad made by createHeaderRow from a ChannelInfo; a null info or quad leaves the
	 * views untouched.
	 */
	public static void bindHeader(final ChannelInfo info, final Quad<ViewGroup, TextView, ViewGroup, TextView> headerQuad, final FragmentPresenter presenter) {
		if (info != null && headerQuad != null) {
			// The row is shown when the title or the more link is enabled; with both off it is
			// GONE and takes no space.
			if (info.show || info.more) {
				headerQuad.first.setVisibility(View.VISIBLE);
				if (info.show && !TextUtils.isEmpty(info.showName)) {
					headerQuad.second.setVisibility(View.VISIBLE);
					headerQuad.second.setText(info.showName);
				} else {
					// INVISIBLE instead of GONE keeps the title's weighted space, so the more link
					// stays at the right edge.
					headerQuad.second.setVisibility(View.INVISIBLE);
				}
				// The link needs both the flag and a non-empty label; otherwise its container is
				// GONE, hiding label and arrow together.
				if (info.more && !TextUtils.isEmpty(info.moreName)) {
					headerQuad.third.setVisibility(View.VISIBLE);
					headerQuad.fourth.setText(info.moreName);
					// The listener is set or cleared on every bind, so no listener from an earlier
					// bind survives.
					if(!TextUtils.isEmpty(info.jumpUrl)) {
						headerQuad.third.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
							@Override
							public void onAvoidQuickClick(View v) {
								// Tracking is sent only for a WorldPresenter; the jump happens for
								// any presenter.
								if(presenter != null && presenter instanceof WorldPresenter) {
									BookstoreTracker.trackModuleClick(info, info.showName, "查看完整榜单", "", "", info.jumpUrl);
								}
								AppRouter.jump(info.jumpUrl);
							}
						});
					} else {
						headerQuad.third.setOnClickListener(null);
					}
				} else {
					headerQuad.third.setVisibility(View.GONE);
				}
			} else {
				headerQuad.first.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 向上查找最近的SlideFollowFrameLayout并设置其滑动状态
	 */
	public static void setSlideFollow(View view, boolean disabled) {
		// A null view does nothing; otherwise only the nearest matching ancestor is changed and
		// any outer ones are left as they are.
		ViewParent parent = view == null ? null : view.getParent();
		while(parent != null) {
			if(parent instanceof SlideFollowFrameLayout) {
				((SlideFollowFrameLayout)parent).setSlideDisabled(disabled);
				return;
			}
			parent = parent.getParent();
		}
	}

	/**
	 * 创建并绑定默认的背景
	 */
	public static void applyCardBackground(BaseHolder baseHolder, ListItem listItem, int position, View shadow) {
		if(baseHolder == null || listItem == null) {
			return;
		}
		View itemView = baseHolder.itemView;
		// First means adapter position 0; last comes from the item's flag or from being the
		// adapter's final entry.
		boolean isFirstCard = position == 0;
		boolean isLastCard = listItem.isLastItem;
		// 当前为适配器中的最后一项时主动触发加载更多，并按最后一张卡片处理
		if(!isLastCard) {
			RecyclerView.Adapter adapter = BaseRecyclerView.unwrapAdapter(baseHolder);
			// For the adapter's final entry (count == position + 1, as position 9 of 10) loading
			// more starts during binding and the card is styled as last, closing the panel until
			// more items arrive.
			if (adapter instanceof BaseAdapter && adapter.getItemCount() == position + 1) {
				((BaseAdapter)adapter).startLoadMore();
				isLastCard = true;
			}
		}

		// Both default to 0, so a middle card clears vertical padding left by an earlier bind.
		int paddingTop = 0;
		int paddingBottom = 0;
		// A lone card is rounded and padded at both ends, the first only at the top, the last only
		// at the bottom, and middle cards get a flat color so they join without seams.
		if (isFirstCard && isLastCard) { // 第一张卡片且最后一张卡片
			itemView.setBackgroundResource(R.drawable.shape_bg_contentcard_radius_18);
			paddingTop = AppConstants.DP_8;
			paddingBottom = AppConstants.DP_8;
		} else if (isFirstCard) {
			itemView.setBackgroundResource(R.drawable.shape_bg_contentcard_top_radius_18);
			paddingTop = AppConstants.DP_8;
		} else if (isLastCard) {
			itemView.setBackgroundResource(R.drawable.shape_bg_contentcard_bottom_radius_18);
			paddingBottom = AppConstants.DP_8;
		} else {
			itemView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
		}
		if (shadow != null) {
			shadow.setVisibility(isLastCard ? View.INVISIBLE : View.VISIBLE);
		}
		// 未设置左右外边距时统一添加水平间距
		if(itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)itemView.getLayoutParams();
			// Margins are filled only when both are 0, so an item with any horizontal margin of
			// its own keeps it.
			if (lp.leftMargin == 0 && lp.rightMargin == 0) {
				lp.leftMargin = lp.rightMargin = AppConstants.HORIZONTAL_PADDING;
			}
		}
		// Horizontal padding is preserved; only top and bottom come from the position case above.
		itemView.setPadding(itemView.getPaddingLeft(), paddingTop, itemView.getPaddingRight(), paddingBottom);
	}

}
