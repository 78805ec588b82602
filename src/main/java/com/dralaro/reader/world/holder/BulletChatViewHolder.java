/*
 * Binds BulletChatData to a BulletChatItemView in a recycler list. bindData sets the row's bottom
 * margin and touch mode, then loadBulletChats either hides the roll content or fetches the world's
 * messages. The JSON response is split into square messages and reward messages, each tagged with
 * the data's source fields, and both lists are handed to the item view's roll views. The holder
 * keeps at most one request handle; each new load cancels the previous one first.
 */
package com.dralaro.reader.world.holder;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.reader.base.recyclerview.BaseHolder;

import account.BalanceManager;

import cardgrade.GradeHelper;

import constants.UiConstants;
import app.api.ApiEndpoints;

import java.util.ArrayList;

import network.NetCallback;
import request.RequestParam;

import network.TicketHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import worldbase.BulletChatBase;

import worldmodel.BulletChatData;

public class BulletChatViewHolder extends BaseHolder<BulletChatItemView, BulletChatData> {
    /**
     * Handle of the latest message request for this holder, kept so a rebind or a hidden state can
     * cancel it.
     */
    public AbsNetHelper.RequestHandle netRequest;

    public BulletChatViewHolder(@NonNull BulletChatItemView itemView) {
        super(itemView);
    }

