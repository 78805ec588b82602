/*
 * Draws a spacer row whose only content is a background set at creation: a vertical rounded rect
 * in the content-card colour with an 18dp radius. bindData changes nothing, so every bind leaves
 * the row as onInitView built it.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.reply.ChapterTopicListPresenter;

import app.ui.ImageHelper;

import app.items.SpacerItem;

@HolderLayoutId(R.layout.item_place_holder_height)
public class PlaceHolderHeightViewHolder extends BaseXmlHolder<SpacerItem> {

    public PlaceHolderHeightViewHolder(@NonNull ViewGroup parent, int viewType) {
        super(parent, viewType);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // Without a ChapterTopicListPresenter, the colour is requested with the reading theme off
        // and no skin.
        boolean isSkinDark = false;
        SimpleReadSkinInfo skinInfo = null;
        if (presenter instanceof ChapterTopicListPresenter) {
            isSkinDark = ((ChapterTopicListPresenter)presenter).isApplyThemeByReading();
            skinInfo = ((ChapterTopicListPresenter)presenter).skinInfo;
        }

        // The flag pair false, true is the reverse of the true, false that
        // ParagraphCardTopViewHolder passes when it builds its card top.
        Drawable drawable = ImageHelper.createVerticalRoundRect(ReadingUiHelper.getContentCardBgColor(isSkinDark, skinInfo), ResourceUtil.getDimen(R.dimen.dp_18), false, true);
        view.setBackground(drawable);
    }

    @Override
    public void bindData(SpacerItem spacerItem, int position) {

    }
}
