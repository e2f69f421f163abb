/*
 * Builds path strings for the mHealth directory tree from one mutable root; nothing here touches
 * the file system. Each getter extends another: root, then participant id, then a directory such
 * as MasterSynced or OriginalRaw, then year/month/day/hour folders taken from a Date. Each level
 * ends in File.separator so the next can be appended directly. The two getHourlyDirectoryById
 * overloads pick the parent directory from a directory type or a file type, and return null after
 * printing an error for types they do not handle. Because root is read on every call, setRoot
 * changes all later results.
 */
package edu.neu.mhealthformat.core;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MHealthDirectory {
    
    /**
     * Default is the working directory; the value is used as given, and getRootDirectory appends a
     * separator to it.
     */
    private String root = "."+File.separator;
    
    /**
     * Stored verbatim with no check or normalization; path strings already returned keep the old
     * root.
     */
    public void setRoot(String _newRoot){
        root = _newRoot;
    }
    
    /** Get Root dir */
    public String getRootDirectory(){return root+File.separator;}
    
    /** Get dir for one participant */
    public String getParticipantDirectoryById(String id){
        // Id P1 yields root, separator, P1, separator; every per-participant path below starts
        // from this.
        return getRootDirectory()+id+File.separator;
    }
    /** Get dir like xxxx/OriginalRaw/ */
    public String getRawDirectoryById(String id){
        return getParticipantDirectoryById(id) 
                        + GeneralConvention.MHEALTH_RAW_DIRECTORY
                        +File.separator;
    }
    
    /** Get dir like xxxx/MasterSynced/ */
    public String getMasterDirectoryById(String id){
        return getParticipantDirectoryById(id) 
                        + GeneralConvention.MHEALTH_MASTER_DIRECTORY
                        +File.separator;
    }
    
    /** Get dir like xxxx/MetaData-{taskName}/ */
    public String getMetaDataDirectoryById(String id, String taskName){
        // A hyphen joins the prefix and taskName, so task Sleep gives MetaData-Sleep plus a
        // separator under the participant folder.
        return getParticipantDirectoryById(id) 
                        + GeneralConvention.MHEALTH_METADATA_DIRECTORY_PREFIX
                        + "-"+taskName+File.separator;
    }
    
    public String getMetaDataDirectoryCrossParticipants(){
        return getRootDirectory()+GeneralConvention.MHEALTH_METADATACROSSPARTICIPANT+File.separator;
    }
    
    /** Get file path for one subject's configuration */
    public String getSubjectConfigurationFileById(String id){
        return getParticipantDirectoryById(id)+"Subject.csv";
    }
    
    /** Get file path for one personalized session configuration */
    public String getSessionConfigurationFileById(String id){
        return getParticipantDirectoryById(id)+"Sessions.csv";
    }
    
    /** Get core sensor configuration file */
    public String getSensorsConfigurationFile(){
        return getRootDirectory()+"Sensors.csv";
    }
    
    /** Get annotator configuration file */
    public String getAnnotatorsConfigurationFile(){
        return getRootDirectory()+"Annotators.csv";
    }
    
    /** Get ontology configuration file */
    public String getOntologyConfigurationFileById(String ontologyId){
        // replace runs on the literal before concatenation and swaps every occurrence of the
        // placeholder, so ontology id A yields root, separator, Ontology.A.csv.
        return getRootDirectory()
                +"Ontology.PLACEHOLDER.csv"
                    .replace(GeneralConvention.PATTERN_PLACEHOLDER, ontologyId);
    }
    
    
    
    /** "{ParentDirectory}/yyyy/" */
    private String _getYearlyDirectory(String parentalDirectory, Date specificDate){
        // Each helper builds fresh SimpleDateFormat instances, so no formatter state is shared
        // between calls; fields are rendered in the JVM default time zone.
        return parentalDirectory
                +new SimpleDateFormat(GeneralConvention.MHEALTH_YEAR).format(specificDate)
                +File.separator;
    }
    
    /** "{ParentDirectory}/yyyy/mm/" */
    private String _getMonthlyDirectory(String parentalDirectory, Date specificDate){
        return parentalDirectory
                +new SimpleDateFormat(GeneralConvention.MHEALTH_YEAR).format(specificDate)
                +File.separator
                +new SimpleDateFormat(GeneralConvention.MHEALTH_MONTH).format(specificDate)
                +File.separator;
    }
    
    /** "{ParentDirectory}/yyyy/mm/dd/" */
    private String _getDailyDirectory(String parentalDirectory, Date specificDate){
        return parentalDirectory
                +new SimpleDateFormat(GeneralConvention.MHEALTH_YEAR).format(specificDate)
                +File.separator
                +new SimpleDateFormat(GeneralConvention.MHEALTH_MONTH).format(specificDate)
                +File.separator
                +new SimpleDateFormat(GeneralConvention.MHEALTH_DAY).format(specificDate)
                +File.separator;
    }
    
    /** "{ParentDirectory}/yyyy/mm/dd/HH/" */
    private String _getHourlyDirectory(String parentalDirectory, Date specificDate){
        // Example: 7 March 2015 at 14:05 local time under parent P/ gives P/2015/03/07/14/ with
        // separators between levels; the parent must already end in a separator.
        return parentalDirectory
                +new SimpleDateFormat(GeneralConvention.MHEALTH_YEAR).format(specificDate)
                +File.separator
                +new SimpleDateFormat(GeneralConvention.MHEALTH_MONTH).format(specificDate)
                +File.separator
                +new SimpleDateFormat(GeneralConvention.MHEALTH_DAY).format(specificDate)
                +File.separator
                +new SimpleDateFormat(GeneralConvention.MHEALTH_HOUR).format(specificDate)
                +File.separator;
    }
    
    public String getHourlyDirectoryById(String id, Date specificDate, GeneralConvention.MHEALTH_DIRECTORY_TYPE dirType){
        
        String parentDirectory;
        
        // A null dirType throws NullPointerException at the switch; METADATA and METADATA_CROSS
        // reach default, so callers must handle a null result.
        switch (dirType){
            // Sensor files should be put into MasterDir
            case MASTER_SYNCED:
                parentDirectory = getMasterDirectoryById(id);
                return _getHourlyDirectory(parentDirectory, specificDate);
            // Raw data from the sensors should be put into RawDir
            case ORIGINAL_RAW:
                parentDirectory = getRawDirectoryById(id);
                return _getHourlyDirectory(parentDirectory, specificDate);
            default:
                System.err.println("This type of directory is not supported in mhealthformat");
                return null;
        }
    }
    
    public String getHourlyDirectoryById(String id, Date specificDate, GeneralConvention.MHEALTH_FILE_TYPE fileType){
        String parentDirectory;
        // FEATURE is the one constant that falls through to default and yields null; a null
        // fileType throws NullPointerException here.
        switch (fileType){
            // Sensor, annotation and event files should be put into MasterDir
            case SENSOR:
            case ANNOTATION:
            case EVENT:
                parentDirectory = getMasterDirectoryById(id);
                return _getHourlyDirectory(parentDirectory, specificDate);
            default:
                System.err.println("This type of file is not supported in mhealthformat");
                return null;
        }
    }

}
