/*
 * Loads one page of a book's or world's roles from bookInsertActorUrl and passes the rows to a
 * Callback supplied by the caller instead of the view. Clicking a role opens its actor page, and
 * each bound row sends an analytics event.
 */
package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.ui.fragment.RoleListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import analytics.AnalyticsHelper;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import itemtype.HolderTypes;
import model.RoleItem;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import router.CardNavigator;
import w3.RoleDetailInfo;

/**
 * The roles of a book (or world), page by page (bookInsertActorUrl: {list: [...], hasMore}).
 */
public class RoleListPresenter extends FragmentPresenter<RoleListFragment> {

    /**
     * Receives the results of loadRoles. onError gets back the loadMore flag, so the caller can
     * tell whether a first load or a next page failed.
     */
    public interface Callback {
        void onError(boolean loadMore);

        void onSuccess(ArrayList<RoleItem> data, boolean hasMore);
    }

    /**
     * Builds one RoleItem of type ROLE_ITEM per list element. A null body gives an empty list with
     * hasMore false, and showId is sent as "1" or "0".
     */
    public void loadRoles(final Callback callback, final boolean loadMore, String worldId, int bookId, int page, boolean showId) {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.bookInsertActorUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // Results for a detached view reach neither callback method.
                if (!isViewAttached()) {
                    return;
                }
                ArrayList<RoleItem> roles = new ArrayList<>();
                JSONArray list = data == null ? null : data.optJSONArray("list");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        RoleItem item = new RoleItem();
                        item.viewType = HolderTypes.ROLE_ITEM;
                        roles.add(item);
                    }
                }
                callback.onSuccess(roles, data != null && data.optBoolean("hasMore"));
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    callback.onError(loadMore);
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("bookId", String.valueOf(bookId)),
                Param.ofType1("worldId", worldId), Param.ofType1("page", String.valueOf(page)),
                Param.ofType1("showId", showId ? "1" : "0"));
    }

    public void onRoleItemClick(RoleDetailInfo info) {
        CardNavigator.openActorDetail(info.roleId);
    }

    /** A role row was shown. */
    public void onBind(Object holder, RoleDetailInfo info, int position, Object payload) {
        // Sends the row's roleId and adapter position; holder and payload are not read.
        AnalyticsHelper.track("role_listShow", "roleId", info.roleId, "position", position);
    }
}
