/*
 * Holds a list of ad items shown as one viewType68 row, the value ViewTypes also names
 * BANNER_AREA.
 */
package app.feed;

import java.util.ArrayList;

import app.model.ChannelInfo;
import app.model.AdItem;

/**
 * card list
 */
public class ImageListItem extends ChannelInfo {
    public ArrayList<AdItem> images;

    public ImageListItem(ArrayList<AdItem> data) {
        this.images = data;
        this.viewType = ViewTypes.viewType68;
    }
}
