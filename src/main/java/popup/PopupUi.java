/*
 * Builds and shows small popup menus anchored to a view. PopupMenuBuilder collects titles and icon
 * resources in two parallel lists through addItem. It takes the anchor and offsets through
 * setAnchor or showAt, and a listener through either setter. show() turns these into a vertical
 * column of TextView rows inside a focusable, outside-touchable PopupWindow. A tapped row
 * dismisses the window before it calls the listener with the row view and its index, so the menu
 * is already closed when the listener runs.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.AppConstants;

/**
 * Small popup menus anchored to a view: a column of rows, each an icon and a title. Tapping a row
 * closes the menu and reports the row (a TextView) and its position.
 */
public class PopupUi {

    /**
     * The position is the zero-based index of the row, in the order addItem was called.
     */
    public interface MenuItemListener {
        void onItemClick(View view, int position);
    }

    public static class PopupMenuBuilder {
        public final Context context;
        /**
         * titles and icons are parallel lists: index i of both describes row i, so they must only
         * grow together through addItem.
         */
        public final ArrayList<String> titles = new ArrayList<>();
        public final ArrayList<Integer> icons = new ArrayList<>();
        public View anchor;
        public int xOffset;
        public int yOffset;
        public MenuItemListener listener;
        /**
         * Set by show(). Each row's click handler reads this field when it is tapped, to dismiss
         * the menu.
         */
        public PopupWindow window;

        public PopupMenuBuilder(Context context) {
            this.context = context;
        }

        /**
         * An iconRes of 0 gives a text-only row. Titles may repeat, because the listener tells
         * rows apart by position, not by text.
         */
        public PopupMenuBuilder addItem(String title, int iconRes) {
            titles.add(title);
            icons.add(iconRes);
            return this;
        }

        /** The menu opens below anchor, its right edge xOffset in from the anchor's, yOffset lower. */
        public PopupMenuBuilder setAnchor(View anchor, int xOffset, int yOffset) {
            this.anchor = anchor;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        /**
         * This only records the anchor, exactly like setAnchor. Nothing is displayed until show()
         * is called.
         */
        public PopupMenuBuilder showAt(View anchor, int xOffset, int yOffset) {
            return setAnchor(anchor, xOffset, yOffset);
        }

        public PopupMenuBuilder setOnItemClickListener(MenuItemListener listener) {
            this.listener = listener;
            return this;
        }

        public PopupMenuBuilder setListener(MenuItemListener listener) {
            return setOnItemClickListener(listener);
        }

        public PopupWindow show() {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcard_radius_12));
            content.setPadding(0, AppConstants.DP_4, 0, AppConstants.DP_4);
            // The last argument makes the window focusable. The transparent background drawable
            // and setOutsideTouchable below let a tap outside the menu close it.
            window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setOutsideTouchable(true);
            for (int i = 0; i < titles.size(); i++) {
                // Copied into a final local so that each click handler keeps its own row index.
                final int position = i;
                TextView row = new TextView(context);
                row.setText(titles.get(i));
                row.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                // The size constant is applied as raw pixels, not scaled as sp.
                row.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(AppConstants.DP_16, AppConstants.DP_10, AppConstants.DP_24, AppConstants.DP_10);
                row.setCompoundDrawablePadding(AppConstants.DP_8);
                // An icon of 0, or a drawable that fails to load, leaves the row text-only.
                // setBounds is required because setCompoundDrawables, unlike the
                // WithIntrinsicBounds variant, draws nothing without bounds.
                if (icons.get(i) != 0) {
                    Drawable icon = ResourceUtil.getDrawable(icons.get(i));
                    if (icon != null) {
                        icon.setBounds(0, 0, AppConstants.DP_16, AppConstants.DP_16);
                        row.setCompoundDrawables(icon, null, null, null);
                    }
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    }
                });
                content.addView(row);
            }
            // With no anchor the window is built but never shown, and the caller gets it back
            // unshown.
            if (anchor != null) {
                // Measured unconstrained because the window is not laid out yet. The measured
                // width is needed to right-align the menu to the anchor.
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Example: an anchor 300 px wide, a menu 200 px wide and an xOffset of 16 give x =
                // 84. The menu then spans 84 to 284, so its right edge sits 16 px inside the
                // anchor's right edge.
                int x = anchor.getWidth() - content.getMeasuredWidth() - xOffset;
                window.showAsDropDown(anchor, x, yOffset);
            }
            return window;
        }
    }
}
