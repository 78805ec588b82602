/*
 * Pulls words one at a time from a Jcseg segmenter and wraps each one as a Hutool Word.
 */
package jcseg;

import cn.hutool.extra.tokenizer.AbstractResult;

import cn.hutool.extra.tokenizer.TokenizerException;
import cn.hutool.extra.tokenizer.Word;
import cn.hutool.extra.tokenizer.engine.jcseg.JcsegWord;

import java.io.IOException;

import org.lionsoul.jcseg.ISegment;
import org.lionsoul.jcseg.IWord;

public class JcsegWordIterator extends AbstractResult {

    public final ISegment segmenter;

    /**
     * @param segmenter 分析器
     */
    public JcsegWordIterator(ISegment segmenter) {
        this.segmenter = segmenter;
    }

    @Override
    public Word nextWord() {
        IWord wrappedWord;
        try {
            wrappedWord = this.segmenter.next();
        } catch (IOException e) {
            throw new TokenizerException(e);
        }

        // Null from the segmenter means the text is used up, and it is passed on as null to end
        // the iteration.
        if (null == wrappedWord) {
            return null;
        }
        return new JcsegWord(wrappedWord);
    }
}
