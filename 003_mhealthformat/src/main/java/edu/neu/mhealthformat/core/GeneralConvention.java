/*
 * Holds the shared naming and format constants of the mHealth layout: date-time patterns, file
 * type suffixes, file extensions, directory names, the placeholder used in file name patterns and
 * the field delimiter.
 */
package edu.neu.mhealthformat.core;

public class GeneralConvention {

    /**
     * Separates every part with hyphens, so unlike MHEALTH_TIMESTAMP the formatted result has no
     * space, colon or dot and can sit inside a file name.
     */
    public static final String MHEALTH_FILE_TIMESTAMP = "yyyy-MM-dd-HH-mm-ss-SSS";
    public static final String MHEALTH_TIMESTAMP = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String MHEALTH_TIMEZONE = "Z";
    public static final String MHEALTH_HOUR = "HH";
    public static final String MHEALTH_DAY = "dd";
    public static final String MHEALTH_MONTH = "MM";
    public static final String MHEALTH_YEAR = "YYYY";
    public static final String MHEALTH_SENSOR_FILE_SUFFIX = "sensor";
    public static final String MHEALTH_EVENT_FILE_SUFFIX = "event";
    public static final String MHEALTH_ANNOTATION_FILE_SUFFIX = "annotation";
    public static final String MHEALTH_FEATURE_FILE_SUFFIX = "feature";
    public static final String MHEALTH_CSV_FILE_EXTENSION = "csv";
    public static final String MHEALTH_BINARY_FILE_EXTENSION = "bin";
    public static final String MHEALTH_XML_FILE_EXTENSION = "xml";
    public static final String ACTIGRAPH_GT3X_FILE_EXTENSION = "gt3x";
    public static final String MHEALTH_MASTER_DIRECTORY = "MasterSynced";
    public static final String MHEALTH_RAW_DIRECTORY = "OriginalRaw";
    public static final String MHEALTH_METADATA_DIRECTORY_PREFIX = "MetaData";
    public static final String MHEALTH_METADATACROSSPARTICIPANT = "MetaDataCrossParticipant";
    /**
     * OntologyConfiguration replaces this token with the annotation set name to build its file
     * name.
     */
    public static final String PATTERN_PLACEHOLDER = "PLACEHOLDER";
    /**
     * Every joiner in the configuration classes puts this between fields.
     */
    public static final String DELIMITER = ",";


    public enum MHEALTH_FILE_TYPE{
        SENSOR, ANNOTATION, EVENT, FEATURE
    }

    public enum MHEALTH_DIRECTORY_TYPE{
        MASTER_SYNCED, ORIGINAL_RAW, METADATA, METADATA_CROSS
    }
}
