package app.spreadsheet.value;

import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;

import app.spreadsheet.CellValue;

/**
 * Handles writing Date values to Excel cells.
 * Maps to Cell.setCellValue(Date)
 */
public class DateCellValue implements CellValue {
  
  public final Date value;

  public DateCellValue(Date value) {
    this.value = value;
  }

  @Override
  public void writeTo(Cell cell) {
    // Stored as a numeric date serial; how it displays depends on the cell's date style.
    cell.setCellValue(value);
  }
}
