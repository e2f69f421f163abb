/*
 * Holds fixed names for one study: the study name, plus three annotation-set identifiers, each
 * paired with the display name of its activity ontology.
 */
package edu.neu.mhealthformat.application.SPADES;

public class PresetInformation {

    public final static String STUDY_NAME = "SPADESStudy";
    public final static String IN_LAB_ANNOTATION_SET = "InLabStudy";
    public final static String IN_LAB_ONTOLOGY_NAME = "In Lab Study Activities";
    public final static String DURING_VISIT_ANNOTATION_SET = "DuringVisitStudy";
    public final static String DURING_VISIT_ONTOLOGY_NAME = "During Visit In Home Activities";
    public final static String FREE_LIVING_ANNOTATION_SET = "FreeLivingStudy";
    public final static String FREE_LIVING_ONTOLOGY_NAME = "Free Living Study Activities";
}
