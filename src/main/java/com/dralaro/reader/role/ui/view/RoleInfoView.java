/*
 * Hosts a role card with three states kept in curStatus: 0 for the small card, 1 for the big card
 * and 2 for the more panel. Clicks call switchStatus, which reports the state to the presenter,
 * makes this view fill its parent with a mask when expanded, and runs animCardScale to grow or
 * shrink flCard between dxScore by TABLET_HEIGHT and dyCard by BIG_HEIGHT or MORE_HEIGHT while
 * cross-fading the panels. setRoleData has to run before refreshContent, updateRedDots and
 * expandMore, which otherwise hide the view or return early. refreshContent pushes presenter data
 * into the panels and recomputes BIG_HEIGHT, and showScoreChange animates a floating "+n" before
 * it stores the new score.
 */
package com.dralaro.reader.role.ui.view;

import presenter.RoleDetailPresenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import entity.RoleEntry;
import util.TextStyleUtil;
import config2.Triple;
import constants.UiConstants;
import app.login.LoginChecker;

public class RoleInfoView extends FrameLayout {
    // 整个卡片容器
    public FrameLayout flCard;
    // 小卡片
    public RoleInfoSmallView roleSmall;
    // 大卡片
    public RoleInfoBigView roleBig;
    // more卡片
    public RoleInfoMoreView roleMore;
    // 加分浮层
    public BKNTextView tvScoreChange;
    // 页面 presenter
    public RoleDetailPresenter presenter;
    // 加分
    public ValueAnimator animScoreChange;
    // 卡片放大缩小
    public ValueAnimator animCardScale;
    // 当前状态：0-小卡片，1-大卡片，2-more卡片
    public int curStatus = 0;
    // 加分动画起止值
    public int startScoreTextSize;
    public int endScoreTextSize;
    public int startScoreTopMargin;
    public int endScoreTopMargin;
    /**
     * The field also feeds the empty-task BIG_HEIGHT in refreshContent; showScoreChange uses a
     * local of the same name, measured from the small card, for the floating text margin.
     */
    public int startScoreRightMargin;
    // 小卡片宽度
    public int dxScore;
    // 大卡片宽度
    public int dyCard;

    public RoleInfoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        startScoreTextSize = ResourceUtil.getDimen(R.dimen.dp_30);
        endScoreTextSize = ResourceUtil.getDimen(R.dimen.TextSize_BKN15);
        startScoreRightMargin = ResourceUtil.getDimen(R.dimen.dp_46);
        startScoreTopMargin = ResourceUtil.getDimen(R.dimen.dp_151);
        endScoreTopMargin = ResourceUtil.getDimen(R.dimen.dp_100);
        // dyCard is the expanded width and dxScore the collapsed width; they are the two end
        // points of the card width animation.
        dyCard = ScreenUtil.getScreenWidth() - UiConstants.pageMargin;
        dxScore = ResourceUtil.getDimen(R.dimen.dp_222);
        TABLET_HEIGHT = ResourceUtil.getDimen(R.dimen.dp_92);
        // This first value assumes five task rows, until refreshContent recomputes it from the
        // actual task list.
        BIG_HEIGHT = ResourceUtil.getDimen(R.dimen.dp_242) + ResourceUtil.getDimen(R.dimen.dp_57) * 5;
        // MORE_HEIGHT starts at this base value, and switchStatus compares against the same base
        // to skip animating the more panel.
        MORE_HEIGHT = ResourceUtil.getDimen(R.dimen.dp_124);

        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 最小卡片背景
        flCard = new FrameLayout(context);
        flCard.setPadding(
                UiConstants.pageMargin, UiConstants.contentPadding, UiConstants.pageMargin,
                ResourceUtil.getDimen(R.dimen.dp_13));
        flCard.setBackground(
                ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        // -2 is WRAP_CONTENT; the card starts collapsed at width dxScore, pinned to the end edge
        // below topOffset plus margin.
        FrameLayout.LayoutParams card = new FrameLayout.LayoutParams(
                dxScore, -2);
        card.topMargin = UiConstants.topOffset + UiConstants.margin;
        card.rightMargin = UiConstants.margin;
        card.gravity = Gravity.END;
        addView(flCard, card);

        roleSmall = new RoleInfoSmallView(context);
        // The small panel is panelInset narrower than the collapsed card, and the big and more
        // panels are panelInset narrower than dyCard, so each panel fits the card size it is shown
        // in.
        FrameLayout.LayoutParams cardSmall = new FrameLayout.LayoutParams(
                dxScore - UiConstants.panelInset, -2);
        cardSmall.gravity = Gravity.END;
        flCard.addView(roleSmall, cardSmall);

        // 展开的大卡片
        roleBig = new RoleInfoBigView(context);
        // Big and more panels start GONE; the start listener in switchStatus makes the incoming
        // one visible at alpha 0 before it fades in.
        roleBig.setVisibility(View.GONE);
        FrameLayout.LayoutParams cardBig = new FrameLayout.LayoutParams(
                dyCard - UiConstants.panelInset, -2);
        flCard.addView(roleBig, cardBig);

        // more卡片
        roleMore = new RoleInfoMoreView(context);
        roleMore.setVisibility(View.GONE);
        roleMore.setPadding(0, 0, 0, UiConstants.footerGap);
        FrameLayout.LayoutParams moreParams =
                new FrameLayout.LayoutParams(dyCard - UiConstants.panelInset, LayoutParams.WRAP_CONTENT);
        flCard.addView(roleMore, moreParams);

        // 浮动加分
        tvScoreChange = new BKNTextView(getContext());
        tvScoreChange.setText("");
        tvScoreChange.setVisibility(GONE);
        TextStyleUtil.setNumberTypeface(tvScoreChange);
        tvScoreChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, startScoreTextSize);
        tvScoreChange.getPaint().setFakeBoldText(true);
        tvScoreChange.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        FrameLayout.LayoutParams tvScoreChangeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvScoreChangeParams.gravity = Gravity.END;
        tvScoreChangeParams.rightMargin = UiConstants.rightMargin;
        addView(tvScoreChange, tvScoreChangeParams);

