package app.tokenizer;

import cn.hutool.extra.tokenizer.TokenizerException;
import cn.hutool.extra.tokenizer.Word;
import cn.hutool.extra.tokenizer.engine.analysis.AnalysisWord;

import java.io.IOException;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

import cn.hutool.extra.tokenizer.AbstractResult;

/**
 * {@link TokenStream} 中的单词实现
 *
 */
public class TokenStreamWords extends AbstractResult {

    public final TokenStream stream;

    private boolean finished;

    public TokenStreamWords(TokenStream stream) {
        this.stream = stream;
    }

    @Override
    public Word nextWord() {
        if (this.finished) {
            return null;
        }
        try {
            // Null is returned once incrementToken() reports no more tokens, which marks the end
            // of the words; the stream is then ended and closed. Stream IO errors surface as the
            // unchecked TokenizerException.
            if (this.stream.incrementToken()) {
                return new AnalysisWord(this.stream.getAttribute(CharTermAttribute.class));
            }
            this.finished = true;
            try {
                this.stream.end();
            } finally {
                this.stream.close();
            }
        } catch (IOException e) {
            throw new TokenizerException(e);
        }
        return null;
    }
}
