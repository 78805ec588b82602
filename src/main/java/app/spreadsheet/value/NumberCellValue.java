package app.spreadsheet.value;

import org.apache.poi.ss.usermodel.Cell;

import util.NumberUtil;
import app.spreadsheet.CellValue;

/**
 * Handles writing Number values to Excel cells.
 */
public class NumberCellValue implements CellValue {
  
  public final Number value;

  public NumberCellValue(Number value) {
    this.value = value;
  }

  @Override
  public void writeTo(Cell cell) {
    // Cells hold doubles, so a long such as 9007199254740993 (2^53 + 1) is not stored exactly.
    cell.setCellValue(NumberUtil.toDouble(value));
  }
}
