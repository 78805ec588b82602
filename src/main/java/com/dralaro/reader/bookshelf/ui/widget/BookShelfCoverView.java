/*
 * Extends the book cover view with an edit overlay: a check icon in the bottom-right corner that
 * switches between checked and unchecked bitmaps, and an optional centered add icon. initPaints
 * builds the paints, rects and bitmaps. setCoverWidth positions those rects from the inherited
 * content rect, and onDraw paints the overlays after the cover. The chosen, editMode and showAdd
 * flags decide which bitmaps are drawn.
 */
package com.dralaro.reader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class BookShelfCoverView extends BookCoverView {
    public Bitmap addBitmap;
    public Rect addRect;
    public Bitmap unselectedBitmap;
    public Bitmap selectedBitmap;
    public int checkSize;
    public boolean chosen;
    public Paint iconPaint;
    public Paint bgPaint;
    public Rect selectRect;
    public int addIconSize;
    public RectF bgRect;
    public boolean editMode;
    public boolean showAdd;

    private void drawAddIcon(Canvas canvas) {
        if (showAdd)
            canvas.drawBitmap(addBitmap, null, addRect, iconPaint);
    }

    private void drawBackground(Canvas canvas) {
        if (chosen) return;
        canvas.drawRoundRect(this.bgRect, this.cornerRadius, this.cornerRadius, this.bgPaint);
    }

    private void drawSelectIcon(Canvas canvas) {
        if (chosen) {
            canvas.drawBitmap(selectedBitmap, null, selectRect, iconPaint);
        } else {
            canvas.drawBitmap(unselectedBitmap, null, selectRect, iconPaint);
        }
    }

    private void initAddIcon() {
        this.addRect = new Rect();
        // The vector is rendered at 28dp but drawn into addRect, whose side is addIconSize (30dp),
        // so drawBitmap with a null source rect scales it to fit.
        Drawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_img_add, ResourceUtil.getColor(R.color.Text_40), ResourceUtil.getDimen(R.dimen.dp_28));
        addBitmap = ImageUtil.drawableToBitmap(drawable);
        this.addIconSize = ResourceUtil.getDimen(R.dimen.dp_30);
    }

    private void initSelectIcon() {
        this.selectRect = new Rect();
        this.iconPaint = new Paint();
        this.iconPaint.setAntiAlias(true);
        selectedBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_check_checked));
        unselectedBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_editstate_select_nor));
        this.checkSize = ResourceUtil.getDimen(R.dimen.dp_30);
    }

    private void initBackground() {
        this.bgRect = new RectF();
        this.bgPaint = new Paint();
        this.bgPaint.setAntiAlias(true);
    }

    public BookShelfCoverView(Context context) {
        super(context);
    }

    public BookShelfCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Redraws at once. setEditMode and setShowAdd only store their flag, so their change shows on
     * the next draw.
     */
    public void setChosen(boolean chosen) {
        this.chosen = chosen;
        invalidateSafely();
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
    }


    @Override
    public void initPaints() {
        super.initPaints();
        initBackground();
        initSelectIcon();
        initAddIcon();
    }

    /**
     * The overlays are drawn after super.onDraw so they sit on top of the cover. The check icon
     * appears only in edit mode, while the add icon depends only on showAdd.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editMode) {
            drawSelectIcon(canvas);
        }
        drawAddIcon(canvas);
    }

    /**
     * Reads the rects created in initPaints, so it must run after initPaints. With a content rect
     * of 0,0,300,400 and checkSize 90, selectRect becomes 210,320,300,400. With addIconSize 90,
     * addRect becomes 105,155,195,245, centered on 150,200.
     */
    @Override
    public void setCoverWidth(int coverWidth) {
        super.setCoverWidth(coverWidth);
        // Each edge is cast to int, which drops any fractional part of the content rect.
        this.bgRect.set((int) this.mContentRect.left, (int) this.mContentRect.top, (int) this.mContentRect.right, (int) this.mContentRect.bottom);
        this.selectRect.set(
                (int) this.mContentRect.width() - checkSize,
                (int) this.mContentRect.height() - checkSize,
                (int) this.mContentRect.right,
                (int) this.mContentRect.bottom
        );
        addRect.set(
                (int) this.mContentRect.width() / 2 - addIconSize / 2,
                (int) this.mContentRect.height() / 2 - addIconSize / 2,
                (int) this.mContentRect.width() / 2 + addIconSize / 2,
                (int) this.mContentRect.height() / 2 + addIconSize / 2
        );
    }

    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
    }
}
