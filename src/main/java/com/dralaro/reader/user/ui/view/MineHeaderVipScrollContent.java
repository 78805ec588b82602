/*
 * Builds one row of the profile header's VIP strip: an icon, a bold single-line title, an expiry
 * label that takes the leftover width, an action label and an arrow. initView creates the children
 * and click handlers once. bindItem then fills them from a FeeItem and chooses active, expired or
 * not-opened wording, using the same selected and desc rule as MineHeaderVipLayout. It also caps
 * the title width to what the other pieces leave on screen. Every click handler here opens the VIP
 * page through AppRouter.
 */
package com.dralaro.reader.user.ui.view;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import account.VipUtil;

import app.api.AppConstants;

import app.bookinfo.TextMeasureUtil;

import app.fee2.FeeItem;

import app.image.ImageCallback;

import app.image.ImageLoader;

import app.permission.AppRouter;

import app.ui.FontUtil;

import app.ui.card.ContentCardUtil;

/**
 * description ：我的页面头部视图 VIP 展示内容
 */
public class MineHeaderVipScrollContent extends LinearLayout {
    public BKNImageView coverView;
    public TextView titleView;
    public TextView expireView;
    public TextView actionView;
    public ImageView arrowView;
    /**
     * Set by the last non-null bindItem call; clicks on the action or arrow do nothing until it is
     * set.
     */
    public FeeItem vipItem;

    // 背景色
    public int backgroundColor = ResourceUtil.getColor(R.color.color_EBDECA);

    public MineHeaderVipScrollContent(Context context) {
        super(context);
        this.initView(context);
    }

