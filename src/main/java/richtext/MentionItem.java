/*
 * Supplies a mention's display text, its colour and its output supplier.
 */
package richtext;

public interface MentionItem {
    CharSequence charSequence();

    int color();

    ReplacementRange.TextSupplier formatData();
}
