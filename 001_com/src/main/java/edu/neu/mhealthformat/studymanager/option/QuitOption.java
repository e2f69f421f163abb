/*
 * Menu option that prints a notice and ends the JVM with status 0.
 */
package edu.neu.mhealthformat.studymanager.option;

public class QuitOption extends CmdMenuOption {

	public QuitOption() {
		super("Quit program", null);
	}
	
	public void runHandler(){
		System.out.println("Quit program...");
		System.exit(0);  
	}
}
