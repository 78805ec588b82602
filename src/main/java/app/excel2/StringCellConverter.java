/*
 * Cell editor that trims whitespace from string cell values with StrUtil.trim and returns any
 * other value as it is.
 */
package app.excel2;

import cn.hutool.core.util.StrUtil;

import org.apache.poi.ss.usermodel.Cell;

import cn.hutool.poi.excel.cell.CellEditor;

public class StringCellConverter implements CellEditor {
	@Override
	public Object edit(Cell cell, Object cellValue) {
		if (cellValue instanceof String) {
			return StrUtil.trim((String) cellValue);
		}
		return cellValue;
	}
}
