/*
 * Checks the two ways the accelerometer entities reach CSV. Direct writes go into a participant's
 * hourly folder under a temporary study root. Buffered writes go to a named file: rows are held
 * until a flush call reports that it wrote them, and closeFlush writes whatever is left.
 */
package edu.neu.mhealthformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.neu.mhealthformat.core.entity.sensor.AccelerometerRaw;
import edu.neu.mhealthformat.core.entity.sensor.PhoneAccelerometerRaw;
import edu.neu.mhealthformat.core.entity.sensor.WearAccelerometerRaw;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** mHealthEntity's direct and buffered CSV writes through the accelerometer entities. */
class AccelerometerRawTest {
    @TempDir
    Path tmp;

    /**
     * No participant or configuration is added here; the first test still finds P1's hourly folder
     * through getMasterDirectoryById.
     */
    MHealthDirectory directory() {
        mHealthStudyManager manager = new mHealthStudyManager();
        manager.setStudyName("Study");
        MHealthDirectory directory = new MHealthDirectory(manager);
        directory.setRoot(tmp + File.separator);
        return directory;
    }

    @Test
    void phoneAndWatchRowsGoToTheHourlyFolderWithTheirValues() throws Exception {
        MHealthDirectory directory = directory();
        new PhoneAccelerometerRaw(directory, "P1", "PHONE1", 1f, 2f, 3f).writeTomHealthCsv(true);
        // Taken after the phone write and passed to the watch constructor, so the expected watch
        // row below can be rebuilt from the same value.
        long now = System.currentTimeMillis();
        new WearAccelerometerRaw(directory, "P1", "WATCH1", now, 4f, 5f, 6f).writeTomHealthCsv(true);

        // The folder is looked up for the current time, so the rows written a moment earlier are
        // expected in the same hour.
        File hour = new File(directory.getHourlyDirectory(directory.getMasterDirectoryById("P1"), new Date()));
        // Only the start of the file name is fixed (sensor type, data type, device id), so a
        // prefix filter is used and the first match is taken.
        File phone = hour.listFiles((dir, name) -> name.startsWith("Phone-ACCELERATION-CALIBRATED.PHONE1."))[0];
        List<String> phoneRows = Files.readAllLines(phone.toPath());
        assertTrue(phoneRows.get(1).endsWith(",1.0,2.0,3.0") && !phoneRows.get(1).startsWith("1970"), phoneRows.get(1));
        File watch = hour.listFiles((dir, name) -> name.startsWith("SmartWatch-ACCELERATION-CALIBRATED.WATCH1."))[0];
        // A second entity with null directory and participant gives the same row text, so the row
        // depends only on the device id, timestamp and values.
        assertEquals(new WearAccelerometerRaw(null, null, "WATCH1", now, 4f, 5f, 6f).tomHealthRow(),
                Files.readAllLines(watch.toPath()).get(1));
    }

    @Test
    void bufferedRowsAreWrittenPastTheThresholdAndOnCloseFlush() throws Exception {
        // Each loop pass buffers one row. The call returns true only when it wrote the buffer, and
        // the file must exist exactly from that pass on.
        AccelerometerRaw sensor = new AccelerometerRaw(null, null, "Phone", "PHONE1");
        String name = "buffered.csv";
        int rows = 0;
        boolean flushed = false;
        while (!flushed) {
            sensor.setTimestamp(1700000000000L + rows);
            flushed = sensor.flushToCustomCsv(tmp.toString(), name, true);
            rows++;
            assertEquals(flushed, tmp.resolve(name).toFile().exists());
        }
        assertTrue(rows > 1);
        // One more row goes into the buffer, and closeFlush writes it. That gives rows plus one
        // data lines and a single header, so rows + 2 lines in all.
        sensor.flushToCustomCsv(tmp.toString(), name, true);
        sensor.closeFlush(tmp.toString(), name);
        List<String> lines = Files.readAllLines(tmp.resolve(name));
        assertEquals(rows + 2, lines.size());
        assertEquals(1, lines.stream().filter(line -> line.startsWith("HEADER_TIME_STAMP")).count());

        // A second closeFlush on an empty buffer still returns true and adds no lines.
        assertTrue(sensor.closeFlush(tmp.toString(), name));
        assertEquals(rows + 2, Files.readAllLines(tmp.resolve(name)).size());
    }
}
