/*
 * Binds an ExchangeRecord to a row inflated from item_card_exchange_record. onInitView looks up
 * the row's views once, styles the rounded content background and the copy icon, and records the
 * picture size from the layout. bindData then loads the picture at that size and fills the text
 * fields. For shipped records, it also shows the express number with a tap-to-copy action.
 */
package com.dralaro.reader.card.ui.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import com.dralaro.utils.DeviceUtil;
import util.DrawableUtil;

import q1.ExchangeRecord;

import app.permission.ToastUtil;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

/**
 * Names the layout this holder works with. Every id looked up in onInitView must exist in it, or
 * findViewById returns null and the later calls throw.
 */
@HolderLayoutId(R.layout.item_card_exchange_record)
public class CardExchangeRecordHolder extends BaseXmlHolder<ExchangeRecord> {
    public RoundImageView picView;
    public TextView       nameView;
    public TextView       timeView;
    public TextView       sourceView;
    public TextView       statusView;
    public TextView       numView;
    public LinearLayout   numLayout;
    /**
     * Read from the picture's layout width and used for both decode dimensions. The layout
     * therefore needs a fixed width rather than MATCH_PARENT or WRAP_CONTENT, whose constants are
     * negative.
     */
    public int            picSize;
    private String        boundPicUrl;

    public CardExchangeRecordHolder(@NonNull ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        ViewGroup content = itemView.findViewById(R.id.card_exchange_record_content);
        content.setBackground(DrawableUtil.createRoundDrawable(ResourceUtil.getColor(R.color.Bg_ContentCard),
            UiConstants.CORNER_RADIUS));
        picView = itemView.findViewById(R.id.card_exchange_record_pic);
        picView.setRadius(UiConstants.CARD_VERTICAL_PADDING);
        picSize = picView.getLayoutParams().width;
        nameView = itemView.findViewById(R.id.card_exchange_record_name);
        timeView = itemView.findViewById(R.id.card_exchange_record_time);
        sourceView = itemView.findViewById(R.id.card_exchange_record_source);
        statusView = itemView.findViewById(R.id.card_exchange_record_status);
        numView = itemView.findViewById(R.id.card_exchange_record_num);
        numLayout = itemView.findViewById(R.id.ll_num);
        ImageView copyView = itemView.findViewById(R.id.iv_copy);
        copyView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_copy, ResourceUtil.getColor(R.color.Text_40)));
    }

    @Override
    public void bindData(ExchangeRecord data, int position) {
        if (data == null) {
            return;
        }

        final ExchangeRecord record = data;
        // Remembers which URL this row now shows. onBitmapLoaded drops a load that finishes after
        // the row has been rebound to another URL.
        boundPicUrl = data.picUrl;
        ImageLoader.loadPathFull(data.picUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String picUrl, @NonNull Bitmap result) {
                // The comparison is by URL, so two consecutive records with the same URL both
                // accept the bitmap.
                if (TextUtils.equals(boundPicUrl, picUrl)) {
                    picView.setImageBitmap(result);
                }
            }

            @Override
            public void onDrawableLoaded(String picUrl, @Nullable Drawable errorDrawable) {

            }
        }, picSize, picSize, ImageLoader.getDefaultConfig());

        nameView.setText(data.name);
        timeView.setText(data.getTimeText());
        sourceView.setText(data.source);
        int statusColor;
        // 已发货显示物流单号
        if (TextUtils.equals("已发货", data.status)) {
            // Shipped records get a distinct status colour and a visible number row. Its click
            // listener copies this record's express number to the clipboard and shows a
            // confirmation toast.
            statusColor = ResourceUtil.getColor(R.color.Text_16);
            numView.setText(ResourceUtil.getString(R.string.exchange_express_num, data.expressNum));
            numLayout.setVisibility(View.VISIBLE);
            numLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    DeviceUtil.copyToClipboard(record.expressNum);
                    ToastUtil.showToast(ResourceUtil.getString(R.string.express_copy_success));
                }
            });
        } else {
            // Every other status hides the number row, so its copy action cannot be reached on a
            // recycled row.
            statusColor = ResourceUtil.getColor(R.color.CardColor_Dark);
            numLayout.setVisibility(View.GONE);
        }
        statusView.setText(data.status);
        statusView.setTextColor(statusColor);
    }
}
