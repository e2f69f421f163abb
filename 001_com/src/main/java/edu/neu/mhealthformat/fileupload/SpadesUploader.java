/*
 * Runs one blocking upload pass. It reads the server settings, logs in through SpadesApi and, only
 * if login succeeds, sends each .csv.gz file under the folder (searched recursively) as an mHealth
 * file for the participant. Results reach the user only as console lines. completed is set in a
 * finally block, so a thread polling isCompleted sees the pass end whether it returned early,
 * finished or threw.
 */
package edu.neu.mhealthformat.fileupload;

import com.belvero.spades.sdk.SpadesApi;
import com.belvero.spades.sdk.SpadesApiFileUploadListener;
import com.belvero.spades.sdk.SpadesApiLoginListener;
import com.belvero.spades.sdk.enums.SpadesLoginResponse;
import com.belvero.spades.sdk.enums.SpadesUploadType;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Uploads a participant's .csv.gz files to the SPADES server named by the settings
 * spades.server.url, spades.developer.token and spades.password (Java system properties).
 */
public class SpadesUploader {

	/**
	 * volatile so that a thread polling isCompleted sees the write made at the end of upload.
	 */
	private volatile boolean completed = false;

	public void upload(String participantId, String masterFolder) {
		try {
			String url = System.getProperty("spades.server.url");
			String token = System.getProperty("spades.developer.token");
			String password = System.getProperty("spades.password");
			if (url == null || token == null || password == null) {
				System.err.println("Set spades.server.url, spades.developer.token and spades.password to upload to SPADES");
				return;
			}

			SpadesApi api = new SpadesApi(url);
			// The one-slot array lets the lambda store the result, because a lambda cannot assign
			// a local variable. It is read as soon as authenticate returns, so the listener must
			// have run by then.
			String[] loginResult = new String[1];
			api.registerTaskListener((SpadesApiLoginListener) result -> loginResult[0] = result);
			api.authenticate(token, password);
			System.out.println("SPADES login: " + loginResult[0]);
			// Calling equals on the constant avoids a null check: if the listener never ran, the
			// slot is still null and the method stops here too.
			if (!SpadesLoginResponse.SUCCESS.toString().equals(loginResult[0])) {
				return;
			}

			api.registerTaskListener((SpadesApiFileUploadListener) (result, filePath, fileGuid) ->
					System.out.println(result + ": " + filePath + " " + fileGuid));
			File folder = new File(masterFolder);
			// A missing path or a plain file gives an empty list, so nothing is sent and the
			// printed count is 0.
			Collection<File> files = folder.isDirectory()
					? FileUtils.listFiles(folder, new String[] {"csv.gz"}, true) : List.of();
			for (File file : files) {
				api.upload(SpadesUploadType.MHEALTH_FILE, file.getAbsolutePath(), participantId);
			}
			System.out.println("Sent " + files.size() + " file(s) of " + participantId);
		} finally {
			completed = true;
		}
	}

	public boolean isCompleted() {
		return completed;
	}
}
