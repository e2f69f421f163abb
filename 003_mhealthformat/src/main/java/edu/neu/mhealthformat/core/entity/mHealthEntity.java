/*
 * Abstract base for records that are written as CSV rows into a participant's hourly folder or
 * into a caller-chosen path. Subclasses supply the entity type, the header and one row. The base
 * class picks the target file, creates missing directories and writes the header only when a file
 * is started. Rows are either written at once, or collected in rowBuffer and written when the
 * buffer passes a size limit, with closeFlush writing whatever is left. The section fields drive
 * both the generated filename and the filter that finds existing files of this entity.
 */
package edu.neu.mhealthformat.core.entity;

import edu.neu.mhealthformat.MHealthDirectory;
import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.utils.io.MHealthFileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public abstract class mHealthEntity {

    /**
     * section2 is optional: when null it is left out of both the generated filename and the filter
     * match.
     */
    protected String section1, section2;    // str for constructing the filename

    public static final String TAG = "mHealthEntity";

    public abstract GeneralConvention.MHEALTH_FILE_TYPE getEntityType();

    public abstract String tomHealthRow();

    public abstract String getHeader();

    /**
     * Takes the third dot-separated token as the timestamp, which matches names built with both
     * sections. It cuts five trailing characters before parsing and returns null if parsing fails.
     */
    public static Date getEntityFileTimestamp(String filename) {
        String[] tokens = filename.split("\\.");
        try {
            return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").
                    parse(tokens[2].substring(0, tokens[2].length()-5)); // Remove the time zone
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected MHealthDirectory mHealthDirectory;

    protected String participantId;

    /**
     * Holds the pending rows, each already ended by a line separator, so flushCsv writes it
     * without adding one.
     */
    public String rowBuffer;

    public mHealthEntity(MHealthDirectory directory, String participant) {
        mHealthDirectory = directory;
        rowBuffer = "";
        participantId = participant;
    }



    /**
     * Writes one row right away. It reuses the most recently modified file of this entity in the
     * current hourly folder. Only when none is found does it name a new file after the current
     * time, so one file keeps growing within the hour.
     */
    public boolean writeTomHealthCsv(boolean isAppend) {
        Date current = new Date();
        String path = mHealthDirectory.getHourlyDirectoryById(participantId, current, getEntityType(), null);
        File[] entityFiles = checkIfEntityFileExists(current);
        File latestEntityFile = MHealthFileUtils.getLatestModifiedFile(entityFiles);
        String filename;
        if (latestEntityFile == null) {
            filename = getEntityFilename(current);
        } else {
            filename = latestEntityFile.getName();
        }
        return saveCsv(path, filename, getHeader(),
                tomHealthRow(), isAppend);
    }

    public boolean writeToCustomCsv(String filePath, String filename, boolean isAppend) {
        return saveCsv(filePath, filename, getHeader(),
                tomHealthRow(), isAppend);
    }

    /**
     * The header goes first whenever the file is missing or empty, or isAppend is false. With
     * isAppend false, FileWriter truncates the file, so header and row replace the old content.
     */
    protected boolean saveCsv(String filePath, String filename,
                              String header, String row, boolean isAppend) {

        boolean result = false;

        /* build the path of the file output */
        File outputDir = new File(filePath);
        if (!outputDir.isDirectory()) {
            outputDir.mkdirs();
        }

        String fullFilename = filePath + File.separator + filename;
        File file = new File(fullFilename);
        FileWriter aFileWriter = null;
        try {
            // An existing non-empty file that is being appended to already has its header, so only
            // the row is added.
            if (file.exists() && isAppend && file.length() != 0) {
                aFileWriter = new FileWriter(fullFilename, isAppend);
            } else {
                aFileWriter = new FileWriter(fullFilename, isAppend);
                aFileWriter.write(header);
                aFileWriter.write(System.getProperty("line.separator"));
            }
            aFileWriter.write(row);
            aFileWriter.write(System.getProperty("line.separator"));
            aFileWriter.flush();
            // Closing here reports close errors through the catch. The closeQuietly call in
            // finally covers the case where a write threw before this line.
            aFileWriter.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(aFileWriter);
        }
        return result;
    }


    /**
     * Same header rule as saveCsv, but it writes the whole buffer. It returns false without
     * touching disk when either argument is null or the buffer is empty. It does not clear the
     * buffer; callers do that.
     */
    protected boolean flushCsv(String filePath, String filename,
                              String header, boolean isAppend)
    {
        if (filename == null || filePath == null) {
            System.err.println("The input file name or file path is null!");
            return false;
        }

        if (rowBuffer.length() <= 0 ) {
            System.out.println("mhealth entity buffer is empty");
            return false;
        }

        boolean result = false;

        /* build the path of the file output */
        File outputDir = new File(filePath);
        if (!outputDir.isDirectory()) {
            outputDir.mkdirs();
        }

        String fullFilename = filePath + File.separator + filename;
        File file = new File(fullFilename);
        FileWriter aFileWriter = null;
        try {
            if (file.exists() && isAppend && file.length() != 0) {
                aFileWriter = new FileWriter(fullFilename, isAppend);
            } else {
                aFileWriter = new FileWriter(fullFilename, isAppend);
                aFileWriter.write(header);
                aFileWriter.write(System.getProperty("line.separator"));
            }
            aFileWriter.write(rowBuffer);
            aFileWriter.flush();
            aFileWriter.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(aFileWriter);
        }
        return result;
    }

    /**
     * Drops pending rows, so calling it before a flush loses them.
     */
    public void resetBuffer() {
        rowBuffer = "";
    }

    /**
     * Buffers the current row and writes only once the buffer exceeds 3000 characters. For
     * example, rows of about 100 characters are written in batches of roughly 30. It returns true
     * when a flush was attempted, whatever flushCsv returned, and false while rows are only
     * buffered. The file is chosen the same way as in writeTomHealthCsv.
     */
    public boolean flushTomHealthCsv(boolean isAppend) {
        rowBuffer += tomHealthRow() + System.getProperty("line.separator");
        if (rowBuffer.length() > 3000) {
            Date current = new Date();
            String path = mHealthDirectory.getHourlyDirectoryById(participantId, current, getEntityType(), null);
            File[] entityFiles = checkIfEntityFileExists(current);
            File latestEntityFile = MHealthFileUtils.getLatestModifiedFile(entityFiles);
            String filename;
            if (latestEntityFile == null) {
                filename = getEntityFilename(current);
            } else {
                filename = latestEntityFile.getName();
            }
            flushCsv(path, filename, getHeader(),
                    isAppend);
            // The buffer is cleared even when flushCsv failed, so those rows are not retried.
            resetBuffer();
            return true;
        }
        return false;
    }

    /**
     * Same buffering as flushTomHealthCsv but with a 2000-character limit and a fixed target file
     * given by the caller.
     */
    public boolean flushToCustomCsv(String filePath, String filename, boolean isAppend) {
        rowBuffer += tomHealthRow() + System.getProperty("line.separator");
        if (rowBuffer.length() > 2000) {
            flushCsv(filePath, filename, getHeader(),
                    isAppend);
            resetBuffer();
            return true;
        }
        return false;
    }

    /**
     * Writes the remaining buffer, always appending. It then clears the buffer and reports true
     * even if there was nothing to write or the write failed.
     */
    public boolean closeFlush(String filePath, String filename) {
        flushCsv(filePath, filename, getHeader(),
                true);
        resetBuffer();
        return true;
    }


    /**
     * Build the filename of the current entity
     * <section1>.<section2>.timestamp.mhealth entity
     * timestamp: is actually <yyyy-MM-dd-HH-mm-ss-SSS>-<time zone>
     */
    public String getEntityFilename(Date specificDate) {
        // Returns null for any type other than the four listed. The suffix chosen here must match
        // the one tested in entityFilter, or new files would not be found again.
        switch (getEntityType()) {
            case SENSOR:
                return _buildFilenameHelper(specificDate, section1, section2, "sensor.csv");
            case ANNOTATION:
                return _buildFilenameHelper(specificDate, section1, section2, "annotation.csv");
            case FEATURE:
                return _buildFilenameHelper(specificDate, section1, section2, "feature.csv");
            case EVENT:
                return _buildFilenameHelper(specificDate, section1, section2, "event.csv");
            default:
                System.out.println("This type of entity is not supported by the mhealth format!");
                break;
        }
        return null;
    }

    /**
     * Check if the specific entity file exists in the hourly folder.
     */
    public File[] checkIfEntityFileExists(Date specificDate) {
        // Uses the same hourly directory lookup as the writers, so the search covers the folder
        // they write into.
        String path = mHealthDirectory.getHourlyDirectoryById(participantId, specificDate, getEntityType(), null);
        File pathFile = new File(path);
        if (pathFile.exists() && pathFile.isDirectory()) {
            File[] entityFiles = pathFile.listFiles(entityFilter);
            // Reports no match as null rather than as an empty array, both here and when the
            // folder is missing.
            if (entityFiles == null || entityFiles.length == 0) {
                System.out.println("No entity file was found for time: " + specificDate.toString());
                return null;
            } else {
                return entityFiles;
            }
        } else {
            System.out.println("The hourly folder: "+path+" doesn't exist for current entity!");
            return null;
        }
    }

    // Accept only the files of this entity
    private FilenameFilter entityFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            boolean result;
            switch (getEntityType()) {
                case SENSOR:
                    result = name.contains("sensor.csv");
                    break;

                case ANNOTATION:
                    result = name.contains("annotation.csv");
                    break;

                case FEATURE:
                    result = name.contains("feature.csv");
                    break;

                case EVENT:
                    result = name.contains("event.csv");
                    break;

                default:
                    System.out.println("This type of entity is not supported by the mhealth format!");
                    result = false;
                    break;
            }
            // section2 is left out of the filename when null
            String sections = section2 == null ? section1 + "." : section1 + "." + section2;
            // Both tests are substring matches, so a name passes if it contains the type suffix
            // and "section1." or "section1.section2" anywhere.
            result = result && name.contains(sections);
            return result;
        }
    };

    private String _buildFilenameHelper(Date specificDate,
                                        String section1,
                                        String section2,
                                        String extension)
    {
        StringBuilder filenameBuilder = new StringBuilder();
        // The name is section1, optional section2, timestamp and type suffix, joined by dots.
        filenameBuilder.append(section1).append(".");

        if (section2 != null) {
            filenameBuilder.append(section2).append(".");
        }
        String dateStr = _buildFilenameTimestamp(specificDate);
        filenameBuilder.append(dateStr).append(".");
        filenameBuilder.append(extension);
        return filenameBuilder.toString();
    }

    private String _buildFilenameTimestamp(Date specificDate) {
        String dateStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(specificDate);
        String timeZone = new SimpleDateFormat("Z").format(specificDate);
        // The offset sign is replaced by a letter, so "-0500" becomes "M0500" and "+0100" becomes
        // "P0100". The timestamp then ends with something like "-M0500".
        timeZone = timeZone.replace("-", "M").replace("+", "P");
        dateStr = dateStr + "-" + timeZone;
        return dateStr;
    }
}
