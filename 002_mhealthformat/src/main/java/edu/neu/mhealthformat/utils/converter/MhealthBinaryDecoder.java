/*
 * Converts a binary file of fixed 20-byte records into a CSV file in a destination folder. The
 * command-line entry point checks both paths before building a decoder. The constructor derives
 * the output name, and decode reads the whole input into memory, times the run and hands the bytes
 * to the private loop. That loop reuses one AccelerometerCalibrated object, which decodes each
 * record and buffers it to the CSV. The CSV is then flushed and closed once at the end.
 */
package edu.neu.mhealthformat.utils.converter;

import edu.neu.mhealthformat.core.entity.sensor.AccelerometerCalibrated;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

public class MhealthBinaryDecoder {

    private String newFileName;
    private String newPath;
    private String binaryFileName;

    /**
     * Holds the start timestamp during decoding, then is overwritten with the elapsed
     * milliseconds.
     */
    private long lapse;        // for debug info

    public static void main(String[] args) {
        // Exactly two arguments are required; otherwise only the usage line is printed.
        if (args.length != 2) {
            System.out.println("java -jar MhealthBinaryDecoder.jar [INPUT BINARY FILE] [OUTPUT CSV DIRECTORYPATH]");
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

        MhealthBinaryDecoder decoder = new MhealthBinaryDecoder(inFile.getAbsolutePath(), outDirectory.getAbsolutePath());
        if (decoder.decode()) {
            System.out.println("Decoding succesfully finished!");
        }
    }

    public MhealthBinaryDecoder(String fileName, String destFolder) {
        this.binaryFileName = fileName;
        File binaryFile = new File(fileName);
        // assuming extension is .baf
        this.newFileName = binaryFile.getName().replaceAll("baf$", "csv");
        this.newPath = new File(destFolder).getAbsolutePath();
    }

    /**
     * Decode the given file and generate .csv
     * @return true if succeed and false otherwise
     */
    public boolean decode() {
        InputStream assetInputStream = null;

        try {
            // prepare necessary file
            System.out.println("Start decoding binary file: " + binaryFileName);
            System.out.println("Destination folder: " + newPath);
            System.out.println("New file name: " + newFileName);

            File newFile = new File(newPath + File.separator + newFileName);
            // An existing output file is deleted so the CSV is built fresh from this decode.
            if (newFile.exists() && newFile.isFile()) {
                System.out.println("Found an existing decoded file, will overwrite it!");
                newFile.delete();
            }

            lapse = System.currentTimeMillis();

            // load the binary file into byte array
            assetInputStream = new FileInputStream(binaryFileName);
            byte[] fileBytes = IOUtils.toByteArray(assetInputStream);
            // Bytes are divided by 1024 twice, so 3,145,728 bytes prints "3.00" MB.
            System.out.println("The binary file size is: " + String.format("%.2f", fileBytes.length / 1024.0 / 1024.0) + " MB");

            // starts decoding
            boolean success = _decodeFile(fileBytes, newPath, newFileName);

            lapse = System.currentTimeMillis() - lapse;

            if (success) {
                System.out.println("The decoded csv file size is: " +
                        String.format("%.2f",
                                new File(newPath + File.separator + newFileName).length() / 1024.0 / 1024.0) +
                        " MB");
                // Milliseconds are divided by 1000, so 2500 prints 2.5 seconds.
                System.out.println("Spent " + lapse / 1000.0 + " seconds in decoding.");
                return true;
            } else {
                return false;
            }

        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own message.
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
            // The stream is null if opening the file failed, so it is closed only when it was
            // opened.
            if (assetInputStream != null) {
                try {
                    assetInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrite the given byte array to a file specified by path and file name
     */
    private boolean _decodeFile(byte[] bytes, String path, String fileName) {
        boolean result = true;
        // One decoder object is reused for every row, so each row is decoded and written before
        // the next overwrites it.
        AccelerometerCalibrated accelRaw = new AccelerometerCalibrated(null, null, "AndroidWear", null, null);
        // each binary row is 20 bytes long
        for (int i = 0; i + 20 <= bytes.length; i += 20) {
            accelRaw.decodeRowFromBinary(Arrays.copyOfRange(bytes, i, i + 20));
            // The "\r" rewrites the same console line, and the total uses integer division, so 45
            // bytes shows "out of 2".
            System.out.print("\rDecoded\t" + (i / 20 + 1) + " out of " + bytes.length / 20 + " Lines");
            try {
                accelRaw.bufferedWriteToCustomCsv(path, fileName, true);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed row write marks the result false but decoding continues with the
                // remaining rows.
                result = false;
            }
        }
        try {
            // Buffered rows reach the file only once this flush runs after the last write.
            accelRaw.flushAndCloseCsv();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        System.out.println();
        return result;
    }

}
