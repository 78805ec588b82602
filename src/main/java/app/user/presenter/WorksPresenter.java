/*
 * Lists the books written by one author. onCreate reads the author id from the fragment's "toUsr"
 * argument, and getDefaultParams sends it as authorId. Entries come from the "books" key, and each
 * becomes a SimpleBookBean with viewType 1. pageTitle picks the my-books string when the author is
 * the signed-in user and the other-user string otherwise.
 */
package app.user.presenter;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.api.ApiEndpoints;
import app.list.ListPresenter;
import app.recycler.ListItem;

import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.user.ui.fragment.WorksFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import net.ellazo.Param;

import org.json.JSONObject;

import account.VipUtil;

/**
 * description ：作品列表
 */
public class WorksPresenter extends ListPresenter<WorksFragment> {
    public String authorId;
    public String pageTitle;

    @Override
    public String getUrl() {
        return ApiEndpoints.bookListByAuthorUrl;
    }

    @Override
    public Param[] getDefaultParams() {
        // authorId is read at request time, so it is null if onCreate found no arguments.
        return new Param[] {
                Param.ofType1("authorId", authorId)
        };
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject obj) {
        SimpleBookBean bean = new SimpleBookBean();
        bean.viewType = 1;
        bean.bookId = obj.optInt("bid");
        bean.name = obj.optString("showName");
        bean.coverUrl = obj.optString("picUrl");
        bean.author = obj.optString("authorName");
        bean.type = obj.optString("levelTwoName");
        bean.textNum = obj.optInt("wordNum");
        bean.desc = obj.optString("description");
        bean.isFinish = obj.optInt("isFinish");
        return (T) bean;
    }

    @Override
    public String getListKey() {
        return "books";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            authorId = bundle.getString("toUsr");
            if (authorId != null) {
                // Equality with the current user name selects the own-books title. When authorId
                // is null, pageTitle stays unset.
                pageTitle = ResourceUtil.getString(authorId.equals(VipUtil.getUserName()) ? R.string.user_home_my_book : R.string.user_home_ta_book);
            }
        }

    }
}
