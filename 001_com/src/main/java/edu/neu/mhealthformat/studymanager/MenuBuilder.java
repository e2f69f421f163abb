/*
 * Assembles the nested command-line menus, from the list of study types down to the actions for
 * one participant. Each option pairs a label with a handler: ShowMenuHandler opens a sub-menu, and
 * the other handlers do work on files. The participant menu reads the STUDY_FOLDER status, so it
 * can be built only after a study folder has been chosen or created. Choosing an existing study
 * stores that folder and the study type before the participant menu is built.
 */
package edu.neu.mhealthformat.studymanager;

import edu.neu.mhealthformat.studymanager.MhealthStudyManagerCommandLine.STUDY_TYPE;
import edu.neu.mhealthformat.studymanager.handler.AddActigraphCsvFilesHandler;
import edu.neu.mhealthformat.studymanager.handler.CmdMenuOptionHandler;
import edu.neu.mhealthformat.studymanager.handler.DecodeMhealthBinaryFilesHandler;
import edu.neu.mhealthformat.studymanager.handler.ParticipantCreationHandler;
import edu.neu.mhealthformat.studymanager.handler.ShowMenuHandler;
import edu.neu.mhealthformat.studymanager.handler.StudyCreationHandler;
import edu.neu.mhealthformat.studymanager.handler.UploadToSpadesServerHandler;
import edu.neu.mhealthformat.studymanager.handler.UploadToWocketsServerHandler;
import edu.neu.mhealthformat.studymanager.menu.CmdMenu;
import edu.neu.mhealthformat.studymanager.option.BackOption;
import edu.neu.mhealthformat.studymanager.option.CmdMenuOption;
import edu.neu.mhealthformat.studymanager.option.QuitOption;
import edu.neu.mhealthformat.studymanager.utils.UserInput;

import java.io.File;
import java.io.FileFilter;

public class MenuBuilder {
	
	public static CmdMenu buildParticipantMenu(){
	    String studyFolder = CmdApplicationStatus.getInstance().getStatus("STUDY_FOLDER");
	    // Each subdirectory of the study folder counts as a participant, except those whose name
	    // contains MetaData. STUDY_FOLDER must name an existing directory, because listFiles
	    // returns null for any other path.
	    File[] participantList = (new File(studyFolder)).listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return (pathname.isDirectory() && !pathname.getName().contains("MetaData"));
			}
		});
		CmdMenu participantMenu = new CmdMenu("List of participants");
		// An action menu is built eagerly for every participant, and each one carries handlers
		// bound to that participant's id.
		for(File participant: participantList){
			CmdMenu actionMenu = buildParticipantActionMenu(participant.getName());
			CmdMenuOption option = new CmdMenuOption(participant.getName(), new ShowMenuHandler(actionMenu));
			participantMenu.addOption(option);
		}
		// The fixed options come after the participants. With participants P01 and P02 the list
		// reads P01, P02, create, back, quit.
		CmdMenuOption option = new CmdMenuOption("Create new participant", new ParticipantCreationHandler());
		participantMenu.addOption(option);
		BackOption backOption = new BackOption();
		participantMenu.addOption(backOption);
		QuitOption quitOption = new QuitOption();
		participantMenu.addOption(quitOption);
		return participantMenu;
	}
	
	public static CmdMenu buildParticipantActionMenu(String participantId){
		CmdMenu participantActionMenu = new CmdMenu("Choose action for " + participantId);
		CmdMenuOption addDataOption = new CmdMenuOption("Add Actigraph Csv files", 
				new AddActigraphCsvFilesHandler(participantId));
		CmdMenuOption convertBinaryOption = new CmdMenuOption("Convert Mhealth binary files",
				new DecodeMhealthBinaryFilesHandler(participantId));
		CmdMenuOption uploadSpadesOption = new CmdMenuOption("Upload to SPADES server",
				new UploadToSpadesServerHandler(participantId));
		CmdMenuOption uploadWocketsOption = new CmdMenuOption("Upload to Wockets server",
				new UploadToWocketsServerHandler(participantId));
		participantActionMenu.addOption(addDataOption);
		participantActionMenu.addOption(convertBinaryOption);
		participantActionMenu.addOption(uploadSpadesOption);
		participantActionMenu.addOption(uploadWocketsOption);
		participantActionMenu.addOption(new BackOption());
		participantActionMenu.addOption(new QuitOption());
		return participantActionMenu;
	}
	
	/**
	 * The anonymous handler below captures studyType and reads it only when run, which is why the
	 * parameter must stay effectively final.
	 */
	public static CmdMenu buildStudyMenu(STUDY_TYPE studyType){
	    StudyCreationHandler creationHandler = new StudyCreationHandler(studyType);
		CmdMenuOption newStudyOption = new CmdMenuOption("Create new study", creationHandler);
		CmdMenuOption existingStudyOption = new CmdMenuOption("Choose an existing study directory", 
				new CmdMenuOptionHandler() {
					@Override
					public void run() {
						File studyFolder = new UserInput("Choose the study directory").chooseDirectory();
						// The folder and the type are stored before the participant menu is built,
						// because buildParticipantMenu reads STUDY_FOLDER.
						CmdApplicationStatus.getInstance().putStatus("STUDY_FOLDER",studyFolder.getAbsolutePath());
						CmdApplicationStatus.getInstance().putStatus("STUDY_TYPE", studyType.name());
						buildParticipantMenu().display();
					}
		});
		BackOption backOption = new BackOption();
		QuitOption quitOption = new QuitOption();
		CmdMenu studyMenu = new CmdMenu("What do you want to do with the selected study?", newStudyOption, 
				existingStudyOption,backOption,quitOption);
		return studyMenu;
	}
	
	public static CmdMenu buildEntryMenu(){
		// The study menu is built once here and shown again each time the SPADES option is picked.
		// SPADES is the only value of STUDY_TYPE.
		CmdMenu studyMenu = MenuBuilder.buildStudyMenu(STUDY_TYPE.SPADES);
		ShowMenuHandler studyMenuHandler = new ShowMenuHandler(studyMenu);
		CmdMenuOption spadesOption = new CmdMenuOption(STUDY_TYPE.SPADES.name(),studyMenuHandler);
		QuitOption quitOption = new QuitOption();
		CmdMenu studySelectionMenu = new CmdMenu("List of supported studies", spadesOption,quitOption);
		return studySelectionMenu;
	}
}
