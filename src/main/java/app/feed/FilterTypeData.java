package app.feed;

import java.util.ArrayList;

import app.recycler.ListItem;

/**
 * The filter row of a category's book list: the options of its three groups (status, word
 * count, sort order).
 */
public class FilterTypeData extends ListItem {
    public ArrayList<String> firstOptions;
    public ArrayList<String> secondOptions;
    public ArrayList<String> thirdOptions;

    public FilterTypeData(ArrayList<String> firstOptions, ArrayList<String> secondOptions, ArrayList<String> thirdOptions) {
        super(ViewTypes.FILTER_TYPE);
        this.firstOptions = firstOptions;
        this.secondOptions = secondOptions;
        this.thirdOptions = thirdOptions;
    }
}
