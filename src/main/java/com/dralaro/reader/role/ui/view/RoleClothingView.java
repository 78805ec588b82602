/*
 * Shows an actor's costumes in a horizontal list with an order area for buying the selected one,
 * as a RoleBottomAbstractView panel. getRequestUrl and getExtraItems supply the costume endpoint
 * and the actorId parameter. handleResponse turns the JSON reply into Costume objects,
 * measureContentHeight creates the list and order area, and setExpanded marks the currently worn
 * costume and installs a fresh adapter. handleResponse (when it updates the balance), setExpanded
 * and refreshOrderArea dereference orderArea or recyclerView, which only measureContentHeight
 * creates; selectCostumeById needs the adapter from setExpanded. Selection lives in three places
 * that setSelected keeps in step: each Costume.selected flag, the adapter's selectedPosition and
 * the outer selectedCostume.
 */
package com.dralaro.reader.role.ui.view;

import presenter.RoleDetailPresenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNRecycleView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import network.TicketHelper;
import network.NetCallback;

import account.BalanceManager;

import util.DrawableUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import constants.UiConstants;
import app.api.ApiEndpoints;

import stats.StatsUtil;

import app.image.ImageCallback;
import app.image.ImageLoader;

import rolemodel.Costume;

import order.OrderLauncher;

import request.RequestParam;

@SuppressLint("ViewConstructor")
public class RoleClothingView extends RoleBottomAbstractView {
    /**
     * Created in measureContentHeight; null before that.
     */
    public BKNRecycleView recyclerView;
    public RoleOrderBottomArea orderArea;
    /**
     * Copied from a RoleDetailPresenter in the constructor and left null for other presenters.
     * actorId feeds the request parameters, the worn-costume lookup and tracking.
     */
    public String actorId;
    public String actorName;
    /**
     * Cleared by setExpanded, set by selectCostume, and read by buyCostume and trackUnlock.
     */
    public Costume selectedCostume; //当前选择的
    /**
     * Null means no content; onDataLoading clears it, and a reply whose costume array is missing
     * or empty also leaves it null.
     */
    public List<Costume> costumes;
    /**
     * Rebuilt on every setExpanded call, so its selectedPosition reflects only the flags set
     * there.
     */
    public ClothingAdapter adapter;
    /**
     * The same listener handed to the base class. It is called both after a successful purchase
     * and when an owned costume that is not currently worn is tapped.
     */
    public final OnClothingBuyListener buyListener;

    public RoleClothingView(@NonNull Context context, FragmentPresenter<?> presenter, OnClothingBuyListener listener) {
        super(context, presenter, listener);
        this.buyListener = listener;
        if (presenter instanceof RoleDetailPresenter) {
            RoleDetailPresenter roleDetailPresenter = (RoleDetailPresenter) presenter;
            this.actorId = roleDetailPresenter.actorId;
            this.actorName = roleDetailPresenter.actorName;
        }
    }

    @Override
    public String getRequestUrl() {
        return ApiEndpoints.actorCostumeUrl;
    }

    @Override
    public RequestParam[] getExtraItems() {
        return new RequestParam[]{
                RequestParam.of("actorId", actorId),
        };
    }

    @Override
    public boolean hasContent() {
        // Because handleResponse never stores an empty list, an empty costume array counts as no
        // content.
        return this.costumes != null;
    }


    /**
     * FrameLayout stacks children, so the order area is pushed below the list with a top margin of
     * itemHeight plus SPACE_LARGE. For example, item 768, gap 48 and order area 192 pixels return
     * 1008 as the total height.
     */
    @Override
    public int measureContentHeight(@NonNull FrameLayout container) {
        int itemHeight = ResourceUtil.getDimen(R.dimen.dp_256);
        int orderAreaHeight = ResourceUtil.getDimen(R.dimen.dp_64);

        recyclerView = new BKNRecycleView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        FrameLayout.LayoutParams recyclerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        container.addView(recyclerView, recyclerParams);

        orderArea = new RoleOrderBottomArea(getContext());
        // The submit action runs buyCostume. The second callback only records a failed unlock, and
        // trackUnlock does nothing when no costume is selected.
        orderArea.setSubmitAction(ResourceUtil.getString(R.string.common_buy), RoleClothingView.this::buyCostume, () -> {
            trackUnlock(false, "余额不足");
        });
        FrameLayout.LayoutParams orderParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, orderAreaHeight);
        orderParams.topMargin = itemHeight + UiConstants.SPACE_LARGE;
        container.addView(orderArea, orderParams);

