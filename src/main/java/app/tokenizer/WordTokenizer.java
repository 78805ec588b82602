package app.tokenizer;

import cn.hutool.extra.tokenizer.Result;

/**
 * Splits a text into words.
 */
public interface WordTokenizer {
    Result tokenize(CharSequence text);
}
