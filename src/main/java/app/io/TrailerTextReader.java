/*
 * Reads a UTF-8 string stored at the end of a file. The file ends with the text, then its length
 * in two little-endian bytes, then the MAGIC marker. readTrailerText checks the marker with
 * hasMagic, reads the length with readLittleEndianShort, and then seeks back that many bytes from
 * the length field to read the text.
 */
package app.io;

import java.io.DataInput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取文件尾部的文本
 *
 */

public class TrailerTextReader {


    /**
     * 文件尾部结构：文本 + 文本长度(2 字节小端) + 标识
     *
     * @return 尾部文本；无标识或长度不大于 0 时返回 ""；读取出错时返回 null
     */
    public static String readTrailerText(File file) {
        String trailerStr = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long length = raf.length();

            // Get and check magic number
            byte[] magic = new byte[MAGIC.length];
            // Example: with the 8-byte MAGIC and a 100-byte file, the marker is at 92..99 and the
            // length at 90..91, and a length of 20 puts the text at 70..89. A file shorter than
            // the marker makes seek throw, so the result is null.
            long pos = length - magic.length;
            raf.seek(pos);
            raf.readFully(magic);
            if (hasMagic(magic)) {

                pos -= 2;
                raf.seek(pos);
                short trailerLength = readLittleEndianShort(raf);
                if (trailerLength > 0) {
                    raf.seek(pos - trailerLength);
                    byte[] buffer = new byte[trailerLength];
                    raf.readFully(buffer);
                    trailerStr = new String(buffer, "UTF-8");
                } else {
                    trailerStr = "";
                }

            } else {
                trailerStr = "";
            }

        } catch (UnsupportedEncodingException e) {
            // Every exception branch leaves trailerStr at null.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return trailerStr;
    }

    // 文件尾部的标识
    public final static byte[] MAGIC = {108, 116, 108, 111, 118, 101, 122, 104};

    /**
     * Arrays of a different length fail at once; otherwise the arrays are compared byte by byte.
     */
    public static boolean hasMagic(byte[] magic) {
        if (magic.length != MAGIC.length) {
            return false;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (magic[i] != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    public static short readLittleEndianShort(DataInput input) throws IOException {
        byte[] bytes = new byte[2];
        input.readFully(bytes);
        // Bytes {0x14, 0x00} give 20. Values from 0x8000 up come back negative, and
        // readTrailerText answers those with "".
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
    }



}
