/*
 * Describes the subject CSV file. getFileName returns the fixed name Subject.csv, and getHeader
 * joins fifteen column names with a literal comma. It also holds a participant id that
 * setParticipantId stores and getParticipantId returns. The header does not use the id, and the id
 * stays null until it is set.
 */
package edu.neu.mhealthformat.core.configuration;

import java.util.Dictionary;
import java.util.StringJoiner;

public class SubjectConfiguration extends MHealthConfiguration {
    public final static String SUBJECT_CONFIGURATION_FILE = "Subject.csv";

    public final static String COL_SUBJECT_ID = "SUBJECT_ID";
    public final static String COL_START_AGE = "START_AGE";
    public final static String COL_SEX = "SEX";
    public final static String COL_SPECIAL_NOTES = "SPECIAL_NOTES";
    /**
     * Units are part of the column names: weight is in kilograms and height in meters.
     */
    public final static String COL_START_WEIGHT = "START_WEIGHT_KILOGRAMS";
    public final static String COL_START_HEIGHT = "START_HEIGHT_METERS";
    public final static String COL_DOMINANT_HAND = "DOMINANT_HAND";
    public final static String COL_DOMINANT_LEG = "DOMINANT_LEG";
    public final static String COL_RESTING_HEART_RATE = "RESTING_HEART_RATE";
    public final static String COL_MAXIMAL_HEART_RATE = "MAXIMAL_HEART_RATE";
    public final static String COL_SHOE_TYPE = "SHOE_TYPE";
    public final static String COL_PHONE_LOCATION = "PHONE_LOCATION";
    public final static String COL_SERVICE_PROVIDER = "SERVICE_PROVIDER";
    /**
     * The last two column constants lack the COL_ prefix but are header columns like the others,
     * and getHeader places them last.
     */
    public final static String MOBILE_PHONE_MODEL = "MOBILE_PHONE_MODEL";
    public final static String SELF_REPORTED_FITNESS = "SELF_REPORTED_FITNESS";

    private String participantId;
    private Dictionary<String, String> subjectConfiguration;

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    @Override
    public String getHeader() {
        StringJoiner headerJoiner = new StringJoiner(",");
        // The order of the add calls fixes the column order, with SUBJECT_ID first. A comma is
        // used directly rather than the shared delimiter constant.
        headerJoiner.add(COL_SUBJECT_ID).add(COL_START_AGE).add(COL_SEX).add(COL_SPECIAL_NOTES).add(COL_START_WEIGHT).add(COL_START_HEIGHT).add(COL_DOMINANT_HAND).add(COL_DOMINANT_LEG).add(COL_RESTING_HEART_RATE)
                .add(COL_MAXIMAL_HEART_RATE).add(COL_SHOE_TYPE).add(COL_PHONE_LOCATION).add(COL_SERVICE_PROVIDER).add(MOBILE_PHONE_MODEL).add(SELF_REPORTED_FITNESS);
        return headerJoiner.toString();
    }

    @Override
    public String getFileName() {
        return SUBJECT_CONFIGURATION_FILE;
    }

    /**
     * Returns null if setParticipantId has not been called.
     */
    public String getParticipantId() {
        return this.participantId;
    }
}
