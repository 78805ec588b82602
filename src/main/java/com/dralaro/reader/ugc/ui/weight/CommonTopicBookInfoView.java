/*
 * Shows a book card with a star score and a tag strip as one vertical rounded card, inflated from
 * a layout. After construction, bindBook fills in the book info and the score, then picks one of
 * two looks. In the first, the card background is tinted with a colour taken from the book cover,
 * which is loaded and analysed asynchronously. In the second, the card is flat, transparent and
 * disabled, with the book info and divider hidden. Until a palette colour arrives, and whenever
 * loading or analysis gives nothing, the background is the shared roundBackground.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.widget.view.CommonBookInfoView;
import com.dralaro.reader.widget.view.CommonDividedLine;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.ui.BitmapUtil;
import app.ui.ImageHelper;

public class CommonTopicBookInfoView extends LinearLayout {

    public CommonBookInfoView bookInfoView;

    public RelativeLayout      starScoreLayout;

    public StarTextReView      starTextView;

    public HroScrollLableLayout starTagView;

    public CommonDividedLine dividedLine;

    public int horizontalPadding = ResourceUtil.getDimen(R.dimen.dp_8);

    /**
     * Field initializers run in text order after super() returns and before the rest of the
     * constructor, so initViews can already use this value.
     */
    public int cornerRadius = ResourceUtil.getDimen(R.dimen.dp_12);

    /**
     * This depends on cornerRadius, so it must stay declared below it. The same drawable is reused
     * as the fallback background in loadCoverBackground.
     */
    public Drawable roundBackground = ResourceUtil.getShapeRoundBg(0, 0, cornerRadius,
            ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));

    public CommonTopicBookInfoView(Context context) {
        this(context, null);
    }

    public CommonTopicBookInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here. Orientation is set before inflating so the inflated
     * children stack vertically.
     */
    public CommonTopicBookInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_topic_book, this);
        bookInfoView = findViewById(R.id.common_bookinfo_view);

        starScoreLayout = findViewById(R.id.rl_star_score);
        starTextView = findViewById(R.id.star_text_view);

        starTagView = findViewById(R.id.star_tag_view);


        dividedLine = (CommonDividedLine)findViewById(R.id.topic_book_dl);


        // The score strip gets its own rounded background in the card colour and radius, so it
        // matches the card until bindBook changes things.
        Drawable starScoreDrawable = ImageHelper.createVerticalRoundRect(
                ResourceUtil.getColor(R.color.Bg_FloatContentCardLight), cornerRadius, false, true);

        starScoreLayout.setBackground(starScoreDrawable);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)starTextView.getLayoutParams();
        // Setting margins on the existing params object is enough here because it happens during
        // construction, before the first layout pass.
        lp.setMargins(horizontalPadding, 0, horizontalPadding, 0);

        this.setBackground(roundBackground);
    }

    private void loadCoverBackground(String coverUrl) {
        // The result arrives later through the callback, so the background can change after
        // bindBook has returned.
        ImageLoader.loadPathWithCallback(coverUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                // Stops the palette work if the card's views are no longer set.
                if (bookInfoView == null)
                    return;
                // The cover is shrunk to a tenth per side before palette analysis; a 600x800
                // bitmap becomes 60x80, about 1% of the pixels. generate runs asynchronously and
                // reports back through onGenerated.
                Palette.from(BitmapUtil.scaleBitmap(bitmap, 0.1f)).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(@Nullable Palette palette) {
                        // With no palette, the default rounded background is restored rather than
                        // keeping whatever was there.
                        if (palette != null) {
                            int color = BitmapUtil.getPaletteColor(palette, 1);
                            Drawable paletteBg =
                                    ResourceUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), color);
                            setBackground(paletteBg);
                        } else {
                            setBackground(roundBackground);
                        }
                    }
                });
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                // When the loader delivers a drawable instead of a bitmap, no colour is extracted
                // and the default rounded background is used.
                setBackground(roundBackground);
            }
        });
    }

    /**
     * book must be non-null. Its coverUrl is read unless isTransparent is true.
     */
    public void bindBook(SimpleBookBean book, int score, boolean isTransparent) {
        bookInfoView.setBook(book);
        starTextView.setScore(score);
        // The non-transparent path only starts the cover load. It does not undo the hiding,
        // margins or disabling done in the transparent branch.
        if (!isTransparent) {
            loadCoverBackground(book.coverUrl);
        } else {
            bookInfoView.setVisibility(View.GONE);
            dividedLine.setVisibility(View.GONE);
            // Drops the side padding on the score text because, with the book card hidden, the
            // score sits flush with its container.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)starTextView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            starScoreLayout.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
            setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
            starTextView.prefixView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
            // This cast requires the view to already have LinearLayout.LayoutParams, that is, to
            // be attached inside a LinearLayout before bindBook is called.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.getLayoutParams();
            params.topMargin = 0;
            params.bottomMargin = 0;
            // Disables the whole card, so it no longer responds as enabled in the transparent
            // variant.
            setEnabled(false);
        }
    }
}
