/*
 * Starts the study manager by building the entry menu of supported study types and displaying it.
 * STUDY_TYPE's only value is SPADES.
 */
package edu.neu.mhealthformat.studymanager;

import edu.neu.mhealthformat.studymanager.menu.CmdMenu;

public class MhealthStudyManagerCommandLine {

	public static enum STUDY_TYPE{
		SPADES
	}
	
	public static void main(String[] args) {
		MhealthStudyManagerCommandLine instance = new MhealthStudyManagerCommandLine();
		instance.start();
	}
	
	public void start(){
		CmdMenu entryMenu = MenuBuilder.buildEntryMenu();
		entryMenu.display();
	}
}
