/*
 * Inflates the book shelf item layout into this ConstraintLayout and keeps references to its child
 * views in public fields, so a view holder or caller can fill them. The constructor runs initView
 * once; it applies padding, looks up the children and builds rounded backgrounds for the red tip
 * and the tag.
 */
package com.dralaro.reader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class BookShelfItemVIew extends ConstraintLayout {
    public BookShelfCoverView coverView;
    public TextView nameView;
    public TextView stateView;
    public View redTipView;

    private void initView() {
        setPadding(ResourceUtil.getDimen(R.dimen.dp_11), ResourceUtil.getDimen(R.dimen.dp_10), ResourceUtil.getDimen(R.dimen.dp_11), ResourceUtil.getDimen(R.dimen.dp_10));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as the root attaches the layout as this item's child, so the
        // findViewById calls below search it.
        inflater.inflate(R.layout.item_book_shelf, this);
        this.rootLayout = this.findViewById(R.id.layout_root);
        this.coverView = this.findViewById(R.id.book_shelf_cover);
        tagLayout = this.findViewById(R.id.videoTag);
        this.nameView = this.findViewById(R.id.book_shelf_name);
        this.stateView = this.findViewById(R.id.book_shelf_state);
        this.redTipView = this.findViewById(R.id.book_shelf_red_tip);
        this.statusLayout = this.findViewById(R.id.layout_status);
        this.selectLabelView = this.findViewById(R.id.tv_select_label);
        this.selectView = this.findViewById(R.id.view_select);
        // The red tip gets an 8dp corner radius in the notification red, and the tag gets a 3dp
        // radius in a reading text color.
        Drawable drawable = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_8), ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        this.redTipView.setBackground(drawable);
        Drawable tagBackground = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_3), ResourceUtil.getColor(R.color.Reading_Text_60));
        tagLayout.setBackground(tagBackground);
    }

    public ViewGroup rootLayout;
    public LinearLayout tagLayout;
    public ViewGroup statusLayout;
    public TextView selectLabelView;
    public View selectView;

    public BookShelfItemVIew(Context context) {
        super(context);
        this.initView();
    }

    /**
     * Only the name and state texts change visibility; the cover, tag and status layout keep
     * theirs.
     */
    public void setStatusVisibility(int visibility) {
        nameView.setVisibility(visibility);
        stateView.setVisibility(visibility);
    }
}
