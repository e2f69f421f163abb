/*
 * Shared constants for the mHealth layout: SimpleDateFormat patterns for timestamps and for the
 * year, month, day and hour directory levels, file-kind suffixes and extensions, directory names,
 * a placeholder token substituted into file names, and the CSV field delimiter.
 */
package edu.neu.mhealthformat.core;

public class GeneralConvention {
    
    // Timestamp and time
    public static final String MHEALTH_FILE_TIMESTAMP="yyyy-MM-dd-HH-mm-ss-SSS";
    public static final String MHEALTH_TIMESTAMP="yyyy-MM-dd HH:mm:ss.SSS";
    public static final String MHEALTH_TIMEZONE="Z";
    /**
     * Two-digit 24-hour field, 00 to 23; ActigraphConverter prefixes it with a slash to form the
     * hour level of its output path.
     */
    public static final String MHEALTH_HOUR="HH";
    public static final String MHEALTH_DAY="dd";
    public static final String MHEALTH_MONTH="MM";
    public static final String MHEALTH_YEAR="yyyy";
    
    // Multiple types of program files, separated by different filename suffix
    public static final String MHEALTH_SENSOR_FILE_SUFFIX     ="sensor";
    public static final String MHEALTH_EVENT_FILE_SUFFIX      ="event";
    public static final String MHEALTH_ANNOTATION_FILE_SUFFIX ="annotation";
    public static final String MHEALTH_FEATURE_FILE_SUFFIX    ="feature";
    
    public enum MHEALTH_FILE_TYPE{SENSOR, ANNOTATION, EVENT, FEATURE};
    public enum MHEALTH_DIRECTORY_TYPE{MASTER_SYNCED, ORIGINAL_RAW, METADATA, METADATA_CROSS};
    
    // Different file extension for different program files
    public static final String MHEALTH_CSV_FILE_EXTENSION     ="csv";
    public static final String MHEALTH_BINARY_FILE_EXTENSION  ="baf";
    public static final String MHEALTH_XML_FILE_EXTENSION     ="xml";
    public static final String ACTIGRAPH_GT3X_FILE_EXTENSION  ="gt3x";
    
    // Kinds of directory in each participant folder
    public static final String MHEALTH_MASTER_DIRECTORY        = "MasterSynced";
    public static final String MHEALTH_RAW_DIRECTORY           = "OriginalRaw";
    public static final String MHEALTH_METADATA_DIRECTORY_PREFIX           = "MetaData";
    public static final String MHEALTH_METADATACROSSPARTICIPANT = "MetaDataCrossParticipant";
    
    // General constants
    public static final String PATTERN_PLACEHOLDER="PLACEHOLDER";
    /**
     * Passed to String.split, which treats it as a regex; a comma has no special meaning there, so
     * lines are split on each literal comma.
     */
    public static final String DELIMITER=",";
}
