package edu.neu.mhealthformat.core.entity;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.utils.io.MHealthFileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base for sensor, annotation, feature and event rows. Subclasses give the type, header and row;
 * this class picks the hourly folder and file name and writes. An instance holds at most one open
 * buffered CSV writer and one open binary stream. The target file of each is fixed at its first
 * write and stays fixed until the matching flushAndClose call.
 */
public abstract class MHealthEntity {
    public final static String TAG = "mHealthEntity";

    /**
     * The first and second section should only be used for building file name.
     */
    protected String section1;
    protected String section2;
    protected MHealthDirectory mHealthDirectory;
    protected String participantId;

    // buffered writer and stream
    private BufferedWriter bufferedWriter;
    private FileWriter aFileWriter;

    private BufferedOutputStream bufferedOutputStream;
    private FileOutputStream fileOutputStream;


    public abstract GeneralConvention.MHEALTH_FILE_TYPE getEntityType();
    public abstract String tomHealthRow();
    public abstract String getHeader();


    /**
     * The default serialization implemented by encoding the csv row as bytes. Overwrite this method to
     * implement an alternative serialization method.
     * @return The binary array of the csv row.
     */
    public byte[] encodeRowAsBinary() {
        // getBytes uses the platform default charset, and decodeRowFromBinary decodes with the
        // same default. Both must therefore run under a matching default. No separator is added,
        // so binary rows sit back to back in the file.
        return this.tomHealthRow().getBytes();
    }

    /**
     * The opposite of the encodeRowAsBinary method. The method decodes a row from the give binary array. Overwrite to match the
     * custom implementation of the encodeRowAsBinary method in case this method was needed.
     * @param binaryRow The binary row representation of an entity row.
     * @return A string that represents the csv row.
     */
    public String decodeRowFromBinary(byte[] binaryRow) {
        return new String(binaryRow);
    }

    /**
     * Expects a dot-separated name whose third token is the timestamp built by
     * _buildFilenameTimestamp, as in "A.B.yyyy-MM-dd-HH-mm-ss-SSS-P0000.sensor.csv". Both sections
     * must be present and free of dots, or the third token is something else. The result is read
     * in the JVM default zone.
     */
    public static Date getEntityFileTimestamp(String filename) throws ParseException {
        String[] tokens = filename.split("\\.");
        // Cutting five characters removes the zone, such as "P0000" or "M0400". The "-" left
        // behind is ignored because parse(String) stops after the matched pattern.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").parse(tokens[2].substring(0, tokens[2].length()-5));
    }

    /**
     * Checks run in this order by substring, so a name holding both "annotation" and "sensor"
     * counts as an annotation. The file ending is not checked, so .baf names match too. Returns
     * null, after a message on stderr, when nothing matches.
     */
    public static GeneralConvention.MHEALTH_FILE_TYPE getEntityTypeFromFilename(String filename) {
        if (filename.contains("annotation")) {
            return GeneralConvention.MHEALTH_FILE_TYPE.ANNOTATION;
        } else if (filename.contains("sensor")) {
            return GeneralConvention.MHEALTH_FILE_TYPE.SENSOR;
        } else if (filename.contains("event")) {
            return GeneralConvention.MHEALTH_FILE_TYPE.EVENT;
        } else if (filename.contains("feature")) {
            return GeneralConvention.MHEALTH_FILE_TYPE.FEATURE;
        } else {
            System.err.println("Unknown entity type from the filename");
            return null;
        }
    }

    public MHealthEntity(MHealthDirectory mHealthDirectory, String participantId) {
        // Initiate the directory
        this.mHealthDirectory = mHealthDirectory;
        this.participantId = participantId;
    }


