/*
 * Collects the values of one column across the row range, clamped to the sheet's bounds, into a
 * list. Null cell values are dropped unless ignoreEmpty is false.
 */
package app.excel3;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import cn.hutool.poi.excel.cell.CellUtil;

/**
 * 将表页中的指定的列读成 {@code List<Object>}。
 */
public class ColumnSheetReader extends AbstractSheetReader<List<Object>> {

    //-------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------

    /**
     * 列索引，0-based。
     */
    public final int column;


    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public ColumnSheetReader(int column, int startRow, int endRow) {
        super(startRow, endRow);
        this.column = column;
    }


    //-------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------

    @Override
    public List<Object> read(Sheet sheet) {
        List<Object> result = new ArrayList<>();
        // The configured range is clamped to rows that exist, e.g. startRow 0 and endRow 100 on a
        // sheet whose rows run 2 to 50 reads rows 2 through 50.
        int beginRow = Math.max(startRow, sheet.getFirstRowNum());
        int endRow = Math.min(this.endRow, sheet.getLastRowNum());
        for (int rowIndex = beginRow; rowIndex <= endRow; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            // The column index is the same for every row, and cellConverter is applied when the
            // cell value is read.
            Cell cell = CellUtil.getCell(row, column);
            Object value = CellUtil.getCellValue(cell, cellConverter);
            // With ignoreEmpty false, empty cells are kept as nulls, so the result holds exactly
            // one element per row in the clamped range.
            if (value != null || !ignoreEmpty) {
                result.add(value);
            }
        }
        return result;
    }
}
