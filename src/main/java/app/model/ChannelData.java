package app.model;

import java.util.ArrayList;

/**
 * A bookstore channel (frequency) with its sub-channel tabs and banners. A channel with tabs
 * loads its feed per tab; one without loads it for the channel itself.
 */
public class ChannelData {

    public String channelId;
    public String channelName;
    public ArrayList<ChannelTab> tabs = new ArrayList<>();
    public ArrayList<AdItem> banners = new ArrayList<>();
    public int sort;

    public ChannelData(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public ChannelData(String channelId, String channelName, ArrayList<ChannelTab> tabs, int sort) {
        this(channelId, channelName);
        if (tabs != null) {
            this.tabs = tabs;
        }
        this.sort = sort;
    }

    public boolean hasTabs() {
        return tabs != null && !tabs.isEmpty();
    }

    /**
     * A sub-channel tab.
     */
    public static class ChannelTab {
        public String tabId;
        public String tabName;
        /** Whether this tab is the one currently shown. */
        public boolean selected;

        public ChannelTab(String tabId, String tabName) {
            this.tabId = tabId;
            this.tabName = tabName;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
