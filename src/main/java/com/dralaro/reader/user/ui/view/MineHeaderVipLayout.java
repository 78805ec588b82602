/*
 * Builds a one-line VIP carousel for the profile header. refreshVipItems reads the VIP products
 * from VipUtil and decides which rows to show. It stacks one MineHeaderVipScrollContent per row
 * inside a DP_20-high FrameLayout, each row shifted down by DP_20 times its position. When two or
 * more rows are added, a ValueAnimator slides the current row up and the next one in, and it loops
 * by restarting itself from its end callback. currentIndex and pageCount are shared between
 * refreshVipItems and the animator listeners, so a refresh cancels the running animation before
 * rebuilding the rows.
 */
package com.dralaro.reader.user.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import account.VipUtil;

import app.api.AppConstants;

import app.fee2.FeeItem;

/**
 * description ：我的页面头部视图 VIP 信息
 */
public class MineHeaderVipLayout extends LinearLayout{
    public Context context;
    public FrameLayout container;
    /**
     * Created anew by each refreshVipItems call that yields two or more rows; otherwise it stays
     * null or keeps the previous, cancelled animator.
     */
    public ValueAnimator animator;
    // 记录页数
    public int[] pageCount = new int[]{0};
    // 当前激活的 item 索引
    public int currentIndex = 0;
    // 背景色
    public int backgroundColor;

    /**
     * Every constructor stores the context before initView, because initView and refreshVipItems
     * create their child views from this.context.
     */
    public MineHeaderVipLayout(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    public MineHeaderVipLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    public MineHeaderVipLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();
    }

    /**
     * Sets up the row, then creates the container before calling refreshVipItems, which adds its
     * rows to that container.
     */
    private void initView() {
        this.backgroundColor = ResourceUtil.getColor(R.color.color_EBDECA);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // 添加轮播内容容器
        this.container = new FrameLayout(this.context);
        // The container height equals one row height and the animation distance, so only the row
        // at translation 0 sits inside its bounds.
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_20);
        this.addView(this.container, containerParams);

