/*
 * Builds the bottom action bar for bookshelf editing inside one FrameLayout: a divided line, a
 * details button at the start, a 1dp-wide centered divider and a delete button at the end. The
 * constructor computes sizes and colors first, then adds the children in drawing order. Callers
 * change the buttons through two methods: updateButtons enables and recolors them from the
 * selection count, and setDetailsText swaps the start button's label.
 */
package com.dralaro.reader.bookshelf.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralaro.reader.widget.view.CommonDividedLine;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;

public class BookShelfBottomView extends FrameLayout {
    /**
     * Half the screen width minus 1dp, so the two buttons and the center divider together span the
     * screen. For a 1080px screen with dp_1 = 3px, (1080 - 3) / 2 = 538 by integer division.
     */
    public int buttonWidth;
    public int bottomHeight;
    public int selectedTextColor;
    public int unselectedTextColor;
    public TextView deleteView;
    public TextView seeDetailsView;

    /**
     * Makes a centered-text button that is buttonWidth wide and full height, pins it to the given
     * horizontal gravity and adds it to this view. buttonWidth must already be set by initColors;
     * otherwise it is still 0 and the button has no width.
     */
    private TextView createButton(int gravity) {
        TextView button = new TextView(getContext());
        button.setGravity(Gravity.CENTER);
        button.setTextAppearance(getContext(), R.style.Text_Normal3);
        button.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        LayoutParams params = new LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = gravity;
        button.setLayoutParams(params);
        this.addView(button);
        return button;
    }

    private void initDeleteButton() {
        deleteView = createButton(Gravity.END);
        deleteView.setText(ResourceUtil.getString(R.string.btn_delete));
        deleteView.setOnClickListener(v -> {
            ToastUtil.showToast("Delete");
        });
    }

    private void initDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        LayoutParams params = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_1), ResourceUtil.getDimen(R.dimen.dp_20));
        params.gravity = Gravity.CENTER;
        divider.setLayoutParams(params);
        this.addView(divider);
    }


    private void initColors() {
        selectedTextColor = ResourceUtil.getColor(R.color.Text_80);
        unselectedTextColor = ResourceUtil.getColor(R.color.Text_16);
        buttonWidth = (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_1)) / 2;
        bottomHeight = ResourceUtil.getDimen(R.dimen.home_bottom_tab_height) - ResourceUtil.getDimen(R.dimen.dp_0_5);
    }

    private void initDetailsButton() {
        seeDetailsView = createButton(Gravity.START);
        seeDetailsView.setText(ResourceUtil.getString(R.string.bookshelf_edit_see_details));
        seeDetailsView.setOnClickListener(v -> {
            ToastUtil.showToast("SeeDetails");
        });
    }

    public BookShelfBottomView(Context context) {
        super(context);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        // Sizes must come before the children, and the children are added in drawing order, so
        // later ones draw over earlier ones in this FrameLayout.
        initColors();
        addDividedLine();
        initDetailsButton();
        initDivider();
        initDeleteButton();
    }

    private void addDividedLine() {
        CommonDividedLine dividedLine = new CommonDividedLine(getContext());
        this.addView(dividedLine);
    }

    // 单选时仅在选中一项时可查看详情，删除在有选中项时可用
    public void updateButtons(boolean isSingleSelection, int selectedCount) {
        // Single selection enables details only when exactly one item is selected; multi selection
        // enables it for one or more. With selectedCount 2, details is disabled in single mode and
        // enabled in multi mode, while delete is enabled in both.
        if (isSingleSelection) {
            seeDetailsView.setTextColor(selectedCount == 1 ? selectedTextColor : unselectedTextColor);
            seeDetailsView.setEnabled(selectedCount == 1);
        } else {
            seeDetailsView.setTextColor(selectedCount >= 1 ? selectedTextColor : unselectedTextColor);
            seeDetailsView.setEnabled(selectedCount >= 1);
        }

        deleteView.setTextColor(selectedCount > 0 ? selectedTextColor : unselectedTextColor);
        deleteView.setEnabled(selectedCount > 0);
    }

    public void setDetailsText(boolean showDetails) {

        // true keeps the see-details label and false switches it to the add-to-shelf string; only
        // the text changes, and the click listener stays the same.
        seeDetailsView.setText(ResourceUtil.getString(showDetails ?
                R.string.bookshelf_edit_see_details :
                R.string.add_to_shelf));
    }
}
