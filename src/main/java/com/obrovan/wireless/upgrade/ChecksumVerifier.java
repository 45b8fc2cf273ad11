/*
 * Hashes the file with FileHashUtil and returns true only on an exact, case-sensitive match with
 * the expected string; a missing file returns false, and an empty hash or a mismatch is reported
 * before returning false.
 */
package com.obrovan.wireless.upgrade;

import android.text.TextUtils;

import java.io.File;

import com.sybevik.jianshu.core.logging.LogReporter;
import jianshu.foundation.util.FileHashUtil;

public class ChecksumVerifier {

    public static boolean verify(File file, String expectedChecksum) {
        if (!file.exists()) return false;

        String sha256 = FileHashUtil.getFileHash(file);

        if (TextUtils.isEmpty(sha256) || !sha256.equals(expectedChecksum)) {
            // 上报校验失败
            LogReporter.logChecksumFailed(expectedChecksum, sha256);

            return false;
        }

        return true;
    }
}
