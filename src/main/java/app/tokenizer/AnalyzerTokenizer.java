/*
 * Adapts a Lucene Analyzer to Hutool's TokenizerEngine: parse opens a token stream over the text
 * under field name "text", resets it and wraps it in TokenStreamWords, which pulls words lazily.
 */
package app.tokenizer;

import cn.hutool.extra.tokenizer.TokenizerException;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

import cn.hutool.extra.tokenizer.Result;
import cn.hutool.extra.tokenizer.TokenizerEngine;

import cn.hutool.core.util.StrUtil;

/**
 * {@link Analyzer}分词器实现
 *
 */
public class AnalyzerTokenizer implements TokenizerEngine {

    public final Analyzer analyzer;

    public AnalyzerTokenizer(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public Result parse(CharSequence text) {
        TokenStream stream;
        try {
            stream = this.analyzer.tokenStream("text", StrUtil.str(text));
            // Lucene requires reset() before the first incrementToken(); IO failures here surface
            // as the unchecked TokenizerException.
            stream.reset();
        } catch (IOException e) {
            throw new TokenizerException(e);
        }

        return new TokenStreamWords(stream);
    }
}
