/*
 * Builds the plain output string for mention-edited text. Each ReplacementRange's slice of the
 * original is replaced with its supplier's text, taken in start order.
 */
package richtext;

import java.util.ArrayList;
import java.util.Collections;

public class MentionFormatter extends SpanManager {
    public CharSequence formatText(String originalText) {
        if (isEmpty()) {
            return originalText;
        }
        int lastIndex = 0;

        ArrayList<? extends TextRange> ranges = getRanges();
        // Sorts the manager's own list in place. Example: "hi @Bob!" with a range 3..7 supplying
        // "<u1>" gives "hi <u1>!".
        Collections.sort(ranges);

        StringBuilder formattedText = new StringBuilder("");
        CharSequence replacedText;
        for (TextRange range : ranges) {
            if (range instanceof ReplacementRange) {
                replacedText = ((ReplacementRange) range).getListener().get();
                formattedText.append(originalText.substring(lastIndex, range.getStart()))
                        .append(replacedText);
                lastIndex = range.getEnd();
            }
        }
        formattedText.append(originalText.substring(lastIndex));
        return formattedText.toString();
    }
}
