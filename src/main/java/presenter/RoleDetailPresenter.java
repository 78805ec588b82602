/*
 * Holds the state of one role page and fills it from the server. onCreate reads the actor id from
 * the fragment arguments and seeds the locally chosen costume and the balance. loadData and
 * reloadHeader both fetch actorCostumeUrl for that id and pass the JSON to parse, which overwrites
 * the role, flags, profile, dialogue lists and invite state before the view is refreshed. onCreate
 * has to run before any load, because parse keeps a costume id already set there. buyRole unlocks
 * the role on the server and lowers the stored balance; updateImpression and the play-stage
 * methods change only local fields.
 */
package presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.role.ui.fragment.RoleDetailFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import account.BalanceManager;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import config2.Triple;
import entity.RoleEntry;
import model.DialogItem;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import order.OrderLauncher;
import router.CardNavigator;

/**
 * A role's page: the role, its picture, actions and costume, its dialogue lines (stage,
 * random and impression lines), the user's impression of it and whether the role is unlocked;
 * unlocking (buying or inviting) and the user's invite state.
 * <p>
 * actorCostumeUrl answers the role: {actorName, titleText, imageUrl, guideImageUrl, pagPath,
 * staticImagePath, costumeId, actions[], isInteractive, isUnlocked, isTransparent, menuHidden,
 * hasCardBook, hasClothing, hasExcellentPics, hasGame, impressionCount, impressionThreshold,
 * amount, unlockTitle, unlockDialogText, stageItems[], randomItems[], impressionItems[],
 * dialogItems[] ({id, text, actionName}), invite {canInvite, invited, inviteActorId, count,
 * codeCount, nickName, avatar, title, tasks[{type, name, count}], roles[]}}.
 */
public class RoleDetailPresenter extends FragmentPresenter<RoleDetailFragment> {

    // the role
    public String actorId;
    public String actorName;
    public String actorSourceId;
    public String titleText;
    public String imageUrl;
    public String guideImageUrl;
    public String pagPath;
    public String staticImagePath;
    /**
     * Starts as the costume chosen locally through OrderLauncher; parse replaces it with the
     * server's costumeId only while it is still empty.
     */
    public String costumeId;
    /**
     * Rebuilt from the response's actions array on every parse, in response order.
     */
    public ArrayList<String> actionList = new ArrayList<>();
    public int bookId;
    public int fansCount;

    // where the unlock order came from (passed on when the unlocked role is opened)
    public String entrySource;
    public String orderSource;
    public int price;
    public int balance;
    public String extra1;
    public String extra2;
    public String userId;
    public String tag;

    // page state
    public boolean isInteractive;
    public boolean isUnlocked;
    public boolean isTransparent;
    public boolean menuHidden;
    public boolean pageVisible;
    /**
     * refreshPlayState sets this to true while the page is not visible; resetPage clears it.
     */
    public boolean pendingPlay;
    /**
     * This class only ever sets it to true: in updateImpression and after a successful buyRole.
     */
    public boolean statusChanged;
    /**
     * Grows by one on each resetPage call.
     */
    public int statusVersion;
    public boolean dismissed;
    public boolean hasCardBook;
    public boolean hasClothing;
    public boolean hasExcellentPics;
    public boolean hasGame;
    public int playStage;

    // impression and unlocking
    public int impressionCount;
    public int impressionThreshold;
    public int defaultImpression;
    /**
     * Captured once in onCreate, unlike balance, which parse re-reads from BalanceManager on every
     * load.
     */
    public int defaultBalance;
    public int amount;
    public String unlockTitle;
    public String unlockDialogText;

    // dialogue lines
    public ArrayList<DialogItem> stageItems = new ArrayList<>();
    public ArrayList<DialogItem> randomItems = new ArrayList<>();
    public ArrayList<DialogItem> impressionItems = new ArrayList<>();
    public ArrayList<DialogItem> dialogItems = new ArrayList<>();

    // the role's chat profile, stored when the user makes it the default role
    public String roleName;
    public String avatarUrl;
    public String bookName;
    public String coverUrl;
    public String authorName;
    public String roleIntro;
    public String roleTag;
    public String chatBackground;
    public String greeting;
    public String voiceId;

