/*
 * Static helpers over files, folders and byte arrays, with no shared state. Sizes come from the
 * file system, and missing paths count as 0. compress and decompress are a matched zlib pair built
 * on Deflater and Inflater. uriToFile copies a content resolver stream into a new cache file.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import com.dralaro.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * File helpers: sizes, delete, zlib compress/decompress, and copying a content uri to a file.
 */
public class FileHelper {

    /** The file's length, 0 when it does not exist. */
    public static long pathFileLength(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    /** Deletes a file, or a folder with its content. */
    public static boolean delete(String path) {
        return FileUtil.deleteFile(path);
    }

    /** Total size of the files under a folder (or the file's own length). */
    public static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read, so such a folder counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recurses into subfolders and adds up file lengths only; folders add nothing
                // themselves.
                size += folderSize(child);
            }
        }
        return size;
    }

    /** 1023 gives "1023B", 2048 gives "2.00KB", then MB and GB. */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each unit is used until the size reaches the next power of 1024; e.g. 1536 gives
        // "1.50KB" and 1048576 gives "1.00MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** zlib (Deflater) compression. */
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The initial capacity is only a guess; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
        byte[] buf = new byte[4096];
        // One deflate call writes at most buf.length bytes, so this loops until the whole stream,
        // trailer included, has been written.
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        // end releases the deflater's native memory; the object is unusable afterwards.
        deflater.end();
        return out.toByteArray();
    }

    /** Reverses compress. */
    public static byte[] decompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 64);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // No output while the inflater wants more input means the data stopped before the
                // end of the stream. A preset dictionary cannot be supplied here either. Without
                // this check the loop would spin forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated data");
                }
                out.write(buf, 0, n);
            }
        } finally {
            // Runs on success and on a thrown DataFormatException alike.
            inflater.end();
        }
        return out.toByteArray();
    }

    /** Copies the content behind a uri into a file of the app's cache folder. */
    public static File uriToFile(Context context, Uri uri) throws IOException {
        File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream may return null; this is turned into an IOException so callers have one
        // failure path.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        // Both streams are closed on exit, including when a read or write throws.
        try (InputStream input = in; OutputStream output = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
        }
        return file;
    }
}
