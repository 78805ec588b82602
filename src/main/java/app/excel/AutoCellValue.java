/*
 * Converts a numeric cell into the Java value it shows: date-formatted cells become a time of day
 * or a date, whole numbers under a format with no decimal point become Long, and everything else
 * becomes a double.
 */
package app.excel;

import java.time.LocalDateTime;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.util.NumberToTextConverter;

import cn.hutool.poi.excel.ExcelDateUtil;

import cn.hutool.poi.excel.cell.CellValue;

import cn.hutool.core.date.DateUtil;

public class AutoCellValue implements CellValue<Object> {

    public final Cell cell;

    public AutoCellValue(Cell cell) {
        this.cell = cell;
    }

    @Override
    public Object getValue() {
        double value = cell.getNumericCellValue();

        final CellStyle style = cell.getCellStyle();
        if (style != null) {
            if (ExcelDateUtil.isDateFormat(cell)) {
                LocalDateTime date = cell.getLocalDateTimeCellValue();
                // a time-only value lies in the year 1899
                if (1899 == date.getYear()) {
                    return date.toLocalTime();
                } else {
                    return DateUtil.date(date);
                }
            } else {
                String format = style.getDataFormatString();
                // a format without a decimal point yields a whole number
                if (format != null && format.indexOf('.') < 0) {
                    long longVal = (long) value;
                    // The round trip through long keeps only exact integers, e.g. 42.0 under "0"
                    // or General returns 42L, while 42.5 falls through to the double path.
                    if (longVal == value) {
                        return longVal;
                    }
                }
            }
        }

        // Parsing Excel's own text form back trims binary noise, so 0.30000000000000004 comes back
        // as 0.3.
        return Double.parseDouble(NumberToTextConverter.toText(value));
    }
}
