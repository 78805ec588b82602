package app.spreadsheet.value;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;

import app.spreadsheet.CellValue;

/**
 * Handles writing Temporal (LocalDateTime, LocalDate, Instant) values to Excel cells.
 * Converts java.time API objects to POI-compatible types.
 */
public class TemporalCellValue implements CellValue {
  
  public final TemporalAccessor value;

  public TemporalCellValue(TemporalAccessor value) {
    this.value = value;
  }

  @Override
  public void writeTo(Cell cell) {
    // Instant has no POI overload, so it goes through Date, which POI converts in the JVM default
    // time zone. Any other TemporalAccessor, such as ZonedDateTime or LocalTime, matches no branch
    // and leaves the cell untouched.
    if (value instanceof Instant) {
      // Convert Instant to Date then write
      cell.setCellValue(Date.from((Instant) value));
    } else if (value instanceof LocalDateTime) {
      cell.setCellValue((LocalDateTime) value);
    } else if (value instanceof LocalDate) {
      cell.setCellValue((LocalDate) value);
    }
  }
}
