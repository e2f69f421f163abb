/*
 * Collects an ontology description as CSV text lines kept in memory. setAnnotationSetName must be
 * called first to set the file name, otherwise getFileName returns null. addCategory and addLabel
 * each turn their arguments into one comma-joined line starting with CATEGORY or LABEL, and append
 * it to its own list. getHeader returns an empty string.
 */
package edu.neu.mhealthformat.core.configuration;

import java.util.ArrayList;
import java.util.StringJoiner;

public class OntologyConfiguration extends MHealthConfiguration {
    public final static String ONTOLOGY_ANNOTATIONSET_CONFIGURATION_FILE_PATTERN = "Ontology.PLACEHOLDER.csv";

    public static final String ONTOLOGY_PREFIX = "Ontology";
    public final static String KEY_ONTOLOGY_NAME = "ONTOLOGY_NAME";
    public final static String KEY_DESCRIPTION = "DESCRIPTION";
    public final static String KEY_DATE_CREATED = "DATE_CREATED";
    public final static String KEY_LAST_MODIFIED = "LAST_MODIFIED";
    public final static String KEY_METHOD = "METHOD";
    public final static String KEY_NOTES = "NOTES";
    public final static String KEY_CATEGORY = "CATEGORY";
    public final static String KEY_LABEL = "LABEL";

    public static enum CATEGORY_EXCLUSIVITY {
        TRUE, FALSE
    }

    public static enum METHOD {
        DIRECT_OBSERVATION_PAPER, DIRECT_OBSERVATION_MOBILE, VIDEO, AUDIO, END_OF_DAY_REPORT
    }

    private ArrayList<String> metaData = new ArrayList<String>();
    private ArrayList<String> categoryList = new ArrayList<String>();
    private ArrayList<String> labelList = new ArrayList<String>();
    private String ontologyFilename;


    public void setAnnotationSetName(String ontologyName) {
        // Example: the name Walking gives Ontology.Walking.csv. Every occurrence of PLACEHOLDER is
        // replaced, and a null name throws.
        this.ontologyFilename = ONTOLOGY_ANNOTATIONSET_CONFIGURATION_FILE_PATTERN.replace("PLACEHOLDER", ontologyName);
    }

    @Override
    public String getHeader() {
        return "";
    }

    @Override
    public String getFileName() {
        return this.ontologyFilename;
    }

    public void addCategory(String categoryName, String categoryID, String description, OntologyConfiguration.CATEGORY_EXCLUSIVITY isMutuallyExclusive) {
        StringJoiner categoryJoiner = new StringJoiner(",");
        // The enum name is lower-cased, so TRUE becomes true. Fields are not quoted, so a comma
        // inside a name or description adds extra columns.
        categoryJoiner.add(KEY_CATEGORY).add(categoryName).add(categoryID).add(description).add(isMutuallyExclusive.name().toLowerCase());
        this.categoryList.add(categoryJoiner.toString());
    }

    public void addLabel(String labelName, String labelID, String description, String[] intensityArray) {
        StringJoiner labelJoiner = new StringJoiner(",");
        labelJoiner.add(KEY_LABEL).add(labelName).add(labelID).add(description);

        // construct the array string part
        StringJoiner intensityJoiner = new StringJoiner(",","\"","\"");
        // The intensities are joined by commas and wrapped in one pair of double quotes, so low
        // and high become "low,high" and stay one CSV field. An empty array gives two bare quotes.
        for (String intensity : intensityArray) {
            intensityJoiner.add(intensity);
        }
        labelJoiner.add(intensityJoiner.toString());

        this.labelList.add(labelJoiner.toString());
    }
}
