package app.tokenizer;

import cn.hutool.extra.tokenizer.TokenizerException;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

import segment.SegmentResult;
import segment.TextSegmenter;

import text.StringHelper;

/**
 * {@link Analyzer}分词器实现
 *
 */
public class AnalyzerTokenizer implements TextSegmenter {

    public final Analyzer analyzer;

    /**
     * Without this the stream would be null.
     */
    public AnalyzerTokenizer(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public SegmentResult tokenize(CharSequence text) {
        TokenStream stream;
        try {
            stream = this.analyzer.tokenStream("text", StringHelper.toStr(text));
            // Lucene requires reset() before the first incrementToken(). The stream is handed to
            // TokenStreamWords already reset, and that class never resets it.
            stream.reset();
        } catch (IOException e) {
            throw new TokenizerException(e);
        }

        return new TokenStreamWords(stream);
    }
}
