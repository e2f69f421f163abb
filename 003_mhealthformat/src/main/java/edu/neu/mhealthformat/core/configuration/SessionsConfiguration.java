/*
 * Gives the shared CSV renderer a twelve-column header and the fixed file name Sessions.csv;
 * session rows are added through the inherited addConfiguration, which joins whatever values it
 * gets without checking their count.
 */
package edu.neu.mhealthformat.core.configuration;

import edu.neu.mhealthformat.core.GeneralConvention;

import java.util.StringJoiner;

public class SessionsConfiguration extends mHealthConfiguration {

    public static final String SESSIONS_CONFIGURATION_FILE = "Sessions.csv";
    public static final String COL_SESSION_ID = "SESSION_ID";
    public static final String COL_SESSION_NAME = "SESSION_NAME";
    public static final String COL_START_TIME = "SESSION_START_DATE_TIME";
    public static final String COL_END_TIME = "SESSION_END_DATE_TIME";
    public static final String COL_SESSION_DESIGN = "SESSION_DESIGN";
    public static final String COL_SESSION_ISSUES = "SESSION_ISSUES";
    public static final String COL_SENSOR_PLACEMENT = "SENSOR_PLACEMENT";
    public static final String COL_REFERENCE = "REFERENCE";
    public static final String COL_ACKNOWLEDGEMENTS = "ACKNOWLEDGEMENTS";
    public static final String COL_CONTACT_NAME = "CONTACT_NAME";
    public static final String COL_CONTACT_EMAIL = "CONTACT_EMAIL";
    public static final String COL_WEBSITE = "WEBSITE";

    public SessionsConfiguration(){
        super();
    }




    /**
     * The time columns are written as SESSION_START_DATE_TIME and SESSION_END_DATE_TIME rather
     * than the constant names, and rows must follow this column order.
     */
    public String getHeader(){
        StringJoiner joiner = new StringJoiner(GeneralConvention.DELIMITER);
        joiner.add(COL_SESSION_ID)
                .add(COL_SESSION_NAME)
                .add(COL_START_TIME)
                .add(COL_END_TIME)
                .add(COL_SESSION_DESIGN)
                .add(COL_SESSION_ISSUES)
                .add(COL_SENSOR_PLACEMENT)
                .add(COL_REFERENCE)
                .add(COL_ACKNOWLEDGEMENTS)
                .add(COL_CONTACT_NAME)
                .add(COL_CONTACT_EMAIL)
                .add(COL_WEBSITE);
        return joiner.toString();
    }

    /**
     * Constant, so every instance names the same file.
     */
    public String getFileName(){
        return SESSIONS_CONFIGURATION_FILE;
    }




}
