/*
 * A book search-result row for a selection screen. It shows the cover, highlights each character
 * of the search key in the name and author, and passes the tapped book to
 * PublishSelectPresenter.selectBook.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.reply.PublishSelectPresenter;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.ugc.model.bean.SearchBookBean;
import com.dralaro.reader.ugc.ui.weight.SearchTextView;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.Arrays;
import java.util.List;

@HolderLayoutId(R.layout.item_search_bookinfo)
public class SelectBookViewHolder extends BaseXmlHolder<SearchBookBean> {

    public BookCoverView cover;
    public SearchTextView name;
    public SearchTextView author;

    public SelectBookViewHolder(@NonNull ViewGroup parent, int viewType) {
        super(parent, viewType);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        cover = view.findViewById(R.id.search_book_cover);
        name = view.findViewById(R.id.search_book_name);
        author = view.findViewById(R.id.search_book_anthor);
        cover.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_39));
    }

    @Override
    public void bindData(SearchBookBean bean, int position) {
        List<String> keyList = null;
        // bean.key must not be null. An empty key leaves keyList null for both highlight calls. A
        // key of "ab" gives the list ["a", "b"], a fixed-size view over the split array.
        if (bean.key.length() > 0) {
            // Split the search key into single characters for highlighting
            String[] chars = bean.key.split("");
            keyList = Arrays.asList(chars);
        }
        cover.setImage(bean.cover);
        name.highlightKeywords(bean.name, keyList);
        author.highlightKeywords(bean.author, keyList);
        // Set on every bind so a recycled row selects its current bean; the cast requires a
        // PublishSelectPresenter.
        view.setOnClickListener(v -> ((PublishSelectPresenter) presenter).selectBook(bean));
    }

}
