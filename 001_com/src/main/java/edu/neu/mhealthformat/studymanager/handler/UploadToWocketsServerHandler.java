/*
 * Packs a participant's data into a zip file and uploads it to the Wockets server under the
 * current study type. First every csv file under the master folder is gzipped and deleted. Then
 * the whole participant folder is zipped next to itself and WocketsUploader sends that zip. The
 * handler blocks until the upload reports completion and then shows the previous menu.
 */
package edu.neu.mhealthformat.studymanager.handler;

import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.fileupload.WocketsUploader;
import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.utils.compresssion.Gzipper;

import java.io.File;
import java.util.Collection;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;

public class UploadToWocketsServerHandler extends CmdMenuOptionHandler {

	private String subjectId;
	
	public UploadToWocketsServerHandler(String id) {
		subjectId = id;
	}

	@Override
	public void run() {
		MHealthDirectory directory = new MHealthDirectory();
		directory.setRoot(CmdApplicationStatus.getInstance().getStatus("STUDY_FOLDER"));

		// The STUDY_TYPE status, such as SPADES, is passed to the uploader as the study name.
		String studyName = CmdApplicationStatus.getInstance().getStatus("STUDY_TYPE");
		try {
			File masterFolder = new File(directory.getMasterDirectoryById(subjectId));
			if(masterFolder.exists() && masterFolder.isDirectory()){
				Collection<File> files = FileUtils.listFiles(masterFolder, new String[]{"csv"}, true);
				for(File file:files){
					System.out.println("Gzipping " + file.getAbsolutePath());
					new Gzipper().compress(file.getAbsolutePath(), file.getAbsolutePath() + ".gz");
					file.delete();
				}
			}
			
			System.out.println("Zipping subject folder: " + directory.getParticipantDirectoryById(subjectId));
			// The zip file sits beside the participant folder, not inside it, so the archive does
			// not include itself. A folder named P01 gives P01.zip in the same parent.
			String zipName = (new File(directory.getParticipantDirectoryById(subjectId))).getAbsolutePath() + ".zip";
			ZipFile zipFile = new ZipFile(zipName);
			ZipParameters paras = new ZipParameters();
			// The archive uses deflate at the fastest level, and its entries are stored under a
			// data folder.
			paras.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			paras.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
			paras.setIncludeRootFolder(true);
			paras.setRootFolderInZip("data");
			zipFile.addFolder(directory.getParticipantDirectoryById(subjectId), paras);
			
			System.out.println("Start uploading zip file: " + zipName);
			WocketsUploader uploader = new WocketsUploader(studyName);
			uploader.uploadRawZipFile(subjectId, zipName);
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
		} catch (ZipException e) {
			// A ZipException skips the upload entirely, but the previous menu is still popped and
			// shown below.
			e.printStackTrace();
		}
		
		CmdApplicationStatus.getInstance().popMenu().display();
	}
}
