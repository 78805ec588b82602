/*
 * Book search result that also acts as a mention in rich text: it shows as the name in Chinese
 * book-title brackets, uses the theme's main color, and hands its data to a SearchBookLabel for
 * formatting.
 */
package com.dralaro.reader.ugc.model.bean;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import richtext.MentionItem;
import richtext.ReplacementRange;

import java.io.Serializable;

import app.recycler.ListItem;

import app.items.SearchBookLabel;

/**
 * @desc: 搜索书籍符号
 */
public class SearchBookBean extends ListItem implements Serializable, MentionItem {

    public int bookId;
    public String key;
    public String name;
    public String author;
    public int resourceType;
    public String cover;

    @Override
    public CharSequence charSequence() {
        // A null name shows as the text null inside the brackets, because of string concatenation.
        return "\u300A" + name + "\u300B";
    }

    @Override
    public int color() {
        return ResourceUtil.getColor(R.color.BranColor_Main_Main);
    }

    @Override
    public ReplacementRange.TextSupplier formatData() {
        return new SearchBookLabel(this);
    }
}
