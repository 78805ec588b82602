/*
 * Drives a modal, screen-width ListPopupWindow that lists albums from a CursorAdapter. It opens
 * when the bound title view is tapped or dragged. Opening it swaps the arrow to an up icon and
 * fades the content view in. Any dismissal swaps the arrow back, fades the content view out and
 * then hides it. Choosing a row reads the Album at that cursor position, shows its display name in
 * the title, and then forwards the event to the optional item-selected listener. setAdapter and
 * bind must both run before the title is tapped.
 */
package ui.album;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.VectorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;

import com.dralaro.reader.matisse.internal.entity.Album;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.ui.AnimUtil;
import app.anim.AnimatorEndListener;

/**
 * 点击上下滑动的弹窗
 */
public class AlbumDropdown {
    /**
     * The most rows shown at once. Further rows scroll inside the fixed popup height.
     */
    public static final int MAX_VISIBLE_ITEMS = 6;

    // 弹窗实例
    public ListPopupWindow popupWindow;
    // 适配器
    public CursorAdapter adapter;
    // 绑定的TextView
    public TextView titleView;
    // 绑定的ImageView
    public BKNImageView arrowView;
    // 绑定的View，带有动画
    public View contentView;
    // 选择事件回调
    public AdapterView.OnItemSelectedListener itemSelectedListener;

    public AlbumDropdown(@NonNull Context context) {
        popupWindow = new ListPopupWindow(context);
        // 设为模态
        popupWindow.setModal(true);
        // 设置弹窗宽度
        popupWindow.setContentWidth(ScreenUtil.getScreenWidth());
        // 设置背景为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置进入/退出动画
        popupWindow.setAnimationStyle(R.style.Animation_Dialog_Center);
        // 添加关闭监听器
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the one selectItem triggers, so the arrow and
                // content return to the closed look.
                animateArrow(false);
            }
        });
        // 添加列表项点击监听器
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title is updated before the outside listener is called, so that listener
                // sees the new text.
                selectItem(parent.getContext(), position);
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
    }

    /**
     * The same adapter is kept so the cursor can be read on selection and the rows counted on
     * open.
     */
    public void setAdapter(CursorAdapter adapter) {
        popupWindow.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setAnchorView(View anchor) {
        popupWindow.setAnchorView(anchor);
    }

    /**
     * 绑定TextView、箭头ImageView以及带透明度动画的View
     */
    public void bind(TextView titleView, BKNImageView arrowView, View contentView) {
        // A null title makes bind do nothing.
        if (titleView == null) return;
        this.titleView = titleView;
        this.arrowView = arrowView;
        this.contentView = contentView;

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With row height h, 10 albums give a popup height of 6h and 3 albums give 3h.
                int itemH = v.getResources().getDimensionPixelSize(R.dimen.dp_58);
                int currHeight = adapter.getCount() > MAX_VISIBLE_ITEMS ? itemH * MAX_VISIBLE_ITEMS : itemH * adapter.getCount();
                popupWindow.setHeight(currHeight);
                popupWindow.show();

                if (popupWindow.getListView() != null) {
                    // The list view exists only after show, and its scrollbar is hidden here.
                    popupWindow.getListView().setVerticalScrollBarEnabled(false);
                }
                animateArrow(true);
            }
        });

        // Tapping the arrow replays a click on the title, so both open the popup the same way, and
        // ClickUtil filters quick repeat taps.
        this.arrowView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AlbumDropdown.this.titleView.performClick();
            }
        });

        // Lets a press and drag on the title open the popup and pick a row in one gesture.
        titleView.setOnTouchListener(popupWindow.createDragToOpenListener(this.titleView));
    }

    private void selectItem(Context ctx, int position) {
        // Dismissing first triggers the arrow swap and the fade-out through onDismiss.
        popupWindow.dismiss();

        Cursor cursor = adapter.getCursor();
        // The list position maps directly to the cursor row.
        cursor.moveToPosition(position);

        Album album = Album.valueOf(cursor);
        String displayName = album.getDisplayName();

        // A hidden title is faded in over the platform's long animation time instead of appearing
        // at once.
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.setText(displayName);
        } else {
            // 使用淡入动画显示新文本
            titleView.setAlpha(0f);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(displayName);
            titleView.animate()
                    .alpha(1f)
                    .setDuration(ctx.getResources().getInteger(android.R.integer.config_longAnimTime))
                    .start();
        }
    }

    /**
     * Marks the row in the list and applies it like a click, but does not call
     * itemSelectedListener.
     */
    public void setSelection(Context ctx, int position) {
        popupWindow.setSelection(position);
        selectItem(ctx, position);
    }

    private void animateArrow(boolean isShow) {
        if (isShow) {
            VectorDrawable arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_up, AppConstants.COLOR_TEXT_80);
            arrowDrawable.setBounds(0, 0, AppConstants.DP_20, AppConstants.DP_20);
            arrowView.setImageDrawable(arrowDrawable);

            // Made visible before the fade from 0 to 1 so that the fade can be seen.
            contentView.setVisibility(View.VISIBLE);
            AnimUtil.animateAlphaSimple(contentView, 200, 0f, 1f);
        } else {
            VectorDrawable arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down, AppConstants.COLOR_TEXT_80);
            arrowDrawable.setBounds(0, 0, AppConstants.DP_20, AppConstants.DP_20);
            arrowView.setImageDrawable(arrowDrawable);

            // Set to GONE only after the fade from 1 to 0 ends, so the view leaves the layout once
            // it is invisible.
            AnimUtil.animateAlpha(contentView, 200, new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    contentView.setVisibility(View.GONE);
                }
            }, 1f, 0f);
        }
    }
}
