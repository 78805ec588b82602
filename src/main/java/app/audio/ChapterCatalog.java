/*
 * Holds one audiobook's chapter list in memory, loads it from a per-book JSON file, merges server
 * responses into it and writes the result back. fetchCatalog first tries loadFromFile, then
 * requests chapters after the cached maxChapterId and passes the response to updateCatalog.
 * updateCatalog merges, sorts by chapterId, refreshes minChapterId and maxChapterId, and saves.
 * When a cache exists and the caller is in the foreground, the callback can fire twice: once from
 * the cache and once more if the network brings changes.
 */
package app.audio;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.AppPaths;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.ui.NumberParser;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import reader.audio.control.AudioItem;

/**
 * 有声书音频目录
 */

public class ChapterCatalog {
	/** 已完结 */
	public static final int STATE_FINISHED = 1;
	/** 连载中 */
	public static final int STATE_UNFINISHED = 2;

	/**
	 * Appended straight after the bookId, so book 42 is stored as "42.cle" inside its audio
	 * directory.
	 */
	public static final String FILE_SUFFIX = ".cle";

	/**
	 * These keys are used both to read server responses and to write the local file, so a saved
	 * file can be read back by updateCatalog.
	 */
	public static final String KEY_MIN_CHAPTER_ID = "minChapterId";
	public static final String KEY_IS_FINISH = "isFinish";
	public static final String KEY_FEE_TYPE = "feeType";
	public static final String KEY_CHAPTER_NAME = "chapterName";
	public static final String KEY_CHAPTER_ID = "chapterId";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_CONTENTS = "contents";
	public static final String KEY_FEE_POINT = "feePoint";

	/**
	 * 有声书ID
	 */
	public final int bookId;

	/**
	 * 有声书音频章节列表
	 */
	public List<AudioItem> chapters;
	/**
	 * 是否已完结
	 */
	public boolean finished;
	/**
	 * 音频价格
	 */
	public int feePoint;
	/**
	 * 列表中已缓存的最小的章节ID
	 */
	public int minChapterId;
	/**
	 * 最大可用的章节ID，列表中已缓存的最大的章节ID
	 */
	public int maxChapterId;


	/**
	 * Starting at -1 makes fetchCatalog request from chapterId 0 (-1 + 1) when nothing was loaded
	 * from the file.
	 */
	public ChapterCatalog(int bookId) {
		this.bookId = bookId;
		this.maxChapterId = -1;
	}

	//******************************************static**********************************************

	public static boolean updateCatalogOf(ChapterCatalog catalog, JSONObject data, boolean save) {
		// Returns true only when updateCatalog changed the in-memory catalog; with save set, the
		// change is also written to the file.
		return catalog.updateCatalog(data, save);
	}

	public static void deleteCatalog(int bookId) {
		String filePath = getFilePath(bookId);
		if (FileUtil.isExists(filePath)) {
			FileUtil.deleteFile(filePath);
		}
	}

	public static String getFilePath(int bookId) {
		// No separator is inserted between the directory string and the file name.
		return AppPaths.getAudioDirById(bookId) + bookId + FILE_SUFFIX;
	}

