/*
 * Builds, in code, a vertical "more roles" panel. A title row holds an ellipsized title, an invite
 * chip showing a count and a close button; under it, a RecyclerView fills the remaining height,
 * and a "more" row sits underneath. The owner supplies a presenter through setRoleInfo and then
 * calls updateList, which feeds the presenter's moreRoles into the adapter registered for role
 * detail items. Taps on the more row and on the invite chip act through that presenter and do
 * nothing while it is null.
 */
package com.dralaro.reader.role.ui.view;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import presenter.RoleDetailPresenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.role.holder.RoleDetailViewHolder;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import itemtype.HolderTypes;

import router.CardNavigator;

import constants.UiConstants;

/**
 * All children are built in the constructor, so the public fields are non-null as soon as the
 * constructor returns.
 */
public class RoleInfoMoreView extends LinearLayout {

    public BKNTextView titleView;

    /**
     * Shows "0" until setInviteCount replaces it.
     */
    public BKNTextView inviteCountView;

    public LinearLayout inviteRow;

    public LinearLayout moreRow;

    /**
     * Exposed so the owner can attach the close action; no listener is set on it here.
     */
    public FrameLayout closeIconLayout;

    public BaseRecyclerView recyclerView;

    /**
     * Only the ROLE_DETAIL item type is registered, so the items given to it by updateList must
     * map to that type.
     */
    public BaseAdapter adapter;

    public RoleDetailPresenter roleInfo;

