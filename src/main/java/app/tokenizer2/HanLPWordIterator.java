/*
 * Presents a list of HanLP terms as a Result that is its own iterator, turning each term into a
 * HanLPWord only when next is called.
 */
package app.tokenizer2;

import cn.hutool.extra.tokenizer.Word;
import cn.hutool.extra.tokenizer.engine.hanlp.HanLPWord;

import com.hankcs.hanlp.seg.common.Term;

import cn.hutool.extra.tokenizer.Result;

import java.util.Iterator;
import java.util.List;


/**
 * HanLP分词结果封装为Word迭代器
 */
public class HanLPWordIterator implements Result {
	public Iterator<Term> termIterator;

	public HanLPWordIterator(List<Term> wordList) {
		this.termIterator = wordList.iterator();
	}

	@Override
	public Iterator<Word> iterator() {
		// Returns itself rather than a fresh iterator, so a result can be walked once; a second
		// loop sees no elements.
		return this;
	}

	@Override
	public boolean hasNext() {
		return termIterator.hasNext();
	}

	@Override
	public Word next() {
		return new HanLPWord(termIterator.next());
	}

	@Override
	public void remove() {
		this.termIterator.remove();
	}

}
