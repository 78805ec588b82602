/*
 * Topic search row that can be serialized.
 */
package com.dralaro.reader.ugc.model.bean;

import java.io.Serializable;
import java.util.List;

import app.recycler.ListItem;

/**
 * 搜索话题数据对象
 */
public class SearchTalkBean extends ListItem implements Serializable {

    public String key;
    public String talkName;
    public long createTimeTs;
    public boolean isAddItem;
    public boolean enableDel;
    public String  talkId;
    public String talkType;
    public List<String> worldIDList;

    /**
     * Only this constructor sets viewType to 2; the two-argument form leaves whatever ListItem
     * gives it.
     */
    public SearchTalkBean() {
        this.viewType = 2;
    }

    /**
     * Sets only the id and name; every other field keeps its default.
     */
    public SearchTalkBean(String talkId, String talkName) {
        this.talkId = talkId;
        this.talkName = talkName;
    }

}
