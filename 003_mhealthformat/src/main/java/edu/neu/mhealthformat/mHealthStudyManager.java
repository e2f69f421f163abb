/*
 * Keeps a study's state in memory: its name, the participant ids, one subject configuration per
 * participant, and the other configuration files. Ids and subject configurations are only added
 * together in addParticipant, so the two lists stay in step. The getters return the live lists,
 * not copies, so changes made by callers change the manager.
 */
package edu.neu.mhealthformat;

import edu.neu.mhealthformat.core.configuration.SubjectConfiguration;
import edu.neu.mhealthformat.core.configuration.mHealthConfiguration;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class mHealthStudyManager {
    /**
     * Stays empty until setStudyName is called.
     */
    private String _studyName = "";
    private ArrayList<String> _participantIds = new ArrayList<String>();
    private ArrayList<SubjectConfiguration> _participantConfig = new ArrayList<SubjectConfiguration>();
    private ArrayList<mHealthConfiguration> _otherConfigurations =
        new ArrayList<mHealthConfiguration>();

    public mHealthStudyManager() {
    }

    /**
     * Add a new configuration file
     * @param configuration
     */
    public void addConfigurationFile(mHealthConfiguration configuration) {
        // The literal is on the left, so a null file name is not rejected here and is simply
        // added. Subject files are refused because addParticipant already creates one per
        // participant.
        if ("Subject.csv".equals(configuration.getFileName())) {
            Logger.getGlobal()
                    .log(Level.WARNING,
                         "Subject configuration file will be created automatically when adding a new participant, so don't add manually!");
            return;
        }
        // No duplicate check, so adding the same configuration twice stores it twice.
        _otherConfigurations.add(configuration);
    }

    /**
     * Get existing configuration files.
     * 
     * @return
     */
    public ArrayList<mHealthConfiguration> getConfigurationFiles() {
        return _otherConfigurations;
    }

    public void setStudyName(String studyName) {
        _studyName = studyName;
    }

    /**
     * Whether it has a specific participant exist in this study
     * 
     * @param participantId
     * @return
     */
    public boolean hasParticipant(String participantId) {
        for (String par : _participantIds) {
            if (par.equals(participantId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A repeated id is ignored silently: adding "P1" twice leaves one id and one configuration.
     */
    public void addParticipant(String participantId) {
        //the participant existed
        if (hasParticipant(participantId)) {

            return;
        }
        _participantIds.add(participantId);
        SubjectConfiguration newConfig = new SubjectConfiguration();
        newConfig.setParticipantId(participantId);
        _participantConfig.add(newConfig);
    }

    public String getStudyName() {
        return _studyName;
    }

    public ArrayList<String> getParticipantIds() {
        return _participantIds;
    }

    /** 
    * Get the configuration of a particular participant
    * @param id - user Id.
    * @return configuratin of participant. null if  cannot find.
    */
    public SubjectConfiguration getParticipantConfig(String id) {
        // Returns the first match in insertion order, or null when no participant has this id.
        for (SubjectConfiguration config : _participantConfig) {
            if (config.getParticipantId().equals(id)) {
                return config;
            }
        }
        return null;
    }

}