    private void loadBulletChats(@NonNull BulletChatData data) {
        // Hidden data cancels any pending request and clears the handle, so no late response can
        // repopulate a hidden row.
        if(data.hidden){
            if (netRequest != null) {
                netRequest.cancel();
                netRequest = null;
            }
            view.setBottomMargin(data.withBottomMargin);
            // INVISIBLE rather than GONE keeps the row's space, which setBottomMargin has just
            // fixed to three rows.
            view.rollContainer.setVisibility(View.INVISIBLE);
            return;
        }
        view.rollContainer.setVisibility(View.VISIBLE);
        view.messageRollView.setVisibility(data.showSquare ? View.VISIBLE : View.INVISIBLE);

        // A recycled holder may still have a request from an earlier bind; cancelling it before
        // starting the new one keeps only one request per holder.
        if (netRequest != null) {
            netRequest.cancel();
        }
        netRequest = TicketHelper.getInstance().request(ApiEndpoints.worldMessagesUrl,
            new NetCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject response, boolean cache) {
                    // optJSONArray yields null for a missing key; both lists are null-checked
                    // below, leaving that list empty.
                    JSONArray squareListDataList = response.optJSONArray("squareList");
                    JSONArray rewardListList = response.optJSONArray("rewardList");
                    ArrayList<BulletChatData.BulletChatMessage> squareList = new ArrayList<>();
                    ArrayList<BulletChatData.BulletChatMessage> rewardList = new ArrayList<>();
                    // Square entries are parsed only when the square is shown; otherwise
                    // squareList stays empty and is never used.
                    if (squareListDataList != null && data.showSquare) {
                        for (int i = 0; i < squareListDataList.length(); i++) {
                            JSONObject messageData = squareListDataList.optJSONObject(i);
                            String messageType = messageData.optString("messageType");
                            BulletChatData.BulletChatMessage message = new BulletChatData.BulletChatMessage(messageType);
                            // Each message is tagged with the bound data's source and page fields,
                            // with true as the third argument for every entry.
                            BulletChatBase base = data;
                            message.initSource(base.sourceId, base.sourceType, true, base.pageId, base.pageType);
                            // The switch picks which fields to copy for each message type; an
                            // unknown type falls to default and is dropped.
                            switch (messageType) {
                                case "chapterUpdate": {
                                    message.setBookId(messageData.optInt("bookId"));
                                    message.setBookName(messageData.optString("bookName"));
                                    squareList.add(message);
                                    break;
                                }
                                case "bookSubscribe": {
                                    message.setBookId(messageData.optInt("bookId"));
                                    message.setBookName(messageData.optString("bookName"));
                                    message.setSubscribeCount(messageData.optString("subscribeCount"));
                                    squareList.add(message);
                                    break;
                                }
                                case "fiveStar": {
                                    message.setUserName(messageData.optString("userName"));
                                    message.setUserNick(messageData.optString("userNick"));
                                    message.setBookId(messageData.optInt("bookId"));
                                    message.setBookName(messageData.optString("bookName"));
                                    squareList.add(message);
                                    break;
                                }
                                case "talkTopic": {
                                    message.setTalkId(messageData.optString("talkId"));
                                    message.setTalkCount(messageData.optString("talkCount"));
                                    message.setTalkName(messageData.optString("talkName"));
                                    squareList.add(message);
                                    break;
                                }
                                case "monthTicket": {
                                    message.setBookName(messageData.optString("bookName"));
                                    message.setUserName(messageData.optString("userName"));
                                    // monthTicket, hitCard and gatherCard take their nick from
                                    // BalanceManager.getDisplayName over userName and userNick,
                                    // while fiveStar stores the raw userNick.
                                    message.setUserNick(BalanceManager.getDisplayName(messageData.optString("userName"), messageData.optString("userNick")));
                                    message.setAmount(messageData.optInt("num"));
                                    message.setBookId(messageData.optInt("bookId"));
                                    squareList.add(message);
                                    break;
                                }
                                case "hitCard": {
                                    message.setUserName(messageData.optString("userName"));
                                    message.setUserNick(BalanceManager.getDisplayName(messageData.optString("userName"), messageData.optString("userNick")));
                                    message.setCardId(messageData.optString("cardId"));
                                    message.setCardName(messageData.optString("cardName"));
                                    // A missing grade is read as 0 before GradeHelper converts it.
                                    message.setGrade(GradeHelper.convertGrade(messageData.optInt("grade", 0)));
                                    squareList.add(message);
                                    break;
                                }
                                case "gatherCard": {
                                    message.setUserName(messageData.optString("userName"));
                                    message.setUserNick(BalanceManager.getDisplayName(messageData.optString("userName"), messageData.optString("userNick")));
                                    message.setSeriesId(messageData.optString("seriesId"));
                                    message.setSeriesName(messageData.optString("seriesName"));
                                    squareList.add(message);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    if (rewardListList != null) {
                        for (int i = 0; i < rewardListList.length(); i++) {
                            JSONObject messageData = rewardListList.optJSONObject(i);
                            String messageType = messageData.optString("messageType");
                            BulletChatData.BulletChatMessage message = new BulletChatData.BulletChatMessage(messageType);
                            BulletChatBase base = data;
                            message.initSource(base.sourceId, base.sourceType, true, base.pageId, base.pageType);
                            switch (messageType) {
                                case "reward": {
                                    message.setUserName(messageData.optString("userName"));
                                    message.setUserNick(messageData.optString("userNick"));
                                    // A missing amount is read as 0; for example, amounts of 0 or
                                    // 9999 are dropped when showSquare is false, while 10000 is
                                    // kept.
                                    message.setAmount(messageData.optInt("amount"));
                                    message.setBookId(messageData.optInt("bookId"));
                                    message.setBookName(messageData.optString("bookName"));
                                    // Outside the square, only large rewards are shown
                                    if (data.showSquare || message.amount >= 10000) {
                                        rewardList.add(message);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    // With refresh set, both rolls are resumed before the new lists are applied.
                    if (data.refresh) {
                        view.messageRollView.resumeAnimation();
                        view.rewardRollView.resumeRoll();
                    }
                    if (data.showSquare) {
                        view.messageRollView.setVisibility(View.VISIBLE);
                        view.messageRollView.setMessages(squareList);
                    } else {
                        view.messageRollView.setVisibility(View.INVISIBLE);
                    }
                    // showSquare doubles as fromAllDiscuss, choosing the shorter reward duration;
                    // an empty rewardList leaves the reward view unchanged.
                    view.showRewards(rewardList, data.showSquare);
                }
            },
            RequestParam.of("worldId", data.worldId),
            RequestParam.of("size", "100"),
            RequestParam.of("type", "all"));
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        // Replaces the fixed three-row height set in initViews with wrap-content and adds the
        // shared top margin and horizontal margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = BulletChatItemView.margin;
        layoutParams.leftMargin = layoutParams.rightMargin = UiConstants.HORIZONTAL_MARGIN;
        view.messageRollView.setLayoutParams(layoutParams);
    }

    @Override
    public void setPresenter(FragmentPresenter presenter) {
        super.setPresenter(presenter);
        // The item view needs the presenter for its WorldPresenter check in dispatchTouchEvent.
        view.setPresenter(presenter);
    }

    @Override
    public void bindData(BulletChatData data, int position) {
        // Wrap-content height for visible rows; the hidden path in loadBulletChats then replaces
        // this with a fixed height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = data.withBottomMargin ? UiConstants.BOTTOM_MARGIN : 0;
        view.setLayoutParams(layoutParams);
        // Touch forwarding to the channel list is on only when the square is hidden.
        view.touchEnabled = !data.showSquare;
        loadBulletChats(data);
    }

    @Override
    public boolean isFullSpan() {
        return true;
    }
}
