package pinyin;

import com.rnkrsoft.bopomofo4j.Bopomofo4j;
import com.rnkrsoft.bopomofo4j.ToneType;

import pinyincore.PinyinDefaults;
import pinyincore.PinyinConversion;

public class PinyinConverter implements PinyinConversion {

    public PinyinConverter() {
        // Runs once per converter instance, before any of the conversion methods below can be
        // called.
        Bopomofo4j.local();
    }

    @Override
    public char convertChar(char c) {
        return PinyinDefaults.convertChar(this, c);
    }

    @Override
    public String convertString(String input, String mode) {
        return PinyinDefaults.convertString(this, input, mode);
    }

    @Override
    public String charToPinyin(char c) {
        // The char is passed as a one-character string. Tones are dropped, and the empty separator
        // means a single syllable gets no padding.
        return Bopomofo4j.pinyin(String.valueOf(c), ToneType.WITHOUT_TONE, Boolean.FALSE, Boolean.FALSE, "");
    }

    @Override
    public String stringToPinyin(String text, String separator) {
        // Uses the same settings as charToPinyin, but the caller's separator is placed between
        // syllables.
        return Bopomofo4j.pinyin(text, ToneType.WITHOUT_TONE, Boolean.FALSE, Boolean.FALSE, separator);
    }
}
