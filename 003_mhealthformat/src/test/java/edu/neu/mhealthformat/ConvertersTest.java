/*
 * Feeds the two converters small inputs made on the spot and reads back their CSV. The inputs are
 * a watch binary file of two records and an Actigraph CSV with one-digit months. Each converter
 * also gets one input that makes it return false.
 */
package edu.neu.mhealthformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.neu.mhealthformat.utils.converter.ActigraphConverter;
import edu.neu.mhealthformat.utils.converter.WatchBinaryDecoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 003's WatchBinaryDecoder and ActigraphConverter. */
class ConvertersTest {
    @TempDir
    Path tmp;

    @Test
    void watchBinaryRecordsBecomeCsvRows() throws Exception {
        // Parsed in the JVM's default time zone, the same zone the expected row texts are written
        // in.
        long ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2016-03-01 12:00:00.250").getTime();
        // Each record is three 4-byte floats and an 8-byte long, 20 bytes. Two records take 40 of
        // the 45 bytes, leaving 5 zero bytes, fewer than a record.
        ByteBuffer records = ByteBuffer.allocate(45);
        records.putFloat(0.5f).putFloat(-1f).putFloat(9.5f).putLong(ts);
        records.putFloat(0.25f).putFloat(0f).putFloat(9.75f).putLong(ts + 20);
        File baf = tmp.resolve("watch.baf").toFile();
        Files.write(baf.toPath(), records.array());

        WatchBinaryDecoder.main(new String[] {baf.getPath(), tmp.toString()});
        assertEquals(List.of("2016-03-01 12:00:00.250,0.5,-1.0,9.5", "2016-03-01 12:00:00.270,0.25,0.0,9.75"),
                Files.readAllLines(tmp.resolve("watch.csv")).subList(1, 3));
        // An input file that does not exist makes decode return false.
        assertFalse(new WatchBinaryDecoder(tmp.resolve("missing.baf").toString(), tmp.toString()).decode());
    }

    @Test
    void actigraphCsvWithOneDigitMonthsIsSplitByHour() throws Exception {
        File csv = tmp.resolve("actigraph.csv").toFile();
        // GT3XUtils maps the serial prefix CLE to WGT3XPLUS, and its getSensorType drops the W to
        // give ActigraphGT3XPLUS, the name prefix checked below. The three rows fall in three
        // hours: 09 and 10 on May 20, and 10 on May 21.
        Files.writeString(csv.toPath(), "Serial Number: CLE2B21130054\nStart Date 5/20/2015\nTimestamp,X,Y,Z\n"
                + "5/20/2015 09:59:59.966,0.1,0.2,0.3\n5/20/2015 10:00:00.000,0.4,0.5,0.6\n5/21/2015 10:00:00.500,0.7,0.8,0.9\n");
        assertTrue(ActigraphConverter.convertFromActigraphCsv(csv.getPath(), tmp.resolve("out").toString(), false, true));

        File nineFolder = tmp.resolve("out/2015/05/20/09").toFile();
        String name = nineFolder.list()[0];
        assertTrue(name.startsWith("ActigraphGT3XPLUS-ACCELERATION-CALIBRATED.CLE2B21130054."), name);
        // The M/d/yyyy time is rewritten as yyyy-MM-dd with the milliseconds kept.
        assertEquals(List.of("2015-05-20 09:59:59.966,0.1,0.2,0.3"),
                Files.readAllLines(new File(nineFolder, name).toPath()).subList(1, 2));
        assertEquals(1, tmp.resolve("out/2015/05/20/10").toFile().list().length);
        assertEquals(1, tmp.resolve("out/2015/05/21/10").toFile().list().length);

        // This input puts the day before the month and has no Start Date line; the conversion
        // reports false.
        Files.writeString(csv.toPath(), "Serial Number: NEO1\nTimestamp,X,Y,Z\n20/5/2015 09:59:59.966,0.1,0.2,0.3\n");
        assertFalse(ActigraphConverter.convertFromActigraphCsv(csv.getPath(), tmp.resolve("bad").toString(), true, false));
    }
}
