package app.excel3;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * 表页读取器，将一表页读成指定格式的数据集。
 */
@FunctionalInterface
public interface SheetReader<T> {

    /**
     * 读取指定表页中的数据。
     */
    T read(Sheet sheet);
}
