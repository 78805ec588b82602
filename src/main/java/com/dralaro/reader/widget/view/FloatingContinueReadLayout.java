/*
 * Shows a bottom-of-screen card that offers to resume a book. bindBook fills the card from the
 * bookshelf record and starts recoloring it from the cover. show attaches it to the fragment's
 * root view, slides it in and schedules hideRunnable to remove it after 8000 ms. dismiss runs from
 * that timer, the close button or the resume button; it cancels the timer, clears the stored
 * leaving position and detaches the card. The visible flag starts false and is set only through
 * setHidden, so setHidden(false) is needed before show for the card to appear.
 */
package com.dralaro.reader.widget.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.palette.graphics.Palette;

import analytics.AnalyticsHelper;
import app.bookshelf.sync.BookShelfManager;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.permission.AppRouter;
import app.ui.AnimUtil;
import app.ui.BitmapUtil;
import com.dralaro.framework.ui.fragment.base.Fragment;
import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import reader.persist.LeavingPositionStore;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ColorUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.anim.AnimatorEndListener;

/**
 * @desc: 用来显示“继续阅读xxx”
 */
public class FloatingContinueReadLayout extends ConstraintLayout {

    /**
     * Set by show; while it is null, dismiss does nothing.
     */
    public ViewGroup parentView;
    public ViewGroup container;
    public BookCoverView coverView;
    public TextView     nameView;
    public TextView     descView;
    public TextView     buttonView;

    /**
     * These are the default backgrounds from initView, restored whenever cover colors can't be
     * derived.
     */
    public Drawable cardBg;
    public Drawable buttonBg;

    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable clears its own reference so a later dismiss skips removeCallbacks; the
            // removal animates only when the card is visible.
            hideRunnable = null;
            dismiss(visible);
        }
    };

    public Fragment fragment;

    public String readPosition;
    public int    bookId;
    public boolean visible;

    public FloatingContinueReadLayout(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
        initView();
    }

    /**
     * The bitmap is scaled to 10% before Palette reads it, and generate reports back
     * asynchronously to the listener. Palette colors at positions 2 and 3 tint the card and, at
     * 60% alpha, the pill-shaped button. A null palette or a load that yields only a drawable
     * falls back to the defaults.
     */
    private void applyCoverColors(String pic) {
        ImageLoader.loadPathWithCallback(pic, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                Palette.from(BitmapUtil.scaleBitmap(bitmap, 0.1f)).generate(palette -> {
                    if (palette != null) {
                        int bgColor = BitmapUtil.getPaletteColor(palette, 2);
                        int btnColor = BitmapUtil.getPaletteColor(palette, 3);
                        Drawable bg = ResourceUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), bgColor);
                        Drawable btnBg = ResourceUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ColorUtil.getAlphaColor(0.6f, btnColor));
                        container.setBackground(bg);
                        buttonView.setBackground(btnBg);
                    } else {
                        container.setBackground(cardBg);
                        buttonView.setBackground(buttonBg);
                    }
                });
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                container.setBackground(cardBg);
                buttonView.setBackground(buttonBg);
            }
        });
    }

    /**
     * When delayShow is true, the card slides by the same dp_48 + dp_60 offset that show starts
     * from and is removed when the animation ends; when false, it is removed at once.
     */
    public void dismiss(boolean delayShow) {
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
        }
        // Before show has run, nothing happens here, and the leaving position is not cleared
        // either.
        if (parentView != null) {
            LeavingPositionStore.clearLeavingPosition();
            if (delayShow) {
                AnimUtil.animateTranslationYShort(this, new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        parentView.removeView(FloatingContinueReadLayout.this);
                    }
                }, ResourceUtil.getDimen(R.dimen.dp_48) + ResourceUtil.getDimen(R.dimen.dp_60));
            } else {
                parentView.removeView(this);
            }
        }
    }

    public void initView() {
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.floating_continue_read_layout, this);
        container = findViewById(R.id.continue_read_layout);
        ImageView closeView = container.findViewById(R.id.floating_continue_read_close);
        coverView = container.findViewById(R.id.floating_continue_read_bookcover);
        nameView = container.findViewById(R.id.floating_continue_read_bookname);
        descView = container.findViewById(R.id.floating_continue_read_bookdesc);
        buttonView = container.findViewById(R.id.floating_continue_read_btn);
        buttonBg = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400),
                ResourceUtil.getColor(R.color.color_1f000000));
        buttonView.setBackground(buttonBg);
        cardBg = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12),
                ResourceUtil.getColor(R.color.color_666666));
        container.setBackground(cardBg);
        closeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AnalyticsHelper.track("popup_Click",
                        "popupType", "继续阅读",
                        "itemId", String.valueOf(bookId),
                        "elementName", "关闭");
                dismiss(true);
            }
        });

        buttonView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AnalyticsHelper.track("popup_Click",
                        "popupType", "继续阅读",
                        "itemId", String.valueOf(bookId),
                        "elementName", "继续阅读");
                // The card is removed at once, and the leaving position is cleared again because
                // dismiss clears it only while the card is attached.
                dismiss(false);
                LeavingPositionStore.clearLeavingPosition();
                AppRouter.startReading(bookId, readPosition);
            }
        });
    }

    /**
     * The flag is recorded even before the card is attached so that show can apply it.
     */
    public void setHidden(boolean hidden) {
        this.visible = !hidden;
        if (getParent() == null) {
            return;
        }
        if (hidden) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindBook(int bookId, String lastChapterPercent) {
        BookShelf bookShelf = BookShelfManager.queryByBookId(bookId);
        // When the book isn't on the shelf, no field changes and the card keeps its previous data.
        if (bookShelf == null) {
            return;
        }
        this.bookId = bookId;
        this.readPosition = bookShelf.readPosition;
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_34));
        coverView.setImage(bookShelf.coverUrl);
        nameView.setText(bookShelf.name);
        // The read_position string is followed directly by the given percentage text.
        descView.setText(ResourceUtil.getString(R.string.read_position) + lastChapterPercent);
        applyCoverColors(bookShelf.coverUrl);
    }


    /**
     * The root view is cast to ViewGroup and given FrameLayout parameters: full width, dp_60 tall
     * and pinned to the bottom with a dp_52 margin. The card slides up from dp_48 + dp_60 below to
     * 0 and is hidden right after attaching when visible is false.
     */
    public void show() {
        View rootView = fragment.getView();
        if (rootView == null) {
            return;
        }

        int height = ResourceUtil.getDimen(R.dimen.dp_60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, android.view.Gravity.BOTTOM);
        params.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_52);
        parentView = (ViewGroup) rootView;
        parentView.addView(this, params);

        AnimUtil.animateTranslationYShort(this, null, ResourceUtil.getDimen(R.dimen.dp_48) + height, 0.0f);
        if (!visible) {
            setVisibility(GONE);
        }
        // The 8000 ms timer is set whether or not the card is visible.
        postDelayed(hideRunnable, 8000);
        AnalyticsHelper.track("popup_Show",
                "popupType", "继续阅读",
                "itemId", String.valueOf(bookId));
    }

    /**
     * These constructors leave fragment unset, and show reads the fragment's view, so only the
     * Fragment constructor supplies what show needs.
     */
    public FloatingContinueReadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatingContinueReadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

}
