/*
 * Writes entities through a directory rooted in a fresh temp folder and checks the files that
 * appear in P001's folder for the current hour. Files land in the hour when the write runs, as
 * hourlyFolder() computes it, even for the fixed past start used here. The CSV tests cover which
 * file a write joins and when a header is written. The binary test covers the 20-byte rows and a
 * decoder that tolerates a trailing partial row.
 */
package edu.neu.mhealthformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.neu.mhealthformat.core.GeneralConvention;
import edu.neu.mhealthformat.core.MHealthDirectory;
import edu.neu.mhealthformat.core.entity.event.EventEntity;
import edu.neu.mhealthformat.core.entity.sensor.AccelerometerCalibrated;
import edu.neu.mhealthformat.utils.converter.MhealthBinaryDecoder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MHealthEntity writing through its entities, as CSV and binary, and MhealthBinaryDecoder reading them. */
class MHealthEntityTest {
    @TempDir
    Path tmp;
    MHealthDirectory directory;

    @BeforeEach
    void root() {
        directory = new MHealthDirectory();
        directory.setRoot(tmp.toString());
    }

    /**
     * Computed from the clock on each call, so it always names the current hour's folder for P001.
     */
    File hourlyFolder() {
        return new File(directory.getHourlyDirectoryById("P001", new Date(), GeneralConvention.MHEALTH_FILE_TYPE.EVENT));
    }

    @Test
    void csvRowsOfAnHourJoinTheNewestFileUnderOneHeader() throws Exception {
        Date start = new Date(1700000000000L);
        EventEntity event = new EventEntity(directory, "P001", "Button", "Tap", start, start, "pressed");
        assertTrue(event.writeTomHealthCsv(true));
        File older = hourlyFolder().listFiles()[0];
        // Backdating by a minute makes the hand-made file below strictly newer by modification
        // time.
        older.setLastModified(older.lastModified() - 60000);
        // Same name with a 9 before .event.csv and holding only a header, so it sits in this hour
        // as another file of the same entity.
        File newer = new File(hourlyFolder(), older.getName().replace(".event.csv", "9.event.csv"));
        Files.writeString(newer.toPath(), "HEADER_TIME_STAMP,START_TIME,END_TIME,DETAILS\n");
        // The second write joins the newest file, not the first file and not a new one, so each
        // file holds its header plus one row.
        event.writeTomHealthCsv(true);

        assertEquals(2, Files.readAllLines(older.toPath()).size());
        List<String> rows = Files.readAllLines(newer.toPath());
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).endsWith(",pressed"), rows.get(1));
        // The name starts with the first two constructor strings joined by a dot, then a hyphen
        // and the first string again.
        assertTrue(older.getName().startsWith("Button.Tap-Button."));

        // An anonymous subclass whose initializer runs after the EventEntity constructor and
        // clears the inherited section2 field.
        EventEntity noDetails = new EventEntity(directory, "P001", "Alarm", "", start, start, "rang") {{ section2 = null; }};
        noDetails.writeTomHealthCsv(true);
        // The sleep makes the second write's clock time later, yet both rows still join one Alarm
        // file: a header plus two rows.
        Thread.sleep(5);
        noDetails.writeTomHealthCsv(true);
        File[] alarms = hourlyFolder().listFiles((dir, name) -> name.startsWith("Alarm."));
        assertEquals(1, alarms.length);
        assertEquals(3, Files.readAllLines(alarms[0].toPath()).size());
    }

    @Test
    void bufferedCsvWritesOneHeaderUntilClosed() throws Exception {
        AccelerometerCalibrated sensor = new AccelerometerCalibrated(directory, "P001", "AndroidWear", "NA", "W1");
        sensor.setRawx(1f);
        // Two buffered rows, a close, then one more row. The file is reopened and appended to
        // without a second header, giving one file with a header plus three rows.
        sensor.bufferedWriteTomHealthCsv(true);
        sensor.bufferedWriteTomHealthCsv(true);
        sensor.flushAndCloseCsv();
        sensor.bufferedWriteTomHealthCsv(true);
        sensor.flushAndCloseCsv();
        File[] files = hourlyFolder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("AndroidWear-AccelerationCalibrated-NA.W1-AccelerationCalibrated."));
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(4, lines.size());
        assertEquals(sensor.getHeader(), lines.get(0));

        // Writes to a custom path with the last argument false. After a close, the next write
        // starts the file over, so only a header and one row remain.
        sensor.bufferedWriteToCustomCsv(tmp.toString(), "custom.csv", false);
        sensor.flushAndCloseCsv();
        sensor.bufferedWriteToCustomCsv(tmp.toString(), "custom.csv", false);
        sensor.flushAndCloseCsv();
        assertEquals(2, Files.readAllLines(tmp.resolve("custom.csv")).size());
    }

    @Test
    void binaryRowsAreTwentyBytesThatTheDecoderReadsBack() throws Exception {
        AccelerometerCalibrated sensor = new AccelerometerCalibrated(directory, "P001", "AndroidWear", "NA", "W1");
        sensor.setTimestamp(1700000000000L);
        sensor.setRawx(0.5f);
        sensor.setRawy(-1f);
        sensor.setRawz(9.75f);
        sensor.bufferedWriteTomHealthBinary(true);
        // Two samples 20 ms apart with the same axes, giving 40 bytes of rows.
        sensor.setTimestamp(1700000000020L);
        sensor.bufferedWriteTomHealthBinary(true);
        sensor.flushAndCloseBinary();
        File baf = hourlyFolder().listFiles()[0];
        assertTrue(baf.getName().endsWith(".sensor.baf"));

        byte[] bytes = Files.readAllBytes(baf.toPath());
        // Arrays.copyOf pads the file with seven zero bytes, a tail shorter than one row. Decoding
        // still succeeds and produces no row from that tail.
        Files.write(baf.toPath(), Arrays.copyOf(bytes, bytes.length + 7));
        assertTrue(new MhealthBinaryDecoder(baf.getPath(), tmp.toString()).decode());
        List<String> rows = Files.readAllLines(tmp.resolve(baf.getName().replace("baf", "csv")));
        // A header plus the two full rows.
        assertEquals(3, rows.size());
        // The third line must equal the second 20-byte row decoded by a separate entity, so the
        // decoder and decodeRowFromBinary agree.
        assertEquals(new AccelerometerCalibrated(null, null, "x", "x", "x").decodeRowFromBinary(Arrays.copyOfRange(bytes, 20, 40)),
                rows.get(2));
        assertTrue(rows.get(2).endsWith(",0.5,-1.0,9.75"));

        // A binary file that does not exist makes decode return false.
        assertFalse(new MhealthBinaryDecoder(tmp.resolve("missing.baf").toString(), tmp.toString()).decode());
    }
}
