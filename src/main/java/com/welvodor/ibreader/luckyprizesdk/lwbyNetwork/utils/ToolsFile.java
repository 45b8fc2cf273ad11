package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files under the SDK's root folder.
 */
public class ToolsFile {

    public static boolean isFileExit(String dir, String fileName) {
        if (dir == null || fileName == null) {
            return false;
        }
        return new File(dir, fileName).exists();
    }

    /**
     * Writes data to root + dir + fileName, appending or replacing; the folders are made as
     * needed. A failure is printed and false returned.
     */
    public static boolean writeDataToSdcard(byte[] data, String dir, String fileName, boolean append, boolean mkdirs) {
        File folder = new File(Tools.getRootPath() + dir);
        if (mkdirs && !folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName), append)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
