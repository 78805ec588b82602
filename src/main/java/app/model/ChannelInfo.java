package app.model;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.recycler.ListItem;

/**
 * Base of the bookstore (world) feed items: the channel (frequency) and board (module) an item
 * belongs to, its header (title shown, "more" link) and its action link. The channel and module
 * fields are what the bookstore click and show tracking reports.
 */
public class ChannelInfo extends ListItem {

    // channel (frequency)
    public String frequencyId;
    public String frequencyName;
    public boolean isMain;
    public String channelId;
    public String channelName;
    public String channelType;
    public String departType;

    // board (module)
    public String boardId;
    public String boardType;
    public String moduleId;
    public String moduleType;

    // header
    public boolean show;
    public String showName;
    public boolean more;
    public String moreName;
    public String jumpUrl;

    // action
    public String actionUrl;
    public String actionThumb;
    public boolean needLogin;
    public boolean needTrace;
    public String traceInfo;

    public ChannelInfo() {
    }

    public ChannelInfo(int viewType) {
        super(viewType);
    }

    /**
     * Records the channel and board this item was loaded for. The channel id is the frequency id,
     * the module id and type are the board's; channelName tells main from secondary channel.
     */
    public void setBoardInfo(String frequencyId, String frequencyName, boolean isMain, String boardId, String boardType) {
        this.frequencyId = frequencyId;
        this.frequencyName = frequencyName;
        this.isMain = isMain;
        this.boardId = boardId;
        this.boardType = boardType;
        this.channelId = frequencyId;
        this.channelType = frequencyName;
        this.channelName = ResourceUtil.getString(isMain ? R.string.main_channel : R.string.second_channel);
        this.moduleId = boardId;
        this.moduleType = boardType;
    }
}
