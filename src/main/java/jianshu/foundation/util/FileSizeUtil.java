/*
 * Sums file sizes under a directory and renders a byte count as Kb or Mb text with one decimal.
 */
package jianshu.foundation.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

public class FileSizeUtil {

	private static final DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
	private static final DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

	/**
	 * A missing path, a plain file or an unlistable directory contributes 0; subdirectories are
	 * summed recursively.
	 */
	public static long getDirectorySize(File folder) {
		long size = 0;
		if (folder.exists()) {
			File[] files = folder.listFiles();
			if (files == null) {
				return 0;
			}
			for (int i = 0; i < files.length; i++) {
				size = size + (files[i].isDirectory() ? getDirectorySize(files[i]) : files[i].length());
			}
		}
		return size;
	}
	
	/**
	 * Sizes under 1024*1024 bytes show as Kb, so 1536 gives 1.5Kb and 1048576 gives 1.0Mb, with
	 * the locale's decimal separator.
	 */
	public static String formatFileSize(long size) {
		String bytes = "Kb";
		if (size < 1024l * 1024) {
			double kb = size * 1.0 / 1024;
			return String.format(Locale.getDefault(), "%.1f", kb) + bytes;
		}
		bytes = "Mb";
		double mb = size * 1.0 / (1024 * 1024);
		return String.format(Locale.getDefault(), "%.1f", mb) + bytes;
	}

	public static long getDirSize(File folder) {
		return getDirectorySize(folder);
	}
}
