package app.spreadsheet.value;

import java.util.Calendar;

import org.apache.poi.ss.usermodel.Cell;

import app.spreadsheet.CellValue;

/**
 * Handles writing Calendar values to Excel cells.
 * Maps to Cell.setCellValue(Calendar)
 */
public class CalendarCellValue implements CellValue {
  
  public final Calendar value;

  public CalendarCellValue(Calendar value) {
    this.value = value;
  }

  @Override
  public void writeTo(Cell cell) {
    // POI stores this as a numeric date serial, so the cell needs a date style to display it as a
    // date.
    cell.setCellValue(value);
  }
}
