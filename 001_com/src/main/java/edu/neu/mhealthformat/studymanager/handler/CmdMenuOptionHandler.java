/*
 * Base type for the action attached to a menu option, whose work goes in run. Construction fetches
 * the shared application status, and setOption records the owning option.
 */
package edu.neu.mhealthformat.studymanager.handler;

import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.studymanager.option.CmdMenuOption;

public abstract class CmdMenuOptionHandler {

	private CmdApplicationStatus mStatus;
	private CmdMenuOption mOption;
	
	public CmdMenuOptionHandler() {
		mStatus = CmdApplicationStatus.getInstance();
	}
	
	public void setOption(CmdMenuOption option){
		mOption = option;
	}
	
	public abstract void run();
	
}
