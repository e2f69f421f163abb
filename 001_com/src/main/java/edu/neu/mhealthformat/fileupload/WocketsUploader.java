/*
 * Sends one zip file in a single POST whose query names the study, participant and file name, then
 * prints the server's status code and body. IOExceptions are printed, not thrown, and completed is
 * set in finally so a polling caller sees the call end on every path.
 */
package edu.neu.mhealthformat.fileupload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Posts a participant's zipped data to the Wockets server named by the setting wockets.server.url
 * (a Java system property).
 */
public class WocketsUploader {

	private final String studyName;
	private volatile boolean completed = false;

	public WocketsUploader(String studyName) {
		this.studyName = studyName;
	}

	public void uploadRawZipFile(String participantId, String zipPath) {
		try {
			String url = System.getProperty("wockets.server.url");
			if (url == null) {
				System.err.println("Set wockets.server.url to upload to Wockets");
				return;
			}
			File zip = new File(zipPath);
			String query = "study=" + encode(studyName) + "&participant=" + encode(participantId)
					+ "&filename=" + encode(zip.getName());
			// Removing one trailing slash makes a base URL with and without a final slash produce
			// the same /upload path.
			HttpURLConnection con = (HttpURLConnection) new URL(url.replaceAll("/$", "") + "/upload?" + query).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/zip");
			try (OutputStream out = con.getOutputStream()) {
				// The file is streamed from disk into the request body, and closing the stream
				// ends the body before the response is read.
				Files.copy(zip.toPath(), out);
			}
			int code = con.getResponseCode();
			// From 400 upward the body comes from the error stream, which can be null; the
			// empty-string fallback below covers that case.
			try (InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream()) {
				String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				System.out.println("Wockets server answered " + code + ": " + answer);
			}
			con.disconnect();
		} catch (IOException e) {
			System.err.println("Upload to Wockets failed: " + e);
		} finally {
			completed = true;
		}
	}

	public boolean isCompleted() {
		return completed;
	}

	private static String encode(String value) {
		// Form encoding turns a space into + and a slash into %2F, so names cannot break the
		// query.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
