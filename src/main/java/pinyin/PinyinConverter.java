/*
 * Hutool PinyinEngine backed by Bopomofo4j that produces pinyin without tone marks. First-letter
 * lookups use the interface's default methods.
 */
package pinyin;

import com.rnkrsoft.bopomofo4j.Bopomofo4j;
import com.rnkrsoft.bopomofo4j.ToneType;

import cn.hutool.extra.pinyin.PinyinEngine;

public class PinyinConverter implements PinyinEngine {

    public PinyinConverter() {
        Bopomofo4j.local();
    }

    @Override
    public char getFirstLetter(char c) {
        return PinyinEngine.super.getFirstLetter(c);
    }

    @Override
    public String getFirstLetter(String input, String mode) {
        return PinyinEngine.super.getFirstLetter(input, mode);
    }

    @Override
    public String getPinyin(char c) {
        // A single char is converted as a one-character string with an empty separator.
        return Bopomofo4j.pinyin(String.valueOf(c), ToneType.WITHOUT_TONE, Boolean.FALSE, Boolean.FALSE, "");
    }

    @Override
    public String getPinyin(String text, String separator) {
        // separator is placed between the syllables of text.
        return Bopomofo4j.pinyin(text, ToneType.WITHOUT_TONE, Boolean.FALSE, Boolean.FALSE, separator);
    }
}
