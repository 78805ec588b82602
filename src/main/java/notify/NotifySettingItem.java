package notify;

import app.recycler.ListItem;

/**
 * One switch row of the update-notify page (viewType 18); rows are told apart by title.
 */
public class NotifySettingItem extends ListItem {
    public static final int VIEW_TYPE = 18;

    public String title;
    public String desc;
    public boolean switchOn;
    public boolean switchEnabled = true;
    public boolean visible = true;

    public NotifySettingItem(String title, String desc) {
        super(VIEW_TYPE);
        this.title = title;
        this.desc = desc;
    }
}
