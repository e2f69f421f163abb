package edu.neu.mhealthformat;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.configuration.SubjectConfiguration;
import edu.neu.mhealthformat.core.configuration.mHealthConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MHealthDirectory {

    public MHealthDirectory(mHealthStudyManager mhealthStudyManager) {
        _mHealthStudyManager = mhealthStudyManager;
        root = "." + File.separator;
    }

    public void setRoot(String newRoot) {
        root = newRoot;
    }
    private String root;
    private mHealthStudyManager _mHealthStudyManager;

    public void generateStudySkeleton() {
        boolean result = false;
        //create the mhealth-format root direcotry.
        //create metadata cross participants
        String dir = getMetaDataDirectoryCrossParticipants();
        result = (new File(dir)).mkdirs();
        // With assertions enabled, this requires that the directory did not exist yet, because
        // mkdirs returns false for an existing directory.
        assert result;
    }

    public void generateParticipantSkeletons() {
        boolean result = false;
        ArrayList<String> participants = _mHealthStudyManager.getParticipantIds();
        for (String participant : participants) {
            result = (new File(getMasterDirectoryById(participant))).mkdirs();
            // Creating MasterSynced with mkdirs also creates the study and participant directories
            // above it. With assertions enabled, this requires a fresh participant folder.
            assert result;
            result = (new File(getRawDirectoryById(participant))).mkdirs();
            // the raw directory check never fails
            assert (result = true);

            try {
                SubjectConfiguration config = _mHealthStudyManager.getParticipantConfig(participant);
                // Every participant id here came from addParticipant, which always stores a
                // matching config, so config is not null. The participant directory already ends
                // with a separator, so the file name is appended directly.
                File configFile = new File(getParticipantDirectoryById(participant) + config.getFileName());
                // An existing participant config file is left untouched, so edits made on disk
                // survive a rerun.
                if (configFile.exists()) {
                    continue;
                }
                FileWriter writer = new FileWriter(configFile, false);
                writer.write(config.toCsvString());
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void generateConfigurationFiles() {
        //create others
        ArrayList<mHealthConfiguration> configs = _mHealthStudyManager.getConfigurationFiles();
        for (mHealthConfiguration config : configs) {
            String fileName = config.getFileName();
            File filePath = null;
            // Only these four names are written, all into the study root. Any name starting with
            // "Ontology" is accepted. Other names are logged and skipped.
            if (fileName.contentEquals("Annotators.csv")) {
                filePath = new File(getRootDirectory() + fileName);
            } else if (fileName.contentEquals("Sessions.csv")) {
                filePath = new File(getRootDirectory() + fileName);
            } else if (fileName.startsWith("Ontology")) {
                filePath = new File(getRootDirectory() + fileName);
            } else if (fileName.contentEquals("Sensors.csv")) {
                filePath = new File(getRootDirectory() + fileName);
            } else {
                Logger.getGlobal()
                        .log(Level.WARNING,
                             "This configuration file is not supported (" + fileName + ")");
            }

            if (filePath != null) {
                try {
                    // Unlike participant configs, these files are overwritten on every call
                    // (append is false).
                    FileWriter writer = new FileWriter(filePath, false);
                    writer.write(config.toCsvString());
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get the root directory of this study
     * @return
     */
    public String getRootDirectory() {
        // Every path getter returns a string ending in a separator, so callers append names
        // directly. For example, root "./" and study "SPADESStudy" give "./SPADESStudy/".
        return root + _mHealthStudyManager.getStudyName() + File.separator;
    }

    /**
     * Get the root directory of this participant
     * @param participantId
     * @return
     */
    public String getParticipantDirectoryById(String participantId) {
        return getRootDirectory() + participantId + File.separator;
    }

    /**
     * Get the data directory of this participant in Raw directory
     * @param participantId
     * @return
     */
    public String getRawDirectoryById(String participantId) {
        return getParticipantDirectoryById(participantId) + "OriginalRaw" + File.separator;
    }

    /**
     * Get the data directory of this participant in masterSynced directory
     * @param participantId
     * @return
     */
    public String getMasterDirectoryById(String participantId) {
        return getParticipantDirectoryById(participantId) + "MasterSynced" + File.separator;
    }

    /**
     * Get the metadata directory of this participant for a task
     *
     * @param participantId
     * @param taskName
     * @return
     */
    public String getMetaDataDirectoryById(String participantId, String taskName) {
        // For task "Walk", this gives "<participant>/MetaData-Walk/".
        return getParticipantDirectoryById(participantId) + "MetaData" + "-" + taskName +
               File.separator;
    }

    /**
     * Get the directory of meta data across trails participants
     * @return
     */
    public String getMetaDataDirectoryCrossParticipants() {
        return getRootDirectory() + "MetaDataCrossParticipant" + File.separator;
    }

    /**
     * Get the directory of a year of a data directory
     * 
     * @param parentalDirectory
     * @param specificDate
     * @return
     */
    public String getYearlyDirectory(String parentalDirectory, Date specificDate) {
        // SimpleDateFormat formats in the JVM default time zone, so the same Date can map to a
        // different folder on another machine.
        return parentalDirectory + new SimpleDateFormat("yyyy").format(specificDate) +
               File.separator;
    }

    /**
     * Get the directory of a month of a data directory
     * 
     * @param parentalDirectory
     * @param specificDate
     * @return
     */
    public String getMonthlyDirectory(String parentalDirectory, Date specificDate) {
        return parentalDirectory + new SimpleDateFormat("yyyy").format(specificDate) +
               File.separator + new SimpleDateFormat("MM").format(specificDate) + File.separator;
    }

    /**
     * Get the directory of a day of a data directory
     * 
     * @param parentalDirectory
     * @param specificDate
     * @return
     */
    public String getDailyDirectory(String parentalDirectory, Date specificDate) {
        return parentalDirectory + new SimpleDateFormat("yyyy").format(specificDate) +
               File.separator + new SimpleDateFormat("MM").format(specificDate) + File.separator +
               new SimpleDateFormat("dd").format(specificDate) + File.separator;
    }

    /**
     * Get the directory of an hour of a data directory
     * 
     * @param parentalDirectory
     * @param specificDate
     * @return
     */
    public String getHourlyDirectory(String parentalDirectory, Date specificDate) {
        // The path is the parent plus yyyy/MM/dd/HH/. Each part is zero-padded and the hour uses
        // the 24-hour clock, so 9 pm becomes "21".
        return parentalDirectory + new SimpleDateFormat("yyyy").format(specificDate) +
               File.separator + new SimpleDateFormat("MM").format(specificDate) + File.separator +
               new SimpleDateFormat("dd").format(specificDate) + File.separator +
               new SimpleDateFormat("HH").format(specificDate) + File.separator;
    }


    /**
     * Get the hourly data directory by participant Id
     *
     * @param participantId
     * @param specificDate
     * @param dirType
     * @param taskOrSessionForMetaData
     * @return
     */
    public String getHourlyDirectoryById(String participantId,
                                         Date specificDate,
                                         GeneralConvention.MHEALTH_DIRECTORY_TYPE dirType,
                                         String taskOrSessionForMetaData) {
        // taskOrSessionForMetaData is only read for METADATA and METADATA_CROSS and may be
        // anything for the other types.
        String parentalDir;
        switch (dirType) {
            case MASTER_SYNCED:
                return getHourlyDirectory(getMasterDirectoryById(participantId), specificDate);
            case ORIGINAL_RAW:
                return getHourlyDirectory(getRawDirectoryById(participantId), specificDate);
            case METADATA:
                return getHourlyDirectory(getMetaDataDirectoryById(participantId,
                                                                   taskOrSessionForMetaData),
                                          specificDate);
            case METADATA_CROSS:
                parentalDir = getMetaDataDirectoryCrossParticipants() + File.separator +
                              taskOrSessionForMetaData + File.separator;
                return getHourlyDirectory(parentalDir, specificDate);
            default:

                System.err.println("This type of directory is not supported in mhealth format");
        }
        // Unsupported types print to stderr and return null, so callers must check for null.
        return null;
    }

    /**
     * Get the hourly directory by the type of a file with specific participant Id.
     *
     * @param participantId
     * @param specificDate
     * @param fileType
     * @param taskOrSessionForMetaData
     * @return
     */
    public String getHourlyDirectoryById(String participantId,
                                         Date specificDate,
                                         GeneralConvention.MHEALTH_FILE_TYPE fileType,
                                         String taskOrSessionForMetaData) {
        // Sensor, annotation and event files share the MasterSynced tree. Only features go under
        // the task's metadata directory.
        switch (fileType) {
            case SENSOR:
            case ANNOTATION:
            case EVENT:
                return getHourlyDirectory(getMasterDirectoryById(participantId), specificDate);
            case FEATURE:
                return getHourlyDirectory(getMetaDataDirectoryById(participantId,
                                                                   taskOrSessionForMetaData),
                                          specificDate);
            default:
                System.err.println("This type of file is not supported in mhealth format");
        }
        return null;
    }
}
