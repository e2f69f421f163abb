package com.belvero.spades.sdk.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MHealthUtils: A collection of utility functions to deal with the mHealth file and directory formats
 */
public class MHealthUtils {
	
	//Filename related patterns
	public static final String PATTERN_SENSORTYPE_DATATYPE_VERSIONINFO = "[a-zA-Z0-9-]+";
	public static final String PATTERN_SENSORID = "[a-zA-Z0-9-]+";
	/**
	 * These patterns check digit shapes only, not calendar validity; a month of 19 or an hour of
	 * 29 still matches.
	 */
	public static final String PATTERN_YEAR = "2\\d{3}";
	public static final String PATTERN_MONTH = "[0-1]\\d";
	public static final String PATTERN_DAY = "[0-3]\\d";
	public static final String PATTERN_HOUR = "[0-2]\\d";
	public static final String PATTERN_MINUTE = "[0-5]\\d";
	public static final String PATTERN_SECOND = "[0-5]\\d";
	public static final String PATTERN_MILLISECOND = "\\d{3}";
	/**
	 * One letter from the class, then two hour digits and two minute digits, e.g. M0430.
	 */
	public static final String PATTERN_TIMEZONE = "[P/M][0-1]\\d[0-5]\\d";
	public static final String PATTERN_FILETYPE = "(sensor|annotation|event)";
	
	//Directory related patterns
	public static final String PATTERN_PARTICIPANTID = "[a-zA-Z0-9-]+";
	/**
	 * A MasterSynced segment is required between the participant ID and the year.
	 */
	public static final String PATTERN_MASTERSYNCED = "MasterSynced";
	
