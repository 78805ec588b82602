/*
 * Shows a horizontally scrolling row of picture tiles for one character of one book, as a bottom
 * panel driven by the base view. The base class builds the request from getRequestUrl and
 * getExtraItems. handleResponse turns the "items" array into picGroups, one insertId with its
 * ordered picture list per entry. measureContentHeight must run first because it creates the
 * scroll view and picContainer that onDataLoading and setExpanded use. setExpanded fills the
 * container once per load, and onDataLoading clears both data and tiles so the next expand
 * rebuilds them.
 */
package com.dralaro.reader.role.ui.view;

import presenter.RoleDetailPresenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.read.model.bean.AdAlbumItemBean;
import com.dralaro.reader.read.ui.widget.ReadMultiImageView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import request.RequestParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiEndpoints;

import constants.UiConstants;

import stats.StatsUtil;

import router.CardNavigator;

import app.image.ImageLoader;

import app.image.ImageCallback;

@SuppressLint("ViewConstructor")
public class RoleExcellentPicView extends RoleBottomAbstractView {
    public int bookId;
    public String actorId;

    public BKNHorizontalScrollView scrollView;
    public LinearLayout picContainer;
    public int itemHeight;

    public ArrayList<Pair<String,ArrayList<AdAlbumItemBean>>> picGroups;//ArrayList<Pair<insertId,ArrayList<图片列表>>>

    public RoleExcellentPicView(@NonNull Context context,
                                FragmentPresenter<?> presenter,
                                OnHideListener listener) {
        super(context, presenter, listener);
        // bookId and actorId are copied only from a RoleDetailPresenter; with any other presenter
        // they stay 0 and null and are sent that way in getExtraItems.
        if (presenter instanceof RoleDetailPresenter) {
            RoleDetailPresenter rolePresenter = (RoleDetailPresenter) presenter;
            this.bookId = rolePresenter.bookId;
            this.actorId = rolePresenter.actorId;
        }
    }

    @Override
    public boolean shouldLoadOnShow() {
        return false;
    }

    @Override
    public void onDataLoading() {
        // 重置数据
        picGroups = null;
        // With picGroups null, hasContent reports false, and an empty container lets setExpanded
        // rebuild the tiles from the next response.
        picContainer.removeAllViews();

    }

    @Override
    public RequestParam[] getExtraItems() {
        // Only the first page of up to 100 entries is requested, and no later page is fetched
        // anywhere here.
        return new RequestParam[]{
                RequestParam.of("bookId", String.valueOf(bookId)),
                RequestParam.of("actorId", actorId),
                RequestParam.of("page", "1"),
                RequestParam.of("size", "100"),
        };
    }

    @Override
    public String getRequestUrl() {
        return ApiEndpoints.picAlbumUrl;
    }

    @Override
    public String getTitleText() {
        return ResourceUtil.getString(R.string.excellent_pic);
    }

    @Override
    public boolean hasContent() {
        return picGroups != null;
    }

    @Override
    public int measureContentHeight(@NonNull FrameLayout layout) {
        // The same itemHeight is reused as every tile's height and as the image load height in
        // setExpanded.
        itemHeight = ResourceUtil.getDimen(R.dimen.dp_214);
        int margin = ResourceUtil.getDimen(R.dimen.dp_40);
        scrollView = new BKNHorizontalScrollView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        lp.gravity = Gravity.BOTTOM;
        lp.bottomMargin = margin;
        // The row is pinned to the bottom of the layout above a bottom margin, so the reserved
        // height returned below is margin plus row height.
        layout.addView(scrollView, lp);
        picContainer = new LinearLayout(getContext());
        picContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Every tile is added to picContainer, which is the scroll view's only child.
        scrollView.addView(picContainer);

        return margin + itemHeight;
    }

