/*
 * Turns rows into maps keyed by the header strings read from headerRow. The header index is
 * checked against the sheet's row bounds first and throws when outside them. The data range is
 * then clamped, the header row is skipped when it falls inside that range, and each remaining
 * row's values are paired with the headers by IterUtil.toMap.
 */
package app.excel3;

import cn.hutool.core.collection.CollUtil;

import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.collection.IterUtil;

/**
 * 将表页数据读成 {@code List<Map<String, Object>>}。
 * <p>
 * 表头行（由 headerRow 指定）的值将作为输出 Map 的键。
 * 支持单元格转换和设置表头别名。
 */
public class MapSheetReader extends AbstractSheetReader<List<Map<String, Object>>> {

    //-------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------

    /**
     * 表头行索引。
     */
    public final int headerRow;


    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public MapSheetReader(int headerRow, int startRow, int endRow) {
        super(startRow, endRow);
        this.headerRow = headerRow;
    }


    //-------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------

    @Override
    public List<Map<String, Object>> read(Sheet sheet) {
        int firstRowNum = sheet.getFirstRowNum();
        int lastRowNum = sheet.getLastRowNum();

        // 空表返回空列表
        if (lastRowNum < 0) {
            return ListUtil.empty();
        }

        // The header check runs before the startRow check, so a bad headerRow throws even when the
        // data range lies beyond the sheet.
        if (headerRow < firstRowNum) {
            throw new IndexOutOfBoundsException(StrUtil.format("Header row index {} is lower than first row index {}.", headerRow, firstRowNum));
        }
        if (headerRow > lastRowNum) {
            throw new IndexOutOfBoundsException(StrUtil.format("Header row index {} is greater than last row index {}.", headerRow, lastRowNum));
        }

        // 读取范围有数据行
        if (startRow > lastRowNum) {
            return ListUtil.empty();
        }

        // Example: headerRow 0, startRow 0, endRow Integer.MAX_VALUE on rows 0 to 20 reads rows 1
        // to 20 as data, because row 0 is skipped below.
        int beginRow = Math.max(startRow, firstRowNum);
        int endRow = Math.min(this.endRow, lastRowNum);

        // 读取表头
        List<String> headers = toHeaders(readRow(sheet, headerRow));

        // 读取数据
        List<Map<String, Object>> records = new ArrayList<>(endRow - beginRow + 1);
        for (int rowIndex = beginRow; rowIndex <= endRow; rowIndex++) {
            // Without this skip, a header row inside the range would come back as a record mapping
            // each header to itself.
            if (rowIndex == headerRow) {
                continue;
            }
            List<Object> record = readRow(sheet, rowIndex);
            // Rows that read as an empty list are dropped unless ignoreEmpty is false, in which
            // case they become maps as well.
            if (CollUtil.isNotEmpty(record) || !ignoreEmpty) {
                // The true flag asks for an ordered map that follows header order. Headers that
                // are equal after aliasing share one key, so only one of their values remains.
                records.add(IterUtil.toMap(headers, record, true));
            }
        }

        return records;
    }
}
