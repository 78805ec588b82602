/*
 * Builds a vertical side menu of role actions entirely in code: labelled rows for gift, game,
 * outfit, personal info and full-body picture, followed by a fixed-width fans box holding a label
 * and a count. The constructor creates the labelled rows through createMenuItem, adds them in
 * order and binds click handlers last. A RoleDetailPresenter attached with setRoleInfo is read by
 * updateView and by the click handlers. updateView shows, hides or dims rows from the presenter's
 * flags. The click handlers check the same flags before asking the presenter's view to open the
 * panel for a MENU_ITEM code. applyThemeColor can later replace every label background with a
 * colored side-rounded drawable.
 */
package com.dralaro.reader.role.ui.view;

import presenter.RoleDetailPresenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import util.DrawableUtil;

import text.TextMeasure;

import constants.UiConstants;

/**
 * 角色菜单View
 */
public class RoleMenuView extends LinearLayout {
    /**
     * Panel codes passed to the presenter view's showPanel; each click handler sends one fixed
     * code, e.g. the gift row sends 1 and the fans box sends 7.
     */
    public static final int MENU_ITEM_1 = 1;
    public static final int MENU_ITEM_2 = 2;
    public static final int MENU_ITEM_3 = 3;
    public static final int MENU_ITEM_4 = 4;
    public static final int MENU_ITEM_5 = 5;
    public static final int MENU_ITEM_6 = 6;
    public static final int MENU_ITEM_7 = 7;
    //菜单布局
    public RelativeLayout giftLayout, playGameLayout, changeClothingLayout;
    /**
     * Each RelativeLayout row wraps the BKNTextView of the matching name; the row receives clicks
     * and visibility changes, while the label receives text color and background.
     */
    public RelativeLayout personalInfoLayout, personalPicLayout, cardBookLayout;
    public BKNTextView giftText, playGameText, changeClothingText;
    public BKNTextView personalInfoText, personalPicText, cardBookText;
    //粉丝
    public RelativeLayout fansLayout;
    /**
     * Carries the fans background and holds the fans label plus fansCountText, while fansLayout
     * around it fixes the width and receives clicks.
     */
    public LinearLayout fansContainer;
    public BKNTextView fansCountText;
    //角色详情数据
    public RoleDetailPresenter roleInfo;
    //菜单字体颜色
    public int textColor, textColorDim;
    /**
     * Loaded in initView before any row is built; labels never use this instance directly.
     */
    public Drawable itemBackground;

    /**
     * The whole view tree is built here, so every view field except roleInfo is non-null once the
     * constructor returns.
     */
    public RoleMenuView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Static accessor for roleInfo; it returns null until setRoleInfo has been called with a
     * value.
     */
    public static RoleDetailPresenter getRoleInfo(RoleMenuView roleMenuView) {
        return roleMenuView.roleInfo;
    }