        // Listeners are bound only after roleSmall, roleBig and roleMore exist, because most of
        // them attach to those children.
        bindClickListeners();

        // Both animators run from 0 to 1 and get their listeners per call in switchStatus and
        // showScoreChange, which remove earlier ones first so they do not pile up.
        animScoreChange = ValueAnimator.ofFloat(0, 1);
        animScoreChange.setDuration(800);
        animScoreChange.setInterpolator(new AccelerateDecelerateInterpolator());

        animCardScale = ValueAnimator.ofFloat(0, 1);
        animCardScale.setDuration(200);
        animCardScale.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * 给视图绑定点击事件
     */
    private void bindClickListeners() {
        // A tap on this view itself only collapses from state 1 or 2; in state 0 toggleStatus does
        // nothing.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                toggleStatus();
            }
        });

        roleSmall.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // While logged out the tap is ignored, and the same check guards the wish button;
                // the close buttons have no such check.
                if (!LoginChecker.isLoggedIn()) {
                    return;
                }
                switchStatus(1, BIG_HEIGHT);
            }
        });

        roleSmall.flWish.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                if (!LoginChecker.isLoggedIn()) {
                    return;
                }
                switchStatus(2, MORE_HEIGHT);
            }
        });

        roleBig.closeIconLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Collapsing passes the height of the panel being closed, so the reversed
                // animation starts from that expanded size.
                switchStatus(0, BIG_HEIGHT);
            }
        });

        roleMore.closeIconLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                switchStatus(0, MORE_HEIGHT);
            }
        });
    }

    /**
     * 更新分数
     */
    private void updateScore(int score) {
        // curScore has to be updated here because showScoreChange computes its "+n" difference
        // from it.
        curScore = score;
        roleSmall.setCount(score);
        roleBig.setLikeCount(score);
    }

    /**
     * 组件切换状态
     */
    private void switchStatus(int status, int targetHeight) {
        // State and menu state change before any early return, so the presenter sees state 2 even
        // when no animation follows.
        curStatus = status;
        if (null != presenter) {
            presenter.getView().setMenuState(curStatus);
        }
        // MORE_HEIGHT holds the base dimen until expandMore raises it for a non-empty role list,
        // and again after resetMoreHeight; in that case state 2 is recorded but the layout and the
        // card are left as they are.
        if (status == 2 && MORE_HEIGHT == ResourceUtil.getDimen(R.dimen.dp_124)) {
            return;
        }
        FrameLayout.LayoutParams params;
        // Expanded states make this view fill its parent with the mask colour; state 0 returns it
        // to wrap content at the end edge with a transparent background.
        if (curStatus == 1 || curStatus == 2) {
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setBackgroundColor(ResourceUtil.getColor(R.color.GeneralMask));
        } else {
            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        }
        setLayoutParams(params);

        // Clearing old listeners keeps only this call's targetHeight and status logic attached to
        // the shared animator.
        animCardScale.removeAllUpdateListeners();
        animCardScale.removeAllListeners();
        animCardScale.addUpdateListener(animation -> {
            float animatedValue;
            // When collapsing, the progress is reversed so 1 means fully expanded and 0 the small
            // card; for example, expanding with dxScore 200 and dyCard 600 px gives a width of 200
            // + 400 * 0.5 = 400 halfway through.
            if (curStatus == 0) {
                animatedValue = 1 - animation.getAnimatedFraction();
            } else {
                animatedValue = animation.getAnimatedFraction();
            }
            FrameLayout.LayoutParams flCardLP = (FrameLayout.LayoutParams) flCard.getLayoutParams();

            flCardLP.width = (int) (dxScore + (dyCard - dxScore) * animatedValue);
            // Height moves from TABLET_HEIGHT to the targetHeight passed to this call, in the same
            // direction as the width.
            flCardLP.height = (int) (TABLET_HEIGHT + (targetHeight - TABLET_HEIGHT) * animatedValue);
            flCardLP.topMargin = UiConstants.topOffset + UiConstants.margin;
            flCard.requestLayout();
            // The small panel fades the opposite way to big and more; big and more always share
            // one alpha, and whichever of them is GONE is not drawn.
            roleSmall.setAlpha(1 - animatedValue);
            roleBig.setAlpha(animatedValue);
            roleMore.setAlpha(animatedValue);
        });

        animCardScale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only the incoming panel is made visible, at alpha 0, so it does not flash at
                // full opacity before the first frame.
                if (curStatus == 0) {
                    roleSmall.setVisibility(VISIBLE);
                    roleSmall.setAlpha(0);
                } else if (curStatus == 1) {
                    roleBig.setVisibility(VISIBLE);
                    roleBig.setAlpha(0);
                } else if (curStatus == 2) {
                    roleMore.setVisibility(VISIBLE);
                    roleMore.setAlpha(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Outgoing panels are set GONE only when the animation ends, so they stay on
                // screen while fading out.
                if (curStatus == 0) {
                    roleBig.setVisibility(GONE);
                    roleMore.setVisibility(GONE);
                } else {
                    roleSmall.setVisibility(GONE);
                }
            }
        });
        animCardScale.start();
    }

    /**
     * 取消所有动画
     */
    public void cancelAnimators() {
        // The floating text is hidden here explicitly, since cancel leaves it as the last frame
        // set it.
        if (null != animScoreChange) {
            animScoreChange.cancel();
            tvScoreChange.setVisibility(View.GONE);
        }
        if (null != animCardScale) {
            animCardScale.cancel();
        }
    }

    /**
     * 刷新视图
     */
    public void refreshContent() {
        // The card is hidden unless a presenter is set and both presenter.canInvite and presenter.invited are
        // true.
        if (null == presenter || !presenter.canInvite || !presenter.invited) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        roleSmall.setUserInfo(presenter.inviteNickName, presenter.inviteAvatar);
        roleBig.bindData(presenter.inviteNickName, presenter.inviteAvatar, presenter.inviteTasks, presenter.inviteActorId);
        roleMore.setTitle(presenter.moreTitle);
        updateRedDots();
        // Passing curScore makes the difference zero, so this only re-applies the stored score to
        // both panels without animating.
        showScoreChange(curScore);

        ArrayList<Triple<Integer, String, Integer>> taskList = presenter.inviteTasks;
        // BIG_HEIGHT adds one dp_57 row per task, so 3 tasks give dp_242 + 3 * dp_57; with no
        // tasks the base shrinks by startScoreRightMargin and leftGap. The new value takes effect
        // on the next expand or collapse.
        if (null != taskList && taskList.size() > 0) {
            BIG_HEIGHT =
                    ResourceUtil.getDimen(R.dimen.dp_242) + ResourceUtil.getDimen(R.dimen.dp_57) * (taskList.size());
        } else {
            BIG_HEIGHT = ResourceUtil.getDimen(R.dimen.dp_242) - startScoreRightMargin - UiConstants.leftGap;
        }
    }

    // 当前分数
    public int curScore = 0;

    /**
     * 加分动画
     */
    @SuppressLint("SetTextI18n")
    public void showScoreChange(int targetScore) {
        // No animation runs when there is no earlier score (curScore 0), when one is already
        // running, or when the score is unchanged; the target is then applied at once.
        if (curScore == 0 || animScoreChange.isRunning() || (targetScore - curScore) == 0) {
            animScoreChange.cancel();
            tvScoreChange.setVisibility(View.GONE);
            updateScore(targetScore);
            return;
        }

        // Shows the difference, for example curScore 5 and targetScore 8 give "+3".
        tvScoreChange.setText("+" + (targetScore - curScore));
        // The right margin is taken once from the small card's content width and stays fixed for
        // the whole run.
        int startScoreRightMargin = roleSmall.getContentWidth();
        animScoreChange.removeAllUpdateListeners();
        animScoreChange.addUpdateListener(animation -> {
            float animatedValue = animation.getAnimatedFraction();
            // The first frame shows the text and the last frame hides it and commits the score, so
            // curScore changes only when the animation reaches its end.
            if (animatedValue == 0) {
                tvScoreChange.setVisibility(VISIBLE);
            } else if (animatedValue == 1) {
                tvScoreChange.setVisibility(GONE);
                updateScore(targetScore);
            }

            tvScoreChange.setAlpha(1 - animatedValue);
            FrameLayout.LayoutParams scoreLayoutParams = (FrameLayout.LayoutParams) tvScoreChange.getLayoutParams();
            // Over the 800 ms run the text fades out, its top margin moves from
            // startScoreTopMargin to endScoreTopMargin, and its size moves from startScoreTextSize
            // to endScoreTextSize.
            scoreLayoutParams.topMargin = (int) (startScoreTopMargin + (endScoreTopMargin - startScoreTopMargin) * animatedValue);
            scoreLayoutParams.rightMargin = startScoreRightMargin;
            flCard.requestLayout();
            tvScoreChange.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    startScoreTextSize + (endScoreTextSize - startScoreTextSize) * animatedValue);
        });
        animScoreChange.start();
    }

    /**
     * 更新红点
     */
    public void updateRedDots() {
        // Without a presenter both red dot and invite count keep their previous state.
        if (presenter == null) {
            return;
        }
        // presenter.inviteCount drives both the small card's red dot and the invite count in the more panel.
        roleSmall.updateRedDot(presenter.inviteCount);
        roleMore.setInviteCount(presenter.inviteCount);
    }

    /**
     * 展开 more 卡片
     */
    public void expandMore() {
        if (presenter == null) {
            return;
        }

        ArrayList<RoleEntry> list = presenter.moreRoles;
        if (null != list && list.size() > 0) {
            // Height grows by one dp_98 row per role, capped at three, so 5 roles give dp_124 + 3
            // * dp_98; an empty or null list leaves MORE_HEIGHT as it was.
            MORE_HEIGHT = ResourceUtil.getDimen(R.dimen.dp_124) + Math.min(presenter.moreRoles.size(),
                    3) * ResourceUtil.getDimen(R.dimen.dp_98);
        }
        // The list is refreshed before switching so the panel already has its rows when it fades
        // in.
        roleMore.updateList();
        switchStatus(2, MORE_HEIGHT);
    }

    /**
     * Must run before refreshContent and the other presenter-backed methods; it also hands the
     * presenter to both expanded panels.
     */
    public void setRoleData(RoleDetailPresenter presenter) {
        this.presenter = presenter;
        roleBig.setRoleInfo(presenter);
        roleMore.setRoleInfo(this.presenter);
    }

    public int MORE_HEIGHT;
    public int BIG_HEIGHT;
    /**
     * All three heights are set in initView; BIG_HEIGHT is later recomputed by refreshContent, and
     * MORE_HEIGHT by expandMore and resetMoreHeight.
     */
    public int TABLET_HEIGHT;

    public void resetMoreHeight() {
        // Back at the base height, a later wish-button tap records state 2 without animating,
        // until expandMore raises the height again.
        MORE_HEIGHT = ResourceUtil.getDimen(R.dimen.dp_124);
    }

    public void resetScore() {
        // Goes through updateScore, so curScore becomes 0 and the next showScoreChange applies its
        // target without the "+n" animation.
        updateScore(0);
    }

    public void toggleStatus() {
        // Passes the height of the panel being closed, so the collapse starts from the current
        // expanded size.
        if (curStatus == 1) {
            switchStatus(0, BIG_HEIGHT);
        } else if (curStatus == 2) {
            switchStatus(0, MORE_HEIGHT);
        }
    }
}
