/*
 * Describes the annotators CSV file. getFileName always gives the fixed name Annotators.csv, and
 * getHeader joins four column names with commas into
 * ANNOTATOR_ID,ANNOTATOR_NAME,ANNOTATOR_EMAIL,NOTES.
 */
package edu.neu.mhealthformat.core.configuration;

import java.util.StringJoiner;

public class AnnotatorsConfiguration extends MHealthConfiguration {
    public final static String ANNOTATORS_CONFIGURATION_FILE = "Annotators.csv";
    public final static String COL_ANNOTATOR_ID = "ANNOTATOR_ID";
    public final static String COL_ANNOTATOR_NAME = "ANNOTATOR_NAME";
    public final static String COL_ANNOTATOR_EMAIL = "ANNOTATOR_EMAIL";
    public final static String COL_NOTES = "NOTES";

    @Override
    public String getHeader() {
        // Joins with a literal comma, not GeneralConvention.DELIMITER as the sensor and session
        // headers do.
        StringJoiner headerJoiner = new StringJoiner(",");
        headerJoiner.add(COL_ANNOTATOR_ID).add(COL_ANNOTATOR_NAME).add(COL_ANNOTATOR_EMAIL).add(COL_NOTES);
        return headerJoiner.toString();
    }

    @Override
    public String getFileName() {
        return ANNOTATORS_CONFIGURATION_FILE;
    }

}
