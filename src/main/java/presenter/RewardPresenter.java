/*
 * Drives the tipping and monthly ticket page for one book and chapter. onCreate reads the ids and
 * the starting tab from the arguments, along with the stored balance. Each load method fetches one
 * endpoint for bookId from the network only and pushes the parsed result to the view. The amount
 * methods keep rewardAmount, inputAmount and selectedReward in step as the user taps gears or
 * types. submitReward and voteMonthTicket post the choice. A successful tip lowers the balance
 * locally and reloads the ranking. A successful vote reloads the ticket info, which in turn
 * reloads the month ranking. Failures reach onLoadError with 1 for the ranking, 2 for ticket
 * requests and 3 for the tip.
 */
package presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.user.ui.fragment.RewardFragment;
import com.dralaro.utils.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.libpag.PAGFile;

import java.util.ArrayList;
import java.util.List;

import account.BalanceManager;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import j5.RewardBean;
import monthticket.RankInfo;
import monthticket.RewardInfo;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import router.CardNavigator;

/**
 * Tipping a book (reward tab) and voting monthly tickets for it (month tab).
 * <p>
 * rewardTemplateUrl gives the gears [{value, imageUrl, ticketUnit}]; rewardListUrl the tipping
 * ranking [{bookId}]; rewardSubmitUrl tips rewardAmount coins. myMonthTicketUrl gives the user's
 * tickets {ownedTickets, ticketCount, todayCount, voteLimit, rankDesc, rankUrl, previousRank,
 * previousRankGap}; monthRankUrl the ticket ranking; monthTicketSubmitUrl votes.
 */
public class RewardPresenter extends FragmentPresenter<RewardFragment> {

    /** Animations of the page (entrance and success of each tab). */
    public static class PagConfig {
        /**
         * Filled from outside this class; hasMonthPag and hasRewardPag test only the entrance file
         * of each tab.
         */
        public PAGFile rewardEntranceFile;
        public PAGFile rewardSuccessFile;
        public PAGFile monthEntranceFile;
        public PAGFile monthSuccessFile;
        public int successDelay = 1500;

        /** A month-ticket PAG config exists (its entrance animation was given). */
        public boolean hasMonthPag() {
            return monthEntranceFile != null;
        }

        /** A reward PAG config exists (its entrance animation was given). */
        public boolean hasRewardPag() {
            return rewardEntranceFile != null;
        }
    }

