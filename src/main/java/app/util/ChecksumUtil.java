/*
 * Computes CRC32 checksums of a byte array, a slice of one, or a whole file, each with a fresh
 * java.util.zip.CRC32.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * 校验和工具类
 */
public final class ChecksumUtil {

    public static long crc32(byte[] data, int offset, int len) {
        CRC32 c = new CRC32();
        c.update(data, offset, len);
        return c.getValue();
    }

    public static long crc32(byte[] data) {
        // A null array throws NullPointerException when its length is read.
        return crc32(data, 0, data.length);
    }

    /**
     * The file is opened before the try, so a missing file throws straight out. Read errors are
     * printed and rethrown, and the stream is closed in finally in both cases.
     */
    public static long crc32OfFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        byte[] buff = new byte[64 * 1024];
        CRC32 crc32 = new CRC32();

        int bytesRead;
        try {
            while ((bytesRead = in.read(buff)) != -1) {
                crc32.update(buff, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            in.close();
        }

        return crc32.getValue();
    }

}
