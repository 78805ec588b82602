/*
 * Shows a world's bullet chat as a container with a three-row auto-rolling message view and,
 * stacked above it, a reward roll view that starts hidden. Lifecycle calls (pause, resume, clear,
 * destroy) are forwarded to both roll views together. When touchEnabled is set and the presenter
 * is a WorldPresenter, a gesture that starts outside the reward content is handed to the current
 * channel's list, so the list can scroll through this view.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.world.ui.view.ChannelView;
import com.dralaro.reader.world.ui.widget.MessageAutoRollView;
import com.dralaro.reader.world.ui.widget.RewardManualRollView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import constants.UiConstants;

import java.util.ArrayList;

import worldmodel.BulletChatData;

import app.book.presenter.WorldPresenter;

public class BulletChatItemView extends FrameLayout {
    public MessageAutoRollView messageRollView;
    public RewardManualRollView rewardRollView;
    public Context context;
    /**
     * Reused in turn: first for this view and rollContainer (one shared instance), then for each
     * roll view, and again in setBottomMargin.
     */
    public FrameLayout.LayoutParams layoutParams;
    public FrameLayout rollContainer;
    public boolean touchEnabled;
    public FragmentPresenter presenter;
    public boolean touchOutsideReward;

    public BulletChatItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Read from resources once, when the class loads, and shared by all instances.
     */
    public static int margin = ResourceUtil.getDimen(R.dimen.dp_16);

    /**
     * Height of a roll showing size rows plus the fixed margin; initViews and setBottomMargin use
     * it with size 3.
     */
    public static int getItemHeight(int size) {
        return MessageAutoRollView.calculateHeight(size) + margin;
    }

    private void initViews() {
        setClickable(true);
        setFocusableInTouchMode(true);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getItemHeight(3));
        setLayoutParams(layoutParams);

        rollContainer = new FrameLayout(context);
        rollContainer.setLayoutParams(layoutParams);

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MessageAutoRollView.calculateHeight(3));
        messageRollView = new MessageAutoRollView(context);
        messageRollView.setLayoutParams(layoutParams);
        messageRollView.setVisibleCount(3);
        rollContainer.addView(messageRollView);

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the reward view up by dp_2 over the container's top edge.
        layoutParams.topMargin = -ResourceUtil.getDimen(R.dimen.dp_2);
        rewardRollView = new RewardManualRollView(context);
        rewardRollView.setLayoutParams(layoutParams);
        // Stays hidden here; showing it is left to rewardRollView after showMessages.
        rewardRollView.setVisibility(GONE);
        rollContainer.addView(rewardRollView);

        addView(rollContainer);
    }

    public void showRewards(ArrayList<BulletChatData.BulletChatMessage> list, boolean fromAllDiscuss){
        // A null or empty list returns early, so the reward view keeps whatever it was already
        // rolling.
        if (list == null || list.size() == 0)
            return;
        int showDuration = 5000;
        // The holder passes its showSquare flag here, so rewards roll for 3000 with the square
        // shown and 5000 otherwise.
        if (fromAllDiscuss) {
            showDuration = 3000;
        }
        rewardRollView.showMessages(list, showDuration);
    }

    public void pauseRoll() {
        rewardRollView.pauseRoll();
        messageRollView.pauseAnimation();
    }

    public void resumeRoll() {
        rewardRollView.resumeRoll();
        messageRollView.resumeAnimation();
    }

    public void clearRoll() {
        rewardRollView.clearRoll();
        messageRollView.setMessages(null);
    }

    public void destroyRoll() {
        rewardRollView.destroyRoll();
        messageRollView.cancelAnimation();
    }

    public void setBottomMargin(boolean showMargin) {
        // Sets a fixed three-row height instead of wrap-content, so the row keeps its size while
        // its container is invisible.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getItemHeight(3));
        layoutParams.bottomMargin = showMargin ? UiConstants.BOTTOM_MARGIN : 0;
        setLayoutParams(layoutParams);
    }

    public void setPresenter(FragmentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without the flag or a WorldPresenter, touches go through normal dispatch.
        if (!touchEnabled || !(presenter instanceof WorldPresenter)) {
            return super.dispatchTouchEvent(event);
        }
        // The inside/outside decision is made only on ACTION_DOWN and kept in touchOutsideReward
        // for the rest of the gesture, so a drag that leaves the reward area is not split between
        // targets.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();
            Rect rect = rewardRollView.getContentRect();
            if( x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom){
                touchOutsideReward = false;
            }else {
                touchOutsideReward = true;
            }
        }
        if (touchOutsideReward) {
            WorldPresenter presenter = (WorldPresenter) this.presenter;
            if (presenter.getView() != null && presenter.getView().pagerAdapter.getChannelViews() != null) {
                ChannelView allDiscussChannelView = presenter.getView().pagerAdapter.getChannelViews().get(presenter.getView().currentPosition);
                // Feeds the event straight to the current channel's RecyclerView so it scrolls as
                // if touched directly.
                allDiscussChannelView.recyclerView.getRecyclerView().onTouchEvent(event);
                if (getParent() != null) {
                    // Blocks parent interception only while that list is scrolling, so the scroll
                    // is not stolen mid-gesture.
                    getParent().requestDisallowInterceptTouchEvent(allDiscussChannelView.recyclerView.getRecyclerView().getScrollState() != androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
                }
                // Consuming the event keeps it from this view's children; if the presenter has no
                // view or channel list, dispatch falls through to normal handling.
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
