package app.workbook;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.poi.exceptions.POIException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 工作簿（{@link Workbook}）工具类
 */
public class WorkbookUtil {
	/**
	 * 打开一个Excel工作簿
	 *
	 * @param excelFile Excel文件
	 * @return {@link Workbook}
	 */
	public static Workbook openWorkbook(File excelFile) {
		return openWorkbookWithOptions(excelFile, false);
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param excelFile Excel文件
	 * @param password  密码
	 * @return {@link Workbook}
	 */
	public static Workbook openWorkbookWithPassword(File excelFile, String password) {
		return openWorkbookFull(excelFile, password, false);
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param excelFile Excel文件
	 * @param password  密码
	 * @param readOnly  是否只读，此只读用于只读取excel内容
	 * @return {@link Workbook}
	 */
	public static Workbook openWorkbookFull(File excelFile, String password, boolean readOnly) {
		try {
			// Any failure, including a wrong password or an unreadable file, is rethrown as
			// POIException. A null password opens an unencrypted workbook, and readOnly is passed
			// straight to WorkbookFactory.
			return WorkbookFactory.create(excelFile, password, readOnly);
		} catch (Exception e) {
			throw new POIException(e);
		}
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param excelFile Excel文件
	 * @param readOnly  是否只读，此只读用于只读取excel内容
	 * @return {@link Workbook}
	 */
	public static Workbook openWorkbookWithOptions(File excelFile, boolean readOnly) {
		return openWorkbookFull(excelFile, null, readOnly);
	}

	/**
	 * 读取Excel工作簿
	 *
	 * @param in Excel文件的流
	 * @return {@link Workbook}
	 */
	public static Workbook readWorkbook(InputStream in) {
		return readWorkbookWithPassword(in, null);
	}

	/**
	 * 读取Excel工作簿，读取后关闭流
	 *
	 * @param in       Excel文件的流
	 * @param password 密码
	 * @return {@link Workbook}
	 */
	public static Workbook readWorkbookWithPassword(InputStream in, String password) {
		try {
			return WorkbookFactory.create(IoUtil.toMarkSupportStream(in), password);
		} catch (Exception e) {
			throw new POIException(e);
		} finally {
			// The stream is closed even when parsing fails, so callers must not reuse it
			// afterwards.
			IoUtil.close(in);
		}
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param fileLocation 文件路径
	 * @return {@link Workbook}
	 */
	public static Workbook openWorkbookByPath(String fileLocation) {
		return openWorkbookByPathWithOptions(fileLocation, false);
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param fileLocation 文件路径
	 * @param readOnly     是否只读，此只读用于只读取excel内容
	 * @return {@link Workbook}
	 */
	public static Workbook openWorkbookByPathWithOptions(String fileLocation, boolean readOnly) {
		return openWorkbookFull(FileUtil.file(fileLocation), null, readOnly);
	}

	/**
	 * 新建一个空的工作簿
	 *
	 * @param isXlsx 是否为Xlsx工作簿
	 * @return {@link Workbook}
	 */
	public static Workbook createWorkbook(boolean isXlsx) {
		try {
			// true creates an XSSF (.xlsx) workbook, false an HSSF (.xls) one.
			return WorkbookFactory.create(isXlsx);
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
	}

	/**
	 * 文件存在时读取工作簿，否则根据扩展名新建一个空的工作簿，文件为null时新建xlsx工作簿
	 *
	 * @param excelFile excel文件
	 * @return {@link Workbook}
	 */
	public static Workbook openOrCreateWorkbook(File excelFile) {
		if (excelFile == null) {
			return createWorkbook(true);
		}
		if (excelFile.exists()) {
			// readWorkbook closes the file stream after loading.
			return readWorkbook(FileUtil.getInputStream(excelFile));
		}
		// A missing file is not created here. Only a name ending in ".xlsx" yields an XSSF
		// workbook; any other name, such as "a.xls" or "a.csv", yields an HSSF one.
		return createWorkbook(StrUtil.endWithIgnoreCase(excelFile.getName(), ".xlsx"));
	}

	/**
	 * 新建一个空的工作簿，无法打开已有文件
	 *
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook createStreamingWorkbook() {
		// Rows beyond the in-memory window (100 by default) are flushed to temporary files and can
		// no longer be read back.
		return new SXSSFWorkbook();
	}

	/**
	 * 新建一个空的工作簿，无法打开已有文件
	 *
	 * @param maxMemoryRows 最大保存在内存中的行数量，当达到此行数时，将行数据写入到临时文件
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook createStreamingWorkbookWithMaxRows(int maxMemoryRows) {
		return new SXSSFWorkbook(maxMemoryRows);
	}

	/**
	 * 新建一个空的工作簿，无法打开已有文件
	 *
	 * @param maxMemoryRows  最大保存在内存中的行数量，当达到此行数时，将行数据写入到临时文件
	 * @param compressTmpFiles 是否使用gzip压缩临时文件
	 * @param useSharedStringsTable 是否使用共享String集
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook createStreamingWorkbookWithOptions(int maxMemoryRows, boolean compressTmpFiles, boolean useSharedStringsTable) {
		// The null template makes this an empty workbook.
		return new SXSSFWorkbook(null, maxMemoryRows, compressTmpFiles, useSharedStringsTable);
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param excelFile Excel文件
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook openStreamingWorkbook(File excelFile) {
		return openStreamingWorkbookWithOptions(excelFile, false);
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param excelFile Excel文件
	 * @param password  密码
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook openStreamingWorkbookWithPassword(File excelFile, String password) {
		return openStreamingWorkbookFull(excelFile, password, false);
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param excelFile Excel文件
	 * @param password  密码
	 * @param readOnly  是否只读，此只读用于只读取excel内容
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook openStreamingWorkbookFull(File excelFile, String password, boolean readOnly) {
		final Workbook workbook = openWorkbookFull(excelFile, password, readOnly);
		try {
			return toStreamingWorkbook(workbook);
		} catch (RuntimeException e) {
			IoUtil.close(workbook);
			throw e;
		}
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param excelFile Excel文件
	 * @param readOnly  是否只读，此只读用于只读取excel内容
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook openStreamingWorkbookWithOptions(File excelFile, boolean readOnly) {
		return openStreamingWorkbookFull(excelFile, null, readOnly);
	}

	/**
	 * 读取Excel工作簿
	 *
	 * @param in Excel文件的流
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook readStreamingWorkbook(InputStream in) {
		return readStreamingWorkbookWithPassword(in, null);
	}

	/**
	 * 读取Excel工作簿
	 *
	 * @param in       Excel文件的流
	 * @param password 密码
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook readStreamingWorkbookWithPassword(InputStream in, String password) {
		return toStreamingWorkbook(readWorkbookWithPassword(in, password));
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param fileLocation 文件路径
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook openStreamingWorkbookByPath(String fileLocation) {
		return openStreamingWorkbookByPathWithOptions(fileLocation, false);
	}

	/**
	 * 打开一个Excel工作簿
	 *
	 * @param fileLocation 文件路径
	 * @param readOnly     是否只读，此只读用于只读取excel内容
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook openStreamingWorkbookByPathWithOptions(String fileLocation, boolean readOnly) {
		return openStreamingWorkbookFull(FileUtil.file(fileLocation), null, readOnly);
	}

	/**
	 * 获取或创建Sheet，序号无效或对应Sheet不存在时新建一个Sheet
	 *
	 * @param wb       {@link Workbook}
	 * @param sheetIdx sheet序号
	 * @return {@link Sheet}
	 */
	public static Sheet getOrCreateSheet(Workbook wb, int sheetIdx) {
		Sheet sheet = null;
		try {
			// POI throws IllegalArgumentException for an index outside the existing sheets,
			// negative ones included. That case falls through to creating a sheet with a default
			// name.
			sheet = wb.getSheetAt(sheetIdx);
		} catch (IllegalArgumentException ignored) {

		}
		return sheet == null ? wb.createSheet() : sheet;
	}

	/**
	 * 根据sheet名获取或创建一个Sheet
	 *
	 * @param wb        {@link Workbook}
	 * @param sheetName sheet名
	 * @return {@link Sheet}
	 */
	public static Sheet getOrCreateSheetByName(Workbook wb, String sheetName) {
		if (wb == null) {
			return null;
		}
		if (StrUtil.isBlank(sheetName)) {
			// A blank or null name falls back to "sheet1", so repeated calls with blank names
			// return the same sheet.
			sheetName = "sheet1";
		}
		Sheet sheet = wb.getSheet(sheetName);
		//若Sheet不存在则创建这个Sheet
		return sheet == null ? wb.createSheet(sheetName) : sheet;
	}

	/**
	 * 判断sheet是否为空
	 *
	 * @param sheet {@link Sheet}
	 * @return 是否为空，sheet为null或者最后一行为0且physicalNumberOfRows为0表示空
	 */
	public static boolean isSheetEmpty(Sheet sheet) {
		// getLastRowNum is 0 also when only the first row exists, so the physical row count is
		// what separates an empty sheet from a one-row sheet.
		return sheet == null || (sheet.getLastRowNum() == 0 && sheet.getPhysicalNumberOfRows() == 0);
	}

	/**
	 * 转换为xlsx格式工作簿
	 *
	 * @param workbook {@link Workbook}
	 * @return {@link SXSSFWorkbook}
	 */
	public static SXSSFWorkbook toStreamingWorkbook(Workbook workbook){
		if (workbook instanceof SXSSFWorkbook){
			return (SXSSFWorkbook)workbook;
		}else if(workbook instanceof XSSFWorkbook){
			// The wrapper keeps the rows already loaded and streams only rows added afterwards.
			return new SXSSFWorkbook((XSSFWorkbook)workbook);
		}else {
			// Only xlsx workbooks can be wrapped. An HSSF workbook from an .xls file ends here, so
			// every streaming open of an .xls file throws.
			throw new POIException("The input is not a [xlsx] format.");
		}
	}

	/**
	 * 将工作簿写入流
	 *
	 * @param workbook {@link Workbook}
	 * @param out      输出到的目标流
	 * @throws IORuntimeException IO异常
	 */
	public static void writeWorkbook(Workbook workbook, OutputStream out) throws IORuntimeException {
		try {
			// Neither the stream nor the workbook is closed here.
			workbook.write(out);
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
	}
}
