/*
 * Serializable summary of a book and one of its chapters, used as a list row.
 */
package com.dralaro.reader.ugc.model.bean;

import java.io.Serializable;

import app.recycler.ListItem;

public class SimpleBookBean extends ListItem implements Serializable {
    public int bookId;
    public int chapter_id;
    public int isFinish;
    public int textNum;
    public String name;
    public String type;
    public String chapterName;
    public String coverUrl;
    public String author;
    public String desc;
    public String authorUserName;
}
