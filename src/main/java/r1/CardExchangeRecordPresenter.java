/*
 * Supplies ListPresenter with the URL, list key and per-row parsing for the card gift exchange
 * record list, turning each JSON row into an ExchangeRecord.
 */
package r1;

import androidx.annotation.NonNull;

import app.api.ApiEndpoints;
import app.list.ListPresenter;
import app.recycler.ListItem;

import com.dralaro.reader.card.ui.fragment.CardExchangeRecordFragment;

import net.ellazo.Param;

import org.json.JSONObject;

import q1.ExchangeRecord;

/**
 * 卡牌礼品兑换记录：分页读取 cardGiftRecordsUrl 的 "items"，"hasNext" 为 false 时结束。
 */
public class CardExchangeRecordPresenter extends ListPresenter<CardExchangeRecordFragment> {

    @Override
    public String getUrl() {
        return ApiEndpoints.cardGiftRecordsUrl;
    }

    @Override
    public boolean isLastPage(@NonNull JSONObject json, int count) {
        // A missing hasNext counts as false, so a response without it ends paging.
        return !json.optBoolean("hasNext", false);
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject json) {
        ExchangeRecord record = new ExchangeRecord();
        // Rows are bound by CardExchangeRecordHolder, registered as type 1.
        record.viewType = 1;
        // Server keys differ from field names: giftName and giftPic fill name and picUrl, and time
        // stays a raw long for getTimeText.
        record.name = json.optString("giftName");
        record.picUrl = json.optString("giftPic");
        record.source = json.optString("source");
        record.status = json.optString("status");
        record.expressNum = json.optString("expressNum");
        record.time = json.optLong("time");
        // The cast is unchecked; callers must expect an ExchangeRecord as T.
        return (T) record;
    }

    @Override
    public String getListKey() {
        return "items";
    }

    @Override
    public Param[] getDefaultParams() {
        return null;
    }
}
