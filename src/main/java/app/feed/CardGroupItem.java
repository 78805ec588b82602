/*
 * Holds a list of text cards, each with an author, title, tags and content, shown as one
 * viewType19 row (AUTHOR_LIST in ViewTypes).
 */
package app.feed;

import java.util.ArrayList;

import app.model.ChannelInfo;

public class CardGroupItem extends ChannelInfo {
    public ArrayList<CardEntry> cards;

    public CardGroupItem(ArrayList<CardEntry> data) {
        this.viewType = ViewTypes.viewType19;
        this.cards = data;
    }

    public static class CardEntry {
        public String author;
        public String title;
        public ArrayList<String> tags;
        public String content;

        /**
         * Arguments come in the order content, title, author, tags, which is not the field order.
         */
        public CardEntry(String content, String title, String author, ArrayList<String> tags) {
            this.author = author;
            this.title = title;
            this.tags = tags;
            this.content = content;
        }
    }
}