        // 初始绑定数据
        this.refreshVipItems();
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // Cancelling fires onAnimationCancel before onAnimationEnd, so the listener's cancelled
        // flag keeps the end callback from restarting the loop; currentIndex is reset only when an
        // animator exists.
        if (this.animator != null) {
            this.animator.cancel();
            this.currentIndex  = 0;
        }
    }

    /**
     * 暂停动画
     */
    public void pauseAnimation() {
        // A paused animator keeps its progress, and resumeAnimation continues it from there.
        if (this.animator != null) {
            this.animator.pause();
        }
    }

    /**
     * 恢复动画
     */
    public void resumeAnimation() {
        // Requires more than one row, since a single row never moves; after stopAnimation
        // isStarted is false, so the animator begins a fresh cycle that includes its 5000 ms start
        // delay.
        if (this.animator != null && this.container != null && this.container.getChildCount() > 1) {
            // 恢复动画
            if (this.animator.isStarted()) {
                this.animator.resume();
            } else {
                // 开始动画
                this.animator.start();
            }
        }
    }

    /**
     * 刷新 VIP 数据并重建轮播内容
     */
    public void refreshVipItems() {
        // 停止当前动画
        this.stopAnimation();

        // 防御性检查
        if (this.container != null && this.container.getChildCount() > 0) {
            // Old rows are removed before new ones are added, so the child index equals the page
            // position used by the animator's getChildAt lookups.
            this.container.removeAllViews();
        }

        // 重置当前索引
        this.currentIndex = 0;
        // count is the number of rows added so far and also the slot of the next row, so the n-th
        // row starts at translation DP_20 * n.
        int count = 0;
        // A null or empty list falls through to the placeholder row below.
        ArrayList<FeeItem> vipItems = VipUtil.getVipProducts(false);

        // 无数据，使用占位数据
        if (vipItems == null || vipItems.size() <= 0) {
            MineHeaderVipScrollContent vipContent = new MineHeaderVipScrollContent(this.context);
            // A single placeholder row built from the become-VIP string stands in when there are
            // no products.
            vipContent.bindItem(new FeeItem(ResourceUtil.getString(R.string.become_vip_and_read_free_book),"0", "-1", "", 1));
            vipContent.setTranslationY(0);
            FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_20);
            this.container.addView(vipContent, itemParams);
            count += 1;
        }
        // 存在数据
        else {
            // The first pass classifies items: selected ones are active, unselected ones whose
            // desc is neither empty nor "0" are expired, and the rest are ignored. For example,
            // items [selected, desc "0", desc "x"] give checkedNum 1 and expireNum 1.
            int checkedNum = 0;
            int expireNum = 0;
            for (int i = 0; i < vipItems.size(); i++) {
                FeeItem item = vipItems.get(i);
                if (item.selected) {
                    checkedNum += 1;
                    continue;
                }
                if (TextUtils.isEmpty(item.desc) || TextUtils.equals(item.desc, "0")) {
                    continue;
                }
                expireNum += 1;
            }

            // 一个真实 VIP 数据都没有获取到
            if (checkedNum == 0 && expireNum == 0) {
                MineHeaderVipScrollContent vipContent = new MineHeaderVipScrollContent(this.context);
                vipContent.bindItem(new FeeItem(ResourceUtil.getString(R.string.become_vip_and_read_free_book),"0", "-1", "", 1));
                vipContent.setTranslationY(0);
                FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_20);
                this.container.addView(vipContent, itemParams);
                count += 1;
            }
            // 存在已开通的 VIP 会员
            else if (checkedNum > 0) {
                Paint vipPaint = new Paint();
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 1.0 gives the identity colour matrix, so active rows keep full colour
                // while going through the same hardware-layer path as the expired branch.
                float saturation = 1.0f;
                matrix.setSaturation(saturation);
                vipPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
                for (int i = 0; i < vipItems.size(); i++) {
                    FeeItem item = vipItems.get(i);
                    // 若已开通，则全部添加
                    if (item.selected) {
                        MineHeaderVipScrollContent vipContent = new MineHeaderVipScrollContent(this.context);
                        vipContent.bindItem(vipItems.get(i));
                        // Each row sits one slot below the previous one: with two active items the
                        // translations are 0 and DP_20.
                        vipContent.setTranslationY(AppConstants.DP_20 * count);
                        // A hardware layer drawn with this paint applies the colour filter to the
                        // whole row when the row is composited.
                        vipContent.setLayerType(View.LAYER_TYPE_HARDWARE, vipPaint);
                        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_20);
                        this.container.addView(vipContent, itemParams);
                        count += 1;
                    }
                }
                // 容器同样使用该画笔
                this.setLayerType(View.LAYER_TYPE_HARDWARE, vipPaint);
            }
            // 仅有已到期的 VIP 会员
            else {
                Paint vipPaint = new Paint();
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0.3 keeps 30% of the colour, which greys the expired rows and,
                // through the layer set below, the whole layout.
                float saturation = 0.3f;
                matrix.setSaturation(saturation);
                vipPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
                for (int i = 0; i < vipItems.size(); i++) {
                    FeeItem item = vipItems.get(i);
                    // 跳过已开通的项，和描述为空的项
                    if (item.selected) {
                        continue;
                    }
                    // This is the same test as the counting pass, so this loop adds exactly
                    // expireNum rows.
                    if (TextUtils.isEmpty(vipItems.get(i).desc) || TextUtils.equals(vipItems.get(i).desc, "0")) {
                        continue;
                    }
                    MineHeaderVipScrollContent vipContent = new MineHeaderVipScrollContent(this.context);
                    vipContent.bindItem(vipItems.get(i));
                    vipContent.setTranslationY(AppConstants.DP_20 * count);
                    vipContent.setLayerType(View.LAYER_TYPE_HARDWARE, vipPaint);
                    FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_20);
                    this.container.addView(vipContent, itemParams);
                    count += 1;
                }
                // 容器同样使用该画笔
                this.setLayerType(View.LAYER_TYPE_HARDWARE, vipPaint);
            }
        }

        // 设置页数
        this.pageCount[0] = count;

        // 添加轮播动画
        if (this.container != null && this.container.getChildCount() == count && count > 1) {
            // The animation is built only with at least two rows, and only when every counted row
            // was actually added; its values run from 0 to DP_20 px, the distance between two
            // slots.
            this.animator = ValueAnimator.ofInt(0, AppConstants.DP_20);
            this.animator.setDuration(300);
            // Each cycle shows the current row for 5000 ms and then slides for 300 ms; restarting
            // from onAnimationEnd applies the delay again, giving 5.3 s per page.
            this.animator.setStartDelay(5000);
            this.animator.setInterpolator(new AccelerateInterpolator());
            this.animator.addListener(new Animator.AnimatorListener() {
                // Set on cancel and consumed by the onAnimationEnd that follows, so a cancelled
                // run is not restarted while a normal end still is.
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                // Starting again from the end callback makes the carousel loop, unless the run was
                // cancelled. The page index is advanced in the update listener, not here.
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        cancelled = false;
                        return;
                    }
                    // 重新开始动画
                    animation.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Moves two rows each frame: the current one from 0 up to -DP_20 and the next
                    // one from DP_20 up to 0, so the two stay adjacent.
                    int value = (int) animation.getAnimatedValue();
                    if (pageCount[0] == 1) {
                        return;
                    }

                    // 当前项与下一项的背景色
                    int currentColor = backgroundColor;
                    int nextColor = backgroundColor;
                    View currentChild = null;

                    // 配置 currentIndex 展示项
                    if (currentIndex < container.getChildCount()) {
                        currentChild = container.getChildAt(currentIndex);
                        if (currentChild != null) {
                            currentChild.setTranslationY(-value);

                            if (currentChild instanceof MineHeaderVipScrollContent) {
                                currentColor = ((MineHeaderVipScrollContent) currentChild).getBackgroundColor();
                            }
                        }
                    }

                    // 配置 next 展示项（即下一个移入的项）
                    int next = currentIndex < pageCount[0] - 1 ? currentIndex + 1 : 0;
                    // next wraps to 0 after the last page: with 3 pages and currentIndex 2, row 2
                    // slides out, while row 0, left at -DP_20 by an earlier cycle, is put back at
                    // DP_20 and slides in.
                    if (next < container.getChildCount()) {
                        View nextChild = container.getChildAt(next);
                        if (nextChild != null) {
                            nextChild.setTranslationY(AppConstants.DP_20 - value);

                            if (nextChild instanceof MineHeaderVipScrollContent) {
                                nextColor = ((MineHeaderVipScrollContent) nextChild).getBackgroundColor();
                            }
                        }
                    }

                    // 动画完成，切换到下一项
                    if (animation.getAnimatedFraction() == 1) {
                        // The frame at fraction 1 advances the page once per cycle and wraps at
                        // pageCount, so the next cycle starts with the new current row already at
                        // 0.
                        currentIndex++;
                        if (currentIndex == pageCount[0]) {
                            currentIndex = 0;
                        }
                    }

                }
            });
            this.animator.start();
        }

    }

    /**
     * 按比例混合前后景的颜色
     */
    public static int blendColor(int foreground, int background, float alpha) {
        // Each 8-bit channel is a weighted mix, with alpha weighting the foreground and 1 - alpha
        // the background. For example, foreground 0xFF000000, background 0xFFFFFFFF and alpha 0.25
        // give 255 * 0.75 = 191.25, truncated to 191 (0xBF) per colour channel, so the result is
        // 0xFFBFBFBF.
        float beta = 1.0f - alpha;

        int a = (int)((foreground >> 24 & 0xff) * alpha + (background >> 24 & 0xff) * beta) & 0xff;
        int r = (int)((foreground >> 16 & 0xff) * alpha + (background >> 16 & 0xff) * beta) & 0xff;

        int g = (int)((foreground >> 8 & 0xff) * alpha + (background >> 8 & 0xff) * beta) & 0xff;
        int b = (int)((foreground & 0xff) * alpha + (background & 0xff) * beta) & 0xff;

        // The channels are repacked as ARGB; the & 0xff above keeps each within 8 bits, so an
        // alpha outside 0 to 1 wraps the channel instead of clamping it.
        return (a << 24 | r << 16 | g << 8 | b);
    }

}
