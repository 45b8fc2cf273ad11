package jianshu.foundation.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash of a file's bytes as lower-case hex; null when the file can't be read.
 */
public class FileHashUtils {

    static String hashOf(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return Md5Util.hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.logWarn("FileHashUtils", "cannot hash " + file + ": " + e);
            return null;
        }
    }

    public static String getSha256(File file) {
        return hashOf(file, "SHA-256");
    }

    public static String sha256(File file) {
        return getSha256(file);
    }
}
