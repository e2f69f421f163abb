/*
 * Menu entry pairing a display name with an optional handler that runHandler calls, printing a
 * notice when none is set.
 */
package edu.neu.mhealthformat.studymanager.option;

import edu.neu.mhealthformat.studymanager.handler.CmdMenuOptionHandler;

public class CmdMenuOption {
	private String name;
	private CmdMenuOptionHandler mHandler;

	public CmdMenuOption(String text, CmdMenuOptionHandler handler) {
		this.name = text;
		this.mHandler = handler;
		// Gives the handler a reference back to this option.
		if (mHandler != null)
			mHandler.setOption(this);
	}
	
	public String getName() {
		return name;
	}
	
	public void runHandler() {
		if (mHandler != null) {
			mHandler.run(); //menu option handler run
		} else {
			System.out.println("Run \"" + this.name + "\" handler");
		}
	}
}