	//Useful assembled patterns
	public static final String PATTERN_MHEALTH_FILENAME = "(" + PATTERN_SENSORTYPE_DATATYPE_VERSIONINFO + ")(\\." + PATTERN_SENSORID + ")(\\." + PATTERN_YEAR + ")(-" + PATTERN_MONTH + ")(-" + PATTERN_DAY + ")(-" + PATTERN_HOUR + ")(-" + PATTERN_MINUTE + ")(-" + PATTERN_SECOND + ")(-" + PATTERN_MILLISECOND + ")(-" + PATTERN_TIMEZONE + ")(\\." + PATTERN_FILETYPE + ")(\\.csv.gz)$";
	/**
	 * Groups are numbered by their opening parenthesis: 1 is the whole directory prefix, 2 the
	 * participant ID with an optional slash, 3 MasterSynced, 4 to 7 the year to hour folders, 8
	 * the slash and full filename, 9 the sensor/data/version token, 10 the sensor ID, 11 to 18 the
	 * year to timezone, 19 the file type with its dot, 20 the bare type and 21 the extension.
	 * Adding a group here shifts every accessor index below.
	 */
	public static final String PATTERN_MHEALTHFILE_IN_MHEALTHDIRECTORY = "((/?" + PATTERN_PARTICIPANTID + ")(/" + PATTERN_MASTERSYNCED + ")(/" + PATTERN_YEAR + ")(/" + PATTERN_MONTH + ")(/" + PATTERN_DAY + ")(/" + PATTERN_HOUR + "))(/(" + PATTERN_SENSORTYPE_DATATYPE_VERSIONINFO + ")(\\." + PATTERN_SENSORID + ")(\\." + PATTERN_YEAR + ")(-" + PATTERN_MONTH + ")(-" + PATTERN_DAY + ")(-" + PATTERN_HOUR + ")(-" + PATTERN_MINUTE + ")(-" + PATTERN_SECOND + ")(-" + PATTERN_MILLISECOND + ")(-" + PATTERN_TIMEZONE + ")(\\." + PATTERN_FILETYPE + ")(\\.csv.gz)$)";
	
	
	/**
	 * Determines if an input filename is an mHealth-formatted file, using the given file path (absolute or relative from a resource directory).
	 * @param filename
	 * @return
	 */
	public static boolean isMHealthFilename(String filename){
		//Use a simple match of the path's last name against the given expression to see if the file matches
		return new File(filename).getName().matches(PATTERN_MHEALTH_FILENAME);
	}
	
	
	/**
	 * Determines if an input directory is an mHealth-formatted directory
	 * @param directoryPath
	 * @return
	 */
	public static boolean isMHealthDirectory(String directoryPath){
		// A file or a missing path is not an mHealth directory
		if(!new File(directoryPath).isDirectory()){
			return false;
		}
		//Loop through all the filenames and match each one, and return false at the first non-pass
		List<String> allFilesPaths = new ArrayList<String>();
		// The paths come back relative to directoryPath with a leading slash, which the optional
		// slash at the start of the pattern accepts.
		FileUtils.listFilesBelow(directoryPath, allFilesPaths);
		// A directory holding no files gives no paths, so it is reported as an mHealth directory.
		for(String s : allFilesPaths){
			if(!s.matches(PATTERN_MHEALTHFILE_IN_MHEALTHDIRECTORY)){
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Used for debugging.
	 * @param filename 
	 */
	public static void testFilePathUtils(String filename){ 
		//Check if the file fits the pattern
		System.out.println("mHealth?" + isMHealthFilename(filename));

		//Check all tokens parsed from the file path
		System.out.println("mHealth bucket= " + getFullParticipantBucket(filename));
		System.out.println("Participant ID= " + getParticipantIdBucket(filename));
		System.out.println("Year bucket= " + getYearBucket(filename));
		System.out.println("Month bucket= " + getMonthBucket(filename));
		System.out.println("Day bucket= " + getDayBucket(filename));
		System.out.println("Hour bucket= " + getHourBucket(filename));
		System.out.println("Filename= " + getFilename(filename));

		System.out.println("Sensor type, data types, versioninfo= " + getFileSensorTypeDataTypeAndVersionInfo(filename));

		System.out.println("Sensor type= " + getFileSensorType(filename));
		System.out.println("Data type= " + getFileDataType(filename));
		System.out.println("Version info= " + getFileVersionInfo(filename));
		System.out.println("Annotation info= " + getFileAnnotationInfo(filename));
		System.out.println("Event info= " + getFileEventInfo(filename));
		System.out.println("Sensor ID= " + getFileSensorId(filename));

		System.out.println("File year= " + getFileYear(filename));
		System.out.println("File month= " + getFileMonth(filename));
		System.out.println("File day= " + getFileDay(filename));
		System.out.println("File hour= " + getFileHour(filename));
		System.out.println("File minute= " + getFileMinute(filename));
		System.out.println("File second= " + getFileSecond(filename));
		System.out.println("File millisecond= " + getFileMillisecond(filename));
		System.out.println("File timezone= " + getFileMHealthTimezone(filename));

		System.out.println("File type=" + getFileType(filename));
	}
	
	
	/****************************************************************************************************
	 * mHealthDirectory accessor utilities
	 ****************************************************************************************************/
	public static String getFullParticipantBucket(String s){
		// Group 1 is returned unchanged, so it keeps any leading slash, e.g.
		// /p1/MasterSynced/2015/03/07/14.
		return getMatcherGroupValue(s, 1);
	}
	
	public static String getParticipantIdBucket(String s){
		String ret = getMatcherGroupValue(s, 2);
		// The leading slash is optional, so it is dropped only when present.
		return ret == null ? null : ret.replaceFirst("^/", "");
	}

	public static String getYearBucket(String s){
		String ret = getMatcherGroupValue(s, 4);
		// The accessors below drop the first character, which is the separator, e.g. /2015 gives
		// 2015 and .csv-id gives csv-id.
		return ret == null ? null : ret.substring(1, ret.length());
	}
				
	public static String getMonthBucket(String s){
		String ret = getMatcherGroupValue(s, 5);
		return ret == null ? null : ret.substring(1, ret.length());
	}
	
	public static String getDayBucket(String s){
		String ret = getMatcherGroupValue(s, 6);
		return ret == null ? null : ret.substring(1, ret.length());
	}
	
	public static String getHourBucket(String s){
		String ret = getMatcherGroupValue(s, 7);
		return ret == null ? null : ret.substring(1, ret.length());
	}
		
	public static String getFilename(String s){
		String ret = getMatcherGroupValue(s, 8);
		// Group 8 holds the whole file name including .csv.gz, e.g.
		// /A-B-C.id.2015-03-07-14-05-09-123-M0430.sensor.csv.gz.
		return ret == null ? null : ret.substring(1, ret.length());
	}

	
	/****************************************************************************************************
	 * mHealthFile accessor utilities
	 ****************************************************************************************************/
	
	public static String getFileSensorTypeDataTypeAndVersionInfo(String s){
		// The token for A-B-C is returned whole; the sensor getters split it on hyphens.
		return getMatcherGroupValue(s, 9);
	}
	

	/**
	 * Returns the sensor type of a sensor file, or null if the file is not a sensor file.
	 * @param s
	 * @return
	 */
	public static String getFileSensorType(String s){
		String ret = null;

		// isSensorFile has already matched the full pattern, so the token below is never null.
		if(isSensorFile(s)){
			String fileInfoToken = getFileSensorTypeDataTypeAndVersionInfo(s);
			String[] fileInfoTokenSplit = fileInfoToken.split("-");
			ret = fileInfoTokenSplit[0];
		}

		return ret;
	}


	/**
	 * Returns the data type of a sensor file, or null if the file is not a sensor file.
	 * @param s
	 * @return
	 */
	public static String getFileDataType(String s){
		String ret = null;

		if(isSensorFile(s)){
			String fileInfoToken = getFileSensorTypeDataTypeAndVersionInfo(s);
			String[] fileInfoTokenSplit = fileInfoToken.split("-");
			// A token without a hyphen has no data type, which gives null.
			ret = fileInfoTokenSplit.length > 1 ? fileInfoTokenSplit[1] : null;
		}

		return ret;
	}


	/**
	 * Returns the version info of a sensor file, or null if the file is not a sensor file.
	 * @param s
	 * @return
	 */
	public static String getFileVersionInfo(String s){
		String ret = null;

		if(isSensorFile(s)){
			String fileInfoToken = getFileSensorTypeDataTypeAndVersionInfo(s);
			String[] fileInfoTokenSplit = fileInfoToken.split("-");
			// A token with fewer than two hyphens has no version info, which gives null.
			ret = fileInfoTokenSplit.length > 2 ? fileInfoTokenSplit[2] : null;
		}

		return ret;
	}


	/**
	 * Returns the annotation info, or null if the file is not an annotation file.
	 * @param s
	 * @return
	 */
	public static String getFileAnnotationInfo(String s){
		String ret = null;

		if(isAnnotationFile(s)){
			ret = getFileSensorTypeDataTypeAndVersionInfo(s);
		}

		return ret;
	}


	/**
	 * Returns the event info, or null if the file is not an event file.
	 * @param s
	 * @return
	 */
	public static String getFileEventInfo(String s){
		String ret = null;

		if(isEventFile(s)){
			ret = getFileSensorTypeDataTypeAndVersionInfo(s);
		}

		return ret;
	}


	/**
	 * Returns the sensor ID token of the filename.
	 * @param s
	 * @return
	 */
	public static String getFileSensorId(String s){
		String ret = getMatcherGroupValue(s, 10);
		return ret == null ? null : ret.substring(1, ret.length());
	}

	
	/****************************************************************************************************
	 * mHealthFile time information accessors
	 ****************************************************************************************************/
	
	public static String getFileYear(String s){
		String ret = getMatcherGroupValue(s, 11);
		return ret == null ? null : ret.substring(1, ret.length());
	}

	public static String getFileMonth(String s){
		String ret = getMatcherGroupValue(s, 12);
		return ret == null ? null : ret.substring(1, ret.length());
	}

	public static String getFileDay(String s){
		String ret = getMatcherGroupValue(s, 13);
		return ret == null ? null : ret.substring(1, ret.length());
	}

	public static String getFileHour(String s){
		String ret = getMatcherGroupValue(s, 14);
		return ret == null ? null : ret.substring(1, ret.length());

	}

	public static String getFileMinute(String s){
		String ret = getMatcherGroupValue(s, 15);
		return ret == null ? null : ret.substring(1, ret.length());
	}

	public static String getFileSecond(String s){
		String ret = getMatcherGroupValue(s, 16);
		return ret == null ? null : ret.substring(1, ret.length());
	}

	public static String getFileMillisecond(String s){
		String ret = getMatcherGroupValue(s, 17);
		return ret == null ? null : ret.substring(1, ret.length());
	}

	public static String getFileMHealthTimezone(String s){
		String ret = getMatcherGroupValue(s, 18);
		return ret == null ? null : ret.substring(1, ret.length());
	}

	public static String getFileType(String s){
		// Group 19 includes the dot, so .sensor becomes sensor.
		String ret = getMatcherGroupValue(s, 19);
		return ret == null ? null : ret.substring(1, ret.length());
	}
	
	
	/**
	 * Checks whether the filename represents a sensor file
	 * @param s
	 * @return
	 */
	public static boolean isSensorFile(String s){
		// A literal on the left keeps equals from throwing when getFileType returns null.
		return "sensor".equals(getFileType(s));
	}
	
	
	/**
	 * Checks whether the given filename represents an annotation file
	 * @param s
	 * @return
	 */
	public static boolean isAnnotationFile(String s){
		return "annotation".equals(getFileType(s));
	}
	
	
	/**
	 * Checks whether the given filename represents an event file
	 * @param s
	 * @return
	 */
	public static boolean isEventFile(String s){
		return "event".equals(getFileType(s));
	}
		
	
	/****************************************************************************************************
	 * Helper utilities for MHealthUtils
	 ****************************************************************************************************/
	
	/**
	 * Helper function that uses a matcher and performs bound checking on inputs
	 * @param s
	 * @param i
	 * @return
	 */
	private static String getMatcherGroupValue(String s, int i){
		//Use the MHEALTHFILE_IN_MHEALTHDIRECTORY pattern, since I want match groups with all file information
		Pattern ptrn = Pattern.compile(PATTERN_MHEALTHFILE_IN_MHEALTHDIRECTORY);
		// The pattern is compiled again and the full match re-run on every accessor call.
		Matcher m = ptrn.matcher(s);

		// Only a path that includes the participant and MasterSynced folders matches; a bare
		// filename gives null from every accessor, and every type check is then false.
		if(m.matches() && m.groupCount() >= i){
			return m.group(i);
		} else{
			return null;
		}
	}
}
