/*
 * Describes the sessions CSV file. getFileName returns the fixed name Sessions.csv, and getHeader
 * joins twelve column names, in declaration order, with GeneralConvention.DELIMITER.
 */
package edu.neu.mhealthformat.core.configuration;

import edu.neu.mhealthformat.core.GeneralConvention;

import java.io.IOException;

public class SessionsConfiguration extends MHealthConfiguration {
    public final static String SESSIONS_CONFIGURATION_FILE = "Sessions.csv";
    public final static String COL_SESSION_ID = "SESSION_ID";
    public final static String COL_SESSION_NAME = "SESSION_NAME";
    /**
     * COL_START_TIME and COL_END_TIME hold SESSION_START_DATE_TIME and SESSION_END_DATE_TIME, so
     * the header text differs from the constant names.
     */
    public final static String COL_START_TIME = "SESSION_START_DATE_TIME";
    public final static String COL_END_TIME = "SESSION_END_DATE_TIME" ;
    public final static String COL_SESSION_DESIGN = "SESSION_DESIGN";
    public final static String COL_SESSION_ISSUES = "SESSION_ISSUES";
    public final static String COL_SENSOR_PLACEMENT = "SENSOR_PLACEMENT";
    public final static String COL_REFERENCE  = "REFERENCE";
    public final static String COL_ACKNOWLEDGEMENTS = "ACKNOWLEDGEMENTS";
    public final static String COL_CONTACT_NAME = "CONTACT_NAME";
    public final static String COL_CONTACT_EMAIL = "CONTACT_EMAIL";
    public final static String COL_WEBSITE = "WEBSITE";

    @Override
    public String getHeader() throws IOException {
        // A new column must be added both as a constant and to this argument list. Its position in
        // the list is its column position.
        return String.join(GeneralConvention.DELIMITER, COL_SESSION_ID, COL_SESSION_NAME, COL_START_TIME, COL_END_TIME,
                COL_SESSION_DESIGN, COL_SESSION_ISSUES, COL_SENSOR_PLACEMENT, COL_REFERENCE, COL_ACKNOWLEDGEMENTS,
                COL_CONTACT_NAME, COL_CONTACT_EMAIL, COL_WEBSITE);
    }

    @Override
    public String getFileName() {
        return SESSIONS_CONFIGURATION_FILE;
    }
}
