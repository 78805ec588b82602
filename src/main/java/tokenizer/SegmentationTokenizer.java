/*
 * Hutool tokenizer backed by a word-segmentation Segmentation. The constructors chain down to the
 * one taking a segmenter: the default uses bidirectional maximum matching, and the algorithm form
 * gets an instance from SegmentationFactory. parse passes the text through StrUtil.str, segments
 * it in one call and hands the word list to TokenIterator.
 */
package tokenizer;

import cn.hutool.extra.tokenizer.Result;
import cn.hutool.extra.tokenizer.TokenizerEngine;

import cn.hutool.core.util.StrUtil;

import org.apdplat.word.segmentation.Segmentation;
import org.apdplat.word.segmentation.SegmentationAlgorithm;
import org.apdplat.word.segmentation.SegmentationFactory;

public class SegmentationTokenizer implements TokenizerEngine {

      public final Segmentation segmenter;

      /**
       * 构造
       */
      public SegmentationTokenizer() {
          this(SegmentationAlgorithm.BidirectionalMaximumMatching);
      }

      public SegmentationTokenizer(SegmentationAlgorithm algorithm) {
          this(SegmentationFactory.getSegmentation(algorithm));
      }

      public SegmentationTokenizer(Segmentation segmenter) {
          this.segmenter = segmenter;
      }

      @Override
      public Result parse(CharSequence text) {
          return new TokenIterator(this.segmenter.seg(StrUtil.str(text)));
      }



}
