package app.spreadsheet;

import org.apache.poi.ss.usermodel.Cell;

/**
 * A value that knows how to write itself into an Excel cell.
 */
public interface CellValue {
    void writeTo(Cell cell);
}
