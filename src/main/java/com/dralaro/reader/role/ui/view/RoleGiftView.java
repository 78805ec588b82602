/*
 * A bottom panel for giving a gift to a character: it loads a gift list from the reward-template
 * endpoint, shows it in a horizontal RecyclerView, and submits the chosen gift to the
 * reward-submit endpoint. handleResponse parses the server list and syncs the local balance,
 * setExpanded picks the selection and rebuilds the adapter, and taps in GiftAdapter go back
 * through applySelectedGift to update the price in bottomArea. The view and its adapter share the
 * same GiftItem objects, so selection flags and zeroed free counts written on one side show on the
 * other. measureContentHeight has to run before setExpanded, handleResponse or sendGift, because
 * it creates recyclerView and bottomArea.
 */
package com.dralaro.reader.role.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNRecycleView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ColorUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import account.BalanceManager;

import bean.GiftItem;

import constants.UiConstants;
import app.api.ApiEndpoints;

import app.image.ImageLoader;

import app.login.LoginChecker;

import network.NetCallback;
import network.TicketHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import presenter.RolePresenter;
import presenter.RoleRewardPresenter;

import request.RequestParam;

import stats.StatsUtil;

import app.permission.ToastUtil;

import util.TextStyleUtil;

@SuppressLint("ViewConstructor")
public class RoleGiftView extends RoleBottomAbstractView {

    /**
     * Rebuilt on every setExpanded call and holds the same list instance as gifts.
     */
    public GiftAdapter adapter;

    /**
     * Set from the presenter in the constructor, together with characterName; both stay null when
     * the presenter is neither supported type.
     */
    public String characterId;

    public String characterName;

    public RoleOrderBottomArea bottomArea;

    /**
     * Null before the first load and while reloading; handleResponse never stores an empty list,
     * because an empty or missing gearList becomes null.
     */
    public List<GiftItem> gifts;

    /**
     * The gift the submit button sends; when it is null, sendGift returns without sending
     * anything.
     */
    public GiftItem selectedGift;

    public BKNRecycleView recyclerView;

    // 为true时赠送成功后弹出成功提示
    public boolean useAltSource = false;

    /**
     * The same object is handed to the superclass as its hide listener; it may be null, which
     * sendGift checks before calling onGiftSent.
     */
    public final GiftResultListener resultListener;

    /**
     * The presenter type decides both the character fields and whether a success toast is shown;
     * any other presenter leaves the fields null and the toast off.
     */
    public RoleGiftView(@NonNull Context context, FragmentPresenter<?> parent, GiftResultListener listener) {
        super(context, parent, listener);
        this.resultListener = listener;
        if (parent instanceof RolePresenter) {
            useAltSource = false;
            RolePresenter rolePresenter = (RolePresenter) parent;
            characterId = rolePresenter.characterId;
            characterName = rolePresenter.characterName;
        } else if (parent instanceof RoleRewardPresenter) {
            useAltSource = true;
            RoleRewardPresenter rewardPresenter = (RoleRewardPresenter) parent;
            characterId = rewardPresenter.id;
            characterName = rewardPresenter.name;
        }
    }

    /**
     * Sends one stats event per gift attempt, and logs nothing when no gift is selected.
     * rechargedAmount carries the gift's amount only on success, so a failed 30-coin gift logs 0.
     */
    private void reportGiftResult(boolean isSuccess, String failReason) {
        if (selectedGift == null) {
            return;
        }
        StatsUtil.trackEvent("derive_characterGiftResult",
                "characterId", characterId,
                "characterName", characterName,
                "giftID", selectedGift.id,
                "isSuccess", isSuccess,
                "failReason", failReason,
                "rechargedAmount", isSuccess ? selectedGift.amount : 0);
    }

    /**
     * Stores the gift and shows its price: a paid gift shows its amount, a free gift with uses
     * left shows 0, and a null gift or a free one with no uses left passes -1. For example, amount
     * 0 with freeTimes 2 gives 0, and amount 0 with freeTimes 0 gives -1.
     */
    private void applySelectedGift(GiftItem gift) {
        selectedGift = gift;
        int amount = -1;
        if (gift != null && (gift.amount != 0 || gift.freeTimes != 0)) {
            amount = gift.amount;
        }
        bottomArea.setPrice(amount);
    }

