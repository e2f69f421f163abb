package edu.neu.mhealthformat.studymanager.handler;

import edu.neu.mhealthformat.studymanager.menu.CmdMenu;

/**
 * Shows a menu built in advance. It does not reflect changes made after construction.
 */
public class ShowMenuHandler extends CmdMenuOptionHandler {
	
	private CmdMenu mMenu;

	public ShowMenuHandler(CmdMenu newMenu) {
		super();
		mMenu = newMenu;
	}
	@Override
	public void run() {
		mMenu.display();
	}

}
