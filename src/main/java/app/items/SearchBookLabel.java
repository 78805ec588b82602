/*
 * Wraps a book search result so rich text can render it as a book tag.
 */
package app.items;

import com.dralaro.reader.ugc.model.bean.SearchBookBean;

import richtext.ReplacementRange;

public class SearchBookLabel implements ReplacementRange.TextSupplier {
    public static final String FORMAT = "<book id=%s name=%s></book>";

    public SearchBookBean book;

    public SearchBookLabel(SearchBookBean book) {
        this.book = book;
    }

    @Override
    public CharSequence get() {
        // Formats id and name as they are; e.g. id 42 with name Dune gives <book id=42
        // name=Dune></book>.
        return String.format(FORMAT, book.bookId, book.name);
    }
}
