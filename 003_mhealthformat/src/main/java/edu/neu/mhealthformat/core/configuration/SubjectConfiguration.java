/*
 * Supplies the fifteen-column subject header and the file name Subject.csv, and remembers a
 * participant id. setParticipantId both stores the id and appends it through addConfiguration as a
 * row holding only that value, which falls under the SUBJECT_ID column when the text is rendered.
 */
package edu.neu.mhealthformat.core.configuration;

import edu.neu.mhealthformat.core.GeneralConvention;

import java.util.StringJoiner;

public class SubjectConfiguration extends mHealthConfiguration{

    public static final String SUBJECT_CONFIGURATION_FILE = "Subject.csv";
    public static final String COL_SUBJECT_ID = "SUBJECT_ID";
    public static final String COL_START_AGE = "START_AGE";
    public static final String COL_SEX = "SEX";
    public static final String COL_SPECIAL_NOTES = "SPECIAL_NOTES";
    public static final String COL_START_WEIGHT = "START_WEIGHT_KILOGRAMS";
    public static final String COL_START_HEIGHT = "START_HEIGHT_METERS";
    public static final String COL_DOMINANT_HAND = "DOMINANT_HAND";
    public static final String COL_DOMINANT_LEG = "DOMINANT_LEG";
    public static final String COL_RESTING_HEART_RATE = "RESTING_HEART_RATE";
    public static final String COL_MAXIMAL_HEART_RATE = "MAXIMAL_HEART_RATE";
    public static final String COL_SHOE_TYPE = "SHOE_TYPE";
    public static final String COL_PHONE_LOCATION = "PHONE_LOCATION";
    public static final String COL_SERVICE_PROVIDER = "SERVICE_PROVIDER";
    public static final String MOBILE_PHONE_MODEL = "MOBILE_PHONE_MODEL";
    public static final String SELF_REPORTED_FITNESS = "SELF_REPORTED_FITNESS";

    private String participantId;

    public SubjectConfiguration(){
        super();
    }

    /**
     * Each call appends another row, so calling it with A and then B gives rows A and B while
     * getParticipantId returns only B.
     */
    public void setParticipantId(String participantId){
        this.participantId = participantId;
        addConfiguration(this.participantId);
    }



    /**
     * MOBILE_PHONE_MODEL and SELF_REPORTED_FITNESS lack the COL_ prefix but are columns like the
     * rest, the last two in the header.
     */
    public String getHeader(){
        StringJoiner joiner = new StringJoiner(GeneralConvention.DELIMITER);
        joiner.add(COL_SUBJECT_ID)
                .add(COL_START_AGE)
                .add(COL_SEX)
                .add(COL_SPECIAL_NOTES)
                .add(COL_START_WEIGHT)
                .add(COL_START_HEIGHT)
                .add(COL_DOMINANT_HAND)
                .add(COL_DOMINANT_LEG)
                .add(COL_RESTING_HEART_RATE)
                .add(COL_MAXIMAL_HEART_RATE)
                .add(COL_SHOE_TYPE)
                .add(COL_PHONE_LOCATION)
                .add(COL_SERVICE_PROVIDER)
                .add(MOBILE_PHONE_MODEL)
                .add(SELF_REPORTED_FITNESS);
        return joiner.toString();
    }

    public String getFileName(){
        return SUBJECT_CONFIGURATION_FILE;
    }

    /**
     * Null until setParticipantId runs.
     */
    public String getParticipantId(){
        return this.participantId;
    }

}
