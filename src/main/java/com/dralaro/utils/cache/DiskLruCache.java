/*
 * Keeps string values on disk under checked keys and evicts the least recently used entries once
 * their summed byte length passes maxSize. open checks the version file, then load rebuilds the
 * in-memory index from the files present, ordering entries by file modification time. After that,
 * the access-ordered entries map and the size counter decide what get sees and what trimming
 * evicts. Writes go through an Editor: on commit, each new value is written to a .tmp file and
 * renamed over the clean file, and only then are the index and size updated and trimming run. A
 * Snapshot holds the values read at get time.
 */
package com.dralaro.utils.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 磁盘 LRU 缓存：每个 key 有 valueCount 个值，各存为目录下的 "key.index" 文件；
 * 总大小超过 maxSize 时按最近最少使用淘汰。appVersion 变化时清空目录。
 */
public final class DiskLruCache {
    private static final String VERSION_FILE = "version";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private long size;
    /** key -> 各值长度之和，按访问顺序 */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);
    private boolean closed;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        // For appVersion 3 and valueCount 2 the stored text is "3,2". A missing file reads as
        // null, so the first open also clears the directory and writes the file.
        String version = appVersion + "," + valueCount;
        if (!version.equals(readString(versionFile))) {
            // Wiping removes the old version file too, which is why it is written again straight
            // after.
            deleteContents(directory);
            writeString(versionFile, version);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        cache.load();
        return cache;
    }

    /** 读取已有条目，按文件修改时间排出访问顺序；值不全的条目删除 */
    private void load() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        final Map<String, Long> modified = new LinkedHashMap<String, Long>();
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // Skips the version file and any name with no dot or a leading dot, since neither can
            // be a key file.
            if (VERSION_FILE.equals(name) || dot <= 0) {
                continue;
            }
            // A surviving .tmp file is one whose rename in completeEdit never happened, so it is
            // deleted rather than indexed.
            if (name.endsWith(".tmp")) {
                file.delete();
                continue;
            }
            // Keys cannot contain dots, so for "abc.1" the part before the last dot, "abc", is the
            // key; the newest time among that key's files is kept.
            String key = name.substring(0, dot);
            Long last = modified.get(key);
            if (last == null || last < file.lastModified()) {
                modified.put(key, file.lastModified());
            }
        }
        List<String> keys = new ArrayList<String>(modified.keySet());
        // Sorts oldest first, so inserting in this order leaves the least recently used key at the
        // head of entries, where trimToSize starts.
        keys.sort(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(modified.get(a), modified.get(b));
            }
        });
        for (String key : keys) {
            long length = 0;
            boolean complete = true;
            for (int i = 0; i < valueCount; i++) {
                File f = getCleanFile(key, i);
                if (!f.isFile()) {
                    complete = false;
                    break;
                }
                length += f.length();
            }
            // An entry counts only if all valueCount clean files exist; otherwise whatever files
            // it has are deleted.
            if (complete) {
                entries.put(key, length);
                size += length;
            } else {
                deleteEntryFiles(key);
            }
        }
    }

    private File getCleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File getDirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    private void deleteEntryFiles(String key) {
        for (int i = 0; i < valueCount; i++) {
            getCleanFile(key, i).delete();
            getDirtyFile(key, i).delete();
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void validateKey(String key) {
        // Allows lowercase letters, digits, '_' and '-', from 1 to 120 characters; without dots, a
        // file name splits back into key and index unambiguously.
        if (key == null || !key.matches("[a-z0-9_-]{1,120}")) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /** 没有该条目时返回 null */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        // entries keeps access order, so this lookup also moves the key to the most recently used
        // end.
        if (entries.get(key) == null) {
            return null;
        }
        String[] values = new String[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File f = getCleanFile(key, i);
            String value = readString(f);
            // A value file that has vanished or cannot be read drops the whole entry.
            if (value == null) {
                remove(key);
                return null;
            }
            values[i] = value;
        }
        // Touching the first file's time carries this access over to the order that load rebuilds
        // on the next open.
        getCleanFile(key, 0).setLastModified(System.currentTimeMillis());
        return new Snapshot(key, values);
    }

    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        // Each call makes an independent Editor; when two editors commit for one key, the later
        // commit's files and length are what remain.
        return new Editor(key);
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Long length = entries.remove(key);
        // Files are deleted even for a key missing from the index; false then reports that no size
        // was released.
        deleteEntryFiles(key);
        if (length == null) {
            return false;
        }
        size -= length;
        return true;
    }

    public synchronized long size() {
        return size;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        // Values are already on disk after each commit, so flushing only enforces the size limit.
        trimToSize();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() throws IOException {
        // A second close does nothing. After closing, get, edit, remove, flush and commit throw
        // IllegalStateException.
        if (!closed) {
            trimToSize();
            closed = true;
        }
    }

    /** 关闭并删除全部缓存 */
    public void delete() throws IOException {
        close();
        // Runs after close, so the version file is deleted as well and the next open starts empty.
        deleteContents(directory);
    }

    private void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        // Iterates from the head, which holds the least recently used key. With maxSize 100 and
        // entries a=60 then b=50, size 110 drops a and stops at 50.
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            it.remove();
            size -= eldest.getValue();
            deleteEntryFiles(eldest.getKey());
        }
    }

    private synchronized void completeEdit(String key, String[] values) throws IOException {
        checkNotClosed();
        for (int i = 0; i < valueCount; i++) {
            // Every index is checked before any file is written, so a new entry that is missing a
            // value fails without touching disk.
            if (values[i] == null && !getCleanFile(key, i).isFile()) {
                throw new IllegalStateException("Newly created entry didn't create value for index " + i);
            }
        }
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File clean = getCleanFile(key, i);
            if (values[i] != null) {
                File dirty = getDirtyFile(key, i);
                // The temporary file is written first and then renamed over the clean one, so the
                // clean file is never written in place.
                writeString(dirty, values[i]);
                clean.delete();
                if (!dirty.renameTo(clean)) {
                    throw new IOException("rename failed: " + dirty);
                }
            }
            // Indexes left untouched still count the length of their existing file.
            length += clean.length();
        }
        // Putting an existing key moves it to the recent end, and its old length is taken out of
        // size before the new one is added.
        Long old = entries.put(key, length);
        if (old != null) {
            size -= old;
        }
        size += length;
        // If this entry alone is larger than maxSize, trimming reaches it last and evicts it too.
        trimToSize();
    }

    private static String readString(File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            // Reads until the buffer is full or read stops returning bytes; a shorter read decodes
            // only the bytes actually read.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void writeString(File file, String value) throws IOException {
        OutputStream out = new FileOutputStream(file, false);
        try {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete() && file.exists()) {
                throw new IOException("failed to delete " + file);
            }
        }
    }

    /** 某条目各值的快照 */
    public final class Snapshot {
        private final String key;
        private final String[] values;

        private Snapshot(String key, String[] values) {
            this.key = key;
            this.values = values;
        }

        public String getKey() {
            return key;
        }

        public String getString(int index) {
            return values[index];
        }

        public long getLength(int index) {
            // Counts UTF-8 bytes, so "é" gives 2, the same measure the cache uses for size.
            return values[index].getBytes(StandardCharsets.UTF_8).length;
        }

        public Editor edit() throws IOException {
            return DiskLruCache.this.edit(key);
        }
    }

    /** 编辑某条目，commit 后才可见；未设置的值沿用旧值 */
    public final class Editor {
        private final String key;
        private final String[] values = new String[valueCount];
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        public void set(int index, String value) {
            values[index] = value;
        }

        /**
         * Reads the committed file on disk, not a value passed to set.
         */
        public String getString(int index) throws IOException {
            return readString(getCleanFile(key, index));
        }

        public void commit() throws IOException {
            if (done) {
                throw new IllegalStateException("already committed or aborted");
            }
            done = true;
            completeEdit(key, values);
        }

        public void abort() {
            done = true;
            // Marks the editor done, so a later commit throws; nothing on disk changes.
            Arrays.fill(values, null);
        }
    }
}
