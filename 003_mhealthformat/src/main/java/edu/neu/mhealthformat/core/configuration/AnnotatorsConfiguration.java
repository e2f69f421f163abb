package edu.neu.mhealthformat.core.configuration;

import edu.neu.mhealthformat.core.GeneralConvention;

import java.util.StringJoiner;

/**
 * Writes Annotators.csv. Rows given to addConfiguration must list their values in header order:
 * ID, name, email, notes.
 */
public class AnnotatorsConfiguration extends mHealthConfiguration{

    public static final String ANNOTATORS_CONFIGURATION_FILE = "Annotators.csv";
    public static final String COL_ANNOTATOR_ID = "ANNOTATOR_ID";
    public static final String COL_ANNOTATOR_NAME = "ANNOTATOR_NAME";
    public static final String COL_ANNOTATOR_EMAIL = "ANNOTATOR_EMAIL";
    public static final String COL_NOTES = "NOTES";

    /**
     * Use StringJoin to get a header.
     * @return header of CSV format file.
     */
    @Override
    public String getHeader(){
        // This order is the file's column order. Reordering shifts the meaning of every row.
        final StringJoiner joiner = new StringJoiner(GeneralConvention.DELIMITER);
        joiner.add(COL_ANNOTATOR_ID)
                .add(COL_ANNOTATOR_NAME)
                .add(COL_ANNOTATOR_EMAIL)
                .add(COL_NOTES);
        return joiner.toString();
    }

    /**
     * Return file name with extension.
     * @return name of the annotators configuration file.
     */
    @Override
    public  String getFileName(){
        return ANNOTATORS_CONFIGURATION_FILE;
    }




}
