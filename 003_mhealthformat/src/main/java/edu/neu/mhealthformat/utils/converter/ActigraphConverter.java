/*
 * Converts ActiGraph accelerometer exports into mHealth sensor CSV files, either by handing a GT3X
 * file to an external converter or by reading an ActiGraph CSV line by line.
 * convertFromActigraphCsv opens the file and passes the reader to _fromActigraphCsv. That method
 * reads the serial number from the preamble, skips to the data after the "Timestamp" header row,
 * and writes each row through one reused AccelerometerRaw. The output file name and folder come
 * from the first row's timestamp and, when splitting, are worked out again whenever a row leaves
 * the current hour.
 */
package edu.neu.mhealthformat.utils.converter;

import com.belvero.data.converter.gt3x.ConverterMain;
import com.belvero.data.converter.gt3x.GT3XUtils;

import edu.neu.mhealthformat.core.entity.sensor.AccelerometerRaw;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActigraphConverter {
    /**
     * Non-lenient pattern used to parse the first column of each data row.
     */
    public static final String ACTIGRAPH_CSV_TIMESTAMP = "MM/dd/yyyy HH:mm:ss.SSS";

    // Runs the GT3X converter with g-values, timestamps and the given folder and split options.
    public static void decodeFromGT3X(String inFile, String outDir, boolean flatFolder, boolean split) {
        String flatPara = flatFolder ? "FLAT" : "NOT_FLAT";
        String splitPara = split ? "SPLIT" : "NO_SPLIT";
        // The converter reads these options by position, so their order must stay input, output,
        // value mode, timestamp mode, folder mode, split mode.
        String[] paras = {inFile, outDir, "G_VALUE", "WITH_TIMESTAMP", flatPara, splitPara};
        ConverterMain._main(paras);
    }

    /**
     * @param split      Split into hourly files
     */
    public static boolean convertFromActigraphCsv(String inFile, String outDir, boolean flatFolder, boolean split) {
        File input = new File(inFile);
        // try-with-resources closes the reader on every path. A missing file surfaces as an
        // IOException (FileNotFoundException) and yields false.
        try (BufferedReader reader = new BufferedReader(new FileReader(input))) {
            return _fromActigraphCsv(reader, outDir, flatFolder, split);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("IO exception, please check input file: " + inFile);
            return false;
        }
    }

    private static boolean _fromActigraphCsv(BufferedReader reader, String outDir, boolean flatFolder, boolean split) throws IOException {
        String line;
        // Rows stay skipped until the "Timestamp" header line appears; the header itself is
        // consumed by the continue below.
        boolean skip = true;
        int count = 0;
        SimpleDateFormat inFormatter = new SimpleDateFormat(ACTIGRAPH_CSV_TIMESTAMP);
        // With lenient parsing off, an out-of-range field such as month 13 throws ParseException
        // instead of rolling over, which ends the conversion.
        inFormatter.setLenient(false);
        SimpleDateFormat dailyFormatter = new SimpleDateFormat("yyyy/MM/dd");
        dailyFormatter.setLenient(false);
        SimpleDateFormat hourlyFormatter = new SimpleDateFormat("/HH");
        hourlyFormatter.setLenient(false);

        // One entity is reused for every row. If no "Serial Number" line is seen, section1 keeps
        // the string concatenation "null-ACCELERATION-CALIBRATED" from the null sensor type.
        AccelerometerRaw accelRaw = new AccelerometerRaw(null, null, null, null);

        Date startDate = null;
        String filename = null;
        // Stays equal to outDir in flat mode; otherwise it is replaced with a dated subfolder once
        // the first row is parsed.
        String outPath = outDir;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("Timestamp")) {
                skip = false;
                continue;
            }

            // Checked before the skip test so the serial number is picked up from the preamble
            // lines above the data.
            if (line.startsWith("Serial Number")) {
                // Drops the 13-character "Serial Number" label and the two characters that follow
                // it.
                String sn = line.substring(15);
                accelRaw.setSensorId(sn);
                accelRaw.setSensorType(GT3XUtils.getSensorType(GT3XUtils.getDeviceType(sn).name()));
            }

            if (skip) continue;

            String[] tokens = line.split(",");

            try {
                // Prefix a "0" to the timestamp unless it is exactly 10 characters long.
                Date current = inFormatter.parse(tokens[0].length() == 10 ? tokens[0] : "0" + tokens[0]);

                // The first data row fixes the start time, file name and folder. Example: split
                // and not flat, first row at hour 14 gives outDir/yyyy/MM/dd/14.
                if (startDate == null) {
                    startDate = current;
                    filename = accelRaw.getEntityFilename(startDate);
                    if (!flatFolder) {
                        if (split) {
                            outPath = outDir + File.separator + dailyFormatter.format(startDate) + hourlyFormatter.format(startDate);
                        } else {
                            outPath = outDir + File.separator + dailyFormatter.format(startDate);
                        }
                    }
                    // An existing file with this name is deleted before any row is written to it.
                    File outFile = new File(outPath + File.separator + filename);
                    if (outFile.exists()) {
                        outFile.delete();
                        System.out.println("Overwrite existing hourly file: " + filename);
                    }
                    else {
                        System.out.println("Create new hourly file: " + filename);
                    }
                }

                // When splitting, a change in the hour of day (local time), or a gap of an hour or
                // more, switches to a new file and folder, deleting any existing file with that name.
                if (split && (current.getHours() != startDate.getHours()
                        || current.getTime() - startDate.getTime() >= 3600000)) {
                    // Example: start 14:59:59.900 and current 15:00:00.000 differ in hour. Start
                    // at 14:10 and current at 14:10 on a later day have the same hour, but the gap
                    // is at least 3600000 ms. Either case starts a new file.
                    startDate = current;
                    filename = accelRaw.getEntityFilename(startDate);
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
                        System.out.println("Overwrite existing hourly file: " + filename);
                    } else {
                        System.out.println("Create new hourly file: " + filename);
                    }
                }

                // Set inside the try so that a timestamp is only recorded once parsing has
                // succeeded.
                accelRaw.setTimestamp(current.getTime());

            } catch (ParseException e) {
                e.printStackTrace();
                System.out.print("Unknown timestamp format during parsing!");
                // Stops at the first bad timestamp; rows already written before it are left in
                // place.
                return false;
            }

            // Columns 1 to 3 are read as x, y and z. Only a ParseException from the timestamp is
            // turned into a false return by this method.
            accelRaw.setRawx(Float.valueOf(tokens[1]));
            accelRaw.setRawy(Float.valueOf(tokens[2]));
            accelRaw.setRawz(Float.valueOf(tokens[3]));

            accelRaw.writeToCustomCsv(outPath, filename, true);
            count++;

            // Reports every 100 rows, and the carriage return overwrites the same console line.
            if (count % 100 == 0) {
                System.out.print("\rConverted " + count + " lines");
            }
        }

        System.out.println("Convertion finishes!");
        return true;
    }
}
