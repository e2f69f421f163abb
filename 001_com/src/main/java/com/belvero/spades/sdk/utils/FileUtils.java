package com.belvero.spades.sdk.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FileUtils
 * Utilities for dealing with files
 */
public class FileUtils {

	public FileUtils(){
	
	}

	/**
	 * Retrieve a list of all files in a directory and its subdirectories (without the base directory)
	 * @param directoryPath
	 * @param filePaths
	 */
	public static void listFilesBelow(
			String directoryPath,
			List<String> filePaths
			) {
		//Call another function to do the actual work, passing in the same start directory as the absolute root to remove
		listFiles(new File(directoryPath).getAbsolutePath(), directoryPath, filePaths);
	}


	/**
	 * Retrieve a list of all files in a directory and its subdirectories (with the base directory)
	 * @param directoryPath
	 * @param filePaths
	 */
	public static void listFiles(
			String directoryPath,
			List<String> filePaths
			) {
		//Call another function to do the actual work; don't tell it to remove a root path
		listFiles("", directoryPath, filePaths);
	}


	/**
	 * Checks if a single file is a zip file.
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static boolean isZipFile(File file) throws IOException{
		//Sanity check the file
		if(file.length() < 4){
			// A file shorter than four bytes cannot hold the signature, and readInt would throw
			// EOFException on it.
			return false;
		}

		//Reach the first four bytes as an integer and close the Buffered reader
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		// readInt reads big-endian, so the value compares against the first four bytes in file
		// order, which hold the zip local header signature.
		int test = in.readInt();
		in.close();

		//Check whether the integer matches the expected hex for zip files
		if(test == 0x504b0304){
			return true;
		} else{
			return false;
		}
	}


	/**
	 * Delete the passed in file after recursively delete any child files within.
	 * @param f
	 * @throws FileNotFoundException if any file deletion fails
	 */
	public static void deleteFromDisk(File f) throws IOException
	{
		//Recursively delete all files within this File object
		if (f.isDirectory())
		{
			for (File c : f.listFiles()) {
				deleteFromDisk(c);
			}
		}
		
		//Delete this File object
		if (!f.delete())
		{
			// The first failed delete stops the whole walk, and anything already deleted stays
			// deleted.
			throw new FileNotFoundException(f.getAbsolutePath());
		}
	}

	
	/**
	 * Helper function that actually recursively performs listing of files within a directory
	 * @param rootPathToRemove
	 * @param pathToSearch
	 * @param filePaths
	 */
	private static void listFiles(String rootPathToRemove, String pathToSearch, List<String> filePaths) {
		File dir = new File(pathToSearch);
		List<File> files = new ArrayList<File>(Arrays.asList(dir.listFiles()));

		//Loop through the files to check for more directories
		for (File f : files) {
			if (f.isDirectory()) {
				// The same root is passed down, so every file is trimmed against the top directory
				// rather than its own subdirectory.
				listFiles(rootPathToRemove, f.getAbsolutePath(), filePaths);
			} else {
				//Remove the root path from the absolute path, if a root path was given
				if(rootPathToRemove.isEmpty()){
					filePaths.add(f.getAbsolutePath());
				} else{
					// With root /data, the file /data/p1/x.csv.gz is added as /p1/x.csv.gz and
					// keeps its leading slash.
					filePaths.add(f.getAbsolutePath().replace(rootPathToRemove, ""));
				}
			}
		}
	}
}