    /**
     * Opens and closes the file on each call. The newest matching file in the current hour folder
     * is reused, so rows of one hour share one file; otherwise a new name is built from the
     * current time. Folder and name come from the same Date so they agree.
     */
    public boolean writeTomHealthCsv(boolean append) throws IOException {
        Date currentDate = new Date();
        String currentHourlyFolder = mHealthDirectory.getHourlyDirectoryById(participantId, currentDate, this.getEntityType());
        String currentFilename;

        File[] outputFiles = checkIfEntityFileExists(currentDate);
        File latestFile = MHealthFileUtils.getLatestModifiedFile(outputFiles);

        if (latestFile == null) {
            currentFilename = getEntityFilename(currentDate);
        } else {
            currentFilename = latestFile.getName();
        }
        // The header is written only when the target is missing or empty, or when append is false.
        return saveCsv(currentHourlyFolder, currentFilename, this.getHeader(), this.tomHealthRow(), append);
    }

    /**
     * Save the entity row into the given path and the filename. The outputs are usually handled by the entity manager.
     * @param path The path of the file to be saved.
     * @param filename The name of the file.
     * @param append Whether to append the to entity file or create a new file. Set to false to overwrite.
     * @return True if the save was successful.
     * @throws IOException IO Exception.
     */
    public boolean writeToCustomCsv(String path, String filename, boolean append) throws IOException {
        return saveCsv(path, filename, this.getHeader(), this.tomHealthRow(), append);
    }

    /**
     * Using buffered writer increases writing speed in case of frequent writing enquiry.
     * @param append Boolean for choosing append over overwritting the file.
     * @return True if write was successful.
     * @throws IOException The exception from buffered write.
     */
    public boolean bufferedWriteTomHealthCsv(boolean append) throws IOException {
        Date currentDate = new Date();
        String currentHourlyFolder = mHealthDirectory.getHourlyDirectoryById(participantId, currentDate, this.getEntityType());
        String currentFilename;

        File[] outputFiles = checkIfEntityFileExists(currentDate);
        File latestFile = null;
        // A null or empty listing means no existing file, so a new timestamped name is built.
        if (outputFiles != null && outputFiles.length > 0) {
            latestFile = MHealthFileUtils.getLatestModifiedFile(outputFiles);

        }

        if (latestFile == null) {
            currentFilename = getEntityFilename(currentDate);
        } else {
            currentFilename = latestFile.getName();
        }
        return bufferedSaveCsv(currentHourlyFolder, currentFilename, this.getHeader(), this.tomHealthRow(), append);
    }

    /**
     * Binary counterpart. It selects among .baf files and writes no header.
     */
    public boolean bufferedWriteTomHealthBinary(boolean append) throws IOException {
        Date currentDate = new Date();
        String currentHourlyFolder = mHealthDirectory.getHourlyDirectoryById(participantId, currentDate, this.getEntityType());
        String currentFilename;

        File[] outputFiles = checkIfEntityBinaryFileExists(currentDate);
        File latestFile = null;
        if (outputFiles != null && outputFiles.length > 0) {
            latestFile = MHealthFileUtils.getLatestModifiedFile(outputFiles);

        }

        if (latestFile == null) {
            currentFilename = getEntityBinaryFilename(currentDate);
        } else {
            currentFilename = latestFile.getName();
        }
        byte[] row = encodeRowAsBinary();
        return bufferedSaveBinary(currentHourlyFolder, currentFilename, row, append);
    }


    /**
     * Save the entity row into the given path and the filename. The outputs are usually handled by the entity manager. This
     * method employs buffered writer for handling frequent requests.
     * @param path The path of the file to be saved.
     * @param filename The name of the file.
     * @param append Whether to append the to entity file or create a new file. Set to false to overwrite.
     * @return True if the save was successful.
     * @throws IOException IO Exception.
     */
    public boolean bufferedWriteToCustomCsv(String path, String filename, boolean append) throws IOException {
        String row = this.tomHealthRow();
        return bufferedSaveCsv(path, filename, this.getHeader(), row, append);
    }

    public boolean bufferedWriteToCustomBinary(String path, String filename, boolean append) throws IOException {
        byte[] row = this.encodeRowAsBinary();
        return bufferedSaveBinary(path, filename, row, append);
    }


