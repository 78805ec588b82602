/*
 * Plain mutable holder for a list item's text, type, checked and expanded flags, and an optional
 * anchor view.
 */
package app.ui.state;

import android.view.View;

public class ItemState {
	public int type = 0;
	public boolean checked = false;
	public boolean expanded = false;
	public String text;
	public View anchorView;

	public ItemState(String text, int type) {
		this.text = text;
		this.type = type;
	}
}
