/*
 * Holds VIP products and fee records for one viewType66 row, linking them where a product's
 * vipLevel equals a record's bookId. The constructor removes products that have no matching
 * record, editing the caller's topics list in place. getBooksForTopic then gathers the records for
 * one product.
 */
package app.view.item;

import android.text.TextUtils;

import java.util.ArrayList;

import app.feed.ViewTypes;
import app.fee2.FeeInfo2;
import app.recycler.ListItem;

public class BookGroupItem extends ListItem {
    public ArrayList<VipProduct> topics;
    public ArrayList<FeeInfo2> books;

    public BookGroupItem(ArrayList<VipProduct> topics, ArrayList<FeeInfo2> books) {
        this.topics = topics;
        this.books = books;
        this.viewType = ViewTypes.viewType66;

        // 删除在 books 中没有对应条目的 topic
        if (topics != null && books != null) {
            // For example, records with bookIds a, b, a give the distinct list [a, b]. Topics with
            // vipLevel b, c, a then lose c and keep b and a. Looping backward lets remove(i) run
            // without skipping the next entry.
            ArrayList<String> bookIds = new ArrayList<>();
            for (int i = 0; i < books.size(); i++) {
                String bookId = books.get(i).bookId;
                if (!bookIds.contains(bookId)) {
                    bookIds.add(bookId);
                }
            }

            for (int i = topics.size() - 1; i >= 0; i--) {
                if (!bookIds.contains(topics.get(i).vipLevel)) {
                    topics.remove(i);
                }
            }
        }
    }

    /**
     * 返回属于第 position 个 topic 的 books，并写入该 topic 的 productId
     */
    public ArrayList<FeeInfo2> getBooksForTopic(int position) {
        ArrayList<FeeInfo2> bookForTopic = new ArrayList<>();
        if (topics == null || books == null || topics.size() <= position) {
            return bookForTopic;
        }

        for (FeeInfo2 book : books) {
            if (TextUtils.equals(book.bookId, topics.get(position).vipLevel)) {
                // This writes into the shared records, so a record that matches two topics keeps
                // the productId of whichever topic was asked for last.
                book.productId = topics.get(position).id;
                bookForTopic.add(book);
            }
        }

        return bookForTopic;
    }

}
