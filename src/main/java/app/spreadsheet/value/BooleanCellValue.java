package app.spreadsheet.value;

import org.apache.poi.ss.usermodel.Cell;

import app.spreadsheet.CellValue;

/**
 * Handles writing boolean values to Excel cells.
 * Maps to Cell.setCellValue(boolean)
 */
public class BooleanCellValue implements CellValue {
  
  public final Boolean value;

  public BooleanCellValue(Boolean value) {
    this.value = value;
  }

  @Override
  public void writeTo(Cell cell) {
    // A null value throws NullPointerException on unboxing; CellValues.of never passes null here.
    cell.setCellValue(value.booleanValue());
  }
}
