/*
 * Command-line decoder that turns a smartwatch binary accelerometer file into a CSV. main checks
 * the two path arguments, the constructor derives the output name and folder, and decode deletes
 * any earlier output. decode then reads the whole input into memory and hands the bytes to
 * _decodeFile. _decodeFile cuts the bytes into fixed-size records, writes each through one reused
 * WearAccelerometerRaw, then closes the output. decode reports sizes and elapsed time only when
 * that returns true.
 */
package edu.neu.mhealthformat.utils.converter;

import edu.neu.mhealthformat.core.entity.sensor.WearAccelerometerRaw;
import edu.neu.mhealthformat.utils.primitive.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

public class WatchBinaryDecoder {
    public static void main(String[] args) {
        // Exactly two arguments are required: the input file and an output directory that must
        // already exist.
        if (args.length != 2) {
            System.out.println("java -jar BinaryDecodeForWatch.jar [INPUT BINARY FILE] [OUTPUT CSV DIRECTORYPATH]");
            return;
        }

        File inFile = new File(args[0]);
        if (!inFile.exists()) {
            System.out.println("Error: Input file " + args[0] + " doesn't exist!");
            return;
        }
        File outDirectory = new File(args[1]);
        if (!outDirectory.exists()) {
            System.out.println("Error: Output directory " + args[1] + " doesn't exist!");
            return;
        }

        WatchBinaryDecoder decoder = new WatchBinaryDecoder(inFile.getAbsolutePath(), outDirectory.getAbsolutePath());
        // The success message prints only on a true result; failures have already printed their
        // own message inside decode.
        if (decoder.decode()) {
            System.out.println("Decoding succesfully finished!");
        }
    }

    /**
     * Holds the start time during decoding and then the elapsed milliseconds.
     */
    private long lapse;
    private String binaryFileName;
    private String newPath;
    private String newFileName;

    public WatchBinaryDecoder(String fileName, String destFolder) {
        this.binaryFileName = fileName;

        File binaryFile = new File(fileName);
        // Only the "baf" extension is replaced, e.g. "bafdata.baf" becomes "bafdata.csv".
        this.newFileName = binaryFile.getName().replaceAll("baf$", "csv");
        // A name that does not end in "baf" passes through unchanged and is used as the output
        // name as is.
        this.newPath = new File(destFolder).getAbsolutePath();
    }

    public boolean decode() {
        InputStream assetInputStream = null;

        try {
            System.out.println("Start decoding binary file: " + binaryFileName);
            System.out.println("Destination folder: " + newPath);
            System.out.println("New file name: " + newFileName);

            File newFile = new File(newPath + File.separator + newFileName);
            // Only a regular file is deleted; a directory with that name is left alone.
            if (newFile.exists() && newFile.isFile()) {
                System.out.println("Found an existing decoded file, will overwrite it!");
                newFile.delete();
            }
            lapse = System.currentTimeMillis();

            assetInputStream = new FileInputStream(binaryFileName);
            // The whole file is loaded into one array, so memory use grows with the input size.
            byte[] b = IOUtils.toByteArray(assetInputStream);
            // Bytes are divided by 1024 twice, e.g. 2,097,152 bytes prints "2.00".
            System.out.println("The binary file size is: " + String.format("%.2f", (b.length / 1024.0 / 1024)) + " MB");
            boolean result = _decodeFile(b, newPath, newFileName);

            lapse = System.currentTimeMillis() - lapse;
            if (result) {
                System.out.println("The decoded csv file size is: " + String.format("%.2f", (new File(newPath + File.separator + newFileName)).length() / 1024.0 / 1024) + " MB");

                System.out.println("Spent " + lapse / 1000.0 + " seconds in decoding.");
            }
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println(binaryFileName + " is not found!");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(binaryFileName + " IO error!");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unknown exception");
            return false;
        } finally {
            // closeQuietly ignores the null stream left when the FileInputStream constructor
            // failed.
            IOUtils.closeQuietly(assetInputStream);
        }

    }

    // Each record is 20 bytes: x, y, z as floats followed by a long timestamp.
    private boolean _decodeFile(byte[] b, String path, String fileName) {
        boolean result = true;

        // The directory, participant and sensor id are null; only the timestamp and x, y, z are
        // changed per record.
        WearAccelerometerRaw accelRaw = new WearAccelerometerRaw(null, null, null);

        // Stops when fewer than 20 bytes remain. Example: with 45 bytes, records start at 0 and
        // 20, the 5 trailing bytes are ignored, and the progress total shows 45 / 20 = 2.
        for (int i = 0; i + 20 <= b.length; i += 20) {
            float rawx = ByteUtils.byteArray2Float(Arrays.copyOfRange(b, i, i + 4));
            float rawy = ByteUtils.byteArray2Float(Arrays.copyOfRange(b, i + 4, i + 8));
            float rawz = ByteUtils.byteArray2Float(Arrays.copyOfRange(b, i + 8, i + 12));
            long ts = ByteUtils.byteArray2Long(Arrays.copyOfRange(b, i + 12, i + 20));

            // The record number is i / 20 + 1, so the count is shown from 1.
            System.out.print("\rDecoded\t" + (i / 20 + 1) + " out of " + (b.length / 20) + " Lines");
            accelRaw.setRawx(rawx);
            accelRaw.setRawy(rawy);
            accelRaw.setRawz(rawz);
            accelRaw.setTimestamp(ts);
            // Every record is passed the same path and file name that closeFlush receives once
            // after the loop.
            accelRaw.flushToCustomCsv(path, fileName, true);

        }
        // Called once, after the last record, with the same path and file name used by every
        // flushToCustomCsv call.
        accelRaw.closeFlush(path, fileName);

        System.out.println();
        return result;
    }
}