    /**
     * Read with getInt and no default, so a missing key gives 0; the same holds for chapterId and
     * selectedTab.
     */
    public int bookId;
    public int chapterId;
    public PagConfig pagConfig = new PagConfig();
    public int selectedTab;
    public boolean isMonthTicketPage;
    public boolean keyboardVisible;
    public int balance;
    /**
     * The amount the next submitReward sends. It is set from the first gear on load, from a tapped
     * gear, or from a positive typed amount.
     */
    public int rewardAmount;
    /**
     * The typed amount; reset to 0 whenever a gear is tapped.
     */
    public int inputAmount;
    public List<RankInfo> rewardRankList;
    public List<RankInfo> monthRankList;
    public RewardInfo monthTicketInfo;
    /** The chosen gear (the custom-amount gear when typing an amount). */
    public RewardBean selectedReward;
    /**
     * Written only by loadRewardInfo's failure path and kept there after the error.
     */
    public int errorCode;
    public String errorMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        if (args != null) {
            bookId = args.getInt(CardNavigator.KEY_BOOK_ID);
            chapterId = args.getInt(CardNavigator.KEY_CHAPTER_ID);
            selectedTab = args.getInt(CardNavigator.KEY_TAB);
        }
        // Tab index 1 is the month ticket tab; any other value, including the default 0, leaves
        // isMonthTicketPage false.
        isMonthTicketPage = selectedTab == 1;
        // A local copy of the stored balance. It is lowered after each successful tip and written
        // back to BalanceManager.
        balance = BalanceManager.getBalance();
    }

    public int getChapterId() {
        return chapterId;
    }

    public void loadRewardGears() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.rewardTemplateUrl, new ResultCallbackAdapter<JSONArray>() {
            @Override
            public void onResult(JSONArray data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                List<RewardBean> gears = new ArrayList<>();
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        if (obj != null) {
                            RewardBean bean = new RewardBean();
                            bean.value = obj.optInt("value");
                            bean.imageUrl = obj.optString("imageUrl");
                            bean.ticketUnit = obj.optInt("ticketUnit");
                            gears.add(bean);
                        }
                    }
                }
                // A default is only filled in when no amount has been chosen yet, so reloading the
                // gears does not override the user's choice.
                if (rewardAmount == 0 && !gears.isEmpty()) {
                    rewardAmount = gears.get(0).value;
                }
                getView().setGearList(gears);
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    public void loadRewardInfo() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.rewardListUrl, new ResultCallbackAdapter<JSONArray>() {
            @Override
            public void onResult(JSONArray data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                // parseRanks gives an empty list for a null body, so rewardRankList is null only
                // before the first load or after an error.
                rewardRankList = parseRanks(data);
                getView().bindRewardData();
            }

            @Override
            public void onError(NetException error) {
                // These fields are written even when the view is gone, so they keep the last
                // failure for later reads.
                rewardRankList = null;
                errorCode = error == null ? 0 : error.code;
                errorMessage = error == null ? null : error.msg;
                if (isViewAttached()) {
                    getView().onLoadError(errorCode, errorMessage, 1);
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    public void loadMonthTicketInfo() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.myMonthTicketUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached() || data == null) {
                    return;
                }
                RewardInfo info = new RewardInfo();
                info.ownedTickets = data.optInt("ownedTickets");
                info.ticketCount = data.optInt("ticketCount");
                info.todayCount = data.optInt("todayCount");
                info.voteLimit = data.optInt("voteLimit");
                info.rankDesc = data.optString("rankDesc");
                info.rankUrl = data.optString("rankUrl");
                info.previousRank = data.optString("previousRank");
                info.previousRankGap = data.optString("previousRankGap");
                // Kept for voteMonthTicket, which reads ticketCount from it.
                monthTicketInfo = info;
                getView().bindMonthTicketInfo(info);
                // The month ranking is only requested after the ticket info arrives, so the two
                // load in that order. The ranking is not fetched when the info fails, the body is
                // null or the view is gone.
                loadMonthRank();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().onLoadError(error == null ? 0 : error.code, error == null ? null : error.msg, 2);
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    public void loadMonthRank() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.monthRankUrl, new ResultCallbackAdapter<JSONArray>() {
            @Override
            public void onResult(JSONArray data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                monthRankList = parseRanks(data);
                getView().bindMonthRankList(monthRankList);
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    /**
     * Static and shared by both rankings. Every field is read as a string, so a missing key
     * becomes an empty string and a null array gives an empty list.
     */
    public static List<RankInfo> parseRanks(JSONArray data) {
        List<RankInfo> list = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                if (obj != null) {
                    RankInfo info = new RankInfo();
                    info.bookId = obj.optString("bookId");
                    info.userId = obj.optString("userId");
                    info.nickname = obj.optString("nickname");
                    info.avatarUrl = obj.optString("avatarUrl");
                    info.ticketCount = obj.optString("ticketCount");
                    list.add(info);
                }
            }
        }
        return list;
    }

    public RewardBean getSelectedReward() {
        return selectedReward;
    }

    /** The custom-amount input: a tap on it or on its suffix raises the page's keyboard. */
    public void setupAmountInput(android.widget.EditText edit, android.widget.TextView suffix) {
        // softKeyboard belongs to the view; this only links the input and its suffix to it.
        getView().softKeyboard.bindEditTextAndView(edit, suffix);
    }

    /** The custom-amount row is the chosen one: its input gets the focus. */
    public void selectAmountEdit(android.widget.EditText edit) {
        if (edit != null) {
            edit.requestFocus();
            // Set only when an input was given; onKeyboardHidden sets it back to false.
            keyboardVisible = true;
        }
    }

    /** Another gear is the chosen one: the custom-amount input gives up the focus. */
    public void unselectAmountEdit(android.widget.EditText edit) {
        if (edit != null) {
            edit.clearFocus();
        }
    }

    /**
     * Passes typing as true; updateInputAmount does not read that flag, so the result is the same
     * as on keyboard close.
     */
    public void onAmountChanged(int amount) {
        updateInputAmount(amount, true);
    }

    /** A gear was chosen: tip its value. */
    public void onRewardClick(RewardBean bean) {
        // Tapping a gear discards any typed amount: inputAmount goes to 0, so a later
        // onKeyboardHidden cannot bring the typed value back.
        selectedReward = bean;
        rewardAmount = bean.value;
        inputAmount = 0;
        if (isViewAttached()) {
            getView().updateAmountText(rewardAmount);
            getView().updateRechargeButton();
        }
    }

    /** The typed amount changed (confirmed when the keyboard closes). */
    public void updateInputAmount(int amount, boolean typing) {
        inputAmount = amount;
        // A zero or negative amount keeps the previous rewardAmount. For example, clearing the
        // field after choosing 100 still tips 100.
        if (amount > 0) {
            rewardAmount = amount;
        }
        if (isViewAttached()) {
            getView().updateAmountText(rewardAmount);
            getView().updateRechargeButton();
        }
    }

    public void onKeyboardHidden() {
        keyboardVisible = false;
        // Reapplies the last typed amount; after a gear tap this is 0, which leaves rewardAmount
        // unchanged.
        updateInputAmount(inputAmount, false);
    }

    public void submitReward() {
        // Captured before the request, so the balance is reduced by the amount this request sent,
        // even if rewardAmount changes while it runs.
        final int tippedAmount = rewardAmount;
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.rewardSubmitUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // The new balance is computed locally rather than read from the response, and
                // clamped at 0: balance 50 after a tip of 100 becomes 0. This step and the stored
                // update run even when the view is gone.
                balance = Math.max(0, balance - tippedAmount);
                BalanceManager.setBalance(balance);
                if (isViewAttached()) {
                    getView().updateBalanceText(balance);
                    getView().onRewardSuccess();
                    // Reloads the tipping ranking so that it reflects the new tip.
                    loadRewardInfo();
                }
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().onLoadError(error == null ? 0 : error.code, error == null ? null : error.msg, 3);
                }
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("amount", String.valueOf(rewardAmount)));
    }

    /**
     * Votes monthTicketInfo.ticketCount tickets, never fewer than 1. Before the ticket info has
     * loaded it votes 1, and a count of 0 also becomes 1.
     */
    public void voteMonthTicket() {
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.monthTicketSubmitUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (isViewAttached()) {
                    getView().onRewardSuccess();
                    // Reloads the ticket info, which then reloads the month ranking as well.
                    loadMonthTicketInfo();
                }
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().onLoadError(error == null ? 0 : error.code, error == null ? null : error.msg, 2);
                }
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)),
                Param.ofType1("count", String.valueOf(monthTicketInfo == null ? 1 : Math.max(1, monthTicketInfo.ticketCount))));
    }
}
