/*
 * Rows stay in buffers until the flushAndClose calls, which must come before decoding so the
 * binary file is complete on disk. The decoded CSV goes into the same hourly folder, and the final
 * loop prints the full path of every file there.
 */
package examples;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.core.entity.event.EventEntity;
import edu.neu.mhealthformat.core.entity.sensor.AccelerometerCalibrated;
import edu.neu.mhealthformat.utils.converter.MhealthBinaryDecoder;

import java.io.File;
import java.util.Date;

/**
 * Example of the mHealth format library: STUDY_FOLDER. Writes an AccelerometerCalibrated sensor and
 * an EventEntity into the participant's hourly folder, as CSV and as binary, then decodes the binary
 * file with MhealthBinaryDecoder beside them.
 */
public class MHealthFormatExample {

    public static void main(String[] args) throws Exception {
        // Any other argument count prints the usage line and returns without writing anything.
        if (args.length != 1) {
            System.out.println("Usage: MHealthFormatExample STUDY_FOLDER");
            return;
        }
        MHealthDirectory directory = new MHealthDirectory();
        directory.setRoot(args[0]);

        AccelerometerCalibrated sensor = new AccelerometerCalibrated(directory, "P001", "AndroidWear", "NA", "WATCH01");
        // Three samples with x of 0.0, 0.1 and 0.2. Their timestamps come from the clock, so two
        // samples can share a millisecond.
        for (int i = 0; i < 3; i++) {
            sensor.setTimestamp(System.currentTimeMillis());
            sensor.setRawx(0.1f * i);
            sensor.setRawy(-0.2f);
            sensor.setRawz(9.8f);
            sensor.bufferedWriteTomHealthCsv(true);
            sensor.bufferedWriteTomHealthBinary(true);
        }
        sensor.flushAndCloseCsv();
        sensor.flushAndCloseBinary();

        Date now = new Date();
        // The event is written directly rather than buffered, with the same time as its start and
        // end.
        new EventEntity(directory, "P001", "Button", "Tap", now, now, "pressed").writeTomHealthCsv(true);

        // This is the folder for the current hour. It ends with a path separator, so the print
        // below can append a bare file name.
        String hourlyFolder = directory.getHourlyDirectoryById("P001", now, GeneralConvention.MHEALTH_FILE_TYPE.SENSOR);
        // Each binary file of this sensor found for that hour is decoded into the same folder.
        for (File baf : sensor.checkIfEntityBinaryFileExists(now)) {
            new MhealthBinaryDecoder(baf.getPath(), hourlyFolder).decode();
        }
        for (String name : new File(hourlyFolder).list()) {
            System.out.println(hourlyFolder + name);
        }
    }
}
