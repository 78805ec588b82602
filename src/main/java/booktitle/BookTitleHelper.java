package booktitle;

import android.text.TextUtils;
import android.widget.TextView;

import app.model.BookInfo;

/**
 * The author line under a book title: the author, and the category when asked for, shortened with
 * an ellipsis to the given width.
 */
public class BookTitleHelper {

    public static void bind(TextView textView, BookInfo book, int maxWidth, boolean withCategory) {
        if (textView == null || book == null) {
            return;
        }
        String text = book.author == null ? "" : book.author;
        if (withCategory && !TextUtils.isEmpty(book.category)) {
            text = TextUtils.isEmpty(text) ? book.category : text + " · " + book.category;
        }
        CharSequence shown = maxWidth > 0
                ? TextUtils.ellipsize(text, textView.getPaint(), maxWidth, TextUtils.TruncateAt.END)
                : text;
        textView.setText(shown);
    }
}
