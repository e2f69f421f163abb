/*
 * Collects input for one prompt: text lines from the console or standard input, and directories or
 * files through a Swing chooser dialog titled with the prompt. The chooser methods first wait for
 * a text line, then open the dialog.
 */
package edu.neu.mhealthformat.studymanager.utils;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;

public class UserInput {
	/**
	 * Static so every instance reads through one buffer; separate readers could each buffer ahead
	 * and drop lines.
	 */
	private static final BufferedReader STANDARD_INPUT = new BufferedReader(new InputStreamReader(System.in));
	private String prompt;
	
	public UserInput(String promptMessage) {
		prompt = promptMessage;
	}
	
	public String getTextInput() {
		// Uses the interactive console. Without one (System.console() returns null), the prompt
		// goes to standard output and the line is read from standard input.
		Console console = System.console();
		if (console == null) {
			System.out.print(prompt + "(type ENTER to submit or press Ctrl+C to quit):");
			try {
				return STANDARD_INPUT.readLine();
			} catch (IOException e) {
				// A read failure yields null, the same as end of input.
				return null;
			}
		}

        return console.readLine(prompt + "(type ENTER to submit or press Ctrl+C to quit):");
	}
	
	public File chooseDirectory() {
		// The dialog starts in the path given by the java.class.path property.
		JFileChooser chooser = new JFileChooser(System.getProperty("java.class.path")); 
		chooser.setDialogTitle(prompt);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// Blocks until the user presses Enter; the typed text is discarded.
		getTextInput();
					
		int	returnVal = chooser.showOpenDialog(null);
		
		if(returnVal == JFileChooser.APPROVE_OPTION) {	
			System.out.println("Selected directory: " +
			        chooser.getSelectedFile().getAbsolutePath());
		} else {
			return null;
		}
		
		return new File(chooser.getSelectedFile().getAbsolutePath());
	}
	
	public File[] chooseFiles() {
		JFileChooser chooser = new JFileChooser(System.getProperty("java.class.path")); 
		chooser.setDialogTitle(prompt);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		
		getTextInput();
					
		int	returnVal = chooser.showOpenDialog(null);
		
		if(returnVal == JFileChooser.APPROVE_OPTION) {	
			System.out.println("Selected files: ");
			File [] selectedFiles = chooser.getSelectedFiles();
			
			return selectedFiles;
		}
		// Cancel or error returns an empty array, unlike chooseDirectory, which returns null.
		return new File[0];
	}
}
