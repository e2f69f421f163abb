package edu.neu.mhealthformat.utils.compresssion;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Writes a gzip copy of a file; the source is left in place.
 */
public class Gzipper {

	public void compress(String inPath, String outPath) {
		try (InputStream in = new FileInputStream(inPath);
				OutputStream out = new GZIPOutputStream(new FileOutputStream(outPath))) {
			IOUtils.copy(in, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