        return itemHeight + UiConstants.SPACE_LARGE + orderAreaHeight;
    }

    @Override
    public void onDataLoading() {
        this.costumes = null;
    }

    @Override
    public boolean handleResponse(@NonNull JSONObject data) {
        // Missing (-1) or zero values leave the stored balance alone; only a positive value that
        // differs from it is written and shown.
        int balance = data.optInt("totalAmount", -1);
        if (balance > 0 && balance != BalanceManager.getBalance()) {
            BalanceManager.setBalance(balance);
            orderArea.refreshBalance();
        }
        // Reset first, so a reply without an array clears any list from an earlier load.
        costumes = null;
        JSONArray array = data.optJSONArray("actorCostume");
        if (array != null && array.length() > 0) {
            costumes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObj = array.optJSONObject(i);
                Costume costume = new Costume();
                costume.id = itemObj.optString("id");
                costume.name = itemObj.optString("costumeName");
                costume.picture = itemObj.optString("costumePicture");
                costume.description = itemObj.optString("description");
                costume.dialogueId = itemObj.optString("changingDialogueId");
                costume.actionFile = itemObj.optString("actionFile");
                // Only the value 1 counts as true; any other value, or a missing key, gives false.
                costume.selling = itemObj.optInt("isSelling") == 1;
                costume.price = itemObj.optInt("price");
                costume.owned = itemObj.optInt("owned") == 1;
                costumes.add(costume);
            }
        }
        return true;
    }

    @Override
    public void setExpanded(boolean open) {
        orderArea.setVisibility(INVISIBLE);
        selectedCostume = null;
        // The balance is refreshed only when opening, not when closing.
        if (open) orderArea.refreshBalance();
        // 选中之前的服装
        if (costumes != null) {
            String costumeId = OrderLauncher.getSelectedCostumeId(actorId);
            for (Costume costume : costumes) {
                if (TextUtils.equals(costumeId, costume.id)) {
                    costume.selected = true;
                    setTitle(costume.description);
                } else {
                    costume.selected = false;
                }
            }
        }
        // Created even when costumes is null; getItemCount then reports zero rows.
        adapter = new ClothingAdapter(costumes);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitleText() {
        return null;
    }

    /**
     * Needs setExpanded to have run first, because the adapter is created there.
     */
    public void selectCostumeById(String id) {
        adapter.selectById(id);
    }

    /**
     * Does nothing without a selection; the amount reported is the costume price only on success
     * and 0 otherwise.
     */
    private void trackUnlock(boolean isSuccess, String failReason) {
        if (selectedCostume == null) {
            return;
        }
        StatsUtil.trackEvent("derive_characterClothesUnlock",
                "characterId", actorId,
                "characterName", actorName,
                "clothesId", selectedCostume.id,
                "isSuccess", isSuccess,
                "failReason", failReason,
                "rechargedAmount", isSuccess ? selectedCostume.price : 0);
    }

    private void buyCostume() {
        // The id is captured at request time so the success callback can detect that the selection
        // changed while the request was running.
        final String costumeId = selectedCostume == null ? null : selectedCostume.id;
        if (TextUtils.isEmpty(costumeId)) {
            return;
        }
        TicketHelper.getInstance().showLoading(true, "");
        TicketHelper.getInstance().request(ApiEndpoints.actorClothingSubmitUrl, new NetCallback<JSONObject>(ResourceUtil.getString(R.string.buy_fail)) {
            @Override
            public void onSuccess(JSONObject response, boolean fromCache) {
                if (!RoleClothingView.this.isPresenterAttached()) {
                    return;
                }
                // Ignores a reply for a costume the user has moved away from, so the owned flag
                // and deduction never land on the wrong item.
                if (selectedCostume == null || !TextUtils.equals(selectedCostume.id, costumeId)) {
                    return;
                }
                selectedCostume.owned = true;
                selectedCostume.actionFile = response.optString("actionFile");
                // The balance is deducted locally and clamped at zero: a balance of 100 with a
                // price of 40 becomes 60, and 30 with a price of 50 becomes 0.
                BalanceManager.setBalance(Math.max(0, BalanceManager.getBalance() - selectedCostume.price));
                orderArea.refreshBalance();
                if (buyListener != null) {
                    buyListener.onBuy(selectedCostume.id, selectedCostume.actionFile, selectedCostume.dialogueId);
                }
                trackUnlock(true, null);
            }

            @Override
            public void onError(NetException err) {
                super.onError(err);
                // The failure reason joins code and message, so code 500 with message "timeout"
                // becomes "500-timeout".
                trackUnlock(false, err.code + "-" + err.msg);
            }
        }, RequestParam.of("actorId", actorId), RequestParam.of("costumeId", costumeId));
    }

    /**
     * Ignores null and re-selection of the same id. The order area shows the price only for a
     * costume that is selling and not owned, and is hidden in both other cases.
     */
    private void selectCostume(Costume costume) {
        if (costume == null) {
            return;
        }
        if (this.selectedCostume != null && TextUtils.equals(selectedCostume.id, costume.id)) {
            return;
        }
        this.selectedCostume = costume;
        setTitle(costume.description);
        if (costume.owned) { // 已拥有, 隐藏orderArea
            orderArea.setVisibility(INVISIBLE);
        } else if (!costume.selling) { // 未拥有，未出售, 隐藏orderArea
            orderArea.setVisibility(INVISIBLE);
        } else {
            orderArea.setVisibility(VISIBLE);
            orderArea.setPrice(costume.price);
        }
    }

    public void refreshOrderArea() {
        orderArea.refreshBalance();
    }

    /**
     * Holds the same list object as costumes, so selected flags changed here are the ones
     * setExpanded later reads and resets.
     */
    public class ClothingAdapter extends RecyclerView.Adapter<ClothingAdapter.ClothingViewHolder> {
        public final List<Costume> items;
        /**
         * Starts at the first item flagged selected, or NO_POSITION if none is flagged.
         */
        public int selectedPosition = RecyclerView.NO_POSITION;

        public ClothingAdapter(List<Costume> items) {
            this.items = items;
            if (this.items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).selected) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }

        @NonNull
        @Override
        public ClothingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 填充item布局
            View view = inflate(getContext(), R.layout.item_change_clothing, null);
            return new ClothingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ClothingViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final Costume costume = items.get(position);
            // 设置数据
            holder.nameText.setText(costume.name);
            holder.lockMask.setVisibility(costume.owned ? GONE : VISIBLE);
            holder.lockIcon.setVisibility(costume.owned ? GONE : VISIBLE);
            holder.strokeView.setVisibility(costume.selected ? VISIBLE : GONE);
            holder.nameText.setTextColor(costume.selected ? ResourceUtil.getColor(R.color.CardColor_Main) : ResourceUtil.getColor(R.color.Reading_Text_80));

            // Recording the picture URL as the tag lets the async callback drop bitmaps meant for
            // a costume this recycled holder no longer shows.
            holder.clothingImage.setTag(R.id.iv_clothing, costume.picture);
            ImageLoader.loadPathFull(costume.picture, new ImageCallback() {
                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                }

                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    // Sets the bitmap only when the loaded URL matches the picture the holder is bound to now.
                    if (TextUtils.equals((String) holder.clothingImage.getTag(R.id.iv_clothing), url)) {
                        holder.clothingImage.setImageBitmap(bitmap);
                    }
                }
            }, ResourceUtil.getDimen(R.dimen.dp_120), ResourceUtil.getDimen(R.dimen.dp_214), ImageLoader.getDefaultConfig());

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ResourceUtil.getDimen(R.dimen.dp_120),
                    ResourceUtil.getDimen(R.dimen.dp_256));
            // With a single item, position 0 takes the first branch, so its right margin is
            // SPACE_ITEM rather than SPACE_EDGE.
            if (position == 0) {
                lp.leftMargin = UiConstants.SPACE_EDGE;
                lp.rightMargin = UiConstants.SPACE_ITEM;
            } else if (position == (items.size() - 1)) {
                lp.rightMargin = UiConstants.SPACE_EDGE;
                lp.leftMargin = UiConstants.SPACE_ITEM;
            } else {
                lp.leftMargin = lp.rightMargin = UiConstants.SPACE_ITEM;
            }
            holder.itemView.setLayoutParams(lp);

            // 设置点击事件
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; this stays correct because every
                    // selection change rebinds all rows through notifyDataSetChanged.
                    if (selectedPosition == position) {
                        return;
                    }
                    // 已拥有且不是当前穿着的服装时交给监听处理，否则选中该项
                    if (!costume.owned || buyListener == null
                            || TextUtils.equals(costume.id, OrderLauncher.getSelectedCostumeId(actorId))) {
                        setSelected(position, costume);
                    } else {
                        buyListener.onBuy(costume.id, costume.actionFile, costume.dialogueId);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows rather than failing.
            return this.items == null ? 0 : this.items.size();
        }

        @SuppressLint("NotifyDataSetChanged")
        private void setSelected(int position, @NonNull Costume costume) {
            if (selectedPosition == position) {
                return;
            }
            // 取消之前选中的背景和图标
            if (selectedPosition != RecyclerView.NO_POSITION) {
                items.get(selectedPosition).selected = false;
            }

            // 设置当前选中项
            selectedPosition = position;
            costume.selected = true;
            selectCostume(costume);
            notifyDataSetChanged();
        }

        /**
         * ViewHolder，缓存 item 视图和控件
         */
        public class ClothingViewHolder extends RecyclerView.ViewHolder {
            public final RoundImageView clothingImage;
            public final View strokeView;
            public final BKNImageView lockIcon;
            public final BKNTextView nameText;
            public final View lockMask;

            public ClothingViewHolder(@NonNull View itemView) {
                super(itemView);
                // The same radius is used for the image corners, the lock mask and the stroke, so
                // the three outlines line up.
                final float clothingRadius = UiConstants.SPACE_NORMAL;
                clothingImage = itemView.findViewById(R.id.iv_clothing);
                clothingImage.setCornerStyle(clothingRadius, 2, false);

                lockMask = itemView.findViewById(R.id.view_lock_mask);
                lockMask.setBackground(DrawableUtil.createCorners(ResourceUtil.getColor(R.color.GeneralMask), clothingRadius, true, false));

                lockIcon = itemView.findViewById(R.id.iv_lock);
                strokeView = itemView.findViewById(R.id.view_stroke);
                strokeView.setBackground(ImageUtil.getShapeRoundBg(UiConstants.CORNER_RADIUS,
                        ResourceUtil.getColor(R.color.CardColor_Main), clothingRadius, 0));
                nameText = itemView.findViewById(R.id.tv_clothing_name);
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void selectById(String costumeId) {
            if (items == null) {
                return;
            }
            if (selectedCostume != null && TextUtils.equals(selectedCostume.id, costumeId)) {
                orderArea.setVisibility(INVISIBLE);
                notifyDataSetChanged();
                return;
            }
            int index = 0;
            Costume costume = null;
            for (int i = 0; i < items.size(); i++) {
                Costume candidate = items.get(i);
                if (TextUtils.equals(candidate.id, costumeId)) {
                    index = i;
                    costume = candidate;
                    break;
                }
            }
            if (costume != null) {
                setSelected(index, costume);
            }
        }
    }

    /**
     * onBuy receives the costume id, action file and dialogue id, both after a purchase and when
     * an owned but not worn costume is tapped.
     */
    public interface OnClothingBuyListener extends RoleBottomAbstractView.OnHideListener {
        void onBuy(String costumeId, String actionFile, String dialogueId);
    }
}
