package app.spreadsheet.value;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Hyperlink;

import app.spreadsheet.CellValue;

/**
 * Handles writing Hyperlink objects to Excel cells.
 * Sets both the cell value and hyperlink object.
 * Maps to Cell.setHyperlink(Hyperlink) + Cell.setCellValue(String)
 */
public class HyperlinkCellValue implements CellValue {
  
  public final Hyperlink value;

  public HyperlinkCellValue(Hyperlink value) {
    this.value = value;
  }

  @Override
  public void writeTo(Cell cell) {
    // Both calls are needed: setting the hyperlink alone does not change the cell's text, so the
    // label supplies it.
    cell.setHyperlink(value);
    // Use the display label as the cell value
    cell.setCellValue(value.getLabel());
  }
}
