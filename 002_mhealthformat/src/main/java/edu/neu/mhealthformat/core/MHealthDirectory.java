/*
 * Builds path strings for an mHealth data tree under a configurable root. The levels are root,
 * then participant folder, then MasterSynced or OriginalRaw, then year, month, day and hour
 * folders. Each getter builds on the one above it and ends directory paths with a separator, so
 * results can be joined with file names directly. Nothing is created on disk.
 */
package edu.neu.mhealthformat.core;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The customized directory structure model
 */

public class MHealthDirectory {
    /**
     * Defaults to "./"; getRootDirectory appends one separator to whatever is set here.
     */
    private String root;

    public MHealthDirectory() { this.root = "." + File.separator; }

    public void setRoot(String r) { this.root = r; }

    public String getRootDirectory() {
        return root + File.separator;
    }

    public String getParticipantDirectoryById(String participantId) { return getRootDirectory() + participantId + File.separator; }

    public String getRawDirectoryById(String participantId) {
        return getParticipantDirectoryById(participantId) +
                GeneralConvention.MHEALTH_RAW_DIRECTORY + File.separator;
    }

    public String getMasterDirectoryById(String participantId) {
        return getParticipantDirectoryById(participantId) +
                GeneralConvention.MHEALTH_MASTER_DIRECTORY + File.separator;
    }

    public String getSubjectConfigurationFileById(String participantId) {
        return getParticipantDirectoryById(participantId) + "Subject.csv";
    }

    public String getSessionConfigurationFileById(String participantId) {
        return getParticipantDirectoryById(participantId) + "Sessions.csv";
    }

    public String getSensorsConfigurationFile() {
        return getRootDirectory() + "Sensors.csv";
    }

    public String getAnnotatorsConfigurationFile() {
        return getRootDirectory() + "Annotators.csv";
    }

    /**
     * replace runs on the literal before it is appended, so id "X1" gives root plus
     * "Ontology.X1.csv".
     */
    public String getOntologyConfigurationFileById(String ontologyId) {
        return getRootDirectory() + "Ontology.PLACEHOLDER.csv"
                .replace(GeneralConvention.PATTERN_PLACEHOLDER, ontologyId);
    }

    /**
     * Each level formats with a new SimpleDateFormat in the JVM default time zone, so folder names
     * follow that zone rather than any zone the caller has in mind.
     */
    private String _getYearlyDirectory(String parentalDirectory, Date specificDate) {
        // calendar year, not week-based year
        return parentalDirectory +
                new SimpleDateFormat("yyyy").format(specificDate) +
                File.separator ;
    }

    private String _getMonthlyDirectory(String parentalDirectory, Date specificDate) {
        return _getYearlyDirectory(parentalDirectory, specificDate) +
                new SimpleDateFormat(GeneralConvention.MHEALTH_MONTH).format(specificDate) +
                File.separator ;
    }

    private String _getDailyDirectory(String parentalDirectory, Date specificDate) {
        return _getMonthlyDirectory(parentalDirectory, specificDate) +
                new SimpleDateFormat(GeneralConvention.MHEALTH_DAY).format(specificDate) +
                File.separator ;
    }

    /**
     * Nests year, month, day and hour. For example, parent /data/P1/MasterSynced/ with 2017-03-05
     * 14:20 gives /data/P1/MasterSynced/2017/03/05/14/.
     */
    private String _getHourlyDirectory(String parentalDirectory, Date specificDate) {
        return _getDailyDirectory(parentalDirectory, specificDate) +
                new SimpleDateFormat(GeneralConvention.MHEALTH_HOUR).format(specificDate) +
                File.separator ;
    }

    public String getHourlyDirectoryById(String participantId, Date specificDate,
                                         GeneralConvention.MHEALTH_DIRECTORY_TYPE dirType) {
        // Only MASTER_SYNCED and ORIGINAL_RAW map to folders. METADATA and METADATA_CROSS print an
        // error and return null, so callers must handle null.
        switch (dirType) {
            case MASTER_SYNCED:
                return _getHourlyDirectory(getMasterDirectoryById(participantId), specificDate);
            case ORIGINAL_RAW:
                return _getHourlyDirectory(getRawDirectoryById(participantId), specificDate);
            default:
                System.err.println("This type of directory is not supported in mhealthformat");
                return null;
        }
    }

    public String getHourlyDirectoryById(String participantId, Date specificDate,
                                         GeneralConvention.MHEALTH_FILE_TYPE fileType) {
        // SENSOR, ANNOTATION and EVENT all go under MasterSynced; FEATURE prints an error and
        // returns null.
        switch (fileType) {
            case SENSOR:
            case ANNOTATION:
            case EVENT:
                return _getHourlyDirectory(getMasterDirectoryById(participantId), specificDate);
            default:
                System.err.println("This type of file is not supported in mhealthformat");
                return null;
        }
    }
}