    public RoleInfoMoreView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The title row is exactly as tall as the close button, and CENTER_VERTICAL aligns the
        // title and the invite chip with it.
        LayoutParams titleLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT, UiConstants.closeButtonSize);
        titleLayoutLp.topMargin = UiConstants.sectionTopMargin;
        addView(titleLayout, titleLayoutLp);

        titleView = new BKNTextView(context);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setTextSize(COMPLEX_UNIT_PX, UiConstants.sectionTextSize);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        // MIDDLE ellipsizing keeps both the start and the end of a long title visible.
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // A width of 0 with weight 1 lets the title shrink first, so the invite chip and close
        // button keep their natural widths.
        LayoutParams titleViewLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleLayout.addView(titleView, titleViewLayoutParams);

        inviteRow = new LinearLayout(context);
        inviteRow.setPadding(UiConstants.chipPadding, UiConstants.verticalSpacing, UiConstants.chipPadding, UiConstants.verticalSpacing);
        inviteRow.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_newusertimetop_radius));
        inviteRow.setOrientation(LinearLayout.HORIZONTAL);
        inviteRow.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams iconInviteLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconInviteLp.leftMargin = UiConstants.itemSpacing;
        titleLayout.addView(inviteRow, iconInviteLp);

        AppCompatImageView ivInvite = new BKNImageView(getContext());
        ivInvite.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_invite, UiConstants.iconColor));
        LayoutParams inviteLl = new LayoutParams(UiConstants.iconSize, UiConstants.iconSize);
        inviteRow.addView(ivInvite, inviteLl);

        BKNTextView tvRoleMoreInviteTitle = new BKNTextView(context);
        tvRoleMoreInviteTitle.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        tvRoleMoreInviteTitle.setTextSize(COMPLEX_UNIT_PX, UiConstants.chipTextSize);
        tvRoleMoreInviteTitle.setText(ResourceUtil.getString(R.string.role_more_role_invitation_num));
        LayoutParams tvRoleMoreInviteTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvRoleMoreInviteTitleLp.leftMargin = UiConstants.chipSpacing;
        inviteRow.addView(tvRoleMoreInviteTitle, tvRoleMoreInviteTitleLp);

        inviteCountView = new BKNTextView(context);
        inviteCountView.getPaint().setFakeBoldText(true);
        inviteCountView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        inviteCountView.setTextSize(COMPLEX_UNIT_PX, UiConstants.chipCountTextSize);
        inviteCountView.setText("0");
        LayoutParams groupCountLl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        groupCountLl.leftMargin = UiConstants.chipSpacing;
        inviteRow.addView(inviteCountView, groupCountLl);

        closeIconLayout = new FrameLayout(context);
        LayoutParams closeIconLl = new LayoutParams(UiConstants.closeButtonSize, UiConstants.closeButtonSize);
        closeIconLl.leftMargin = UiConstants.itemSpacing;
        titleLayout.addView(closeIconLayout, closeIconLl);

        View bg = new View(getContext());
        bg.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_newusertimetop_radius));
        FrameLayout.LayoutParams bgLp = new FrameLayout.LayoutParams(UiConstants.closeButtonSize, UiConstants.closeButtonSize);
        closeIconLayout.addView(bg, bgLp);

        AppCompatImageView ivInterval = new BKNImageView(getContext());
        ivInterval.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, UiConstants.iconColor));
        FrameLayout.LayoutParams intervalLl = new FrameLayout.LayoutParams(UiConstants.iconSize, UiConstants.iconSize);
        intervalLl.gravity = Gravity.CENTER;
        closeIconLayout.addView(ivInterval, intervalLl);

        // The item type is registered before any items arrive, so the adapter can create holders
        // on the first updateList.
        adapter = new BaseAdapter();
        adapter.registerItemType(HolderTypes.ROLE_DETAIL, RoleDetailViewHolder.class);

        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // A height of 0 with weight 1 makes the list take whatever height is left after the title
        // row and the more row, keeping the more row visible below it.
        LayoutParams recyclerViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        recyclerViewLayoutParams.topMargin = UiConstants.itemSpacing;
        addView(recyclerView, recyclerViewLayoutParams);

        moreRow = new LinearLayout(context);
        moreRow.setOrientation(LinearLayout.HORIZONTAL);
        moreRow.setGravity(Gravity.CENTER_VERTICAL);
        moreRow.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_8));
        moreRow.setPadding(UiConstants.pagePadding, 0, UiConstants.pagePadding, 0);
        LayoutParams moreViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiConstants.rowHeight);
        moreViewLayoutParams.topMargin = UiConstants.smallSpacing;
        addView(moreRow, moreViewLayoutParams);

        BKNTextView moreView = new BKNTextView(context);
        moreView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        moreView.setTextSize(COMPLEX_UNIT_PX, UiConstants.cardTitleTextSize);
        moreView.setText(ResourceUtil.getString(R.string.role_more));
        LayoutParams moreViewLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        moreRow.addView(moreView, moreViewLp);

        AppCompatImageView moreIcon = new BKNImageView(getContext());
        moreIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.Reading_Text_40)));
        // The arrow is a square of itemSpacing on each side, placed after the weighted label so it
        // sits at the row's end.
        LayoutParams moreIconLl = new LayoutParams(UiConstants.itemSpacing, UiConstants.itemSpacing);
        moreRow.addView(moreIcon, moreIconLl);

        // Must run after moreRow and inviteRow are created, because both get listeners here.
        bindClickListeners();
    }

    private void bindClickListeners() {
        moreRow.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Opens the card screen for the presenter's actorId, passing 1 as the second
                // argument.
                if (getRoleInfo() != null) {
                    CardNavigator.open(getRoleInfo().actorId, 1);
                }
            }
        });

        inviteRow.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Hands the selection back through the presenter's view, using this role's
                // actorId.
                if (getRoleInfo() != null) {
                    getRoleInfo().getView().onSelectActor(getRoleInfo().actorId);
                }
            }
        });
    }

    public void setRoleInfo(RoleDetailPresenter roleInfo) {
        this.roleInfo = roleInfo;
    }

    private RoleDetailPresenter getRoleInfo() {
        return roleInfo;
    }

    /**
     * A null or empty title leaves the previous text unchanged.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setInviteCount(int count) {
        inviteCountView.setText(String.valueOf(count));
    }

    /**
     * Does nothing until setRoleInfo has supplied a presenter. Otherwise it replaces the adapter's
     * items with the presenter's moreRoles, gives the adapter the presenter, and shows the list
     * footer on every call.
     */
    public void updateList() {
        if (roleInfo == null) {
            return;
        }
        adapter.setItems(roleInfo.moreRoles);
        adapter.setPresenter(roleInfo);
        recyclerView.setFooterVisible(true);
    }
}
