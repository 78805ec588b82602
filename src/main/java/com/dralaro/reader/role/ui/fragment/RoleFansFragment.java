/*
 * Builds a role's fan-ranking page in code: a ranked fan list above a bottom bar with the user's
 * avatar, rank, impression value and a gift or unlock button. onCreateView wraps the content in a
 * BasePageView, binds listeners and asks the presenter to load; public methods such as
 * onDataLoaded and updateViewState then redraw the list and bar from the presenter's fields. The
 * presenter holds the shared state (unlock flags, fans list, impression values), which recordGift
 * changes after a gift and onDestroy hands back as the page result. Overlays for gifts, invitation
 * purchase and unlock success are stacked on rootLayout, and back press closes them before
 * leaving.
 */
package com.dralaro.reader.role.ui.fragment;

import static android.graphics.Bitmap.Config.ARGB_8888;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;

import rolepresenter.RoleInfoExt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.role.holder.RoleFansSingleViewHolder;
import com.dralaro.reader.role.holder.RoleFansTripleViewHolder;
import com.dralaro.reader.role.ui.view.RoleBottomAbstractView;
import com.dralaro.reader.role.ui.view.RoleBuyInvitationView;
import com.dralaro.reader.role.ui.view.RoleFansContentView;
import com.dralaro.reader.role.ui.view.RoleGiftView;
import com.dralaro.reader.role.ui.view.RoleUnLockSuccessView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import itemtype.HolderTypes;

import java.util.Collections;

import account.BalanceManager;

import app.permission.ToastUtil;

import constants.UiConstants;

import app.image.ImageCallback;

import app.image.ImageLoader;

import app.login.LoginChecker;

import rolemodel.FansRank;

/**
 * 角色粉丝榜Fragment
 */
public class RoleFansFragment extends BaseFragment<RoleInfoExt> {

    /**
     * Keys for values passed to or from this page; of these, only the balance key's text matches
     * an extra that onDestroy writes.
     */
    public static final String KEY_IMPRESSION_BALANCE = "IMPRESSION_BALANCE";

    public static final String KEY_BOOK_ID = "BOOK_ID";

    public static final String KEY_ROLE_URL = "ROLE_URL";

    public static final String KEY_ROLE_BG_URL = "ROLE_BG_URL";

    public static final String KEY_DEFAULT_COSTUME_ID = "DEFAULT_COSTUME_ID";

    public static final String KEY_BOOK_SHELF_TEXT_JSON = "BOOK_SHELF_TEXT_JSON";

    public static final String KEY_NORMAL_ACTION = "NORMAL_ACTION";

    public static final String KEY_ROLE_HEAD_URL = "ROLE_HEAD_URL";

    public static final String KEY_DAY_TOTAL = "DAY_TOTAL";

    public static final String KEY_IS_ENOUGH = "IS_ENOUGH";

    /**
     * Outer wrapper returned from onCreateView; it owns the title bar, the refresh callback and
     * the loading, error and empty states.
     */
    public BasePageView pageView;

    public FrameLayout rootLayout;

    public LinearLayout titleRow;

    public LinearLayout valueRow;

    public BKNTextView titleText;

    public BKNTextView unlockInfoText;

    public RoundImageView roleImage;

    public BKNTextView giftButton;

    public BaseRecyclerView recyclerView;

    /**
     * Holds the presenter's itemList and maps the two fan row types to their holders.
     */
    public BaseAdapter adapter;

    /**
     * Created lazily on the first gift click, so it stays null until then; enableScrollRight and
     * onBackPress check for null before use.
     */
    public RoleGiftView giftView;

    /**
     * Scratch params that are reassigned to a new object before each addView, so no two children
     * share one instance.
     */
    public FrameLayout.LayoutParams layoutParams;

    public LinearLayout bottomBar;

    public RoleFansContentView fansContentView;

    /**
     * Created and added on the first call to showBuyInvitation; after that it is only shown or
     * hidden through its visibility.
     */
    public RoleBuyInvitationView invitationView;

