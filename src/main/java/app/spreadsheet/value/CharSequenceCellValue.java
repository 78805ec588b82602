package app.spreadsheet.value;

import org.apache.poi.ss.usermodel.Cell;

import app.spreadsheet.CellValue;

/**
 * Handles writing CharSequence values to Excel cells.
 * Maps to Cell.setCellValue(String)
 */
public class CharSequenceCellValue implements CellValue {
  
  public final CharSequence value;

  public CharSequenceCellValue(CharSequence value) {
    this.value = value;
  }

  @Override
  public void writeTo(Cell cell) {
    // toString() runs at write time, so a mutable CharSequence writes its content as it is then.
    cell.setCellValue(value.toString());
  }
}
