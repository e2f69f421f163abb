/*
 * Converts ActiGraph CSV exports into accelerometer CSV files split by hour. It runs from the
 * command line through main, or is called directly through convertFromActigraphCsv.
 * _fromActigraphCsv reads the file line by line: header lines supply firmware, sampling rate,
 * serial number and start date and time, and after the dashed separator each data row yields x, y
 * and z with either its own timestamp or one stepped from the start time. One
 * AccelerometerCalibrated instance holds the device metadata and the current sample and buffers
 * rows to the output file, which is closed and replaced whenever a row falls into a new hour. The
 * static helpers pull single fields out of header lines with regular expressions.
 */
package edu.neu.mhealthformat.actigraph;

import edu.neu.mhealthformat.actigraph.enums.DeviceType;
import edu.neu.mhealthformat.actigraph.utils.TimestampHelper;
import edu.neu.mhealthformat.core.entity.sensor.AccelerometerCalibrated;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActigraphConverter {
    /**
     * Data rows carry milliseconds, so they use this pattern; the header's start time has none, so
     * it uses the second pattern.
     */
    public static final String ACTIGRAPH_CSV_TIMESTAMP = "MM/dd/yyyy HH:mm:ss.SSS";
    public static final String ACTIGRAPH_STARTTIME_TIMESTAMP = "MM/dd/yyyy HH:mm:ss";

    /**
     * Expects exactly three arguments. With none it prints usage, and any other count does
     * nothing. split is always passed as true, so output is always divided by hour.
     */
    public static void main(String... args) {
        if (args.length == 0) {
            System.out.println("Usage one: [COMMAND] FLAT/MHEALTH_STRUCTURE ACIGRAPH_CSV_FILE DESTINATION_FOLDER");
            System.out.println("");
            System.out.println("Usage two: [COMMAND] FLAT/MHEALTH_STRUCTURE ACIGRAPH_CSV_FOLDER DESTINATION_FOLDER");
            System.out.println("");
        } else if (args.length == 3) {
            // Any first argument other than exactly "FLAT" selects the dated folder structure; its
            // negation becomes the flatFolder flag passed below.
            boolean useMhealthStructure = !args[0].equals("FLAT");
            File sourceFile = new File(args[1]);
            File destinationFolder = new File(args[2]);
            // A missing destination is created with its parents; an existing plain file aborts
            // with exit code 1.
            if (!destinationFolder.exists()) {
                destinationFolder.mkdirs();
            } else if (destinationFolder.exists() && destinationFolder.isFile()) {
                System.err.println("ERROR:Destination is not a folder: " + destinationFolder.getAbsolutePath());
                System.exit(1);
            }
            if (sourceFile.exists() && sourceFile.isDirectory()) {
                File [] csvFiles = sourceFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // This is a substring test on the full path, so any name containing ".csv"
                        // anywhere is accepted, not only names ending with it.
                        return pathname.getAbsolutePath().contains(".csv");
                    }
                });

                for (File csvFile : csvFiles) {
                    System.out.println("Start converting file: " + csvFile.getAbsolutePath());
                    convertFromActigraphCsv(csvFile.getAbsolutePath(), destinationFolder.getAbsolutePath(), !useMhealthStructure, true);
                    System.out.println("End converting file: " + csvFile.getAbsolutePath());
                }
            } else if (sourceFile.exists() && sourceFile.isFile() && sourceFile.getName().contains(".csv")) {
                System.out.println("Start converting file: " + sourceFile.getAbsolutePath());
                convertFromActigraphCsv(sourceFile.getAbsolutePath(), destinationFolder.getAbsolutePath(), !useMhealthStructure, true);
                System.out.println("End converting file: " + sourceFile.getAbsolutePath());
            }
        }
    }


    /**
     * Method to convert actigraph csv file into our customizable format
     * @param inFile the actigraph csv file
     * @param outDir the destination directory
     * @param flatFolder if true write the files directly into outDir,
     *                   otherwise use the mhealth directory structure
     * @param split if the output should be split into hourly files
     * @return success or fail
     */
    public static boolean convertFromActigraphCsv(String inFile, String outDir, boolean flatFolder, boolean split) {
        File input = new File(inFile);
        // try-with-resources closes the reader on success or failure. Any IOException, including a
        // missing input file, is reported and turned into false.
        try (BufferedReader reader = new BufferedReader(new FileReader(input))) {
            return _fromActigraphCsv(reader, outDir, flatFolder, split);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("IO exception, please check input file: " + inFile);
            return false;
        }
    }

    /**
     * State carries across lines, so header order matters. The "Hz" line must come before any data
     * rows that have no timestamp. "Serial Number" must come before the first data row, since
     * accelRaw is created there. "Start Time" must come before "Start Date", because the date is
     * prepended to the stored time. Returns false when the start time, a row timestamp or the
     * sampling rate cannot be found or parsed. A non-numeric axis value throws
     * NumberFormatException, which is not caught here.
     */
    private static boolean _fromActigraphCsv(BufferedReader reader, String outDir, boolean flatFolder, boolean split) throws IOException {
        String line;
        boolean skip = true;
        // First holds the time text from "Start Time", then the date plus time once "Start Date"
        // is read.
        String st = "";
        // -1 marks that no "Hz" line has been seen; rows without a timestamp column then stop the
        // conversion.
        int sr = -1;
        // Stays "NA" only if no line contains "Firmware".
        String fw = "NA";
        Date startTime = null;
        SimpleDateFormat inFormatter = new SimpleDateFormat(ACTIGRAPH_CSV_TIMESTAMP);
        SimpleDateFormat startTimeFormatter = new SimpleDateFormat(ACTIGRAPH_STARTTIME_TIMESTAMP);
        inFormatter.setLenient(true);

        SimpleDateFormat dailyFormatter = new SimpleDateFormat("yyyy/MM/dd");
        dailyFormatter.setLenient(true);
        SimpleDateFormat hourlyFormatter = new SimpleDateFormat("/HH");
        hourlyFormatter.setLenient(true);

        inFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        startTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        dailyFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        hourlyFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Sets the JVM-wide default zone so that Date.getHours in the hour check below agrees with
        // the UTC formatters. This also affects other code running in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Date current = null;
        Date startDate = null;
        String filename = null;
        String outPath = outDir;
        int count = 0;
        AccelerometerCalibrated accelRaw = null;
        // Defaults to 100 Hz until a "Hz" line supplies the real rate.
        TimestampHelper tsHelper = new TimestampHelper(1000, 100);
        while ((line = reader.readLine()) != null) {
            // These header checks run on every line, both before and after the separator.
            if (line.contains("Firmware")) {
                fw = getFirmwareVersion(line);
            }
            if (line.contains("Hz")) {
                sr = getSamplingRate(line);
                tsHelper = new TimestampHelper(1000, sr);
            }

            // Lines before this separator are header only, and the separator itself is dropped.
            if (line.startsWith("-----------------------")) {
                skip = false;
                continue;
            }

            if (line.startsWith("Serial Number")) {
                // Drops the first 15 characters. getSerialNumber then keeps the first run of
                // uppercase letters and digits, so leftover spaces or punctuation do not matter.
                String sn = line.substring(15);
                sn = getSerialNumber(sn);
                accelRaw = new AccelerometerCalibrated(null, null, getSensorType(getDeviceType(sn).name()), fw, sn);
            }

            if (line.startsWith("Start Time")) {
                // Takes the 8 characters after the first 11, e.g. "Start Time 10:15:00" gives
                // "10:15:00".
                st = line.substring(11, 19);
            }

            if (line.startsWith("Start Date")) {
                st = getStartTimeDate(line) + " " + st;
                try {
                    startTime = startTimeFormatter.parse(st);
                } catch (ParseException e) {
                    e.printStackTrace();
                    System.out.println("Fail to parse start time of the file");
                    return false;
                }
            }

            if (skip) continue;

            String[] tokens = line.split(",");
            // Any data-section line containing an uppercase X is treated as the column header and
            // skipped.
            if (line.contains("X")) {
                System.out.println("Skip header...");
                continue;
            } else if (tokens.length == 4) { //if the comma separated file contains timestamp column
                try {
                    current = inFormatter.parse(tokens[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                    System.out.println("Unknown timestamp format during parsing!");
                    if (accelRaw != null) accelRaw.flushAndCloseCsv();
                    return false;
                }
                //throw out timestamp column
                tokens = Arrays.copyOfRange(tokens, 1, tokens.length);
            } else {
                // Rows without timestamps need the rate to space samples evenly.
                if (sr == -1) {
                    System.out.println("Can not find sampling rate information nor timestamp column, stop!");
                    return false;
                } else {
                    if (startTime == null) {
                        //if no start timestamp was found, use current time
                        startTime = new Date();
                    }
                    if (current == null) {
                        current = startTime;
                    } else {
                        // The first row without a timestamp gets the start time itself; each later
                        // one is offset from the previous row by the step tsHelper returns for the
                        // rate.
                        current = new Date(current.getTime() + tsHelper.next()); //timestamp shift by milliseconds
                    }
                }
            }

            //logic to create new hourly file
            if (startDate == null) {
                startDate = current;
                filename = accelRaw.getEntityFilename(startDate);
                //form a proper output path including file path
                if (!flatFolder) {
                    if (split) {
                        outPath = outDir + File.separator + dailyFormatter.format(startDate) + hourlyFormatter.format(startDate);
                    } else {
                        outPath = outDir + File.separator + dailyFormatter.format(startDate);
                    }
                }
                File outFile = new File(outPath + File.separator + filename);
                // A file from an earlier run with the same name is deleted before rows are written
                // to it.
                if (outFile.exists()) {
                    outFile.delete();
                    System.out.println("Overwrite existing hourly file: " + filename);
                } else {
                    System.out.println("Create new hourly file: " + filename);
                }

            } else { //create a new hourly file if hour changes
                // A change of the hour, or a gap of an hour or more, starts a new file. Rows are
                // compared with the row the current file was opened with.
                if (split && (current.getHours() != startDate.getHours() || current.getTime() - startDate.getTime() >= 3600000)) {
                    // The previous hour's buffered rows are flushed before startDate and filename
                    // switch to the new hour.
                    if (accelRaw != null) accelRaw.flushAndCloseCsv();
                    startDate = current;
                    filename = accelRaw.getEntityFilename(startDate);

                    //form a proper output path including file path
                    if (!flatFolder) {
                        if (split) {
                            outPath = outDir + File.separator + dailyFormatter.format(startDate) + hourlyFormatter.format(startDate);
                        } else {
                            outPath = outDir + File.separator + dailyFormatter.format(startDate);
                        }
                    }
                    File outFile = new File(outPath + File.separator + filename);
                    if (outFile.exists()) {
                        outFile.delete();
                        System.out.println();
                        System.out.println("Overwrite existing hourly file: " + filename);
                    } else {
                        System.out.println("Create new hourly file: " + filename);
                    }
                }
            }

            // tokens now holds only x, y and z, whichever branch produced them.
            accelRaw.setTimestamp(current.getTime());
            accelRaw.setRawx(Float.valueOf(tokens[0]));
            accelRaw.setRawy(Float.valueOf(tokens[1]));
            accelRaw.setRawz(Float.valueOf(tokens[2]));

            // Each row goes to the path and file name chosen for the hour it belongs to.
            accelRaw.bufferedWriteToCustomCsv(outPath, filename, true);
            count++;
            // Prints progress every 100 rows, using a carriage return so the count overwrites a
            // single console line.
            if (count % 100 == 0) System.out.print("\rConverted " + count + " lines");
        }
        // Flushes and closes the last hour's file; accelRaw is null only if no Serial Number line
        // was read.
        if (accelRaw != null) accelRaw.flushAndCloseCsv();
        System.out.println();
        System.out.println("Conversion finishes!");
        return true;
    }

    public static String getFirmwareVersion(String line) {
        // Captures the dotted digits after "Firmware v" and replaces the dots with x, e.g.
        // "Firmware v1.7.2" gives "1x7x2". Returns null when the line has no such version.
        Pattern p = Pattern.compile("Firmware v(([0-9]\\.)+[0-9])");
        Matcher m = p.matcher(line);
        if (m.find()) {
            String result = m.group(1);
            return result.replace('.', 'x');
        } else {
            return null;
        }
    }

    public static String getSerialNumber(String line) {
        Pattern p = Pattern.compile("([A-Z0-9]+)");
        Matcher m = p.matcher(line);
        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }

    /**
     * Maps serial prefixes to device types. Both MOS0 and MOS2 give WGT3XBT, and any other prefix
     * gives UNKNOWN. The serial must not be null.
     */
    public static DeviceType getDeviceType(String serialNumber) {
        DeviceType deviceType = DeviceType.UNKNOWN;

        if (serialNumber.startsWith("NEO")) deviceType = DeviceType.GT3XPLUS;
        else if (serialNumber.startsWith("MRA")) deviceType = DeviceType.ACTISLEEPPLUS;
        else if (serialNumber.startsWith("CLE")) deviceType = DeviceType.WGT3XPLUS;
        else if (serialNumber.startsWith("MOS0")) deviceType = DeviceType.WGT3XBT;
        else if (serialNumber.startsWith("MOS2")) deviceType = DeviceType.WGT3XBT;
        else if (serialNumber.startsWith("MOS3")) deviceType = DeviceType.WACTISLEEPPLUS;
        else if (serialNumber.startsWith("MOS4")) deviceType = DeviceType.WACTISLEEPBT;
        else if (serialNumber.startsWith("TAS")) deviceType = DeviceType.GT9XLINK;

        return deviceType;
    }

    public static int getSamplingRate(String line) {
        // Takes the digits just before " Hz", e.g. "at 30 Hz" gives 30, and returns -1 if there
        // are none.
        Pattern p = Pattern.compile("([0-9]+) Hz");
        Matcher m = p.matcher(line);
        if (m.find()) {
            return Integer.parseInt(m.group(1));
        } else {
            return -1;
        }
    }

    public static String getStartTimeDate(String line) {
        // Finds a date such as 3/5/2017 anywhere in the line. An empty result makes the start-time
        // parse fail, so the conversion returns false.
        Pattern p = Pattern.compile("([0-9]+/[0-9]+/[0-9]{4})");
        Matcher m = p.matcher(line);
        if (m.find()) {
            return m.group(1);
        } else {
            return "";
        }
    }

    /**
     * Turns an enum name into a sensor type. A leading W is dropped, so WGT3XBT gives
     * ActigraphGT3XBT. GT9XLINK, matched case-insensitively, gives ActigraphGT9X. Other names are
     * only prefixed, so UNKNOWN gives ActigraphUNKNOWN.
     */
    public static String getSensorType( String deviceType) {
        if (deviceType.startsWith("W") || deviceType.startsWith("w")) {
            return "Actigraph" + deviceType.substring(1);
        } else if (deviceType.equalsIgnoreCase("GT9XLink")) {
            return "ActigraphGT9X";
        } else {
            return "Actigraph" + deviceType;
        }
    }
}
