/*
 * Holds process-wide state for the command-line menus: a string map keyed by names such as
 * STUDY_FOLDER and STUDY_TYPE, and a stack of menus that handlers pop to return to an earlier
 * screen. One lazily created instance is shared by all callers of getInstance.
 */
package edu.neu.mhealthformat.studymanager;

import edu.neu.mhealthformat.studymanager.menu.CmdMenu;

import java.util.HashMap;
import java.util.Stack;

public class CmdApplicationStatus {
	
	private HashMap<String,String> statusMap;
	private static CmdApplicationStatus mStatus;
	private Stack<CmdMenu> menuStack;
	
	private CmdApplicationStatus(){
		statusMap = new HashMap<String,String>();
		menuStack = new Stack<CmdMenu>();
	}
	
	public static CmdApplicationStatus getInstance(){
		if(mStatus == null){
			mStatus = new CmdApplicationStatus();
		}
		return mStatus;
	}
	
	public void putStatus(String key, String value){
		statusMap.put(key, value);
	}
	
	public String getStatus(String key){
		return statusMap.get(key);
	}
	
	public void pushMenu(CmdMenu menu){
		menuStack.push(menu);
		System.out.println("menu stack size: " + menuStack.size());
	}
	/**
	 * Stack.pop throws EmptyStackException if no menu is on the stack.
	 */
	public CmdMenu popMenu(){
		return menuStack.pop();
	}

}
