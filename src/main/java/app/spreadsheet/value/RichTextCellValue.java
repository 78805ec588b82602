package app.spreadsheet.value;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.RichTextString;

import app.spreadsheet.CellValue;

/**
 * Handles writing RichTextString values to Excel cells.
 * Maps to Cell.setCellValue(RichTextString)
 */
public class RichTextCellValue implements CellValue {
  
  public final RichTextString value;

  public RichTextCellValue(RichTextString value) {
    this.value = value;
  }

  @Override
  public void writeTo(Cell cell) {
    // Unlike the plain String path, this keeps the string's per-character formatting runs.
    cell.setCellValue(value);
  }
}
