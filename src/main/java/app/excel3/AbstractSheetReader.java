/*
 * Base for the sheet readers: it holds an inclusive 0-based row range, an optional Hutool
 * CellEditor applied to each cell read, header aliases and the ignoreEmpty flag. Subclasses call
 * readRow to get one row's values and toHeaders to turn a header row into strings; formatCell
 * supplies each header string. The settings are plain mutable fields and setters, so they affect
 * only reads made after they are changed.
 */
package app.excel3;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

import cn.hutool.poi.excel.cell.CellEditor;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.RowUtil;

/**
 * 抽象表页读取器，读取一指定范围行的数据，并根据需求转换成不同类型的数据集。
 *
 * @see MapSheetReader
 * @see BeanSheetReader
 * @see RowSheetReader
 * @see ColumnSheetReader
 */
public abstract class AbstractSheetReader<T> implements SheetReader<T> {

    //-------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------

    /**
     * 起始行索引，0-based，包含。
     */
    public final int startRow;
    /**
     * 结束行索引，0-based，包含。
     */
    public final int endRow;

    /**
     * 单元格转换器，默认 null。
     */
    public CellEditor cellConverter;
    /**
     * 表头别名，例如：{"列名"： "别名"}。
     */
    public Map<String, String> aliases;
    /**
     * 是否忽略空记录，默认 true。
     */
    public boolean ignoreEmpty = true;


    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public AbstractSheetReader(int startRow, int endRow) {
        // Neither bound is checked against the sheet here; MapSheetReader, RowSheetReader and
        // ColumnSheetReader each clamp them to the sheet's first and last row numbers when
        // reading.
        this.startRow = startRow;
        this.endRow = endRow;
    }


    //-------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------

    /**
     * 添加表头别名。
     *
     * @param header 表头
     * @param alias  别名
     */
    public void addAlias(String header, String alias) {
        // The map is created only on the first alias and keeps insertion order. If setAliases
        // installed a caller's map, new aliases are written into that map. A repeated header
        // replaces its earlier alias.
        if (aliases == null) {
            aliases = new LinkedHashMap<>();
        }
        aliases.put(header, alias);
    }

    /**
     * 将表头单元格的值转成字符串，如果配置了别名则返回别名。
     *
     * @param value       表头单元格的值
     * @param columnIndex 列索引
     */
    public String formatCell(Object value, int columnIndex) {
        // An empty header cell is named after its column instead, e.g. index 0 gives "A". Aliases
        // are not applied to these generated names.
        if (value == null) {
            return ExcelUtil.indexToColName(columnIndex);
        }

        String header = value.toString();
        // The lookup key is value.toString(), so an alias must match that text exactly. A header
        // with no alias is kept as it is.
        return aliases != null ? ObjectUtil.defaultIfNull(aliases.get(header), header) : header;
    }

    /**
     * 将表头数据转换成字符串。
     *
     * @param source 表头数据
     */
    public List<String> toHeaders(List<Object> source) {
        // A null or empty header row gives an empty list, so every data row then maps against no
        // keys.
        if (CollUtil.isEmpty(source)) {
            return new ArrayList<>(0);
        }

        int count = source.size();
        List<String> headers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Passing the position i lets a blank header at column index 2 become "C".
            String header = formatCell(source.get(i), i);
            headers.add(header);
        }
        return headers;
    }

    /**
     * 读取第 rowIndex 行数据。
     */
    public List<Object> readRow(Sheet sheet, int rowIndex) {
        // cellConverter may be null. It is passed to RowUtil with the row, so each cell value is
        // edited as it is read.
        return RowUtil.readRow(sheet.getRow(rowIndex), cellConverter);
    }

    public void setCellConverter(CellEditor cellConverter) {
        this.cellConverter = cellConverter;
    }

    public void setAliases(Map<String, String> aliases) {
        this.aliases = aliases;
    }

    public void setIgnoreEmpty(boolean ignoreEmpty) {
        this.ignoreEmpty = ignoreEmpty;
    }
}
