/*
 * Turns a byte count into a short size label in bytes, kilobytes or megabytes.
 */
package com.obrovan.jshulib.imagepicker;

public class FileSizeFormatter {
    public static String formatSize(long length) {
        long size = length;

        String suffix = "B";
        if (size <= 0) {
            return "0B";
        }
        double fileSizeInM = (size * 1.0 / (1024 * 1024));
        // above 0.1 MB the size is shown in megabytes
        if (size > 104857.6) {
            return String.format("%.2f", fileSizeInM) + "M";
        } else {
            // Kilobytes are truncated, not rounded. 1536 bytes gives 1.5, shown as 1K. 2097152
            // bytes takes the branch above and shows 2.00M. Zero or a negative length gives 0B.
            if (size >= 1024) {
                fileSizeInM = size * 1.0 / 1024;
                return (int) fileSizeInM + "K";
            }
        }
        return size + suffix;
    }
}
