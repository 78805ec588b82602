/*
 * Cell editor that turns any numeric cell value into an int, so 3.7 becomes 3; other values pass
 * through unchanged.
 */
package app.excel2;

import org.apache.poi.ss.usermodel.Cell;

import cn.hutool.poi.excel.cell.CellEditor;

public class NumberCellConverter implements CellEditor {
	@Override
	public Object edit(Cell cell, Object cellValue) {
		if (cellValue instanceof Number) {
			final Number number = (Number) cellValue;
			return number.intValue();
		}
		return cellValue;
	}
}