    /**
     * Set in createContentView and reused by loadHeadImage as the decode size, so the content must
     * be built before the avatar loads.
     */
    public int avatarSize;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The content is built before bindListeners runs, because the listeners use giftButton and
        // pageView; the title needs the presenter's roleName to be set already.
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        pageView.getTitleBar().setTitle(ResourceUtil.getString(R.string.role_fans_about, mPresenter.roleName));
        bindListeners();
        // Loading starts only after the refresh and click listeners are in place.
        mPresenter.loadData();
        return pageView;
    }

    /**
     * 创建内容视图
     */
    private View createContentView() {
        int titleBarHeight = ResourceUtil.getDimen(R.dimen.titlebar_height);
        avatarSize = ResourceUtil.getDimen(R.dimen.dp_36);
        int bottomBarHeight = ResourceUtil.getDimen(R.dimen.dp_56);
        int white = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);
        int grey40 = ResourceUtil.getColor(R.color.Text_40);
        int grey80 = ResourceUtil.getColor(R.color.Text_80);
        int darkCard = ResourceUtil.getColor(R.color.CardColor_Dark);

        rootLayout = new FrameLayout(getContext());
        rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        adapter = new BaseAdapter();
        adapter.registerItemType(HolderTypes.ROLE_FANS_SINGLE, RoleFansSingleViewHolder.class);
        adapter.registerItemType(HolderTypes.ROLE_FANS_TRIPLE, RoleFansTripleViewHolder.class);
        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setAdapter(adapter);
        // The list fills the frame, but its top margin clears the title bar plus an offset and its
        // bottom margin equals the bar height, so neither bar covers rows.
        layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        layoutParams.leftMargin = UiConstants.PAGE_PADDING;
        layoutParams.rightMargin = UiConstants.PAGE_PADDING;
        layoutParams.topMargin = titleBarHeight + UiConstants.LIST_TOP_OFFSET;
        layoutParams.bottomMargin = bottomBarHeight;
        rootLayout.addView(recyclerView, layoutParams);

        bottomBar = new LinearLayout(getContext());
        bottomBar.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        bottomBar.setOrientation(HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(UiConstants.PAGE_PADDING, 0, UiConstants.PAGE_PADDING, UiConstants.BOTTOM_PADDING);
        // The bottom bar has a fixed height of the same dimension used as the list's bottom
        // margin, and it sits at the bottom of the frame.
        layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, bottomBarHeight);
        layoutParams.gravity = Gravity.BOTTOM;
        rootLayout.addView(bottomBar, layoutParams);

        roleImage = new RoundImageView(getContext());
        roleImage.setRadius(UiConstants.CORNER_RADIUS);
        roleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams roleImageParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        roleImageParams.rightMargin = UiConstants.ITEM_SPACING;
        bottomBar.addView(roleImage, roleImageParams);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the text column take whatever width is left between the
        // fixed-size avatar and the gift button.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
        bottomBar.addView(contentLayout, contentParams);

        titleRow = new LinearLayout(getContext());
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setOrientation(HORIZONTAL);
        contentLayout.addView(titleRow, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        titleText = new BKNTextView(getContext());
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextColor(darkCard);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        titleRow.addView(titleText, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        BKNTextView nameText = new BKNTextView(getContext());
        nameText.setTextColor(grey80);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        // The user name is read once while the view is built.
        nameText.setText(BalanceManager.getUserName());
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.getPaint().setFakeBoldText(true);
        // The name takes the rest of the title row after the rank text and is cut with an ellipsis
        // when it is too long.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
        nameParams.leftMargin = UiConstants.SMALL_SPACING;
        titleRow.addView(nameText, nameParams);

        valueRow = new LinearLayout(getContext());
        valueRow.setOrientation(HORIZONTAL);
        valueRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams valueRowParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        valueRowParams.topMargin = UiConstants.SMALL_SPACING;
        contentLayout.addView(valueRow, valueRowParams);

        BKNTextView valueText = new BKNTextView(getContext());
        valueText.setTextColor(grey40);
        valueText.setText(ResourceUtil.getString(R.string.role_my_value));
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        valueRow.addView(valueText, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        fansContentView = new RoleFansContentView(getContext());
        LinearLayout.LayoutParams fansContentParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        fansContentParams.leftMargin = UiConstants.ITEM_SPACING;
        valueRow.addView(fansContentView, fansContentParams);

        // Hidden at first; updateViewState and onResume show it in place of the title and value
        // rows while the role is locked.
        unlockInfoText = new BKNTextView(getContext());
        unlockInfoText.setVisibility(View.GONE);
        unlockInfoText.setTextColor(grey40);
        unlockInfoText.setText(ResourceUtil.getString(R.string.role_unlock_info));
        unlockInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        unlockInfoText.setSingleLine();
        unlockInfoText.setEllipsize(TextUtils.TruncateAt.END);
        contentLayout.addView(unlockInfoText, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        giftButton = new BKNTextView(getContext());
        giftButton.setTextColor(white);
        giftButton.setGravity(Gravity.CENTER);
        giftButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        giftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BUTTON);
        giftButton.setText(ResourceUtil.getString(R.string.role_give_gift_2));

        // The button has a fixed size, so its text changes between gift and unlock do not move the
        // other views in the bar.
        LinearLayout.LayoutParams giftButtonParams =
                new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_72), ResourceUtil.getDimen(R.dimen.dp_40));
        giftButtonParams.leftMargin = UiConstants.ITEM_SPACING;
        bottomBar.addView(giftButton, giftButtonParams);
        return rootLayout;
    }

    /**
     * 加载头像图片
     */
    private void loadHeadImage() {
        String avatarUrl = BalanceManager.getAvatarUrl();
        // Only a decoded bitmap updates the avatar; onDrawableLoaded does nothing, so on failure
        // the image already shown stays.
        ImageCallback loadListener = new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                roleImage.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errDrawable) {
            }
        };
        // Decodes the avatar as a square of avatarSize pixels per side, the same size as its view,
        // in ARGB_8888.
        ImageLoader.loadPathFull(avatarUrl, loadListener, avatarSize, avatarSize, ARGB_8888);
    }

    /**
     * 添加事件
     */
    private void bindListeners() {
        // When the network check fails, the refresh shows a toast and the error state and does not
        // call loadData.
        pageView.setRefreshListener(() -> {
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                showError();
            } else {
                mPresenter.loadData();
            }
        });

        // Quick repeated taps are filtered, so one burst of taps does not open the panel or start
        // an unlock twice.
        giftButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Nothing happens unless the login check passes.
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                // Unlocked roles open the gift panel; a locked role with an invitation is unlocked
                // through the presenter; otherwise the invitation purchase overlay opens.
                if (mPresenter.isUnlocked) {
                    showGiftView();
                } else if (mPresenter.hasInvitation) {
                    mPresenter.unlockRole();
                } else {
                    showBuyInvitation();
                }
            }
        });
    }

    /**
     * 显示底部弹窗
     */
    private void showBottomView(@NonNull RoleBottomAbstractView view) {
        // Every bottom panel uses the same card background and is shown over rootLayout.
        view.show(ResourceUtil.getColor(R.color.Bg_ContentCard), rootLayout);
    }

    /**
     * 显示礼物窗口
     */
    private void showGiftView() {
        // One gift view is built and reused; its listener sends each gift result to recordGift,
        // and hiding it needs no action here.
        if (giftView == null) {
            giftView = new RoleGiftView(getContext(), mPresenter, new RoleGiftView.GiftResultListener() {
                @Override
                public void onGiftSent(int giftCount, int totalValue) {
                    recordGift(giftCount, totalValue);
                }

                @Override
                public void onHide() {
                }
            });
        }
        showBottomView(giftView);
    }

    /**
     * 记录送出的礼物
     */
    public void recordGift(int giftCount, int totalValue) {
        // With no fans list nothing is recorded, so valueChanged stays false and onDestroy reports
        // no change.
        if (mPresenter.fansList == null) {
            return;
        }
        // totalValue replaces the stored impression value instead of adding to it, and giftCount
        // is stored as impressionBalance.
        mPresenter.valueChanged = true;
        mPresenter.impressionValue = totalValue;
        mPresenter.impressionBalance = giftCount;
        // When the user is already ranked, the first entry whose userId matches has its value
        // replaced; otherwise a new entry for the user is appended with rank equal to the new list
        // size.
        if (mPresenter.isInRank) {
            for (int i = 0; i < mPresenter.fansList.size(); i++) {
                if (TextUtils.equals(mPresenter.fansList.get(i).userId, BalanceManager.getUserId())) {
                    mPresenter.fansList.get(i).impressionValue = totalValue;
                    break;
                }
            }
        } else {
            FansRank mine = new FansRank();
            mine.userId = BalanceManager.getUserId();
            mine.userName = BalanceManager.getUserName();
            mine.avatarUrl = BalanceManager.getAvatarUrl();
            mine.impressionValue = totalValue;
            mine.rank = mPresenter.fansList.size() + 1;
            mPresenter.fansList.add(mine);
        }

        // Sorts by impression value, highest first; Integer.compare avoids overflow, and because
        // Collections.sort is stable, equal values keep their order. For example, values 300 and
        // 120 plus a new 200 become 300, 200, 120.
        Collections.sort(mPresenter.fansList, (o1, o2) -> Integer.compare(o2.impressionValue, o1.impressionValue));
        // Keeps the list at 100 entries: when an append makes it exactly 101, the lowest entry
        // after sorting is dropped, and that entry can be the user's own.
        if (mPresenter.fansList.size() == 101) {
            mPresenter.fansList.remove(100);
        }
        // The presenter is told the data changed after the list is final, so any redraw sees the
        // sorted and trimmed list.
        mPresenter.notifyDataChanged();
    }

    /**
     * 更新视图状态
     */
    public void updateViewState() {
        // Unlocked shows the rank title and value rows with a gift label on the button; locked
        // hides both rows, shows the unlock hint and labels the button for unlocking.
        if (mPresenter.isUnlocked) {
            titleRow.setVisibility(View.VISIBLE);
            valueRow.setVisibility(View.VISIBLE);
            unlockInfoText.setVisibility(View.GONE);
            giftButton.setText(ResourceUtil.getString(R.string.role_give_gift_2));
            titleText.setText(mPresenter.rankText);
            // The impression value from the presenter, which recordGift may have replaced, is
            // shown here.
            fansContentView.updateLikeState(false, mPresenter.impressionValue);
        } else {
            titleRow.setVisibility(View.GONE);
            valueRow.setVisibility(View.GONE);
            unlockInfoText.setVisibility(View.VISIBLE);
            giftButton.setText(ResourceUtil.getString(R.string.role_unlock));
        }
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        pageView.showLoading();
    }

    /**
     * 显示加载错误
     */
    public void showError() {
        pageView.showError();
    }

    /**
     * 加载数据完成
     */
    public void onDataLoaded() {
        // The adapter shows the presenter's itemList; the avatar and the bar state are refreshed
        // with each load.
        pageView.setEmptyState(false);
        adapter.setItems(mPresenter.itemList);
        adapter.setPresenter(mPresenter);
        recyclerView.setFooterVisible(true);
        loadHeadImage();
        updateViewState();
    }

    /**
     * 显示邀请购买窗口
     */
    public void showBuyInvitation() {
        if (invitationView == null) {
            invitationView = new RoleBuyInvitationView(getContext());
            layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            rootLayout.addView(invitationView, layoutParams);
        } else {
            invitationView.setVisibility(View.VISIBLE);
        }
        // The overlay is refreshed from the presenter on every call, both when it is first created
        // and when it is shown again.
        invitationView.updateData(false, mPresenter, "");
    }

    /**
     * 显示解锁成功
     */
    public void showUnlockSuccess() {
        // A new success view is added over the page on each call, and this method does not remove
        // it.
        RoleUnLockSuccessView unlockSuccessView = new RoleUnLockSuccessView(getContext(), mPresenter);
        layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        rootLayout.addView(unlockSuccessView, layoutParams);
        unlockSuccessView.show(mPresenter.roleImageUrl, mPresenter.roleId, mPresenter.roleName, false);
    }

    @Override
    public boolean enableScrollRight() {
        // Swiping right is allowed only when the gift panel has never been made or is gone.
        return giftView == null || giftView.getVisibility() == View.GONE;
    }

    @Override
    public boolean onBackPress() {
        // Back closes the gift panel first, then the invitation overlay, and only leaves the page
        // when neither is open.
        if (giftView != null && giftView.dismissIfShown()) {
            return true;
        }
        if (invitationView != null && invitationView.getVisibility() == View.VISIBLE) {
            invitationView.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returns the presenter's change flags, impression value and balance with RESULT_OK, so
        // the caller can update without reloading.
        Intent data = new Intent();
        data.putExtra("STATUS_CHANGE", mPresenter.statusChanged);
        data.putExtra("VALUE_CHANGE", mPresenter.valueChanged);
        data.putExtra("IMPRESSION_VALUE", mPresenter.impressionValue);
        data.putExtra("IMPRESSION_BALANCE", mPresenter.impressionBalance);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After an account change the bar returns to its locked look, the avatar reloads and the
        // gift panel is hidden; the list itself is not reloaded here.
        if (BalanceManager.isAccountChanged()) {
            titleRow.setVisibility(View.GONE);
            valueRow.setVisibility(View.GONE);
            unlockInfoText.setVisibility(View.VISIBLE);
            giftButton.setText(ResourceUtil.getString(R.string.role_unlock));
            loadHeadImage();
            if (giftView != null) {
                giftView.hide();
            }
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        // Name used to identify this page; it differs from the title bar text set in onCreateView.
        return "角色粉丝榜";
    }
}
