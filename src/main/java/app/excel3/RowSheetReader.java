/*
 * Reads each row of the clamped range as a raw value list. Empty rows are skipped unless
 * ignoreEmpty is false. When convertFirstRow is set, the first row of the range is turned into
 * header strings, with aliases applied and blank cells replaced by column letters.
 */
package app.excel3;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;

import cn.hutool.core.convert.Convert;

/**
 * 将表页数据读成 {@code List<List<Object>>}。
 */
public class RowSheetReader extends AbstractSheetReader<List<List<Object>>> {

    //-------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------

    public final boolean convertFirstRow;


    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public RowSheetReader(int startRow, int endRow, boolean convertFirstRow) {
        super(startRow, endRow);
        this.convertFirstRow = convertFirstRow;
    }


    //-------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------

    @Override
    public List<List<Object>> read(Sheet sheet) {
        List<List<Object>> records = new ArrayList<>();
        int beginRow = Math.max(startRow, sheet.getFirstRowNum());
        int endRow = Math.min(this.endRow, sheet.getLastRowNum());
        for (int rowIndex = beginRow; rowIndex <= endRow; rowIndex++) {
            List<Object> record = readRow(sheet, rowIndex);
            if (CollUtil.isNotEmpty(record) || !ignoreEmpty) {
                // The test is against beginRow, so conversion happens only when the range's first
                // row is kept. If that row is empty and skipped, no row is converted.
                if (convertFirstRow && rowIndex == beginRow) {
                    // Convert.toList copies the header strings into a List<Object>, so the row has
                    // the same element type as the others.
                    record = Convert.toList(Object.class, toHeaders(record));
                }
                records.add(record);
            }
        }
        return records;
    }
}
