package edu.neu.mhealthformat.studymanager.menu;

import edu.neu.mhealthformat.studymanager.CmdApplicationStatus;
import edu.neu.mhealthformat.studymanager.option.CmdMenuOption;
import edu.neu.mhealthformat.studymanager.utils.UserInput;

import java.util.ArrayList;

public class CmdMenu {
	private ArrayList<CmdMenuOption> options;
	private CmdMenuOption selectedOption;
	private String banner;
	
	public CmdMenu(String banner, CmdMenuOption... options) {
		this.banner = banner;
		this.options = new ArrayList<>();
		for(CmdMenuOption option : options) this.options.add(option);
	}
	
	public void addOption(CmdMenuOption option) {
		options.add(option);
	}
	
	/**
	 * If the user selects a valid option, run that option's handler, otherwise redisplay this menu 
	 */
	public void display() {

		// Pushed on every call. A redisplay after invalid input pops its entry first, so the status
		// stack holds each showing menu once.
		CmdApplicationStatus.getInstance().pushMenu(this);
		
		System.out.println(banner);
		System.out.println("==================================================================");
		for(CmdMenuOption option : options) {
 			// Options are numbered from 1. indexOf finds the first match, so a duplicate option
 			// repeats the earlier number.
 			System.out.println((options.indexOf(option)+1) + ". " + option.getName());
		}
		System.out.println("==================================================================");
		String input = new UserInput("Please choose from above options (1-" + options.size() + ")").
				getTextInput();
		int result;
		try {
			result = Integer.parseInt(input);
		} catch (NumberFormatException e) {
			// non-numeric input is treated as an invalid option
			result = -1;
		}
		// Accepts only 1..size; with 3 options, "0", "4" or non-numeric text shows the menu again.
		if(result>options.size() || result<1) {
			System.err.println("Invalid option, please reselect");
			CmdApplicationStatus.getInstance().popMenu();
			display();
		}else {
			// Converts the 1-based choice to a list index: "2" selects options.get(1).
			this.selectedOption = options.get(result-1);
			System.out.println("Selected option: " + this.selectedOption.getName());
			this.selectedOption.runHandler();
		}
	}
	
	public CmdMenuOption getSelectedOption() {
		return selectedOption;
	}
	
}