	/**
	 * 解析音频信息列表
	 *
	 * @param jsonArray 音频列表
	 * @return 音频信息列表
	 */
	public static ArrayList<AudioItem> parseChapters(JSONArray jsonArray) {
		// A null array gives an empty list; missing keys read as 0 or "" through optInt and
		// optString.
		ArrayList<AudioItem> audios = new ArrayList<>();
		if (jsonArray != null) {
			final int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsChapter = jsonArray.optJSONObject(i);
				int chapterId = jsChapter.optInt(KEY_CHAPTER_ID);
				String chapterName = jsChapter.optString(KEY_CHAPTER_NAME);
				int feeType = jsChapter.optInt(KEY_FEE_TYPE);
				int duration = jsChapter.optInt(KEY_DURATION);

				AudioItem audio = new AudioItem();
				audio.chapterId = chapterId;
				audio.title = NumberParser.format(chapterName);
				// The item's status carries the chapter's feeType, and saveCatalog writes it back
				// under the same key.
				audio.status = feeType;
				audio.duration = duration;

				audios.add(audio);
			}
		}
		return audios;
	}

	/**
	 * Returns null when the file is missing or holds no chapters, because chapters is never
	 * assigned in that case.
	 */
	public static List<AudioItem> loadCatalog(int bookId) {
		ChapterCatalog catalog = new ChapterCatalog(bookId);
		catalog.loadFromFile();
		return catalog.getChapters();
	}

	/**
	 * Reads the chapterId of the last entry in the saved contents array. The result is -999 for
	 * bookId <= 0, a missing or empty file, an empty array, a missing key, or any parse error.
	 */
	public static int readLastChapterId(int bookId) {
		//目录文件不存在，返回-999
		int id = -999;
		if (bookId > 0) {
			//读取目录文件
			String json = FileUtil.read2String(getFilePath(bookId));
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject obj = new JSONObject(json);
					JSONArray jsChapters = obj.optJSONArray(KEY_CONTENTS);
					if (jsChapters != null && jsChapters.length() > 0) {
						JSONObject audio = jsChapters.optJSONObject(jsChapters.length()-1);
						id = audio.optInt(KEY_CHAPTER_ID,-999);
					}
				} catch (Exception ignored) {
					//目录文件内容不是json格式的，返回-999
				}
			}
		}
		return id;
	}
	public static void requestCatalog(int bookId, @NonNull CatalogCallback callback) {
		fetchCatalog(bookId,false,false,callback);
	}

	public static void requestCatalogWithCache(int bookId, boolean reload, @NonNull CatalogCallback callback) {
		fetchCatalog(bookId, reload, false, callback);
	}

	/**
	 * reload skips the cache and starts from chapter 0; background suppresses the early cache
	 * callback, so the caller hears exactly once.
	 */
	public static void fetchCatalog(int bookId, boolean reload, boolean background, @NonNull CatalogCallback callback) {
		//获取章节目录
		final ChapterCatalog catalog = new ChapterCatalog(bookId);
		//强制重新加载，直接从网络获取，不加载本地缓存
		boolean cache = !reload && catalog.loadFromFile();
		if (cache) {
			if (!background) {
				//加载到缓存，立即返回
				callback.onResult(true, catalog);
			}
		}

		int chapterId;
		// The incremental start is the cached maxChapterId + 1: a cache ending at 57 requests from
		// 58.
		if (reload){
			//从头获取目录
			chapterId = 0;
		}else {
			//从尾获取目录
			chapterId = catalog.getMaxChapterId()+1;
		}

		SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookCataloguesUrl, new ResultCallbackAdapter<JSONObject>() {
					@Override
					public void onResult(JSONObject data, boolean fromCache) {
						boolean need = updateCatalogOf(catalog, data, true);
						// In the foreground with a cache, the caller was already answered, so it
						// is called again only when data changed; without a cache, or in
						// background mode, it always reports. success is need || cache.
						if (need || !cache || background) {
							callback.onResult(need || cache, catalog);
						}
					}

					@Override
					public void onError(NetException ex) {
						// Background mode reports whether a cache exists. Foreground mode stays
						// silent when the cache already answered, and otherwise reports failure.
						if (background) {
							//后台加载，正常返回数据，忽略异常
							callback.onResult(cache, catalog);
						} else {
							if (!cache) {
								callback.onResult(false, catalog);
							}
						}
					}
				},
				Param.ofType1("bookId", String.valueOf(bookId)),
				Param.ofType1("chapterId", String.valueOf(chapterId)));
	}

	public static void forceRequestCatalog(int bookId, @NonNull CatalogCallback callback) {
		fetchCatalog(bookId,false,true,callback);
	}

	//******************************************object**********************************************

	/**
	 * 保存目录数据到本地存储
	 *
	 * @param data 目录数据，null表示当前内存块的数据
	 */
	private void saveCatalog(JSONObject data) {
		// A null argument means serialize the in-memory list instead of writing a given JSON
		// object.
		if (data == null) {
			if (chapters == null || chapters.size() == 0) {
				//内存中没有数据，保存中止
				AudioGlobalController.logError("目录保存失败, 内存中无列表数据");
				return;
			}
			// Uses the same key layout as the server response but leaves out minChapterId; that
			// value is not needed when the file is reloaded, because the list is then empty and
			// taken whole.
			data = new JSONObject();
			try {
				data.put(KEY_IS_FINISH, finished ? STATE_FINISHED : STATE_UNFINISHED);
				data.put(KEY_FEE_POINT, feePoint);

				JSONArray array = new JSONArray();
				for (AudioItem audio : chapters) {
					JSONObject obj = new JSONObject();
					obj.put(KEY_CHAPTER_ID, audio.chapterId);
					obj.put(KEY_CHAPTER_NAME, audio.title);
					obj.put(KEY_FEE_TYPE, audio.status);
					obj.put(KEY_DURATION, audio.duration);

					array.put(obj);
				}
				data.put(KEY_CONTENTS, array);
			} catch (Exception e) {
				LogUtil.e("目录保存异常, " + e.getMessage());
				return;
			}
		}
		String path = getFilePath(bookId);
		boolean success = FileUtil.write(data.toString(), path);
		if (success) {
			AudioGlobalController.logInfo("目录保存成功, " + path);
		} else {
			AudioGlobalController.logError("目录保存失败, " + path);
		}
	}

	/**
	 * 更新目录数据，注意：流程中已经包括了保存
	 *
	 * @param obj  接口返回的数据，或者本地文件里面的数据
	 * @param save 数据是否需要保存到本地文件
	 */
	private boolean updateCatalog(JSONObject obj, boolean save) {
		// Returns true when the in-memory state changed. Any exception is logged and treated as no
		// change.
		try {
			// Only isFinish == 1 counts as finished; a missing key reads as 0, which means
			// unfinished.
			boolean finish = obj.optInt(KEY_IS_FINISH) == STATE_FINISHED;
			int feePoint = obj.optInt(KEY_FEE_POINT);
			int minChapterId = obj.optInt(KEY_MIN_CHAPTER_ID);
			JSONArray jsChapters = obj.optJSONArray(KEY_CONTENTS);
			if (jsChapters != null && jsChapters.length() > 0) {
				//有数据，合并到列表中
				this.finished = finish;
				this.feePoint = feePoint;
				//合并列表
				List<AudioItem> newChapters;
				int newSize;
				// With an empty list the response is taken as-is; otherwise it must be an
				// increment that starts after the local maxChapterId.
				boolean all = this.chapters == null || this.chapters.isEmpty();
				//合并到新的列表中
				if (all) {
					//列表数据为空，全量获取
					newSize = jsChapters.length();
				} else {
					//增量获取
					if (minChapterId <= this.maxChapterId) {
						//列表版本号一致，无需合并处理
						AudioGlobalController.logError("更新目录, 数据异常, 版本号一致, minChapterId=" + minChapterId + ", localMaxChapterId" + maxChapterId);
						return false;
					}
					newSize = this.chapters.size() + jsChapters.length();
				}

				newChapters = new ArrayList<>(newSize);
				if (this.chapters != null) {
					newChapters.addAll(this.chapters);
				}

				newChapters.addAll(parseChapters(jsChapters));
				//按chapterId排序
				Collections.sort(newChapters, new Comparator<AudioItem>() {
					@Override
					public int compare(AudioItem o1, AudioItem o2) {
						return Float.compare(o1.chapterId, o2.chapterId);
					}
				});
				//保存列表
				this.chapters = newChapters;
				//记录最小和最大的章节ID
				this.minChapterId = this.chapters.get(0).chapterId;
				// After sorting, the ends give the range: existing 1..57 plus new 58..60 gives min
				// 1 and max 60.
				this.maxChapterId = this.chapters.get(this.chapters.size() - 1).chapterId;

				if (save) {
					//全量数据直接保存传入的数据，增量数据保存合并后的列表
					saveCatalog(all ? obj : null);
				}
				return true;
			} else {
				//接口返回异常，没有数据，判断结束状态是否一致
				boolean needSave = this.chapters != null && this.chapters.size() > 0 && this.finished != finish;
				if (needSave) {
					//结束状态不一致，需要保存结束状态
					this.finished = finish;
					if (save) {
						saveCatalog(null);
					}
					return true;
				} else {
					//否则无需处理，认为失败
					AudioGlobalController.logInfo("更新目录, " + "传入参数异常, 无列表数据");
					return false;
				}
			}

		} catch (Exception e) {
			AudioGlobalController.logError("更新目录, 处理异常, " + e.getMessage());
		}
		return false;
	}

	public int getBookId() {
		return bookId;
	}

	public List<AudioItem> getChapters() {
		return chapters;
	}

	public int getFeePoint() {
		return feePoint;
	}

	public int getMinChapterId() {
		return minChapterId;
	}

	public int getMaxChapterId() {
		return maxChapterId;
	}

	/**
	 * 从文件中加载目录数据
	 *
	 * @return 是否加载到目录数据
	 */
	public boolean loadFromFile() {
		// save is false so that loading does not rewrite the file it just read.
		String path = getFilePath(bookId);
		String content = FileUtil.read2String(path);
		boolean hasFile = !TextUtils.isEmpty(content);
		if (hasFile) {
			try {
				updateCatalog(new JSONObject(content), false);
			} catch (Exception e) {
				AudioGlobalController.logError("处理目录内容失败, 报错, " + e.getMessage() + ", " + path);
			}
		}
		//目录文件内容异常，删除文件
		if ((this.chapters == null || this.chapters.isEmpty()) && hasFile) {
			AudioGlobalController.logError("删除异常的目录文件, " + path);
			FileUtil.deleteFile(path);
		}

		return this.chapters != null && this.chapters.size() > 0;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * 是否有指定的最小章节ID
	 *
	 * @param chapterId 章节ID
	 * @return 是否有
	 */
	public boolean hasMinChapterId(int chapterId) {
		// Exact match against the cached range bounds.
		return this.minChapterId == chapterId;
	}

	/**
	 * 是否有指定的最大章节ID
	 *
	 * @param chapterId 章节ID
	 * @return 是否有
	 */
	public boolean hasMaxChapterId(int chapterId) {
		return this.maxChapterId == chapterId;
	}

	//******************************************interface definition********************************

	public interface CatalogCallback {
		/**
		 * catalog is always the instance that was fetched, but its chapters can be null when
		 * success is false.
		 */
		void onResult(boolean success, @NonNull ChapterCatalog catalog);
	}
}
