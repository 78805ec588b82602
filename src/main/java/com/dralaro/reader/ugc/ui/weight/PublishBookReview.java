/*
 * Lets the user rate a book while publishing. It shows the book's info card, an interactive star
 * bar with a text label for the chosen score, and a horizontal RecyclerView of tags backed by a
 * BaseAdapter. bindData fills the card and star bar from a BookTalkPublishBean, then starts an
 * asynchronous cover load whose palette colour becomes this view's rounded background. The label
 * is kept in step with the stars by calling setStarPointText, and getStarScore reads back whatever
 * the star bar currently holds.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.ui.holder.BookTagViewHolder;
import com.dralaro.reader.user.ui.widget.StarView;
import com.dralaro.reader.widget.view.CommonBookInfoView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.ui.BitmapUtil;

import app.ugc.UgcBeanParser;

public class PublishBookReview extends LinearLayout {

    public CommonBookInfoView bookInfoView;

    public TextView starEvalText;

    public StarView starView;

    public BaseAdapter adapter;

    /**
     * The three constructors do not chain; each repeats the orientation and initViews steps, so
     * any change to setup must be made in all three.
     */
    public PublishBookReview(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        initViews();
    }

    public PublishBookReview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        initViews();
    }

    public PublishBookReview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_book_review, this);
        bookInfoView = findViewById(R.id.book_info);
        starView = findViewById(R.id.publish_star);
        starEvalText = findViewById(R.id.publish_star_eval);
        // An interactive star bar lets the user change the score, so getStarScore can differ from
        // the starPoint passed to bindData.
        starView.setInteractive(true);

        RecyclerView listView = findViewById(R.id.publish_hor_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(manager);
        adapter = new BaseAdapter();
        // The tag adapter has only this one item type registered, so items added to it must report
        // that type to get a view holder.
        adapter.registerItemType(9, BookTagViewHolder.class);
        listView.setAdapter(adapter);

        // The book card gets a thin bordered, rounded background, set separately from the palette
        // background this view itself receives.
        Drawable bkg = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5),
                ResourceUtil.getColor(R.color.DividedLine), ResourceUtil.getDimen(R.dimen.dp_12),
                ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        bookInfoView.setBackground(bkg);
    }

    private void loadCoverBackground(String coverUrl) {
        ImageLoader.loadPathWithCallback(coverUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                // As elsewhere, the cover is shrunk to a tenth per side before palette analysis,
                // so a 600x800 bitmap becomes 60x80.
                Palette.from(BitmapUtil.scaleBitmap(bitmap, 0.1f)).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(@Nullable Palette palette) {
                        int color = BitmapUtil.getPaletteColor(palette, 1);
                        // This card uses an 18dp corner radius, larger than the 12dp used on the
                        // inner book card.
                        Drawable paletteBg = ResourceUtil.getShapeRoundBg(0, 0,
                                ResourceUtil.getDimen(R.dimen.dp_18), color);
                        setBackground(paletteBg);
                    }
                });
            }

            // Left empty, so a non-bitmap result keeps the current background.
            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

            }
        });
    }

    public int getStarScore() {
        return starView.getScore();
    }

    public void bindData(BookTalkPublishBean data) {
        // A null bean leaves the previous contents in place.
        if (data == null)
            return;

        bookInfoView.setBook(data);

        // The label and the star bar are both set from the same starPoint, so they start in step.
        setStarPointText(data.starPoint);
        starView.setScore(data.starPoint);

        loadCoverBackground(data.coverUrl);
    }

    public void setStarPointText(int score) {
        // A score of 0 means nothing has been chosen yet, so a tap prompt is shown in the faint
        // Text_16 colour. Any other score shows the label from UgcBeanParser.getStarTag in the
        // stronger Text_80 colour.
        starEvalText.setText(score == 0 ? ResourceUtil.getString(R.string.star_gently_click) : UgcBeanParser.getStarTag(score));
        starEvalText.setTextColor(ResourceUtil.getColor(score == 0 ? R.color.Text_16 : R.color.Text_80));
    }
}
