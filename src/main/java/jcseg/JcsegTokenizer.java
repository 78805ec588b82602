/*
 * Adapts a Jcseg segmenter to Hutool's TokenizerEngine: parse feeds the text into the segmenter
 * and returns a JcsegWordIterator that pulls words from that same segmenter.
 */
package jcseg;

import cn.hutool.extra.tokenizer.Result;
import cn.hutool.extra.tokenizer.TokenizerEngine;

import cn.hutool.extra.tokenizer.TokenizerException;

import cn.hutool.core.util.StrUtil;

import java.io.IOException;
import java.io.StringReader;

import org.lionsoul.jcseg.ISegment;
import org.lionsoul.jcseg.dic.ADictionary;
import org.lionsoul.jcseg.dic.DictionaryFactory;
import org.lionsoul.jcseg.segmenter.SegmenterConfig;

/**
 * Jcseg 引擎封装
 *
 */
public class JcsegTokenizer implements TokenizerEngine {

    public final ISegment segmenter;

    // ------------------------------------------------------------------------- Constructor start

    /**
     * 构造<br>
     * 使用默认配置文件
     */
    public JcsegTokenizer() {
        // The default setup builds a complex-mode segmenter over the shared singleton dictionary.
        final SegmenterConfig config = new SegmenterConfig(true);
        final ADictionary dic = DictionaryFactory.createSingletonDictionary(config);
        segmenter = ISegment.COMPLEX.factory.create(config, dic);
    }

    /**
     * 构造
     *
     * @param segmenter Jcseg的分析器对象
     */
    public JcsegTokenizer(ISegment segmenter) {
        this.segmenter = segmenter;
    }
    // ------------------------------------------------------------------------- Constructor end

    @Override
    public Result parse(CharSequence text) {
        try {
            // Null text is read as empty. The segmenter is reset in place, so a new parse restarts
            // any Result still being read from an earlier call.
            this.segmenter.reset(new StringReader(StrUtil.nullToEmpty(text)));
        } catch (IOException e) {
            throw new TokenizerException(e);
        }
        return new JcsegWordIterator(this.segmenter);
    }
}
