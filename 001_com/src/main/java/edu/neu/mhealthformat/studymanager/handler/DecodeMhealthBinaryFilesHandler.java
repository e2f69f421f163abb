/*
 * Decodes mHealth binary files picked by the user into the participant's hourly folders. For each
 * file, a timestamp and a file type are parsed from its name, and together with the participant id
 * they select the destination folder. When the loop ends, the previous menu is popped and shown.
 */
package edu.neu.mhealthformat.studymanager.handler;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.core.entity.MHealthEntity;
import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.studymanager.utils.UserInput;
import edu.neu.mhealthformat.utils.converter.MhealthBinaryDecoder;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public class DecodeMhealthBinaryFilesHandler extends CmdMenuOptionHandler {
	private String subjectId;
	
	public DecodeMhealthBinaryFilesHandler(String participantId) {
		this.subjectId=participantId;
	}
	
	@Override
	public void run() {
		MHealthDirectory directory = new MHealthDirectory();
		directory.setRoot(CmdApplicationStatus.getInstance().getStatus("STUDY_FOLDER"));
		File[] files = (new UserInput("Choose Mhealth Binary files (multiple selection) for "+subjectId)).chooseFiles();
		for(File file : files){
			// Only existing regular files whose name ends in baf are decoded. Other files are
			// reported and skipped.
			if(file.exists() && file.isFile() && file.getName().endsWith("baf")){
				System.out.println("Converting file: " + file.getAbsolutePath() + " to mhealth csv file");
				try {
					// A name that cannot be parsed raises ParseException. It is caught inside the
					// loop, so only that file is skipped and the remaining files are still
					// processed.
					Date specificDate = MHealthEntity.getEntityFileTimestamp(file.getName());
					GeneralConvention.MHEALTH_FILE_TYPE fileType = MHealthEntity.getEntityTypeFromFilename(file.getName());
					String destinationFolder = directory.getHourlyDirectoryById(subjectId, specificDate, fileType);
					MhealthBinaryDecoder decoder = new MhealthBinaryDecoder(file.getAbsolutePath(), destinationFolder);
					// Only success is reported. A false result from decode prints nothing.
					if(decoder.decode()){
						System.out.println("Decoding succesfully finished!");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				System.err.println(file.getAbsolutePath() + " IO exception, skip converting");
			}
		}
		CmdApplicationStatus.getInstance().popMenu().display();
	}
}
