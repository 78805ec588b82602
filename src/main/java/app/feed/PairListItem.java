/*
 * Holds an ordered list of two-string pairs for one viewType42 row; ViewTypes names that value
 * BANNER_PIC and BOOK_DETAIL_SINGLE_PIC.
 */
package app.feed;

import java.util.ArrayList;

import app.model.ChannelInfo;

/**
 * pair 列表
 */
public class PairListItem extends ChannelInfo {
    public ArrayList<PairEntry> pairs;

    public PairListItem(ArrayList<PairEntry> data) {
        this.viewType = ViewTypes.viewType42;
        this.pairs = data;
    }

    public static class PairEntry {
        public String first;
        public String second;

        public PairEntry(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }
}
