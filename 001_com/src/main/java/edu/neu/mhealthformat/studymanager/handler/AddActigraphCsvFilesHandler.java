/*
 * Converts Actigraph CSV files chosen by the user into the participant's master data folder. Each
 * source file is then gzipped next to itself and the original is deleted. The study root comes
 * from the shared STUDY_FOLDER status, and after the loop the previous menu is popped and shown
 * again.
 */
package edu.neu.mhealthformat.studymanager.handler;

import edu.neu.mhealthformat.actigraph.ActigraphConverter;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.studymanager.utils.UserInput;
import edu.neu.mhealthformat.utils.compresssion.Gzipper;

import java.io.File;

public class AddActigraphCsvFilesHandler extends CmdMenuOptionHandler {
	
	private String subjectId;
	
	public AddActigraphCsvFilesHandler(String participantId) {
		subjectId = participantId;
	}
	
	@Override
	public void run() {
		MHealthDirectory directory = new MHealthDirectory();
		directory.setRoot(CmdApplicationStatus.getInstance().getStatus("STUDY_FOLDER"));
		File[] files = new UserInput("Choose Actigraph CSV files (multiple selection) for " + subjectId).chooseFiles(); 
		for(File file:files){
			// Only existing regular files whose name ends in csv are converted. Anything else,
			// such as notes.txt, is reported and skipped.
			if(file.exists() && file.isFile() && file.getName().endsWith("csv")){
				System.out.println("Converting file: " + file.getAbsolutePath() + " to mhealth csv file");
				ActigraphConverter.convertFromActigraphCsv(file.getAbsolutePath(), directory.getMasterDirectoryById(subjectId),false,true);
				System.out.println("Gzipping " + file.getAbsolutePath());
				// The .gz copy is written before the delete, so data.csv is left behind as
				// data.csv.gz.
				new Gzipper().compress(file.getAbsolutePath(), file.getAbsolutePath() + ".gz");
				file.delete();
			}else{
				System.err.println(file.getAbsolutePath() + " IO exception, skip converting");
			}
		}
		CmdApplicationStatus.getInstance().popMenu().display();
	}

}