    /**
     * 所有按钮的点击事件监听
     */
    private void bindClickListeners() {
        //礼物
        giftLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Gift, game and outfit act only for an unlocked, interactive role. updateView
                // dims these three labels when isInteractive is false, so dimmed rows stay visible
                // but taps on them do nothing.
                if (roleInfo != null && roleInfo.isUnlocked && roleInfo.isInteractive) {
                    roleInfo.getView().showPanel(MENU_ITEM_1);
                }
            }
        });

        //游戏玩法
        playGameLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (roleInfo != null && roleInfo.isUnlocked && roleInfo.isInteractive) {
                    roleInfo.getView().showPanel(MENU_ITEM_2);
                }
            }
        });

        //更换服装
        changeClothingLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (roleInfo != null && roleInfo.isUnlocked && roleInfo.isInteractive) {
                    roleInfo.getView().showPanel(MENU_ITEM_3);
                }
            }
        });

        //个人信息
        personalInfoLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Personal info needs only an attached presenter, so it works whether or not the
                // role is unlocked; updateView never hides this row either.
                if (roleInfo != null) {
                    roleInfo.getView().showPanel(MENU_ITEM_4);
                }
            }
        });

        //全身照
        personalPicLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Full-body picture also ignores the unlock state; its row is visible only when
                // hasExcellentPics is true.
                if (roleInfo != null) {
                    roleInfo.getView().showPanel(MENU_ITEM_5);
                }
            }
        });

        //卡册
        cardBookLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
            }
        });

        //粉丝
        fansLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Fans open only for an unlocked role with at least one fan: with fansCount 0 the
                // box still reads "0人", but a tap is ignored.
                if (roleInfo != null && roleInfo.isUnlocked && roleInfo.fansCount > 0) {
                    roleInfo.getView().showPanel(MENU_ITEM_7);
                }
            }
        });
    }

    /**
     * 创建一个通用的菜单项布局
     */
    private Pair<RelativeLayout,BKNTextView> createMenuItem(Context context, int textResId) {
        RelativeLayout layout = new RelativeLayout(context);
        // The vertical padding sits on the row, not the label, so the clickable area extends above
        // and below the rounded label background.
        layout.setPadding(0, UiConstants.SPACE_SMALL, 0, UiConstants.SPACE_SMALL);

        BKNTextView labelView = new BKNTextView(context);
        labelView.setPadding(UiConstants.PADDING_TEXT_HORIZONTAL, UiConstants.PADDING_TEXT_VERTICAL, UiConstants.PADDING_TEXT_HORIZONTAL, UiConstants.PADDING_TEXT_VERTICAL);
        // Every item gets its own copy of the itemBackground from initView. That field must be set
        // before this method runs.
        labelView.setBackground(itemBackground.getConstantState().newDrawable());
        labelView.setText(ResourceUtil.getString(textResId));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_MENU);
        // Every label starts in the full color; updateView later switches gift, game and outfit to
        // textColorDim when the role is not interactive.
        labelView.setTextColor(textColor);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(labelView, labelParams);

        // Both views are returned so initView can keep the clickable row and the styled label in
        // separate fields.
        return new Pair<>(layout,labelView);
    }

    /**
     * 初始化View布局
     */
    private void initView(Context context) {
        // Colors and the template background must be loaded first, because createMenuItem reads
        // textColor and itemBackground for every row.
        textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        textColorDim = ResourceUtil.getColor(R.color.Reading_Text_16);
        itemBackground = ResourceUtil.getDrawable(R.drawable.shape_bg_floatwhite_left_radius_16);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 0, 0, UiConstants.PADDING_MENU_BOTTOM);
        // Wrapping content in both directions makes the menu as wide as its widest child.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        //礼物
        Pair<RelativeLayout,BKNTextView> giftPayRelativeLayout = createMenuItem(context, R.string.role_gift);
        giftLayout = giftPayRelativeLayout.first;
        giftText = giftPayRelativeLayout.second;
        //各菜单项共用同一个布局参数
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Rows stack top to bottom in addView order: gift, game, outfit, personal info, picture,
        // then fans.
        addView(giftLayout, itemParams);

        //游戏玩法
        Pair<RelativeLayout,BKNTextView> gamePayRelativeLayout = createMenuItem(context, R.string.role_play_game);
        playGameLayout = gamePayRelativeLayout.first;
        playGameText = gamePayRelativeLayout.second;
        addView(playGameLayout, itemParams);

        //更换服装
        Pair<RelativeLayout,BKNTextView> clothePayRelativeLayout = createMenuItem(context, R.string.role_change_clothing);
        changeClothingLayout = clothePayRelativeLayout.first;
        changeClothingText = clothePayRelativeLayout.second;
        addView(changeClothingLayout, itemParams);

        //个人信息
        Pair<RelativeLayout,BKNTextView> personPayRelativeLayout = createMenuItem(context, R.string.role_personal_info);
        personalInfoLayout = personPayRelativeLayout.first;
        personalInfoText = personPayRelativeLayout.second;
        addView(personalInfoLayout, itemParams);

        //全身照
        Pair<RelativeLayout,BKNTextView> picPayRelativeLayout = createMenuItem(context, R.string.role_personal_pic);
        personalPicLayout = picPayRelativeLayout.first;
        personalPicText = picPayRelativeLayout.second;
        addView(personalPicLayout, itemParams);

        //卡册，只创建不加入布局
        Pair<RelativeLayout,BKNTextView> cardBookRelativeLayout = createMenuItem(context, R.string.card_book);
        cardBookLayout = cardBookRelativeLayout.first;
        cardBookText = cardBookRelativeLayout.second;

        //粉丝
        fansLayout = new RelativeLayout(context);
        fansLayout.setPadding(0, UiConstants.SPACE_SMALL, 0, UiConstants.SPACE_SMALL);
        // The fans width is the page horizontal padding plus the measured width of the card-book
        // label at menu text size. For example, 20 px of padding and a 48 px label give a fixed 68
        // px box, whatever the count text is.
        final int width = UiConstants.PADDING_PAGE_HORIZONTAL + TextMeasure.measureWidth(ResourceUtil.getString(R.string.card_book), UiConstants.TEXT_SIZE_MENU, false);
        LinearLayout.LayoutParams fansParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        addView(fansLayout, fansParams);

        //粉丝内容容器
        fansContainer = new LinearLayout(context);
        fansContainer.setPadding(UiConstants.PADDING_TEXT_HORIZONTAL, UiConstants.PADDING_TEXT_VERTICAL, UiConstants.PADDING_TEXT_HORIZONTAL, UiConstants.PADDING_TEXT_VERTICAL);
        fansContainer.setOrientation(VERTICAL);
        fansContainer.setGravity(Gravity.CENTER);
        // This container uses the same resource as the menu rows, fetched separately.
        // applyThemeColor may replace it later.
        fansContainer.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatwhite_left_radius_16));
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT makes the container fill the fixed width set on fansLayout.
        fansLayout.addView(fansContainer, containerParams);

        //粉丝文本
        final BKNTextView fansText = new BKNTextView(context);
        fansText.setText(ResourceUtil.getString(R.string.role_fans));
        fansText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_MENU);
        fansText.setTextColor(textColor);
        LinearLayout.LayoutParams fansTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fansContainer.addView(fansText, fansTextParams);

        //粉丝数量显示
        fansCountText = new BKNTextView(context);
        fansCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        fansCountText.setGravity(Gravity.CENTER);
        // A single line with an end ellipsis keeps a long count inside the fixed box width instead
        // of wrapping it.
        fansCountText.setSingleLine();
        fansCountText.setEllipsize(TextUtils.TruncateAt.END);
        fansCountText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        countParams.topMargin = UiConstants.SPACE_SMALL;
        fansContainer.addView(fansCountText, countParams);

        // Listeners are bound last because they dereference every row field, so all rows must
        // already exist.
        bindClickListeners();
    }

    /**
     * 根据角色状态刷新菜单
     */
    @SuppressLint("SetTextI18n")
    public void updateView() {
        // Without a presenter nothing changes. Before the first setRoleInfo, the attached rows and
        // the fans box therefore stay visible as built, and the count stays empty.
        if (roleInfo == null) {
            return;
        }

        //判断是否相识
        if (roleInfo.isUnlocked) {
            //在相识情况下计算是否可用
            if (roleInfo.isInteractive) {
                // For an unlocked role, isInteractive only chooses the label color; visibility
                // below depends on the has* flags.
                giftText.setTextColor(textColor);
                playGameText.setTextColor(textColor);
                changeClothingText.setTextColor(textColor);
            } else {
                giftText.setTextColor(textColorDim);
                playGameText.setTextColor(textColorDim);
                changeClothingText.setTextColor(textColorDim);
            }

            // Once the role is unlocked, gift is always shown, while game, outfit, picture and
            // card book follow their own flags.
            giftLayout.setVisibility(VISIBLE);

            playGameLayout.setVisibility(roleInfo.hasGame ? VISIBLE : GONE);
            changeClothingLayout.setVisibility(roleInfo.hasClothing ? VISIBLE : GONE);
            personalPicLayout.setVisibility(roleInfo.hasExcellentPics ? VISIBLE : GONE);
            cardBookLayout.setVisibility(roleInfo.hasCardBook ? VISIBLE : GONE);

            //粉丝显示
            fansLayout.setVisibility(VISIBLE);
        } else {
            //不相识时隐藏礼物、玩法、换装
            giftLayout.setVisibility(GONE);

            playGameLayout.setVisibility(GONE);
            changeClothingLayout.setVisibility(GONE);
            // Picture and card book follow their flags in both branches, so a locked role can
            // still show its full-body picture row.
            personalPicLayout.setVisibility(roleInfo.hasExcellentPics ? VISIBLE : GONE);
            cardBookLayout.setVisibility(roleInfo.hasCardBook ? VISIBLE : GONE);

            //不展示粉丝
            fansLayout.setVisibility(GONE);
        }

        //显示粉丝数量
        if (roleInfo.fansCount >= 0) {
            // A count of 12 shows "12人". A negative count skips the update and keeps the last
            // text. This runs even while the fans box is hidden.
            fansCountText.setText(roleInfo.fansCount + "人");
        }
    }

    /**
     * 设置roleInfo
     */
    public void setRoleInfo(RoleDetailPresenter roleInfo) {
        // Only the reference is stored; the menu changes when updateView is next called, and the
        // click handlers read the field at tap time.
        this.roleInfo = roleInfo;
    }

    /**
     * 动态应用主题颜色
     */
    public void applyThemeColor(int color) {
        //菜单背景
        GradientDrawable bgDrawable = DrawableUtil.createSideRoundDrawable(color,
                UiConstants.SPACE_CARD, true);
        // Each of the six labels gets its own drawable instance. The fans container gets its own
        // instance, built with the same color and radius.
        giftText.setBackground(bgDrawable);
        // These replace the per-item copies set in createMenuItem, so calling this after
        // construction overrides the resource background; updateView never touches backgrounds.
        playGameText.setBackground(DrawableUtil.createSideRoundDrawable(color, UiConstants.SPACE_CARD, true));
        changeClothingText.setBackground(DrawableUtil.createSideRoundDrawable(color, UiConstants.SPACE_CARD, true));
        personalInfoText.setBackground(DrawableUtil.createSideRoundDrawable(color, UiConstants.SPACE_CARD, true));
        personalPicText.setBackground(DrawableUtil.createSideRoundDrawable(color, UiConstants.SPACE_CARD, true));
        cardBookText.setBackground(DrawableUtil.createSideRoundDrawable(color, UiConstants.SPACE_CARD, true));
        //粉丝背景
        fansContainer.setBackground(
                DrawableUtil.createSideRoundDrawable(color, UiConstants.SPACE_CARD, true));
    }

}
