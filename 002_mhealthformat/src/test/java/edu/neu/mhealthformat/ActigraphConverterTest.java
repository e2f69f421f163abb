/*
 * Drives the converter in two ways. main takes a mode word, an input path and an output root, and
 * writes a year/month/day/hour tree. convertFromActigraphCsv, called with its third argument true,
 * writes straight into the given folder. Each input is the shared header block plus rows, written
 * by csv() to the same in.csv, so every call replaces the previous input. The failure cases expect
 * a false return rather than an exception.
 */
package edu.neu.mhealthformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import edu.neu.mhealthformat.actigraph.ActigraphConverter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 002's Actigraph CSV converter, through its main and its conversion call. */
class ActigraphConverterTest {
    /**
     * The first line gives the date format and the rate of 30 Hz. The Start Time and Start Date
     * lines give the first sample's time when rows carry no timestamp. The final empty string ends
     * the block with a newline, so the column line or rows follow on their own line.
     */
    static final String HEADER = String.join("\n",
            "------------ Data File Created By ActiGraph GT3X+ ActiLife v6.13.3 Firmware v2.5.0 date format M/d/yyyy at 30 Hz  Filter Normal -----------",
            "Serial Number: NEO1F18120387",
            "Start Time 09:59:59",
            "Start Date 5/20/2015",
            "Epoch Period (hh:mm:ss) 00:00:00",
            "--------------------------------------------------", "");
    /**
     * The expected name prefix. The firmware part shows the header's v2.5.0 with its dots turned
     * into x.
     */
    static final String PREFIX = "ActigraphGT3XPLUS-AccelerationCalibrated-2x5x0.NEO1F18120387-AccelerationCalibrated.";

    @TempDir
    Path tmp;

    /**
     * Every call overwrites the same in.csv and returns it.
     */
    File csv(String text) throws Exception {
        File file = tmp.resolve("in.csv").toFile();
        Files.writeString(file.toPath(), text);
        return file;
    }

    static List<String> lines(File folder, String name) throws Exception {
        return Files.readAllLines(new File(folder, name).toPath());
    }

    @Test
    void timestampColumnRowsAreSplitAtTheHour() throws Exception {
        File in = csv(HEADER + "Timestamp,Accelerometer X,Accelerometer Y,Accelerometer Z\n"
                + "05/20/2015 09:59:59.966,0.013,-0.024,0.997\n05/20/2015 10:00:00.000,0.014,-0.025,0.996\n"
                + "05/20/2015 12:30:00.000,0.015,-0.026,0.995\n");
        ActigraphConverter.main("MHEALTH", in.getPath(), tmp.resolve("out").toString());

        File nine = tmp.resolve("out/2015/05/20/09").toFile();
        // Hour 09 holds exactly one file, named after the first row's time down to milliseconds
        // followed by -P0000.sensor.csv.
        assertEquals(List.of(PREFIX + "2015-05-20-09-59-59-966-P0000.sensor.csv"), List.of(nine.list()));
        assertEquals("2015-05-20 09:59:59.966,0.013,-0.024,0.997", lines(nine, nine.list()[0]).get(1));
        File ten = tmp.resolve("out/2015/05/20/10").toFile();
        assertEquals(List.of("2015-05-20 10:00:00.000,0.014,-0.025,0.996"),
                lines(ten, PREFIX + "2015-05-20-10-00-00-000-P0000.sensor.csv").subList(1, 2));
        // The 12:30 row gets its own file in hour 12, holding the header and one row.
        assertEquals(2, lines(tmp.resolve("out/2015/05/20/12").toFile(), PREFIX + "2015-05-20-12-30-00-000-P0000.sensor.csv").size());
    }

    @Test
    void withoutTimestampColumnTheHeaderGivesStartAndSamplingRate() throws Exception {
        // Without a Timestamp column, times start at the header's start date and time and advance
        // at the header's rate. At 30 Hz the expected steps are 33, 33 and 34 ms, so three steps
        // make exactly 100 ms (.000, .033, .066, .100) instead of drifting to 99.
        File in = csv(HEADER + "Accelerometer X,Accelerometer Y,Accelerometer Z\n0.1,0.1,0.1\n0.2,0.2,0.2\n0.3,0.3,0.3\n0.4,0.4,0.4\n");
        File out = tmp.resolve("flat").toFile();
        assertEquals(true, ActigraphConverter.convertFromActigraphCsv(in.getPath(), out.getPath(), true, true));
        assertEquals(List.of("2015-05-20 09:59:59.000,0.1,0.1,0.1", "2015-05-20 09:59:59.033,0.2,0.2,0.2",
                        "2015-05-20 09:59:59.066,0.3,0.3,0.3", "2015-05-20 09:59:59.100,0.4,0.4,0.4"),
                lines(out, PREFIX + "2015-05-20-09-59-59-000-P0000.sensor.csv").subList(1, 5));
    }

    @Test
    void unreadableInputStopsTheConversion() throws Exception {
        String out = tmp.resolve("out").toString();
        // With the rate removed from the first header line, conversion returns false.
        assertFalse(ActigraphConverter.convertFromActigraphCsv(
                csv(HEADER.replace(" at 30 Hz", "") + "0.1,0.1,0.1\n").getPath(), out, true, true));
        // A data line that begins with a date in year-month-day form, with no column line before
        // it, also fails.
        assertFalse(ActigraphConverter.convertFromActigraphCsv(
                csv(HEADER + "2015-05-20 10:00,0.1,0.1,0.1\n").getPath(), out, true, true));
        // A start date that is not in month/day/year form fails too.
        assertFalse(ActigraphConverter.convertFromActigraphCsv(
                csv(HEADER.replace("5/20/2015", "May 20") + "0.1,0.1,0.1\n").getPath(), out, true, true));
        // An input file that does not exist gives false rather than an exception.
        assertFalse(ActigraphConverter.convertFromActigraphCsv(tmp.resolve("missing.csv").toString(), out, true, true));
    }
}
