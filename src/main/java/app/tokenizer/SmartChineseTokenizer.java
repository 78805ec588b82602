/*
 * Binds AnalyzerTokenizer to a new SmartChineseAnalyzer, so parse splits text with Lucene's
 * smartcn Chinese analyzer.
 */
package app.tokenizer;

import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;

/**
 * lucene的&quot;smartcn&quot; 中文分词器
 *
 */
public class SmartChineseTokenizer extends AnalyzerTokenizer {

    public SmartChineseTokenizer() {
        super(new SmartChineseAnalyzer());
    }
}
