/*
 * Adapts the Pinyin library to Hutool's PinyinEngine. Construction calls Pinyin.init with the
 * given config (the no-argument form passes null), conversions lowercase the library's output, and
 * the first-letter methods use the interface defaults.
 */
package pinyin2;

import com.github.promeg.pinyinhelper.Pinyin;

import cn.hutool.extra.pinyin.PinyinEngine;

public class PinyinConverter implements PinyinEngine {

  public PinyinConverter() {
    this(null);
  }


  @Override
  public String getPinyin(char character) {
    // Non-Chinese characters come back unchanged, e.g. 'a' gives "a".
    if (!Pinyin.isChinese(character)) {
      return String.valueOf(character);
    }

      return Pinyin.toPinyin(character).toLowerCase();
  }

  @Override
  public String getPinyin(String text, String separator) {
    return Pinyin.toPinyin(text,separator).toLowerCase();
  }

  public PinyinConverter(Pinyin.Config config) {
    Pinyin.init(config);
  }
  @Override
  public char getFirstLetter(char character) {
    return PinyinEngine.super.getFirstLetter(character);
  }

  @Override
  public String getFirstLetter(String pinyin, String separator) {
    return PinyinEngine.super.getFirstLetter(pinyin, separator);
  }
}
