/*
 * Builds the CSV text of an annotation set's ontology file, whose name comes from
 * setAnnotationSetName filling the placeholder in the file pattern. Metadata, category and label
 * rows gather in three separate lists and are merged only when toCsvString runs, which swaps a
 * combined list into the inherited configurationList for the base renderer and then puts the
 * original back. The file has no header line, because getHeader returns an empty string.
 */
package edu.neu.mhealthformat.core.configuration;

import edu.neu.mhealthformat.core.GeneralConvention;

import java.util.ArrayList;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ontology configuration of an annotation set.
 *
 * <p> Ontology.PLACEHOLDER.csv as ontology-annotationset-configuration-file-pattern
 */
public class OntologyConfiguration extends mHealthConfiguration {

    /**
     * setAnnotationSetName replaces the placeholder, so the name "Walk" gives "Ontology.Walk.csv".
     */
    public static final String ONTOLOGY_ANNOTATIONSET_CONFIGURATION_FILE_PATTERN = "Ontology." + GeneralConvention.PATTERN_PLACEHOLDER + ".csv";
    public static final String ONTOLOGY_PREFIX = "Ontology";
    public static final String KEY_ONTOLOGY_NAME = "ONTOLOGY_NAME";
    public static final String KEY_DESCRIPTION = "DESCRIPTION";
    public static final String KEY_DATE_CREATED = "DATE_CREATED";
    public static final String KEY_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String KEY_METHOD = "METHOD";
    public static final String KEY_NOTES = "NOTES";
    public static final String KEY_CATEGORY = "CATEGORY";
    public static final String KEY_LABEL = "LABEL";


    public enum CATEGORY_EXCLUSIVITY{
        /**
         * Written in lower case as the exclusivity column of a category row.
         */
        TRUE, FALSE
    }

    public enum METHOD{
        DIRECT_OBSERVATION_PAPER, DIRECT_OBSERVATION_MOBILE, VIDEO, AUDIO, END_OF_DAY_REPORT
    }


    /**
     * Kept apart from configurationList so toCsvString can place each kind of row in its fixed
     * position no matter when it was added.
     */
    private ArrayList<String> metaData = new ArrayList<>();
    private ArrayList<String> categoryList = new ArrayList<>();
    private ArrayList<String> labelList = new ArrayList<>();

    private String ontologyFilename;

    public OntologyConfiguration(){
        super();
    }

    public void setAnnotationSetName(String annotationSetName){
        ontologyFilename = ONTOLOGY_ANNOTATIONSET_CONFIGURATION_FILE_PATTERN.replace(GeneralConvention.PATTERN_PLACEHOLDER,annotationSetName);
    }



    public String getHeader(){
        // An empty header makes the base toCsvString write no header line.
        return "";
    }

    public String getFileName(){
        // Null until setAnnotationSetName has been called.
        return ontologyFilename;
    }

    /**
     * Rows come out as metadata, then categories, then labels, whatever order the add methods were
     * called in. Any rows from addConfiguration come before all of them. The rows are added to a
     * copy, so every call gives the same text.
     */
    public String toCsvString(){
        // The base method reads the field rather than a parameter, so the merged list has to sit
        // in the field during the call, with the original saved for restoring.
        ArrayList<String> rows = configurationList;
        configurationList = new ArrayList<>(rows);
        configurationList.addAll(metaData);
        configurationList.addAll(categoryList);
        configurationList.addAll(labelList);
        try {
            return super.toCsvString();
        } finally {
            // Restoring in finally keeps later addConfiguration calls and later renders working on
            // the unmerged rows even if rendering throws.
            configurationList = rows;
        }
    }

    public void addMetaData(final String... data){
        if(data.length != 6){
            Logger.getGlobal().log(Level.SEVERE, "Input should provide six strings for meta information");
        }
        // Each value becomes a two-field row of key then value, in the fixed order name,
        // description, created, modified, method, notes.
        metaData.add(KEY_ONTOLOGY_NAME + GeneralConvention.DELIMITER + data[0]);
        metaData.add(KEY_DESCRIPTION + GeneralConvention.DELIMITER + data[1]);
        metaData.add(KEY_DATE_CREATED + GeneralConvention.DELIMITER + data[2]);
        metaData.add(KEY_LAST_MODIFIED + GeneralConvention.DELIMITER + data[3]);
        metaData.add(KEY_METHOD + GeneralConvention.DELIMITER + data[4]);
        metaData.add(KEY_NOTES + GeneralConvention.DELIMITER + data[5]);
    }

    public void addCategory(final String name, final String guid, final String description,
                            final CATEGORY_EXCLUSIVITY e){
        final StringJoiner joiner = new StringJoiner(GeneralConvention.DELIMITER);
        joiner.add(KEY_CATEGORY)
                .add(name)
                .add(guid)
                .add(description)
                .add(e.name().toLowerCase());
        categoryList.add(joiner.toString());
    }

    public void addLabel(final String name, final String guid, final String description,
                         final String[] intensityLabelOption){
        final StringJoiner joiner = new StringJoiner(GeneralConvention.DELIMITER);
        joiner.add(KEY_LABEL)
                .add(name)
                .add(guid)
                .add(description);
        // The prefix and suffix wrap all options in one pair of double quotes, so {"low","high"}
        // gives "low,high" and the row ends LABEL,name,guid,description,"low,high"; an empty array
        // gives just two quotes.
        final StringJoiner intensityOptionJoiner = new StringJoiner(GeneralConvention.DELIMITER,"\"", "\"");
        for(String s: intensityLabelOption){
            intensityOptionJoiner.add(s);
        }
        joiner.add(intensityOptionJoiner.toString());
        labelList.add(joiner.toString());
    }
}