    /**
     * A buffered writer that is iteratively called for a continuous same-day session.
     * If you reach the end of the day /an hour change, be sure to call flushAndClose to terminate the file.
     * @param path The target file path.
     * @param filename The target filename.
     * @param header The header of the filename.
     * @param row The current row.
     * @param append Whether to append current row or create a new file.
     * @return True if creating/saving/appending row was successful.
     */
    public boolean bufferedSaveCsv(String path, String filename, String header, String row, boolean append) throws IOException {
        // A null writer marks the first call: the folder is created and the file opened here.
        // Later calls only add rows, so an hour or day change needs flushAndCloseCsv first. Rows
        // reach disk only when the buffer fills or is flushed.
        boolean isSaved = false;
        if (bufferedWriter == null) {
            File file = new File(path);
            // If the folder cannot be created, opening the FileWriter below throws.
            if (!file.isDirectory()) {
                file.mkdirs();
            }


            String fullPath = path + File.separator + filename;
            // first use of the buffered writer: check for an existing file to append to
            File file_current = new File(fullPath);
            if (file_current.exists() && append && file_current.length() != 0) {
                //append
                aFileWriter = new FileWriter(fullPath, true);
                bufferedWriter = new BufferedWriter(aFileWriter);
            } else {
                //not append - rewrite
                aFileWriter = new FileWriter(fullPath, append);
                bufferedWriter = new BufferedWriter(aFileWriter);
                bufferedWriter.write(header);
                bufferedWriter.newLine();
            }

            bufferedWriter.write(row);
            bufferedWriter.newLine();
            isSaved = true;
        } else {
            // Reuses the open writer. Here path, filename, header and append have no effect.
            bufferedWriter.write(row);
            bufferedWriter.newLine();
            isSaved = true;

        }
        return isSaved;
    }

    /**
     * A buffered writer that is iteratively called for a continuous same-day session.
     * If you reach the end of the day /an hour change, be sure to call flushAndClose to terminate the file.
     * @param path The target file path.
     * @param filename The target filename.
     * @param row The current row.
     * @param append Whether to append current row or create a new file.
     * @return True if creating/saving/appending row was successful.
     */
    protected boolean bufferedSaveBinary(String path, String filename, byte[] row, boolean append) throws IOException {
        // Same life cycle as bufferedSaveCsv, but without a header. With the 20000-byte buffer,
        // rows can sit in memory until that much has gathered or the stream is flushed.
        boolean isSaved = false;
        if (bufferedOutputStream == null) {
            File file = new File(path);
            if (!file.isDirectory()) {
                file.mkdirs();
            }

            String fullPath = path + File.separator + filename;
            // first use of the buffered stream: check for an existing file to append to
            File file_current = new File(fullPath);
            if (file_current.exists() && append && file_current.length() != 0) {
                //append
                fileOutputStream = new FileOutputStream(fullPath, append);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 20000);
            } else {
                //not append - rewrite. you should close the previous file and start a new one.
                flushAndCloseBinary();
                // Append false truncates the file. Append true on a missing or empty file just
                // starts it empty.
                fileOutputStream = new FileOutputStream(fullPath, append);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 20000);
            }