    @Override
    public boolean handleResponse(@NonNull JSONObject response) {
        // A new list is built on every response and true is always returned, so a response with no
        // "items" still leaves an empty, non-null picGroups.
        picGroups = new ArrayList<>();
        JSONArray array = response.optJSONArray("items");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                ArrayList<AdAlbumItemBean> pics = new ArrayList<>();
                // Null entries are skipped, but an entry with no cover and no picList still
                // becomes a group with an empty list, which setExpanded draws no tile for.
                if (object == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(object.optString("picUrl"))) {
                    // The cover picture, when present, always comes first in the group and is
                    // stored with -1 in the third argument.
                    pics.add(new AdAlbumItemBean(object.optString("picUrl"), "", -1));
                }
                JSONArray list = object.optJSONArray("picList");
                if (list != null && list.length() > 0) {
                    // picList is walked from the end, so a cover p with picList [a, b, c] yields
                    // the group [p, c, b, a].
                    for (int j = list.length() - 1; j >= 0; j--) {
                        JSONObject item = list.optJSONObject(j);
                        if (item == null) {
                            continue;
                        }
                        pics.add(new AdAlbumItemBean(item.optString("picUrl"), "", item.optInt("vertical")));
                    }
                }
                // optString returns an empty string when insertId is absent, so clicks can pass an
                // empty insertId.
                picGroups.add(Pair.create(object.optString("insertId"), pics));
            }
        }
        return true;
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Scroll position is reset on every call, whether expanding or collapsing.
        scrollView.scrollTo(0, 0);
        // Tiles are built only when data exists and the container is still empty, so repeated
        // calls do not add duplicates.
        if (picGroups != null && picContainer.getChildCount() <= 0) {
            int widthScreenRatio = ResourceUtil.getDimen(R.dimen.dp_120);
            for (int i = 0; i < picGroups.size(); i++) {
                Pair<String,ArrayList<AdAlbumItemBean>> pair = picGroups.get(i);
                final String insertId = pair.first;
                ArrayList<AdAlbumItemBean> pics = pair.second;
                LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(widthScreenRatio, itemHeight);
                // The first tile gets the edge margin on the left and the last tile gets it on the
                // right, so a single group gets it on both sides; every other side uses the item
                // margin.
                lpItem.leftMargin = (i == 0) ? UiConstants.EDGE_MARGIN : UiConstants.ITEM_MARGIN;
                lpItem.rightMargin = (i == picGroups.size() - 1) ? UiConstants.EDGE_MARGIN : UiConstants.ITEM_MARGIN;
                // Groups with several pictures get a multi-image tile, groups with exactly one get
                // a rounded image, and empty groups get no tile.
                if (pics.size() > 1) { // 多张
                    ReadMultiImageView multiImageView = new ReadMultiImageView(getContext());
                    multiImageView.enableFillBackground();
                    multiImageView.setCornerRadius(UiConstants.CORNER_RADIUS);
                    // The array keeps the cover-first, reversed-list order built in
                    // handleResponse.
                    AdAlbumItemBean[] itemBeans = pics.toArray(new AdAlbumItemBean[0]);
                    multiImageView.setItems(itemBeans);
                    picContainer.addView(multiImageView, lpItem);
                    multiImageView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                        @Override
                        public void onAvoidQuickClick(View v) {
                            trackCharacterClick("插图"+insertId,actorId);
                            CardNavigator.openIllustration(actorId,insertId);
                        }
                    });
                } else if (pics.size() == 1){ // 单张
                    RoundImageView imageView = new RoundImageView(getContext());
                    imageView.setRadiusAndStroke(UiConstants.CORNER_RADIUS, true);
                    imageView.enableFillColor();
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The image is requested at the tile's own width and height in ARGB_8888; a
                    // bitmap result is shown, and an onDrawableLoaded result hides the view
                    // instead.
                    ImageLoader.loadPathFull(pics.get(0).imageUrl, new ImageCallback() {
                        @Override
                        public void onBitmapLoaded(String url, @NonNull Bitmap bmp) {
                            imageView.setImageBitmap(bmp);
                        }

                        @Override
                        public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                            imageView.setVisibility(GONE);
                        }
                    }, widthScreenRatio, itemHeight, Bitmap.Config.ARGB_8888);
                    picContainer.addView(imageView, lpItem);
                    imageView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                        @Override
                        public void onAvoidQuickClick(View v) {
                            // Both tile types log the click and open the same illustration target
                            // from actorId and insertId.
                            trackCharacterClick("插图"+insertId,actorId);
                            CardNavigator.openIllustration(actorId,insertId);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends a single stats event carrying the character id and the button name.
     */
    private void trackCharacterClick(String buttonName,String characterId){
        StatsUtil.trackEvent("derive_characterClick",
                "characterId",characterId,
                "buttonName",buttonName);
    }
}
