/*
 * Reads a sheet into typed records by delegating to an internal MapSheetReader and then converting
 * each header-keyed map. When the target type is a Map, the maps are returned directly. Otherwise
 * each map is copied into a new beanType instance with Hutool BeanUtil. Every configuration method
 * forwards to the map reader, so the header row, range, aliases, cell editing and empty-row rule
 * all come from there.
 */
package app.excel3;

import cn.hutool.core.bean.copier.CopyOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.hutool.core.bean.BeanUtil;

import org.apache.poi.ss.usermodel.Sheet;

import cn.hutool.poi.excel.cell.CellEditor;

/**
 * 将表页数据读成 {@code List<Bean>} 或 {@code List<Map<String, Object>>}。Bean 属性或 Map 的键采用表头字符串。
 * <p>
 * 见：{@link MapSheetReader}。
 */
public class BeanSheetReader<T> implements SheetReader<List<T>> {

    //-------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------

    public final MapSheetReader mapReader;
    public final Class<T> beanType;


    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public BeanSheetReader(int headerRow, int startRow, int endRow, Class<T> beanType) {
        // The three row indices are passed on unchanged. Aliases are the way to make header text
        // match bean property names.
        this.mapReader = new MapSheetReader(headerRow, startRow, endRow);
        this.beanType = beanType;
    }


    //-------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------

    /**
     * 添加表头别名。
     *
     * @param header 表头
     * @param alias  别名
     * @see MapSheetReader#addAlias(String, String)
     */
    public void addAlias(String header, String alias) {
        mapReader.addAlias(header, alias);
    }

    @Override
    public List<T> read(Sheet sheet) {
        List<Map<String, Object>> records = mapReader.read(sheet);

        // For Map or any Map subtype, the record list is returned through an unchecked cast,
        // without copying.
        if (Map.class.isAssignableFrom(beanType)) {
            return (List<T>) records;
        }

        List<T> objects = new ArrayList<>(records.size());
        // With ignoreError set, a property whose value can't be converted is skipped instead of
        // aborting the whole read.
        CopyOptions copyOptions = CopyOptions.create().setIgnoreError(true);
        for (Map<String, Object> record : records) {
            objects.add(BeanUtil.toBean(record, beanType, copyOptions));
        }
        return objects;
    }

    public void setCellConverter(CellEditor cellConverter) {
        mapReader.setCellConverter(cellConverter);
    }

    public void setAliases(Map<String, String> aliases) {
        mapReader.setAliases(aliases);
    }

    public void setIgnoreEmpty(boolean ignoreEmpty) {
        mapReader.setIgnoreEmpty(ignoreEmpty);
    }
}