    /**
     * Two nulls count as equal and one null as different; otherwise items are compared pairwise by
     * id, name, picture, score, free count and amount. The selected flag is not compared, so an
     * equal list keeps the old objects and their selection.
     */
    private boolean isGiftListChanged(List<GiftItem> newData) {
        if (gifts == null && newData == null) {
            return false;
        }
        if (gifts != null && newData != null) {
            if (gifts.size() != newData.size()) {
                return true;
            }
            for (int i = 0; i < gifts.size(); i++) {
                GiftItem oldItem = gifts.get(i);
                GiftItem newItem = newData.get(i);
                if (!TextUtils.equals(oldItem.id, newItem.id)
                        || !TextUtils.equals(oldItem.giftName, newItem.giftName)
                        || !TextUtils.equals(oldItem.picUrl, newItem.picUrl)
                        || oldItem.score != newItem.score
                        || oldItem.freeTimes != newItem.freeTimes
                        || oldItem.amount != newItem.amount
                ) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The guards run in order: network, then login, then a non-empty gift id. Each failing guard
     * returns before the loading indicator appears and before any stats event is sent.
     */
    private void sendGift() {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast((R.string.common_net_error));
            return;
        }
        if (!LoginChecker.checkLogin()) {
            return;
        }
        String giftId = selectedGift == null ? null : selectedGift.id;
        if (TextUtils.isEmpty(giftId)) {
            return;
        }
        TicketHelper.getInstance().showLoading(true, "");
        TicketHelper.getInstance().request(ApiEndpoints.actorRewardSubmitUrl, new NetCallback<JSONObject>(ResourceUtil.getString(R.string.handle_error)) {
            @Override
            public void onFailure(NetException e) {
                super.onFailure(e);
                // The failure reason is logged as the error code and message joined by a dash.
                reportGiftResult(false, e.code + "-" + e.msg);
            }

            @Override
            public void onSuccess(JSONObject object, boolean isNetData) {
                // Once the presenter is detached the response is dropped entirely, including the
                // balance update, the listener call and the success event.
                if (!isPresenterAttached()) {
                    return;
                }
                int totalScore = object.optInt("totalScore");
                // dayBalance falls back to -1 when the server omits it, while a missing totalScore
                // becomes 0; both go unchanged to the listener.
                int dayBalance = object.optInt("dayBalance", -1);
                // The local balance is lowered without waiting for a reload and is clamped at
                // zero, so a balance of 20 after a 30-coin gift becomes 0.
                if (selectedGift.amount > 0) {
                    // 付费礼物，扣除本地余额
                    BalanceManager.setBalance(Math.max(0, BalanceManager.getBalance() - selectedGift.amount));
                    // 刷新余额
                    bottomArea.refreshBalance();
                } else {
                    // 免费礼物，清空免费次数
                    for (int i = 0; i < gifts.size(); i++) {
                        // Every free gift in the list loses its remaining uses, not just the one
                        // sent. The sent gift is reapplied, so its price, now with amount and
                        // freeTimes both 0, becomes -1.
                        GiftItem gift = gifts.get(i);
                        if (TextUtils.equals(gift.id, giftId)) {
                            gift.freeTimes = 0;
                            applySelectedGift(gift);
                            adapter.notifyItemChanged(i);
                        } else if (gift.amount == 0) {
                            gift.freeTimes = 0;
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
                if (useAltSource) {
                    ToastUtil.showToast((ResourceUtil.getString(R.string.role_reward_success)));
                }
                if (resultListener != null) {
                    resultListener.onGiftSent(dayBalance, totalScore);
                }
                // 上报赠送结果
                reportGiftResult(true, null);
            }
        }, RequestParam.of("actorId", characterId), RequestParam.of("gearId", giftId));
    }

    public void refreshBalance() {
        bottomArea.refreshBalance();
    }

    @Override
    public RequestParam[] getExtraItems() {
        return new RequestParam[]{RequestParam.of("actorId", characterId)};
    }

    @Override
    public String getRequestUrl() {
        return ApiEndpoints.actorRewardTemplateUrl;
    }

    @Override
    public String getTitleText() {
        return ResourceUtil.getString(R.string.role_give_gift);
    }

    @Override
    public boolean hasContent() {
        // True only once a non-empty gift list has been stored; onDataLoading sets it back to
        // false.
        return gifts != null;
    }

    @Override
    public void onDataLoading() {
        // Clearing the list also makes the next isGiftListChanged call report a change for any
        // non-empty result, so the reload replaces the items.
        gifts = null;
    }

    @Override
    public int measureContentHeight(@NonNull FrameLayout parent) {
        // The content layout is inflated straight into the given parent; recyclerView and
        // bottomArea exist only after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.view_role_gift_content, parent, true);
        recyclerView = findViewById(R.id.role_gift_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        bottomArea = findViewById(R.id.role_gift_bottom_area);
        // The first Runnable submits the selected gift. The second only logs a failed attempt with
        // a fixed reason string and does not contact the server.
        bottomArea.setSubmitAction(ResourceUtil.getString(R.string.role_give), new Runnable() {
            @Override
            public void run() {
                sendGift();
            }
        }, new Runnable() {
            @Override
            public void run() {
                reportGiftResult(false, "余额不足");
            }
        });
        // The height comes from the recycler's declared layout height plus its bottom margin, not
        // from a measure pass, so the layout needs a fixed pixel height there.
        ViewGroup.MarginLayoutParams recyclerLayoutParam = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        return recyclerLayoutParam.height + recyclerLayoutParam.bottomMargin;
    }

    @Override
    public void onLoadError(@NonNull NetException e, boolean isNetData) {
        // 打赏渠道关闭错误码
        if (e.code == 10003) {
            ToastUtil.showToast(TextUtils.isEmpty(e.msg) ? ResourceUtil.getString(R.string.role_reward_close) : e.msg);
            hide();
        }
    }

    @Override
    public boolean handleResponse(@NonNull JSONObject object) {
        // 返回余额大于0，且与本地不一致时
        int balance = object.optInt("accountAmount", -1);
        // A zero or missing (-1) amount never overwrites the local balance. For example, a local
        // 50 with a server value of 30 becomes 30, while a server value of 0 leaves 50.
        if (balance > 0 && balance != BalanceManager.getBalance()) {
            BalanceManager.setBalance(balance);
            // 刷新余额
            bottomArea.refreshBalance();
        }
        // 礼物信息
        JSONArray array = object.optJSONArray("gearList");
        List<GiftItem> newData = null;
        // An absent or empty gearList leaves newData null, which in the end makes hasContent
        // false.
        if (array != null && array.length() > 0) {
            newData = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                GiftItem item = new GiftItem();
                JSONObject obj = array.optJSONObject(i);
                // 礼物id
                item.id = obj.optString("id");
                // 礼物名称
                item.giftName = obj.optString("giftName");
                // 礼物图片
                item.picUrl = obj.optString("picUrl");
                item.score = obj.optInt("score");
                // 免费次数
                item.freeTimes = obj.optInt("freeTimes");
                // 礼物金额
                item.amount = obj.optInt("amount");
                newData.add(item);
            }
        }
        // Returns whether the list was replaced. When nothing changed, the old objects stay,
        // keeping their selection flags and any free counts zeroed after a send.
        boolean isChanged = isGiftListChanged(newData);
        if (isChanged) {
            gifts = newData;
        }
        return isChanged;
    }

    @Override
    public void setExpanded(boolean expand) {
        String cid = null;
        // Expanding clears the selection so the first gift becomes selected; any other call keeps
        // the earlier selection, matched by id.
        if (expand) {
            selectedGift = null;
            bottomArea.refreshBalance();
        }
        if (selectedGift == null) {
            if (gifts != null) {
                // Index 0 exists whenever gifts is non-null, since handleResponse never stores an
                // empty list.
                cid = gifts.get(0).id;
            }
        } else {
            cid = selectedGift.id;
        }
        if (gifts != null) {
            // The flag is reset on every item. If the remembered id is gone from a refreshed list,
            // nothing is selected and the price in bottomArea is left as it was.
            for (GiftItem g : gifts) {
                if (TextUtils.equals(cid, g.id)) {
                    g.selected = true;
                    applySelectedGift(g);
                } else {
                    g.selected = false;
                }
            }
        }
        // A new adapter is built on each call, so it recomputes selectedPosition from the flags
        // just set.
        adapter = new GiftAdapter(gifts);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds the shared gift list and tracks the selected row by position; a change of selection
     * writes the selected flag on the shared items and reports back through applySelectedGift.
     */
    public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

        public final List<GiftItem> gifts;

        /**
         * -1 means no row is selected; otherwise it points at the item whose selected flag was
         * set.
         */
        public int selectedPosition = -1;

        public GiftAdapter(List<GiftItem> newData) {
            gifts = newData;
            // Picks the first flagged item; a null list leaves the adapter empty with no
            // selection.
            if (newData != null) {
                for (int i = 0; i < newData.size(); i++) {
                    GiftItem item = newData.get(i);
                    if (item.selected) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GiftViewHolder holder, @SuppressLint("RecyclerView") int position) {
            GiftItem item = gifts.get(position);
            holder.scoreView.setText(ResourceUtil.getString(R.string.role_give_score, item.score));
            holder.nameView.setText(item.giftName);
            // An amount of 0 marks a free gift: the price text shows the free count and the price
            // suffix is hidden.
            boolean isFree = item.amount == 0;
            holder.priceView.setText(isFree ? ResourceUtil.getString(R.string.role_free_count, item.freeTimes) : String.valueOf(item.amount));
            holder.suffixView.setVisibility(isFree ? View.GONE : View.VISIBLE);
            ImageLoader.loadUrl(item.picUrl)
                    .into(holder.image);
            // Fresh layout params are set on each bind because rows are inflated without a parent.
            // The first row gets the edge margin on its left, the last row gets it on its right,
            // and inner sides get the item spacing. A one-item list takes the first branch, so its
            // right side gets spacing rather than the edge margin.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ResourceUtil.getDimen(R.dimen.dp_124), ResourceUtil.getDimen(R.dimen.dp_151));
            if (position == 0) {
                params.leftMargin = UiConstants.EDGE_MARGIN;
                params.rightMargin = UiConstants.ITEM_SPACING;
            } else if (position == gifts.size() - 1) {
                params.rightMargin = UiConstants.EDGE_MARGIN;
                params.leftMargin = UiConstants.ITEM_SPACING;
            } else {
                params.rightMargin = params.leftMargin = UiConstants.ITEM_SPACING;
            }
            holder.itemView.setBackground(item.selected ? holder.selectedBg : holder.normalBg);
            holder.itemView.setLayoutParams(params);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    // Tapping the selected row does nothing. Otherwise the old flag is cleared,
                    // the new one is set, the price is updated, and all rows are rebound so both
                    // backgrounds swap.
                    if (selectedPosition == position) {
                        return;
                    }
                    if (selectedPosition != -1) {
                        gifts.get(selectedPosition).selected = false;
                    }
                    selectedPosition = position;
                    item.selected = true;
                    applySelectedGift(item);
                    notifyDataSetChanged();
                }
            });
        }

        @NonNull
        @Override
        public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with a null root, so the row has no layout params until onBindViewHolder
            // sets them.
            View view = inflate(getContext(), R.layout.item_give_gift, null);
            return new GiftViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return gifts == null ? 0 : gifts.size();
        }

        /**
         * Builds the two row backgrounds once per holder, so binding only swaps between them.
         */
        public class GiftViewHolder extends RecyclerView.ViewHolder {

            public final BKNImageView image;

            public final BKNTextView nameView;

            public final BKNTextView priceView;

            public final BKNTextView suffixView;

            public final BKNTextView scoreView;

            public final Drawable normalBg;

            public final Drawable selectedBg;

            public GiftViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.iv_give_gift);
                nameView = itemView.findViewById(R.id.tv_give_gift_name);
                priceView = itemView.findViewById(R.id.tv_give_gift_price);
                TextStyleUtil.setNumberTypeface(priceView);
                suffixView = itemView.findViewById(R.id.tv_give_gift_price_suffix);
                scoreView = itemView.findViewById(R.id.tv_give_score);
                int color = ResourceUtil.getColor(R.color.CardColor_Main);
                GradientDrawable giftLinearLayoutBg = new GradientDrawable();
                int rad = UiConstants.SMALL_RADIUS;
                // setCornerRadii takes x,y pairs for the top-left, top-right, bottom-right and
                // bottom-left corners, so only the top-right and bottom-left corners of the score
                // strip are rounded.
                giftLinearLayoutBg.setCornerRadii(new float[]{0, 0, rad, rad, 0, 0, rad, rad});
                giftLinearLayoutBg.setColor(color);
                itemView.findViewById(R.id.ll_give_score).setBackground(giftLinearLayoutBg);
                normalBg = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.divider_line), ResourceUtil.getColor(R.color.DividedLine), UiConstants.CARD_RADIUS, ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
                // The selected background uses the main card color for its stroke, and the same
                // color at 10% alpha for its fill.
                selectedBg = ImageUtil.getShapeRoundBg(UiConstants.STROKE_WIDTH, color, UiConstants.CARD_RADIUS, ColorUtil.getAlphaColor(0.1f, color));
            }
        }
    }

    /**
     * onGiftSent fires only after a successful send while the presenter is still attached.
     */
    public interface GiftResultListener extends OnHideListener {
        void onGiftSent(int dayBalance, int totalScore);
    }
}
