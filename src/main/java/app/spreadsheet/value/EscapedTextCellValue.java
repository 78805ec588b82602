package app.spreadsheet.value;

import cn.hutool.core.util.StrUtil;

import java.util.regex.Pattern;

import cn.hutool.core.util.ReUtil;

/**
 * String cell value with Excel escape sequence handling.
 * Excel escapes special characters using pattern: _x[hex]_
 * This class ensures strings don't accidentally contain escape patterns.
 */
public class EscapedTextCellValue extends CharSequenceCellValue {
  
  public static final Pattern ESCAPE_PATTERN = Pattern.compile("_x[0-9A-Fa-f]{4}_");

  public EscapedTextCellValue(CharSequence value) {
    super(escape(StrUtil.str(value)));
  }

  /**
   * Escape Excel escape sequences in the string.
   * Prefixes each "_xHHHH_" pattern with "_x005F" so it is kept literally.
   * 
   * @param value String to escape
   * @return Escaped string
   */
  public static String escape(String value) {
    // Skips the regex when no "_x" is present; null passes through unchanged.
    if (value == null || !value.contains("_x")) {
      return value;
    }
    // Example: "a_x0041_b" becomes "a_x005F_x0041_b", which Excel reads back as the literal
    // "_x0041_".
    return ReUtil.replaceAll(value, ESCAPE_PATTERN, "_x005F$0");
  }
}
