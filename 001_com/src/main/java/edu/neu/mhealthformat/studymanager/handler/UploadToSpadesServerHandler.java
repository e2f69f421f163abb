/*
 * Prepares a participant's master data folder and uploads it to the SPADES server, then returns to
 * the previous menu. Every csv file found recursively in the folder is gzipped to a .gz sibling
 * and deleted before SpadesUploader starts on the folder. The handler then blocks until the
 * uploader reports completion.
 */
package edu.neu.mhealthformat.studymanager.handler;

import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.fileupload.SpadesUploader;
import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.utils.compresssion.Gzipper;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class UploadToSpadesServerHandler extends CmdMenuOptionHandler {

	private String subjectId;

	public UploadToSpadesServerHandler(String id) {
		subjectId = id;
	}
	
	@Override
	public void run() {
		MHealthDirectory directory = new MHealthDirectory();
		directory.setRoot(CmdApplicationStatus.getInstance().getStatus("STUDY_FOLDER"));
		
		File masterFolder = new File(directory.getMasterDirectoryById(subjectId));
		// If the master folder is missing, compression is skipped but the upload is still started.
		if(masterFolder.exists() && masterFolder.isDirectory()){
			Collection<File> files = FileUtils.listFiles(masterFolder, new String[]{"csv"}, true);
			for(File file:files){
				System.out.println("Gzipping " + file.getAbsolutePath());
				new Gzipper().compress(file.getAbsolutePath(), file.getAbsolutePath() + ".gz");
				file.delete();
			}
		}
		
		SpadesUploader uploader = new SpadesUploader();
		uploader.upload(subjectId, directory.getMasterDirectoryById(subjectId));
		System.out.println("Wait until uploading is done...");
		// The loop checks isCompleted every 500 ms until the uploader reports completion. An
		// interrupt is printed and polling carries on.
		while(!uploader.isCompleted()){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		CmdApplicationStatus.getInstance().popMenu().display();
	}

}
