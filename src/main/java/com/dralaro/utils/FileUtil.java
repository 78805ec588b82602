/*
 * Static file helpers built on a few shared steps: getFile turns an empty path into null,
 * createOrExistsDir and createOrExistsFile prepare targets, and close quietly closes streams. I/O
 * failures come back as false or null rather than as exceptions. Deletion treats a missing target
 * as success, and writes and copies replace any existing content.
 */
package com.dralaro.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写、复制、删除
 */
public class FileUtil {

    public static File getFile(String path) {
        // Returns null for an empty or null path, which the String overloads pass on to their File
        // versions.
        return StringUtil.isEmpty(path) ? null : new File(path);
    }

    public static boolean isExists(String path) {
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }

    public static boolean isExists(File file) {
        return file != null && file.exists();
    }

    public static boolean createOrExistsDir(String path) {
        return createOrExistsDir(getFile(path));
    }

    public static boolean createOrExistsDir(File dir) {
        if (dir == null) {
            return false;
        }
        // An existing plain file at this path gives false rather than being replaced; mkdirs also
        // creates any missing parents.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean createOrExistsFile(String path) {
        return createOrExistsFile(getFile(path));
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing directory at this path gives false.
            return file.isFile();
        }
        // The parent directory is made first, since createNewFile fails when it is missing.
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            // Returns false if the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return deleteFile(getFile(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            // Nothing to delete counts as success, so true means the path no longer exists.
            return true;
        }
        return file.isFile() ? file.delete() : deleteDir(file);
    }

    /**
     * 递归删除目录及其内容
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        // listFiles gives null on an I/O error; the loop is then skipped and dir.delete decides
        // the result.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Stops at the first child that cannot be deleted, and children removed before
                    // it stay removed.
                    if (!deleteDir(child)) {
                        return false;
                    }
                } else if (!child.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDir(String path) {
        return deleteDir(getFile(path));
    }

    public static boolean rename(String from, String to) {
        if (!isExists(from) || StringUtil.isEmpty(to)) {
            return false;
        }
        File dest = new File(to);
        // An existing destination is removed first so renameTo can take its name.
        if (dest.exists() && !dest.delete()) {
            return false;
        }
        // renameTo reports failure as false rather than throwing.
        return new File(from).renameTo(dest);
    }

    public static long getFileSize(String path) {
        File file = getFile(path);
        // Directories and missing files give 0; getDirSize covers directories.
        return file != null && file.isFile() ? file.length() : 0;
    }

    public static long getDirSize(String path) {
        return getDirSize(getFile(path));
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Sums file lengths recursively: a folder with files of 10 and 20 bytes and a
                // subfolder holding 5 bytes gives 35; directory entries add nothing themselves.
                size += child.isDirectory() ? getDirSize(child) : child.length();
            }
        }
        return size;
    }

    public static String read2String(String path) {
        File file = getFile(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] bytes = readBytes(file);
        // Bytes are decoded as UTF-8, and malformed sequences become replacement characters.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length at the moment of reading, and the loop below
            // fills it because one read may return fewer bytes.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            // Stops when the buffer is full or read returns 0 or -1; bytes not filled stay zero.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 覆盖写入，父目录不存在时创建
     */
    public static boolean write(String data, String path) {
        // Null data returns false without touching the file.
        return data != null && write(data.getBytes(StandardCharsets.UTF_8), path);
    }

    public static boolean write(byte[] data, String path) {
        // Creates the file and its parent directories when they are absent, and gives false if the
        // path is a directory.
        if (data == null || !createOrExistsFile(path)) {
            return false;
        }
        OutputStream out = null;
        try {
            // Append false truncates any existing content.
            out = new FileOutputStream(path, false);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean copy(String srcPath, File dest) {
        return copy(getFile(srcPath), dest);
    }

    public static boolean copy(File src, File dest) {
        if (src == null || !src.isFile() || dest == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // The inner copy closes only its output, so this method closes the input in finally.
            return copy(in, dest);
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    public static boolean copy(InputStream in, File dest) {
        // The caller's stream is not closed here; only the output opened below is.
        if (in == null || !createOrExistsFile(dest)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest, false);
            // Copies in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 将 assets 中的文件复制到 destDir/fileName
     */
    public static boolean copyAssetFile2Path(Context context, String assetPath, String destDir, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            // Joins destDir and fileName with new File(parent, child); the asset stream is closed
            // here because the inner copy leaves it open.
            return copy(in, new File(destDir, fileName));
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // Close failures are ignored so the remaining streams still get closed.
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
