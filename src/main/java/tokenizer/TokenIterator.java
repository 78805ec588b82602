/*
 * Presents a segmented word list as Hutool's Result, wrapping each word in a WordWord only when
 * next is called. iterator returns this same object, so a second pass sees no words.
 */
package tokenizer;

import cn.hutool.extra.tokenizer.engine.word.WordWord;

import java.util.Iterator;
import java.util.List;

import cn.hutool.extra.tokenizer.Result;


public class TokenIterator implements Result {

    public final Iterator<org.apdplat.word.segmentation.Word> words;

    public TokenIterator(List<org.apdplat.word.segmentation.Word> words) {
        this.words = words.iterator();
    }

    @Override
    public cn.hutool.extra.tokenizer.Word next() {
        return new WordWord(words.next());
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public Iterator iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return words.hasNext();
    }

    @Override
    public void remove() {
        // Removes the last returned word from the list the constructor received.
        words.remove();
    }

}
