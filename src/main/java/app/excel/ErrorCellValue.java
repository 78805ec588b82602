/*
 * Turns the error code stored in a formula-error cell into Excel's error text, such as #DIV/0!.
 */
package app.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaError;

import cn.hutool.poi.excel.cell.CellValue;

public class ErrorCellValue implements CellValue<String> {

    public final Cell cell;

    public ErrorCellValue(Cell cell) {
        this.cell = cell;
    }

    @Override
    public String getValue() {
        FormulaError error = FormulaError.forInt(cell.getErrorCellValue());
        return error == null ? "" : error.getString();
    }
}
