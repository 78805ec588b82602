/*
 * Holds the view type constant that ItemBean sets on each instance.
 */
package model;

public class ItemType {

    public static final int ITEM_VIEW_TYPE = 1; // item
}
