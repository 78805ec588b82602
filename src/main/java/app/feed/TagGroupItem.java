/*
 * Holds a list of tags, each with an id, title, image URL and link URL, for one viewType3 row
 * (TRANS_AREA in ViewTypes). The list is kept as passed.
 */
package app.feed;

import java.util.ArrayList;

import app.model.ChannelInfo;

/**
 * tags group
 */
public class TagGroupItem extends ChannelInfo {
    public ArrayList<TagEntry> tags;

    public TagGroupItem(ArrayList<TagEntry> data) {
        this.viewType = ViewTypes.viewType3;
        this.tags = data;
    }

    public static class TagEntry {
        public String id;
        public String title;
        public String imageUrl;
        public String linkUrl;

        public TagEntry(String id, String title, String imageUrl, String linkUrl) {
            this.id = id;
            this.title = title;
            this.imageUrl = imageUrl;
            this.linkUrl = linkUrl;
        }
    }
}
