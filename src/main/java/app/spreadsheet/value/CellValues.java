package app.spreadsheet.value;

import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.RichTextString;

import app.spreadsheet.CellValue;

/**
 * Factory for creating CellValue implementations based on input type.
 * Acts as dispatcher to route different types to appropriate handlers.
 * 
 * Handles: String, Number, Boolean, Date, Calendar, Temporal, RichText, Hyperlink, CellValue
 */
public class CellValues {

  /**
   * Create appropriate CellValue implementation for the given value.
   * Returns one of:
   * - EmptyCellValue for null
   * - Pass-through for CellValue
   * - Type-specific wrappers for other types
   * - CharSequenceCellValue as fallback
   * 
   * @param value The value to be written to a cell
   * @return CellValue that knows how to write this value
   */
  public static CellValue of(Object value) {
    // Null maps to the shared empty value, which writes an empty string rather than leaving the
    // cell untouched.
    if (value == null) {
      return EmptyCellValue.INSTANCE;
    }
    // Checked before the type cases so an existing CellValue, such as EscapedTextCellValue, is
    // returned as is and not rewrapped as text.
    if (value instanceof CellValue) {
      return (CellValue) value;
    }
    if (value instanceof Date) {
      return new DateCellValue((Date) value);
    }
    if (value instanceof TemporalAccessor) {
      return new TemporalCellValue((TemporalAccessor) value);
    }
    if (value instanceof Calendar) {
      return new CalendarCellValue((Calendar) value);
    }
    if (value instanceof Boolean) {
      return new BooleanCellValue((Boolean) value);
    }
    if (value instanceof RichTextString) {
      return new RichTextCellValue((RichTextString) value);
    }
    if (value instanceof Number) {
      return new NumberCellValue((Number) value);
    }
    if (value instanceof Hyperlink) {
      return new HyperlinkCellValue((Hyperlink) value);
    }
    // Anything else, including String, is written as its toString() text, without the _xHHHH_
    // escape handling.
    return new CharSequenceCellValue(value.toString());
  }
}