    // invite state (canInvite: invite shown, invited: already invited, inviteActorId: actor to switch
    // to, inviteNickName/inviteAvatar: user nick and avatar, moreTitle: title of the more panel,
    // inviteTasks: invite tasks, inviteCount: invite count, moreRoles: the user's roles shown in the
    // more panel, shownImpressionCount: impression count shown, codeCount: invite code count)
    public boolean canInvite;
    public boolean invited;
    public String inviteActorId;
    public String inviteNickName;
    public String inviteAvatar;
    public String moreTitle;
    public ArrayList<Triple<Integer, String, Integer>> inviteTasks = new ArrayList<>();
    public int inviteCount;
    public ArrayList<RoleEntry> moreRoles = new ArrayList<>();
    /**
     * Copied from impressionCount in parseInvite, and only when the response has an invite object.
     */
    public int shownImpressionCount;
    public int codeCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments can be null when the fragment was created without a bundle; actorId then stays
        // null.
        Bundle args = getView().getArguments();
        if (args != null) {
            actorId = args.getString(CardNavigator.KEY_ACTOR_ID);
        }
        // Runs after the arguments are read, so the lookup uses this page's actor id.
        costumeId = OrderLauncher.getSelectedCostumeId(actorId);
        defaultBalance = BalanceManager.getBalance();
    }

    /**
     * Fetches the role for actorId. A null body or a network error shows the error view; otherwise
     * parse fills all fields and refreshPage receives isRefresh unchanged.
     */
    public void loadData(final boolean isRefresh) {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.actorCostumeUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // The answer can arrive after the view has detached; it is then dropped without
                // parsing.
                if (!isViewAttached()) {
                    return;
                }
                if (data == null) {
                    getView().showErrorView();
                    return;
                }
                parse(data);
                getView().refreshPage(isRefresh);
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().showErrorView();
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("actorId", actorId));
    }

    /**
     * Overwrites every role field from one response. Absent keys become empty strings, 0 or false,
     * except isInteractive, which defaults to true.
     */
    public void parse(JSONObject data) {
        actorName = data.optString("actorName");
        actorSourceId = data.optString("actorSourceId");
        bookId = data.optInt("bookId");
        fansCount = data.optInt("fansCount");
        price = data.optInt("price");
        // Balance and user id come from the local account, not from the response.
        balance = BalanceManager.getBalance();
        userId = BalanceManager.getUserId();
        titleText = data.optString("titleText");
        imageUrl = data.optString("imageUrl");
        guideImageUrl = data.optString("guideImageUrl");
        pagPath = data.optString("pagPath");
        staticImagePath = data.optString("staticImagePath");
        String costume = data.optString("costumeId");
        // A locally chosen costume wins: "c1" set in onCreate stays even if the server sends "c2",
        // while an empty costumeId takes "c2". An empty server value never clears it.
        if (TextUtils.isEmpty(costumeId) && !TextUtils.isEmpty(costume)) {
            costumeId = costume;
        }
        // Cleared first, so repeated loads do not append to the previous actions.
        actionList.clear();
        JSONArray actions = data.optJSONArray("actions");
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                actionList.add(actions.optString(i));
            }
        }
        isInteractive = data.optBoolean("isInteractive", true);
        isUnlocked = data.optBoolean("isUnlocked");
        isTransparent = data.optBoolean("isTransparent");
        menuHidden = data.optBoolean("menuHidden");
        hasCardBook = data.optBoolean("hasCardBook");
        hasClothing = data.optBoolean("hasClothing");
        hasExcellentPics = data.optBoolean("hasExcellentPics");
        hasGame = data.optBoolean("hasGame");
        impressionCount = data.optInt("impressionCount");
        impressionThreshold = data.optInt("impressionThreshold");
        amount = data.optInt("amount");
        unlockTitle = data.optString("unlockTitle");
        unlockDialogText = data.optString("unlockDialogText");
        // Must run after actorName and imageUrl are set, because parseProfile falls back to them.
        parseProfile(data);
        parseDialogs(data.optJSONArray("stageItems"), stageItems);
        parseDialogs(data.optJSONArray("randomItems"), randomItems);
        parseDialogs(data.optJSONArray("impressionItems"), impressionItems);
        parseDialogs(data.optJSONArray("dialogItems"), dialogItems);
        // Runs last because parseInvite copies impressionCount, which is set above.
        parseInvite(data.optJSONObject("invite"));
    }

    /**
     * Replaces the contents of out with one DialogItem per object element. A null array leaves out
     * empty, and elements that are not objects are skipped, so positions in out can differ from
     * those in the JSON array.
     */
    public static void parseDialogs(JSONArray array, ArrayList<DialogItem> out) {
        out.clear();
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                DialogItem item = new DialogItem();
                item.id = obj.optString("id");
                item.text = obj.optString("text");
                item.actionName = obj.optString("actionName");
                out.add(item);
            }
        }
    }

    /**
     * The role's chat profile: {roleName (actorName when absent), avatarUrl (imageUrl when
     * absent), bookName, coverUrl, authorName, roleIntro, roleTag, chatBackground, greeting,
     * voiceId}.
     */
    private void parseProfile(JSONObject data) {
        // The fallback applies only when the key is missing; an empty string from the server is
        // kept as the name.
        roleName = data.optString("roleName", actorName);
        avatarUrl = data.optString("avatarUrl", imageUrl);
        bookName = data.optString("bookName");
        coverUrl = data.optString("coverUrl");
        authorName = data.optString("authorName");
        roleIntro = data.optString("roleIntro");
        roleTag = data.optString("roleTag");
        chatBackground = data.optString("chatBackground");
        greeting = data.optString("greeting");
        voiceId = data.optString("voiceId");
    }

    /** The user's roles of the more panel: roles[{roleId, name, description, avatarUrl, likeScore, isUnlocked, isCurrent}]. */
    private void parseRoles(JSONArray roles) {
        // Cleared before the null check, so a response without roles empties the more panel.
        moreRoles.clear();
        if (roles == null) {
            return;
        }
        for (int i = 0; i < roles.length(); i++) {
            JSONObject obj = roles.optJSONObject(i);
            if (obj != null) {
                RoleEntry entry = new RoleEntry();
                entry.roleId = obj.optString("roleId");
                entry.name = obj.optString("name");
                entry.description = obj.optString("description");
                entry.avatarUrl = obj.optString("avatarUrl");
                entry.likeScore = obj.optInt("likeScore");
                entry.isUnlocked = obj.optBoolean("isUnlocked");
                entry.isCurrent = obj.optBoolean("isCurrent");
                moreRoles.add(entry);
            }
        }
    }

    /**
     * Without an invite object, only canInvite and moreRoles are reset. invited, inviteActorId,
     * the counts, the titles and the tasks keep the values from the previous load.
     */
    public void parseInvite(JSONObject invite) {
        if (invite == null) {
            canInvite = false;
            moreRoles.clear();
            return;
        }
        parseRoles(invite.optJSONArray("roles"));
        canInvite = invite.optBoolean("canInvite");
        invited = invite.optBoolean("invited");
        inviteActorId = invite.optString("inviteActorId");
        inviteCount = invite.optInt("count");
        codeCount = invite.optInt("codeCount");
        // A snapshot taken at load time; updateImpression later changes impressionCount but not
        // this copy.
        shownImpressionCount = impressionCount;
        // Falls back to the local account's nick name and avatar when the invite leaves them out.
        inviteNickName = invite.optString("nickName", BalanceManager.getNickName());
        inviteAvatar = invite.optString("avatar", BalanceManager.getAvatarUrl());
        moreTitle = invite.optString("title");
        inviteTasks.clear();
        JSONArray tasks = invite.optJSONArray("tasks");
        if (tasks != null) {
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.optJSONObject(i);
                if (task != null) {
                    // Each task becomes (type, name, count); elements that are not objects are
                    // skipped.
                    inviteTasks.add(Triple.create(task.optInt("type"), task.optString("name"), task.optInt("count")));
                }
            }
        }
    }

    /** Reloads the header part (role and invite state) after a change. */
    public void reloadHeader(boolean showLoading) {
        if (showLoading) {
            ToastUtil.showLoading();
        }
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.actorCostumeUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // Called before the attach check and on both outcomes, so the indicator is cleared
                // even when the page is gone or showLoading was false.
                ToastUtil.hideLoading();
                if (isViewAttached() && data != null) {
                    parse(data);
                    getView().refreshPage(true);
                }
            }

            @Override
            public void onError(NetException error) {
                ToastUtil.hideLoading();
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("actorId", actorId));
    }

    /** Asks the server for the invite state (of actorId when given). */
    public void requestInvite(boolean showPrompt, String inviteActorId) {
        // An empty id keeps the current inviteActorId.
        if (!TextUtils.isEmpty(inviteActorId)) {
            this.inviteActorId = inviteActorId;
        }
        // Reloads without the loading indicator.
        reloadHeader(false);
    }

    /**
     * Returns play to stage 0, drops any pending play and counts the reset in statusVersion.
     */
    public void resetPage() {
        playStage = 0;
        pendingPlay = false;
        statusVersion++;
    }

    public void setPlayStage(int stage) {
        playStage = stage;
    }

    public void refreshPlayState() {
        // A play requested while the page is hidden is marked as pending; while the page is
        // visible the flag is cleared.
        pendingPlay = !pageVisible;
    }

    /**
     * impression is added to impressionCount. A non-zero balance delta is added to the stored
     * balance, with a floor of 0: a stored 5 with delta -8 stores 0. statusChanged is set even
     * when both deltas are zero.
     */
    public void updateImpression(int impression, int balance) {
        impressionCount += impression;
        if (balance != 0) {
            BalanceManager.setBalance(Math.max(0, BalanceManager.getBalance() + balance));
        }
        statusChanged = true;
    }

    /** Unlocks the role by paying amount coins. */
    public void buy() {
        buyRole(false, actorId);
    }

    /**
     * Posts the unlock for roleId with the amount from the last parse. On success the role is
     * marked unlocked and the view shows the result; failures go to ToastCallback's own handling.
     */
    public void buyRole(final boolean fromInvite, String roleId) {
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.actorSubmitUrl, new ToastCallback<Object>("") {
            @Override
            public void onResult(Object data, boolean isFromCache) {
                // Set before the attach check, so the unlocked state holds even if the page has
                // detached.
                isUnlocked = true;
                statusChanged = true;
                // Floored at 0: a balance of 30 with amount 50 stores 0, not -20.
                BalanceManager.setBalance(Math.max(0, BalanceManager.getBalance() - amount));
                if (isViewAttached()) {
                    getView().showUnlockSuccess(false);
                }
            }
        }, Param.ofType1("actorId", roleId), Param.ofType1("amount", String.valueOf(amount)));
    }

    /** Unlocks the role by inviting: the invite page opens. */
    public void invite() {
        // Does nothing when the view is detached.
        if (isViewAttached()) {
            getView().showBuyInvitation(false, actorId);
        }
    }
}
