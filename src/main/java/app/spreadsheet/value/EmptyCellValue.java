package app.spreadsheet.value;

import org.apache.poi.ss.usermodel.Cell;

import app.spreadsheet.CellValue;

/**
 * Represents an empty or null cell value.
 * Handles the case where the source value is null.
 */
public class EmptyCellValue implements CellValue {
  public static final EmptyCellValue INSTANCE = new EmptyCellValue();

  @Override
  public void writeTo(Cell cell) {
    // Writes an empty string, overwriting whatever the cell held before.
    cell.setCellValue("");
  }
}