            bufferedOutputStream.write(row);
            isSaved = true;
        } else {
            bufferedOutputStream.write(row);
            isSaved = true;

        }
        return isSaved;
    }

    /**
     * The method flushes the contents of the buffered stream and closes it and the underlying output stream.
     * This method ends all resources used by the buffered stream.
     * @throws IOException Any IO exception raised by the close command.
     */
    public void flushAndCloseBinary() throws IOException {
        // The fields are cleared in finally even if flush or close throws, so the next buffered
        // write opens a new stream rather than reusing a failed one. Closing the buffered stream
        // also closes fileOutputStream. Calling this with nothing open only clears the fields.
        try {
            if (bufferedOutputStream != null) {
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }
        } finally {
            bufferedOutputStream = null;
            fileOutputStream = null;
        }


    }

    /**
     * The method flushes the contents of the BufferedWriter and closes the writer and the underlying output stream.
     * This method ends all resources used by the buffered writer.
     * @throws IOException Any IO exception raised by the close command.
     */
    public void flushAndCloseCsv() throws IOException {
        // Same as flushAndCloseBinary for the CSV writer. After this, the next buffered CSV write
        // picks its file again and may write a header.
        try {
            if (bufferedWriter != null) {
                bufferedWriter.flush();
                bufferedWriter.close();
            }
        } finally {
            bufferedWriter = null;
            aFileWriter = null;
        }
    }


    /**
     * A unified function to save the given content into a csv file.
     * @param path The path of the file.
     * @param filename The name of the file.
     * @param header The header of the csv file.
     * @param row The content of the csv.
     * @param append Whether to append to the file or overwrite it.
     * @return True if the save was successful.
     * @throws IOException IO Exception raised by FileWriter operations.
     */
    protected boolean saveCsv(String path, String filename, String header, String row, boolean append) throws IOException {
        // Opens, writes and closes on every call. The line separator matches
        // BufferedWriter.newLine, so unbuffered and buffered writes give the same line endings.
        boolean isSaved = false;
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        String fullPath = path + File.separator + filename;
        File file_current = new File(fullPath);

        FileWriter aFileWriter = null;
        try {
            if (file_current.exists() && append && file_current.length() != 0) {
                //append
                aFileWriter = new FileWriter(fullPath, append);
            } else {
                //not append - rewrite
                aFileWriter = new FileWriter(fullPath, append);
                aFileWriter.write(header);
                aFileWriter.write(System.getProperty("line.separator"));
                
            }
            aFileWriter.write(row);
            aFileWriter.write(System.getProperty("line.separator"));
            isSaved = true;
        } catch (IOException e) {
            isSaved = false;
            throw e;
        } finally {
            if (aFileWriter != null) {
                aFileWriter.flush();
                aFileWriter.close();
            }
        }
        return isSaved;
    }


    /**
     * Name form is "section1.section2.timestamp.type.csv", with the section2 part left out when it
     * is null. An unsupported type prints a message and returns null.
     */
    public String getEntityFilename(Date currentDate) {
        // Build file name differs from one type to another.
        switch (this.getEntityType()) {
            case SENSOR:
                return _buildFilenameHelper(currentDate, this.section1, this.section2, "sensor.csv");
            case ANNOTATION:
                return _buildFilenameHelper(currentDate, this.section1, this.section2, "annotation.csv");
            case FEATURE:
                return _buildFilenameHelper(currentDate, this.section1, this.section2, "feature.csv");
            case EVENT:
                return _buildFilenameHelper(currentDate, this.section1, this.section2, "event.csv");
            default:
                System.out.println("This type of entity is not supported by the mhealthformat format!");
                return null;
        }
    }

    /**
     * Same naming as getEntityFilename, with a .baf ending.
     */
    public String getEntityBinaryFilename(Date currentDate) {
        switch (this.getEntityType()) {
            case SENSOR:
                return _buildFilenameHelper(currentDate, this.section1, this.section2, "sensor.baf");
            case ANNOTATION:
                return _buildFilenameHelper(currentDate, this.section1, this.section2, "annotation.baf");
            case FEATURE:
                return _buildFilenameHelper(currentDate, this.section1, this.section2, "feature.baf");
            case EVENT:
                return _buildFilenameHelper(currentDate, this.section1, this.section2, "event.baf");
            default:
                System.out.println("This type of entity is not supported by the mhealthformat format!");
                return null;
        }
    }



    /**
     * Check if a file with the same signature of the current entity exists under the same participant, section1 and section2.
     * @param specificDate The date of the entity to be checked.
     * @return The files if any were found. null otherwise.
     */
    public File[] checkIfEntityFileExists(Date specificDate) {
        // Returns null, never an empty array, when the folder is missing or nothing matches, so
        // callers must check for null.
        String hourlyFolder = mHealthDirectory.getHourlyDirectoryById(participantId, specificDate, this.getEntityType());

        File file = new File(hourlyFolder);
        if (!file.exists() || !file.isDirectory()) {
            System.out.println("The hourly folder: " + hourlyFolder + " doesn't exist for current entity!");
            return null;
        }
        File[] entityFiles = file.listFiles(entityFilter);
        if (entityFiles == null || entityFiles.length == 0) {
            System.out.println("No entity file was found for time: " + specificDate.toString());
            return null;
        }
        return entityFiles;
    }

    /**
     * Check if a binary file of the same entity exists.
     * @param specificDate The date of the entity.
     * @return The list of the file that contains binaries.
     */
    public File[] checkIfEntityBinaryFileExists(Date specificDate) {
        String hourlyFolder = mHealthDirectory.getHourlyDirectoryById(participantId, specificDate, this.getEntityType());
        File file = new File(hourlyFolder);
        if (!file.exists() || !file.isDirectory()) {
            System.out.println("The hourly folder: " + hourlyFolder + " doesn't exist for current entity!");
            return null;
        }
        File[] entityFiles = file.listFiles(entityBinaryFilter);
        if (entityFiles == null || entityFiles.length == 0) {
            System.out.println("No entity file was found for time: " + specificDate.toString());
            return null;
        }
        return entityFiles;
    }

    /**
     * A filter to select files that have the same section 1 and section 2 values as the current entity instance.
     */
    private FilenameFilter entityFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            boolean accept = false;
            switch (getEntityType()) {
                case SENSOR:
                    accept = name.contains("sensor.csv");
                    break;
                case ANNOTATION:
                    accept = name.contains("annotation.csv");
                    break;
                case FEATURE:
                    accept = name.contains("feature.csv");
                    break;
                case EVENT:
                    accept = name.contains("event.csv");
                    break;
                default:
                    System.out.println("This type of entity is not supported by the mhealthformat format!");
                    accept = false;
            }
            // Matching is by substring and ignores the timestamp. Any file of this type and
            // sections in the hour folder qualifies, and callers pick the newest. A null section2
            // is left out, as in the file name.
            accept = accept && name.contains(section2 == null ? section1 + "." : section1 + "." + section2);
            return accept;
        }
    };

    /**
     * Same rules as entityFilter, applied to .baf files.
     */
    private FilenameFilter entityBinaryFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            boolean accept = false;
            switch (getEntityType()) {
                case SENSOR:
                    accept = name.contains("sensor.baf");
                    break;
                case ANNOTATION:
                    accept = name.contains("annotation.baf");
                    break;
                case FEATURE:
                    accept = name.contains("feature.baf");
                    break;
                case EVENT:
                    accept = name.contains("event.baf");
                    break;
                default:
                    System.out.println("This type of entity is not supported by the mhealthformat format!");
                    accept = false;
            }
            accept = accept && name.contains(section2 == null ? section1 + "." : section1 + "." + section2);
            return accept;
        }
    };


    /**
     * For example, section1 "A", section2 "B" and "sensor.csv" give "A.B.<timestamp>.sensor.csv".
     * Dots separate the parts, so a section containing a dot shifts the tokens
     * getEntityFileTimestamp reads.
     */
    private String _buildFilenameHelper(Date currentDate, String section1, String section2, String fileID) {
        StringBuilder filenameBuilder = new StringBuilder();


        // Sections are separated with a dot.
        filenameBuilder.append(section1).append(".");
        if (section2 != null) {
            filenameBuilder.append(section2).append(".");
        }

        String dateStr = _buildFilenameTimestamp(currentDate);
        filenameBuilder.append(dateStr).append(".");
        filenameBuilder.append(fileID);

        return filenameBuilder.toString();
    }

    private String _buildFilenameTimestamp(Date date) {
        // Formatted in the JVM default zone. The sign of the offset becomes a letter, so "+0530"
        // turns into "P0530" and "-0400" into "M0400", and the name ends "...-SSS-P0530". The zone
        // part is always five characters, which is what getEntityFileTimestamp strips. New
        // formatters are made per call because SimpleDateFormat must not be shared across threads.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(date);
        String timeZone = new SimpleDateFormat("Z").format(date);

        // replace - and + with M and P
        timeZone = timeZone.replace("-", "M").replace("+", "P");

        dateStr = dateStr + "-" + timeZone;

        return dateStr;
    }
}
