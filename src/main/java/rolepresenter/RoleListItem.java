/*
 * Loads every role of one book, page by page, into a list of role rows. onCreate takes the book id
 * from the fragment's arguments, and getDefaultParams sends it as "bookId" on the request to
 * getUrl. getListKey names the array of each reply that holds the rows, and parseItem turns each
 * array entry into a RoleDetailInfo. isLastPage ends paging when the reply has no true "hasNext".
 */
package rolepresenter;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.api.ApiEndpoints;
import app.list.ListPresenter;
import app.recycler.ListItem;

import com.dralaro.reader.role.ui.fragment.AllRoleFragment;

import itemtype.HolderTypes;

import net.ellazo.Param;

import org.json.JSONObject;

import router.CardNavigator;

import w3.RoleDetailInfo;

/**
 * 一本书的全部角色：分页读取 bookInsertActorUrl 的 "items"。
 */
public class RoleListItem extends ListPresenter<AllRoleFragment> {

    public int bookId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        // A missing bundle or key leaves 0. CardNavigator.openActorList stores this key with
        // putInt, which getInt needs; a string there would also read as 0.
        bookId = args == null ? 0 : args.getInt(CardNavigator.KEY_BOOK_ID, 0);
    }

    @Override
    public String getUrl() {
        return ApiEndpoints.bookInsertActorUrl;
    }

    @Override
    public boolean isLastPage(@NonNull JSONObject json, int count) {
        // A reply without "hasNext" counts as the last page. The row count is not used.
        return !json.optBoolean("hasNext", false);
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject json) {
        RoleDetailInfo info = new RoleDetailInfo();
        info.viewType = HolderTypes.ROLE_DETAIL;
        // optString gives "" for a missing key and optInt gives 0.
        info.roleId = json.optString("actorId");
        info.name = json.optString("actorName");
        info.description = json.optString("description");
        info.avatarUrl = json.optString("avatarUrl");
        info.likeScore = json.optInt("likeScore");
        // Only the value 1 means true, so a missing key, 0 or 2 all give false.
        info.isUnlocked = json.optInt("unlocked") == 1;
        info.isCurrent = json.optInt("current") == 1;
        return (T) info;
    }

    @Override
    public String getListKey() {
        return "items";
    }

    @Override
    public Param[] getDefaultParams() {
        // Until onCreate has run, bookId is 0 and the request carries "bookId" = "0".
        return new Param[]{Param.ofType1("bookId", String.valueOf(bookId))};
    }
}
