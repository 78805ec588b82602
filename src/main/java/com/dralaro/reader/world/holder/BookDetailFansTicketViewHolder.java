/*
 * Holder that puts a BookDetailFansTicketItemView in the list for FansTicketInfo data, reporting
 * "fansTicket" as its skin key.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;

import i6.FansTicketInfo;

public class BookDetailFansTicketViewHolder extends SkinBaseHolder<BookDetailFansTicketItemView, FansTicketInfo> {

    public BookDetailFansTicketViewHolder(@NonNull BookDetailFansTicketItemView itemView) {
        super(itemView);
    }

    @Override
    public String getSkinKey() {
        return "fansTicket";
    }
}
