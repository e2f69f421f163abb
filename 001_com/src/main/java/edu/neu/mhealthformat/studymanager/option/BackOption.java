/*
 * Pops the current menu, then pops the previous one and redisplays it; display pushes that menu
 * back onto the stack.
 */
package edu.neu.mhealthformat.studymanager.option;

import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.studymanager.menu.CmdMenu;

public class BackOption extends CmdMenuOption {

	public BackOption() {
		super("Back to previous menu", null);
	}
	
	public void runHandler(){
		CmdApplicationStatus.getInstance().popMenu();
		CmdMenu previousMenu = CmdApplicationStatus.getInstance().popMenu();
		previousMenu.display();		
	}
}
