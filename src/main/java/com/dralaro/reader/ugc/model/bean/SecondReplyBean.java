/*
 * Second-level reply row, holding the child reply, its parent reply and flags for where it sits in
 * the list.
 */
package com.dralaro.reader.ugc.model.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;

import app.recycler.ListItem;

/**
 * 二级回复体对象
 */
public class SecondReplyBean extends ListItem implements Serializable {

    public boolean isShowAllMore;            //是否展示全部回复、
    public boolean isCurrentReplyItem;      //是否是当前被回复的Item、
    public boolean isEndItemIndex;          //是否是最后一个Item、
    public boolean isFirstItemIndex;        //是否是第一Index、
    public boolean isChapterReply;          //是否他是段落评论回复
    public ReplyBean mChildReplyBean;  // 二级回复的信息
    public ReplyBean mFaterReplyBean;  // 二级回复时，对应的一级回复

    public SecondReplyBean() {
        // viewType 4 marks this row as a second-level reply.
        this.viewType = 4;    //二级回复、
    }

    /**
     * Makes a shallow copy with Object.clone, so both ReplyBean references are shared with the
     * original; it returns null when the class chain is not Cloneable.
     */
    @NonNull
    @Override
    public SecondReplyBean clone() {
        SecondReplyBean cloneVo = null;
        try {
            cloneVo = (SecondReplyBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneVo;
    }
}