    public MineHeaderVipScrollContent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public MineHeaderVipScrollContent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    /**
     * The child order fixes the row layout as icon, title, expiry, action, arrow; the width budget
     * in bindItem subtracts the sizes and margins set here.
     */
    private void initView(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // VIP Icon
        this.coverView = new BKNImageView(context);
        this.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A DP_20 square, matching both the row height and the size requested from the image
        // loader in bindItem.
        LayoutParams coverParams = new LayoutParams(AppConstants.DP_20, AppConstants.DP_20);
        this.addView(this.coverView, coverParams);

        // VIP Title
        this.titleView = new BKNTextView(context);
        this.titleView.setGravity(Gravity.CENTER_VERTICAL);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
        this.titleView.getPaint().setFakeBoldText(true);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_L));
        // 字体适配
        FontUtil.applyFont(this.titleView);
        // 单行
        this.titleView.setSingleLine();
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleParams.leftMargin = AppConstants.DP_4;
        this.addView(this.titleView, titleParams);

        // VIP 到期时间
        this.expireView = ContentCardUtil.createTextView(context);
        this.expireView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        // 单行
        this.expireView.setSingleLine();
        this.expireView.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_L));
        // Width 0 with weight 1 makes the expiry label take whatever space the title and the fixed
        // items leave, which pushes the action and arrow to the right edge.
        LayoutParams expireParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        expireParams.leftMargin = expireParams.rightMargin = AppConstants.DP_4;
        this.addView(this.expireView, expireParams);

        // VIP 开通/续费按钮
        this.actionView = ContentCardUtil.createTextView(context);
        this.actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        this.actionView.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_L));
        this.actionView.setGravity(Gravity.CENTER);
        LayoutParams actionParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppConstants.DP_20);
        this.addView(this.actionView, actionParams);

        // 右侧箭头
        this.arrowView = new BKNImageView(context);
        arrowView.setPadding(AppConstants.DP_4,AppConstants.DP_4,AppConstants.DP_4,AppConstants.DP_4);
        this.arrowView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.Text_VIPText_L)));
        LayoutParams arrowParams = new LayoutParams(AppConstants.DP_18, AppConstants.DP_18);
        this.addView(this.arrowView, arrowParams);

        // 添加点击事件
        this.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openVip();
            }
        });

        // VIP 开通/续费
        this.actionView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (vipItem != null) {
                    AppRouter.openVip();
                }
            }
        });

        // VIP 右侧箭头点击
        this.arrowView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (vipItem != null) {
                    AppRouter.openVip();
                }
            }
        });
    }

    /**
     * Read by MineHeaderVipLayout's update listener for the outgoing and incoming rows; nothing in
     * this class changes the value after construction.
     */
    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * 绑定 VIP 数据
     */
    @SuppressLint("SetTextI18n")
    public void bindItem(FeeItem item) {
        // 数据为空，不处理
        if (item == null) {
            // A null item leaves the previous binding, including vipItem, as it was.
            return;
        }

        this.vipItem = item;

        // 图标为空，不展示
        if (TextUtils.isEmpty(item.unit)) {
            // GONE also removes the icon's DP_20 slot, so the title moves to the left edge.
            this.coverView.setVisibility(GONE);
        }
        // 图标不为空，加载图标
        else {
            this.coverView.setVisibility(VISIBLE);
            // Only the bitmap callback sets the image; the drawable callback is left empty.
            ImageLoader.loadPathFull(item.unit, new ImageCallback() {
                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable d) {

                }

                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    coverView.setImageBitmap(bitmap);
                }
            }, AppConstants.DP_20, AppConstants.DP_20, Bitmap.Config.ARGB_8888);
        }

        // 与占位标题比较，结果未使用
        TextUtils.equals(ResourceUtil.getString(R.string.become_vip_and_read_free_book), item.title);

        // 计算VIP合适的文本宽度
        String vipTitle = item.title;
        // The title width is capped only when the measured title is wider than the budget.
        // Otherwise the width goes back to WRAP_CONTENT, and a capped single-line title
        // ends in an ellipsis.
        int vipTitleWidth = TextMeasureUtil.measureTextWidth(vipTitle, AppConstants.TEXT_SIZE_HEADER_5, true);
        // The budget is the screen width minus both edge margins, two DP_8, the DP_20 icon, the
        // three DP_4 margins (title left, expiry left and right), the DP_18 arrow and the measured
        // open-now text. For example, on a 1080 px screen where all of these total 280 px, 800 px
        // is left, and a 900 px title is capped at 800.
        int displayTitleWidth = ScreenUtil.getScreenWidth() - AppConstants.MARGIN_EDGE * 2 - AppConstants.DP_8 * 2  - AppConstants.DP_20 - AppConstants.DP_4 * 3 - AppConstants.DP_18 - TextMeasureUtil.measureTextWidth(ResourceUtil.getString(R.string.vip_open_now), AppConstants.TEXT_SIZE_NORMAL_3, false);

        // VIP 标题
        this.titleView.setText(vipTitle);

        // VIP 到期时间描述确定
        if (item.selected) {
            // An active membership shows its expiry date with the continue action, and the width
            // of the expiry text comes out of the title budget.
            String expireDesc = VipUtil.getVipExpireDate(item.count) + " 到期";
            displayTitleWidth = displayTitleWidth - TextMeasureUtil.measureTextWidth(expireDesc, AppConstants.TEXT_SIZE_NORMAL_4, false);

            this.expireView.setText(expireDesc);
            this.actionView.setText(ResourceUtil.getString(R.string.vip_go_continue));
        }
        else if (!TextUtils.isEmpty(item.desc) && !TextUtils.equals(item.desc, "0")) {
            // An unselected item with a desc other than empty or "0" counts as expired; it uses
            // the expired suffix, and its text width also reduces the budget.
            String expireDesc = VipUtil.getVipExpireDate(item.count) + " 已到期";
            displayTitleWidth = displayTitleWidth - TextMeasureUtil.measureTextWidth(expireDesc, AppConstants.TEXT_SIZE_NORMAL_4, false);

            this.expireView.setText(expireDesc);
            this.actionView.setText(ResourceUtil.getString(R.string.vip_go_continue));
        }
        // 还未开通 VIP，展示开通按钮
        else {
            // An empty expiry takes no width, so the title keeps the full budget, and the action
            // invites the user to open a membership.
            this.expireView.setText("");

            this.actionView.setText(ResourceUtil.getString(R.string.vip_open_now));
        }

        // 需要计算后确定标题宽度
        if (vipTitleWidth > displayTitleWidth) {
            ((LayoutParams) this.titleView.getLayoutParams()).width = displayTitleWidth;
        } else {
            ((LayoutParams) this.titleView.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

}
