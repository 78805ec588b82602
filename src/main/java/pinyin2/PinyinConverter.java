package pinyin2;

import com.github.promeg.pinyinhelper.Pinyin;

import pinyin.PinyinDefaults;
import pinyin.PinyinConversion;

public class PinyinConverter implements PinyinConversion {

  /**
   * Pinyin.init is static, so every new converter re-initialises the library for all instances,
   * not just this one.
   */
  public PinyinConverter() {
    this(null);
  }


  @Override
  public String toPinyin(char character) {
    // Characters the library does not treat as Chinese come back unchanged.
    if (!Pinyin.isChinese(character)) {
      return String.valueOf(character);
    }

      return Pinyin.toPinyin(character).toLowerCase();
  }

  @Override
  public String toPinyin(String text, String separator) {
    return Pinyin.toPinyin(text,separator).toLowerCase();
  }

  public PinyinConverter(Pinyin.Config config) {
    Pinyin.init(config);
  }
  @Override
  public char toFirstLetter(char character) {
    return PinyinDefaults.toFirstLetter(this, character);
  }

  @Override
  public String toFirstLetters(String pinyin, String separator) {
    return PinyinDefaults.toFirstLetters(this, pinyin, separator);
  }
}
