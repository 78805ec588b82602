/*
 * Adapts a HanLP Segment to the WordTokenizer interface: tokenize turns the text into a String,
 * segments it, and wraps the term list in a HanLPWordIterator.
 */
package app.tokenizer2;

import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.tokenizer.Result;
import app.tokenizer.WordTokenizer;

import com.hankcs.hanlp.HanLP;
import com.hankcs.hanlp.seg.Segment;

/**
 * 《HanLP：汉语言处理包》分词封装
 */
public class HanLPTokenizer implements WordTokenizer {
	public final Segment segment;

	/**
	 * 构造
	 */
	public HanLPTokenizer() {
		// Uses HanLP's default segmenter.
		this(HanLP.newSegment());
	}

	/**
	 * 构造
	 *
	 * @param segment HanLP Segment分词对象
	 */
	public HanLPTokenizer(Segment segment) {
		this.segment = segment;
	}

	@Override
	public Result tokenize(CharSequence text) {
		return new HanLPWordIterator(this.segment.seg(StrUtil.str(text)));
	}

}
