/*
 * Picks the file with the newest modification time from an array, adding this to the Commons IO
 * file utilities.
 */
package edu.neu.mhealthformat.utils.io;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class MHealthFileUtils extends FileUtils {

	public static File getLatestModifiedFile(File[] files) {
		File latestModified = null;
		// Null or empty input is only reported on stderr, and the method then returns null.
		if (files == null || files.length == 0) {
			System.err.println("The input file list is null or empty!");
		} else {
			latestModified = files[0];
			for (File file : files) {
				// Because the comparison is strict, the earliest array entry wins when times are
				// equal.
				if (latestModified.lastModified() < file.lastModified()) {
					latestModified = file;
				}
			}
		}

		return latestModified;
	}
}
