/*
 * Holds shared string constants and enums for mHealth timestamp patterns, file suffixes,
 * extensions and directory names. MHealthDirectory uses the directory names, the placeholder and
 * both enums to build paths.
 */
package edu.neu.mhealthformat.core;

/**
 * The general conventions constant variables used in mHealthFormat project
 */

public class GeneralConvention {
    //constant variables for customized timestamp formats
    public static final String MHEALTH_FILE_TIMESTAMP = "yyyy-MM-dd-HH-mm-ss-SSS";
    /**
     * A display timestamp; the file-name pattern above uses only hyphens so it can appear in file
     * names.
     */
    public static final String MHEALTH_TIMESTAMP = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String MHEALTH_TIMEZONE = "Z";
    public static final String MHEALTH_HOUR = "HH";
    public static final String MHEALTH_DAY = "dd";
    public static final String MHEALTH_MONTH = "MM";
    /**
     * In SimpleDateFormat, uppercase YYYY is the week-based year, which for some days around the
     * new year differs from the calendar year.
     */
    public static final String MHEALTH_YEAR = "YYYY";

    //file name suffix / folder names / extensions
    public static final String MHEALTH_SENSOR_FILE_SUFFIX = "sensor";
    public static final String MHEALTH_EVENT_FILE_SUFFIX = "event";
    public static final String MHEALTH_ANNOTATION_FILE_SUFFIX = "annotation";
    public static final String MHEALTH_FEATURE_FILE_SUFFIX = "feature";

    public static final String MHEALTH_CSV_FILE_EXTENSION = "csv";
    public static final String MHEALTH_BINARY_FILE_EXTENSION = "baf"; //binary format
    public static final String MHEALTH_XML_FILE_EXTENSION = "xml";
    public static final String ACTIGRAPH_GT3X_FILE_EXTENSION = "gt3x";

    public static final String MHEALTH_MASTER_DIRECTORY = "MasterSynced";
    public static final String MHEALTH_RAW_DIRECTORY = "OriginalRaw";

    /**
     * MHealthDirectory.getOntologyConfigurationFileById replaces this token with an ontology id.
     */
    public static final String PATTERN_PLACEHOLDER = "PLACEHOLDER";
    public static final String DELIMITER = ","; //column separation delimiter in CSV

    public enum MHEALTH_FILE_TYPE {SENSOR, ANNOTATION, EVENT, FEATURE}
    public enum MHEALTH_DIRECTORY_TYPE {MASTER_SYNCED, ORIGINAL_RAW, METADATA, METADATA_CROSS}
}
